/*
 * Shows the level 2 classes as swipeable tabs, with one ClassFragment page per class. The classes
 * come from the server when a connection is available and from the local Room database otherwise.
 * onCreateView wires the views, builds the database and the Retrofit client, then either calls
 * getClasses or reads the cached rows; both reload buttons repeat the online path. getClasses
 * rebuilds the pager from the reply and writes each class to classDao on a background thread.
 * Utils switches the screen between states by setting the visibility of the shared panels.
 */
package com.nornero.smartclass.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.nornero.smartclass.R;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LevelTwoFragment extends Fragment {
    private static final String TAG = "LevelOneFragment";
    private Button buttonReloadTopic, buttonReload;
    private TabLayout tabLayoutClassName;
    private ViewPager viewPagerClassName;
    private ViewPagerAdapter viewPagerAdapter;
    private LinearLayout linearLayoutLoading, linearLayoutEmptyData;
    private LinearLayout linearLayoutErrorNetworkProblem, linearLayoutErrorInformation;
    /**
     * Built anew in each onCreateView under the name "smartclass", with main-thread queries
     * allowed because the offline branch reads it synchronously on the UI thread.
     */
    private AppDatabase appDatabase;

    private Api api;
    /**
     * Created together with the fragment, but its methods use the view fields, so they may run
     * only after onCreateView has assigned them.
     */
    private Utils utils = new Utils();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_two, container, false);
        // allowMainThreadQueries is needed because getClasses(2) below runs on the UI thread;
        // without it Room throws an IllegalStateException on that query.
        appDatabase = Room.databaseBuilder(getContext(), AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();
        buttonReloadTopic = view.findViewById(R.id.buttonReloadTopic);
        buttonReload = view.findViewById(R.id.buttonReload);
        linearLayoutLoading = view.findViewById(R.id.linearLayoutLoading);
        linearLayoutErrorNetworkProblem = view.findViewById(R.id.linearLayoutErrorNetworkProblem);
        linearLayoutErrorInformation = view.findViewById(R.id.linearLayoutErrorInformation);
        linearLayoutEmptyData = view.findViewById(R.id.linearLayoutEmptyData);

        tabLayoutClassName = view.findViewById(R.id.tabLayoutClassName);
        viewPagerClassName = view.findViewById(R.id.viewPagerClassName);

        // The child fragment manager is used because the pages are nested inside this fragment,
        // and BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint callbacks on the pages.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

        viewPagerClassName.setAdapter(viewPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle, and
        // rebuilds the tabs whenever the adapter reports a data set change.
        tabLayoutClassName.setupWithViewPager(viewPagerClassName);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        // When online, the data comes from the server; when offline, it falls back to the level 2
        // rows cached in the database, and the empty panel is shown if nothing has been cached
        // yet.
        if (InternetConnection.checkConnection(getContext())) {
            getClasses();
        } else {
            utils.loading();
            List<Classes> classes = appDatabase.classDao().getClasses(2);
            if (classes.size() == 0) {
                utils.emptyData();
            } else {
                Toast.makeText(getContext(), "Show offline", Toast.LENGTH_SHORT).show();
                utils.showContent();
                // Each cached class becomes one page: its ClassFragment receives the class as a
                // Serializable under the key "class", and its tab is titled with the class name.
                // For example, two cached rows give two tabs in query order.
                for (Classes classes1 : classes) {

                    ClassFragment classFragment = new ClassFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class", classes1);
                    classFragment.setArguments(bundle);
                    viewPagerAdapter.addFragment(classFragment, classes1.getClassName());
                }
                // One notify after the loop lets the pager and the tabs pick up all the added
                // pages together.
                viewPagerAdapter.notifyDataSetChanged();
            }
        }

        // Both buttons share the same logic: retry the request when connected, otherwise explain
        // in a dialog that a connection is needed for the first load.
        buttonReloadTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())) {
                    getClasses();
                } else {
                    showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a class is  loaded you can turn it off and continue access offline features.");
                }
            }
        });

        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())) {
                    getClasses();
                } else {
                    showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a class is  loaded you can turn it off and continue access offline features.");
                }
            }
        });

        return view;
    }

    /**
     * Shows a Material alert whose single Ok button only dismisses it. It needs a non-null
     * context, so call it only while the fragment is attached.
     */
    void showMessage(String title, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Requests the level 2 classes asynchronously; Retrofit on Android delivers the callbacks on
     * the main thread, so they can change views directly. The loading panel stays up until one of
     * the callbacks runs.
     */
    private void getClasses() {
        utils.loading();
        Call<List<Classes>> call = api.getClasses(2);
        call.enqueue(new Callback<List<Classes>>() {
            @Override
            public void onResponse(Call<List<Classes>> call, Response<List<Classes>> response) {
                linearLayoutLoading.setVisibility(View.GONE);
                // For a non-2xx reply, the error panel is shown and the HTTP status message is
                // logged and toasted; pages already in the adapter are left untouched.
                if (!response.isSuccessful()) {
                    utils.errorMessage();
                    Log.e(TAG, "onResponse: " + response.message());
                    // A fragment left before the reply has no context to toast in.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                List<Classes> body = response.body();
                // An empty list shows the empty panel and leaves any earlier pages in the adapter
                // as they were.
                if (body.size() == 0) {
                    utils.emptyData();
                } else {
                    utils.showContent();

                    // Cache the received classes for offline use
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Inserts one row per received class. This runs alongside the pager
                            // rebuild below, which does not wait for it.
                            for (Classes classes : body) {
                                appDatabase.classDao().insert(classes);
                                Log.e(TAG, "onResponse: INSERTED................");
                            }
                        }
                    }).start();

                    // Pages from an earlier load are dropped first, so a reload replaces the tabs
                    // instead of appending to them; for example, loading a three-class reply twice
                    // still gives three tabs.
                    viewPagerAdapter.clearFragmentList();

                    for (Classes classes : body) {
                        ClassFragment classFragment = new ClassFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", classes);
                        classFragment.setArguments(bundle);
                        viewPagerAdapter.addFragment(classFragment, classes.getClassName());
                        // Notified after each add, so the pager and the tabs refresh once per
                        // class rather than once per reply.
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Classes>> call, Throwable t) {
                // A transport failure, such as no route, a timeout or an unparsable body, shows
                // the network problem panel; pages already loaded stay in the adapter.
                utils.showNetworkProblem();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Each method makes one panel visible and sets the other panels it touches to GONE, so the
     * most recent call decides what the user sees.
     */
    class Utils {
        void loading() {
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.VISIBLE);
        }

        void errorMessage() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.VISIBLE);
        }

        void emptyData() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.VISIBLE);
        }

        /**
         * This is the only state that shows the pager and its tabs.
         */
        void showContent() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.VISIBLE);
            tabLayoutClassName.setVisibility(View.VISIBLE);
        }

        void showNetworkProblem() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds pages and titles in two parallel lists that addFragment and clearFragmentList always
     * change together, so index i in each list refers to the same class.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        public void clearFragmentList() {
            fragments.clear();
            titles.clear();
        }

        /**
         * Callers must call notifyDataSetChanged afterwards, since ViewPager throws if the
         * adapter's count changes without it.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its manager holds no fragment for
            // that position yet; after that it reattaches the stored one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}

/*
 * Shows a tabbed pager with one ClassFragment page per class, loading the class list from a web
 * API when online and from the local Room database when offline. onCreateView opens the database,
 * binds the views, builds the adapter and Retrofit client, then picks a path by connectivity.
 * getClasses fetches asynchronously, caches each returned class on a background thread and
 * rebuilds the pages. The inner Utils switches between mutually exclusive loading, error, empty,
 * content and network-problem layouts. Both reload buttons rerun the fetch only when a connection
 * exists and otherwise explain the problem in a dialog.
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

public class SyllabusFragment extends Fragment {

    private static final String TAG = "LevelOneFragment";
    private Button buttonReloadTopic, buttonReload;
    private LinearLayout linearLayoutLoading, linearLayoutErrorNetworkProblem, linearLayoutErrorInformation, linearLayoutEmptyData;
    private TabLayout tabLayoutClassName;
    private ViewPager viewPagerClassName;
    /**
     * Shared by the offline path and getClasses; its lists decide which tabs and pages exist.
     */
    private ViewPagerAdapter viewPagerAdapter;
    private Api api;
    /**
     * Inner class so it can reach the layout fields, which means its methods only work after
     * onCreateView has assigned them.
     */
    private Utils utils = new Utils();

    private AppDatabase appDatabase;

    public SyllabusFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_syllabus, container, false);

        // Main-thread queries are allowed so the offline read below can run synchronously inside
        // onCreateView.
        appDatabase = Room.databaseBuilder(
                getContext(),
                AppDatabase.class,
                "smartclass").
                allowMainThreadQueries()
                .build();

        buttonReloadTopic = view.findViewById(R.id.buttonReloadTopic);
        buttonReload = view.findViewById(R.id.buttonReload);
        linearLayoutLoading = view.findViewById(R.id.linearLayoutLoading);
        linearLayoutErrorNetworkProblem = view.findViewById(R.id.linearLayoutErrorNetworkProblem);
        linearLayoutErrorInformation = view.findViewById(R.id.linearLayoutErrorInformation);
        linearLayoutEmptyData = view.findViewById(R.id.linearLayoutEmptyData);

        tabLayoutClassName = view.findViewById(R.id.tabLayoutClassName);
        viewPagerClassName = view.findViewById(R.id.viewPagerClassName);
        // Uses the child fragment manager because the pages live inside this fragment rather than
        // the activity.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        viewPagerClassName.setAdapter(viewPagerAdapter);
        // Tabs take their labels from getPageTitle, so the adapter's title list has to stay
        // index-aligned with its fragment list.
        tabLayoutClassName.setupWithViewPager(viewPagerClassName);

        // JSON responses are turned into Classes objects by Gson, relative to the base URL in
        // Costants.
        api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);

        // check network connection
        if (InternetConnection.checkConnection(getContext())) {
            getClasses();
        } else {
            // Offline path: the loading layout is shown, then replaced straight away by either the
            // empty layout or the cached content.
            utils.loading();

            // Reads cached classes with the same argument, 4, that getClasses sends to the API.
            List<Classes> classesList = appDatabase.classDao().getClasses(4);
            // An empty cache counts as no data, not as an error, so the user sees the empty
            // layout.
            if (classesList.size() == 0) {
                utils.emptyData();
            } else {
                Toast.makeText(getContext(), "Show offline", Toast.LENGTH_SHORT).show();
                // append a fragment per class
                utils.showContent();
                // Each class becomes one page that receives the class as a Serializable under the
                // key "class", with its name as the tab title.
                for (Classes cls : classesList) {
                    ClassFragment topicFragment = new ClassFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class", cls);
                    topicFragment.setArguments(bundle);
                    viewPagerAdapter.addFragment(topicFragment, cls.getClassName());
                }
                // Called once after all pages are added so the pager and tabs pick up the new
                // count.
                viewPagerAdapter.notifyDataSetChanged();
            }
        }


        // Both reload buttons behave identically: fetch when connected, otherwise show the network
        // dialog.
        buttonReloadTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext()))
                    getClasses();
                else
                    showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a class is  loaded you can turn it off and continue access offline features.");
            }
        });
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext()))
                    getClasses();
                else
                    showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a class is  loaded you can turn it off and continue access offline features.");
            }
        });


        return view;
    }

    /**
     * Builds and shows a Material dialog whose single Ok button only dismisses it.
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
     * Shows the loading layout, then queues the request; on Android, Retrofit delivers these
     * callbacks on the main thread, so they can touch views directly.
     */
    private void getClasses() {
        utils.loading();
        Call<List<Classes>> call = api.getClasses(4);
        call.enqueue(new Callback<List<Classes>>() {
            @Override
            public void onResponse(Call<List<Classes>> call, Response<List<Classes>> response) {
                // hide loading layout
                linearLayoutLoading.setVisibility(View.GONE);
                // A non-2xx HTTP status lands here, not in onFailure: it shows the error layout,
                // logs and toasts the server's status message.
                if (!response.isSuccessful()) {
                    utils.errorMessage();
                    Log.e(TAG, "onResponse: " + response.message());
                    // A fragment left before the reply has no context to toast in.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Parsed by Gson from the successful response.
                final List<Classes> body = response.body();



                // check for empty json data.
                if (body.size() == 0) {
                    // An empty list shows the empty layout and leaves the cache and the existing
                    // pages untouched.
                    utils.emptyData();
                } else {
                    // update interface
                    utils.showContent();

                    // Inserts run off the main thread so the callback does not block the UI; the
                    // pages below are built from body without waiting for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Classes cls : body) {
                                appDatabase.classDao().insert(cls);
                                Log.e(TAG, "onResponse: INSERTED................");
                            }
                        }
                    }).start();

                    // Clears old pages first so a reload replaces the tabs instead of appending;
                    // for example, 3 earlier classes followed by a reply of 2 leaves 2 tabs.
                    viewPagerAdapter.clearFragmentList();
                    // append a fragment per class
                    for (Classes cls : body) {
                        ClassFragment topicFragment = new ClassFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", cls);
                        topicFragment.setArguments(bundle);
                        viewPagerAdapter.addFragment(topicFragment, cls.getClassName());
                        // Notifies after each addition, so the pager's count grows by one per
                        // class.
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Classes>> call, Throwable t) {
                // Reached for transport problems such as no connection, a timeout or a response
                // Gson cannot convert, which all show the network-problem layout.
                utils.showNetworkProblem();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists where index i of each describes the same
     * page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * Empties both lists together; the caller must call notifyDataSetChanged for the pager to
         * notice.
         */
        public void clearFragmentList() {
            fragments.clear();
            titles.clear();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Position must be below getCount, which is the fragment list's size.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Relies on titles having the same length as fragments, which addFragment and
            // clearFragmentList maintain by always changing both.
            return titles.get(position);
        }
    }

    // component visibility control
    class Utils {
        /**
         * Each Utils method makes exactly one state visible and hides the rest; here the spinner
         * layout stays visible until a result arrives.
         */
        void loading() {
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Shown for unsuccessful HTTP responses.
         */
        void errorMessage() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.VISIBLE);
        }

        /**
         * Shown when the server or the cache returns zero classes.
         */
        void emptyData() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.VISIBLE);
        }

        /**
         * The only state that shows both the pager and its tabs; every other state hides them
         * together.
         */
        void showContent() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.VISIBLE);
            tabLayoutClassName.setVisibility(View.VISIBLE);
        }

        /**
         * Shown when the request itself fails rather than returning a status.
         */
        void showNetworkProblem() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.VISIBLE);
        }
    }
}

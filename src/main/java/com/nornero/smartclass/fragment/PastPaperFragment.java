/*
 * Shows the classes that the API returns for the argument 3 as swipeable tabs, with one
 * ClassFragment per class. It fetches them with Retrofit when a connection is available, and
 * otherwise reads the copies stored in the Room database under the same argument. After a
 * successful fetch, it writes each class to that database on a background thread, so the offline
 * branch has data later. The inner Utils class switches which panel is visible: loading, server
 * error, network error, empty data, or the tabs and pager. Both reload buttons retry the fetch, or
 * open a dialog when there is still no connection.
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

public class PastPaperFragment extends Fragment {

    private TabLayout tabLayoutClassName;
    private ViewPager viewPagerClassName;
    private ViewPagerAdapter viewPagerAdapter;

    private LinearLayout linearLayoutLoading;
    private LinearLayout linearLayoutErrorNetworkProblem;
    private LinearLayout linearLayoutErrorInformation;
    private LinearLayout linearLayoutEmptyData;
    private Button buttonReload;
    private Button buttonReloadTopic;
    private static final String TAG = "LevelOneFragment";

    private Api api;

    /**
     * Utils is a non-static inner class that reads this fragment's view fields, so its methods may
     * run only after onCreateView has assigned those fields.
     */
    private Utils utils = new Utils();

    /**
     * Built anew on each onCreateView, with main-thread queries allowed, so the offline read below
     * runs synchronously on the UI thread.
     */
    private AppDatabase appDatabase;

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past_paper2, container, false);

        appDatabase = Room.databaseBuilder(getContext(), AppDatabase.class, "smartclass").allowMainThreadQueries().build();

        buttonReloadTopic = view.findViewById(R.id.buttonReloadTopic);
        buttonReload = view.findViewById(R.id.buttonReload);
        linearLayoutLoading = view.findViewById(R.id.linearLayoutLoading);
        linearLayoutErrorNetworkProblem = view.findViewById(R.id.linearLayoutErrorNetworkProblem);
        linearLayoutErrorInformation = view.findViewById(R.id.linearLayoutErrorInformation);
        linearLayoutEmptyData = view.findViewById(R.id.linearLayoutEmptyData);
        tabLayoutClassName = view.findViewById(R.id.tabLayoutClassName);
        viewPagerClassName = view.findViewById(R.id.viewPagerClassName);
        // The child fragment manager makes the class pages belong to this fragment rather than to
        // the hosting activity.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);


        viewPagerClassName.setAdapter(viewPagerAdapter);
        tabLayoutClassName.setupWithViewPager(viewPagerClassName);

        api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);


        // The connection check only picks the source. When online, the cache is never read here,
        // even if the request later fails.
        if (InternetConnection.checkConnection(getContext()))
            getClasses();
        else {
            utils.loading();
            // The argument 3 matches the one passed to api.getClasses, so this reads the rows that
            // getClasses inserted earlier.
            List<Classes> classesList = appDatabase.classDao().getClasses(3);
            // An empty cache replaces the loading panel shown just above with the empty-data
            // panel.
            if (classesList.size() == 0) {
                utils.emptyData();
            } else {
                Toast.makeText(getContext(), "Show offline", Toast.LENGTH_SHORT).show();
                utils.showContent();
                for (Classes classes : classesList) {
                    ClassFragment classFragment = new ClassFragment();
                    Bundle bundle = new Bundle();
                    // ClassFragment receives its class under the key "class", so the reading side
                    // must use the same key.
                    bundle.putSerializable("class", classes);
                    classFragment.setArguments(bundle);
                    viewPagerAdapter.addFragment(classFragment, classes.getClassName());
                }
                // The pager learns of the new pages only after this call. Here it runs once, after
                // every page has been added.
                viewPagerAdapter.notifyDataSetChanged();
            }
        }


        // This and the button below run the same check: fetch when online, otherwise show the
        // dialog.
        buttonReloadTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(getContext()))
                    getClasses();
                else showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a class is  loaded you can turn it off and continue access offline features.");
            }
        });
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(getContext()))
                    getClasses();
                else showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a class is  loaded you can turn it off and continue access offline features.");
            }
        });
        return view;
    }

    /**
     * Builds and shows a dialog whose single Ok button only dismisses it.
     */
    void showMessage(String title, String message) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
        materialAlertDialogBuilder.setTitle(title);
        materialAlertDialogBuilder.setMessage(message);
        materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }


    /**
     * Shows the loading panel, then returns at once. The reply arrives later in onResponse or
     * onFailure, which on Android Retrofit runs on the main thread, so the views can be changed
     * there directly.
     */
    private void getClasses() {
        utils.loading();
        Call<List<Classes>> call = api.getClasses(3);
        call.enqueue(new Callback<List<Classes>>() {
            @Override
            public void onResponse(@NonNull Call<List<Classes>> call, @NonNull Response<List<Classes>> response) {
                // Utils.errorMessage, emptyData and showContent also hide this panel, so this line
                // only matters before they run.
                linearLayoutLoading.setVisibility(View.GONE);
                // A non-2xx reply still reaches onResponse. Only replies with no response at all
                // go to onFailure.
                if (!response.isSuccessful()) {
                    utils.errorMessage();
                    Log.e(TAG, "onResponse: " + response.message());
                    // A fragment left before the reply has no context to toast in.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final List<Classes> body = response.body();
                    // A successful reply with zero classes shows the empty-data panel and stores
                    // and adds nothing.
                    if (body.size() == 0) {
                        utils.emptyData();
                    } else {
                        utils.showContent();
                        // Store the loaded classes so they are available offline
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (Classes classes: body) {
                                    appDatabase.classDao().insert(classes);
                                    Log.e(TAG, "onResponse: INSERTED................");
                                }
                            }
                        });
                        thread.start();

                        // Clearing first makes a reload replace the tabs instead of appending to
                        // them: loading two classes and then reloading the same two gives two
                        // tabs, not four.
                        viewPagerAdapter.clearFragmentList();
                        for (Classes classes : body) {
                            ClassFragment classFragment = new ClassFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("class", classes);
                            classFragment.setArguments(bundle);
                            viewPagerAdapter.addFragment(classFragment, classes.getClassName());
                            viewPagerAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Classes>> call, @NonNull Throwable t) {
                // Covers requests that got no response, such as a failed connection. Unlike
                // onResponse, it leaves the loading panel to Utils to hide.
                utils.showNetworkProblem();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Holds pages and titles in two parallel lists, where index i of each describes the same tab.
     * Only addFragment and clearFragmentList change them, and they always change both together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        /**
         * After clearing, callers must call notifyDataSetChanged, or the pager still believes the
         * old count.
         */
        public void clearFragmentList() {
            fragments.clear();
            titles.clear();
        }

        public void addFragment(Fragment fragment, String name) {
            fragments.add(fragment);
            titles.add(name);
        }

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount; a larger one makes the list throw.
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

    /**
     * Each method hides a set of panels and shows one: loading, server error, empty data, content
     * (pager plus tabs), or network problem.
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
}

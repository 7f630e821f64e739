/*
 * Shows the level 1 classes as tabs, with one ClassFragment per class in a ViewPager backed by a
 * mutable adapter. When online it fetches the list through Retrofit, saves each class to the Room
 * database on a background thread and rebuilds the tabs. When offline it reads the saved classes
 * instead. The inner Utils moves the screen between loading, error, empty, content and
 * network-problem states by toggling which panels are visible. Both reload buttons retry the
 * fetch, or show a dialog when there is no connection.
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

public class LevelOneFragment extends Fragment {

    private static final String TAG = "LevelOneFragment";
    private Button buttonReloadTopic;
    private Button buttonReload;
    private LinearLayout linearLayoutErrorNetworkProblem;
    private LinearLayout linearLayoutErrorInformation;
    private LinearLayout linearLayoutEmptyData;
    private TabLayout tabLayoutClassName;
    private ViewPager viewPagerClassName;
    private ViewPagerAdapter viewPagerAdapter;
    private AppDatabase appDatabase;
    private Api api;
    private LinearLayout linearLayoutLoading;
    /**
     * Created when the field is initialised, but its methods touch view fields, so they may only
     * run after onCreateView has bound them.
     */
    private Utils utils=new Utils();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_level_one, container, false);

        // allowMainThreadQueries lets the offline branch below read the saved classes
        // synchronously on the UI thread.
        appDatabase= Room.databaseBuilder(getContext(),AppDatabase.class,"smartclass")
                .allowMainThreadQueries()
                .build();

        buttonReloadTopic=view.findViewById(R.id.buttonReloadTopic);
        buttonReload=view.findViewById(R.id.buttonReload);
        linearLayoutLoading=view.findViewById(R.id.linearLayoutLoading);
        linearLayoutErrorNetworkProblem=view.findViewById(R.id.linearLayoutErrorNetworkProblem);
        linearLayoutErrorInformation=view.findViewById(R.id.linearLayoutErrorInformation);
        linearLayoutEmptyData=view.findViewById(R.id.linearLayoutEmptyData);
        tabLayoutClassName=view.findViewById(R.id.tabLayoutClassName);
        viewPagerClassName=view.findViewById(R.id.viewPagerClassName);

        // viewpager setup
        viewPagerAdapter=new ViewPagerAdapter(getChildFragmentManager(),0);
        viewPagerClassName.setAdapter(viewPagerAdapter);
        // After this call the tabs take their labels from getPageTitle and are rebuilt whenever
        // the adapter reports a change.
        tabLayoutClassName.setupWithViewPager(viewPagerClassName);

        api=new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);

       // Online, the network reply decides which panel is shown; offline, only the saved data is
       // used and no request is made.
       if(InternetConnection.checkConnection(getContext())){
           getClasses();
       }else{
           utils.loading();
           // The argument 1 is the same level requested by api.getClasses(1); change both together.
           List<Classes> classes=appDatabase.classDao().getClasses(1);
           // An empty cache shows the empty-data panel rather than the network-problem one.
           if(classes.size()==0){
               utils.emptyData();
           }else{
               // The adapter is not cleared here; this branch runs only in onCreateView with a
               // newly created adapter, so its lists start empty.
               utils.showContent();
               for(Classes classz:classes){
                   ClassFragment classFragment=new ClassFragment();
                   Bundle bundle=new Bundle();
                   // putSerializable requires Classes to be Serializable; each page receives its
                   // own class object under the same key.
                   bundle.putSerializable("class",classz);
                   classFragment.setArguments(bundle);
                   viewPagerAdapter.addFragment(classFragment,classz.getClassName());
                   viewPagerAdapter.notifyDataSetChanged();
               }
           }
       }

        // The same check-then-fetch logic as the button below; offline it only shows the dialog
        // and leaves the current panel unchanged.
        buttonReloadTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check internet connection
                if(InternetConnection.checkConnection(getContext())){
                    getClasses();
                }else{
                    showMessage("NETWORK CONNECTION PROBLEM",
                            "Please turn on data connection, once a class is " +
                                    " loaded you can turn it off and continue access offline features.");
                }
            }
        });

        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check internet connection
                if(InternetConnection.checkConnection(getContext())){
                    getClasses();
                }else{
                    showMessage("NETWORK CONNECTION PROBLEM",
                            "Please turn on data connection, once a class is " +
                                    " loaded you can turn it off and continue access offline features.");
                }
            }
        });

        return  view;
    }


    /**
     * A dialog with a single button, which only dismisses it.
     */
    void showMessage(String title,String message){
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(getContext());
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
     * Switches to the loading panel, then enqueues a request for level 1; the outcome of the
     * callback decides the next panel.
     */
    private void getClasses() {
        // send request to api server
        utils.loading();
        api.getClasses(1).enqueue(new Callback<List<Classes>>() {
            @Override
            public void onResponse(Call<List<Classes>> call, Response<List<Classes>> response) {
                // Hiding loading first means every outcome below finishes with the loading panel
                // gone.
                linearLayoutLoading.setVisibility(View.GONE);
                if(!response.isSuccessful()){
                    utils.errorMessage();
                    Log.e(TAG, "onResponse: "+response.message());
                    // A fragment left before the reply has no context to toast in.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                List<Classes> classes=response.body();
                // When the server returns zero classes, the empty panel is shown and neither the
                // cache nor the existing tabs are changed.
                if(classes.size()==0){
                    utils.emptyData();
                }else{
                    utils.showContent();
                    // send content to database
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(Classes classes:classes){
                                appDatabase.classDao().insert(classes);
                            }
                        }
                    }).start();
                    // viewpager content
                    viewPagerAdapter.clearFragmentList();
                    for(Classes classz:classes){
                        ClassFragment classFragment=new ClassFragment();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("class",classz);
                        classFragment.setArguments(bundle);
                        viewPagerAdapter.addFragment(classFragment,classz.getClassName());
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                }


            }

            @Override
            public void onFailure(Call<List<Classes>> call, Throwable t) {
                // Reached when no HTTP reply arrives at all; a reply with an error status goes to
                // errorMessage instead.
                utils.showNetworkProblem();
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    /**
     * Keeps two parallel lists in which index i of fragments matches index i of titles;
     * addFragment and clearFragmentList change both lists together to keep them the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments=new ArrayList<>();
        private List<String> titles=new ArrayList<>();

        /**
         * Does not notify the pager; callers add the new fragments right after, and each add
         * triggers the refresh.
         */
        public void clearFragmentList(){
            fragments.clear();
            titles.clear();
        }

        public void addFragment(Fragment fragment,String title){
            this.fragments.add(fragment);
            this.titles.add(title);
            notifyDataSetChanged();
        }

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() minus 1, which are always
            // valid indexes here.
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
     * Each method sets the visibility of every panel it touches, so the last method called decides
     * what the user sees.
     */
    class Utils{
        /**
         * Hides the tabs and pager along with the error panels, so stale content is not shown
         * while a request is running.
         */
        void loading(){
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Used for a reply with an error status: the information panel is shown, not the network
         * panel.
         */
        void errorMessage(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.VISIBLE);
        }

        void emptyData(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.VISIBLE);
        }

        /**
         * The only state that shows both the tab strip and the pager; the other states hide the
         * two together.
         */
        void showContent(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.VISIBLE);
            tabLayoutClassName.setVisibility(View.VISIBLE);
        }

        void showNetworkProblem(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.GONE);
            viewPagerClassName.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            tabLayoutClassName.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.VISIBLE);
        }
    }


}

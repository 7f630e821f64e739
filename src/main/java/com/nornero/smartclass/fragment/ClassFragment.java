/*
 * Shows the subjects of one class, read from the fragment arguments under "class", and hosts a
 * TopicFragment for one subject in a child container. When online, getSubject fetches the
 * subjects, shows them, caches them on a background thread, and opens the first one. Offline, the
 * cached subjects for the same class id are read and handled the same way. Tapping a subject swaps
 * the child TopicFragment for that subject. The inner Utils methods switch among five panels and
 * are shared by the fetch and offline paths. Both reload buttons refetch when online and otherwise
 * show a dialog.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nornero.smartclass.R;
import com.nornero.smartclass.adapter.SubjectCategoryAdapter;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.model.Subject;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClassFragment extends Fragment {
    private static final String TAG = "ClassFragment";
    /**
     * Taken from the arguments in onCreateView. Its id keys both the API call and the cache
     * lookup.
     */
    private Classes classes;
    private SubjectCategoryAdapter subjectCategoryAdapter;

    private Api api;
    private Button buttonReload;
    private Button buttonReloadTopic;
    private RecyclerView recyclerView;
    private LinearLayout linearLayoutContent,linearLayoutLoading;
    private LinearLayout linearLayoutErrorNetworkProblem;
    private LinearLayout linearLayoutErrorInformation;
    private LinearLayout linearLayoutEmptyData;
    private AppDatabase appDatabase;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_class,container,false);

        // Opened under the same database name, "smartclass", as the class list, so both fragments
        // read and write one store. Main-thread queries are allowed for the offline read below.
        appDatabase= Room.databaseBuilder(getContext(),
                AppDatabase.class,"smartclass")
                .allowMainThreadQueries().build();

        buttonReloadTopic=view.findViewById(R.id.buttonReloadTopic);
        buttonReload=view.findViewById(R.id.buttonReload);

        linearLayoutContent=view.findViewById(R.id.linearLayoutContent);
        linearLayoutLoading=view.findViewById(R.id.linearLayoutLoading);

        linearLayoutErrorNetworkProblem=view.findViewById(R.id.linearLayoutErrorNetworkProblem);
        linearLayoutErrorInformation=view.findViewById(R.id.linearLayoutErrorInformation);
        linearLayoutEmptyData=view.findViewById(R.id.linearLayoutEmptyData);


        recyclerView=view.findViewById(R.id.recyclerViewSubject);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        subjectCategoryAdapter=new SubjectCategoryAdapter();
        recyclerView.setAdapter(subjectCategoryAdapter);

        // The creator must put a Classes under the key "class". Without arguments getArguments()
        // returns null and this line throws.
        classes= (Classes) getArguments().getSerializable("class");

        api=new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);


        if (InternetConnection.checkConnection(getContext())){
            getSubject();
        }else {
            // The offline path shows loading first, then switches synchronously to empty data or
            // content once the cache has been read.
            utils.loading();
            List<Subject>subjectList=appDatabase.subjectDao().getSubjects(classes.getId());
            if (subjectList.size()==0){
                utils.emptyData();
            }else {

                utils.showContent();
                subjectCategoryAdapter.setSubjects(subjectList);
                subjectCategoryAdapter.notifyDataSetChanged();
                // The first cached subject is opened by default so the topic pane is filled.
                // replace swaps out any TopicFragment already in R.id.container.
                TopicFragment topicFragment=new TopicFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("subject",subjectList.get(0));
                topicFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.container,topicFragment,null).commit();

            }
        }
        // A tap toasts the subject name and replaces the child TopicFragment with one for that
        // subject, passed under "subject".
        subjectCategoryAdapter.setOnItemClickListener(new SubjectCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Subject subject) {
                Toast.makeText(getContext(),subject.getSubjectName(),Toast.LENGTH_SHORT).show();
                TopicFragment topicFragment=new TopicFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("subject",subject);
                topicFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.container,topicFragment,null).commit();
            }
        });

        // Both reload buttons run the same check: fetch when a connection is reported, otherwise
        // show the connection dialog.
        buttonReloadTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())){
                    getSubject();
                }else {
                    showMessage("NETWORK CONNECTION PROBLEM","Please turn on data connection, once a Subject is  loaded you can turn it off and continue access offline features.");
                }

            }
        });
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())){
                    getSubject();
                }else {
                    showMessage("NETWORK CONNECTION PROBLEM","Please turn on data connection, once a Subject is  loaded you can turn it off and continue access offline features.");
                }

            }
        });

        return  view;
    }

    /**
     * Shows a dialog whose Ok button only dismisses it. It needs the fragment to still have a
     * context.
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

    private void getSubject() {
        // Hides every other panel and shows loading before the request is sent.
        utils.loading();
        api.getSubject(classes.getId()).enqueue(new Callback<List<Subject>>() {
            @Override
            public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {
                // Loading is hidden directly here. Each branch then calls a Utils method to choose
                // the panel that ends up visible.
                linearLayoutLoading.setVisibility(View.GONE);
                if (!response.isSuccessful()){
                    Log.e(TAG, "onResponse: "+response.message() );
                    // A fragment left before the reply has no context to toast in.
                    if (getContext()!=null){
                        Toast.makeText(getContext(),response.message(),Toast.LENGTH_SHORT).show();
                    }
                    // An HTTP error status shows the information panel after the toast.
                    utils.errorMessage();
                    return;
                }
                List<Subject>subjectList=response.body();
                // An empty list shows the empty-data panel, and no TopicFragment is opened.
                if (subjectList.size()==0){
                    utils.emptyData();

                }else {
                    utils.showContent();
                    subjectCategoryAdapter.setSubjects(subjectList);
                    subjectCategoryAdapter.notifyDataSetChanged();

                    // Each subject is inserted on a new thread, so the main thread is not blocked.
                    // The adapter has already been filled from the reply.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Subject s:subjectList){
                                appDatabase.subjectDao().insert(s);
                            }
                        }
                    }).start();

                    TopicFragment topicFragment=new TopicFragment();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("subject",subjectList.get(0));
                    topicFragment.setArguments(bundle);
                    // commitAllowingStateLoss is used because the reply can arrive after the
                    // fragment's state was saved, where plain commit would throw
                    // IllegalStateException.
                    getChildFragmentManager().beginTransaction().replace(R.id.container,topicFragment,null).commitAllowingStateLoss();

                }



            }

            @Override
            public void onFailure(Call<List<Subject>> call, Throwable t) {
                // onFailure covers calls with no HTTP response. It shows the network-problem panel
                // and toasts only while a context exists.
                utils.showNetworkProblem();

                Log.e(TAG, "onFailure: "+t.getMessage());
                if (getContext()!=null){
                    Toast.makeText(getContext(),"Failed try again..",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Field initializers run when the fragment is constructed, before onCreateView, so utils is
     * ready there. Its methods still need the layout fields assigned in onCreateView.
     */
    private Utils utils=new Utils();
     /**
      * Each method switches the five panels. loading, errorMessage, emptyData and showContent each
      * hide the other four panels and show one.
      */
     class Utils{

        void loading(){
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.VISIBLE);
        }
        void errorMessage(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.VISIBLE);
        }
        void emptyData(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.VISIBLE);
        }
        void showContent(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        }
        void showNetworkProblem(){
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.VISIBLE);
        }
    }
}

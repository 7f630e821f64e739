/*
 * Shows a list of classes, fetched with the fixed argument 2 and opening SubjectActivity when one
 * is tapped. At view creation it opens the local database, sets up the list, and builds the
 * Retrofit client. When online it calls getClasses; offline it loads rows cached under the same
 * argument. getClasses moves between progress, list, empty and error panels and writes fetched
 * rows to the cache on a background thread. The reload button refetches when a connection exists
 * and otherwise only shows a dialog. A banner ad is requested each time the view is built.
 */
package com.nornero.smartclass.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nornero.smartclass.R;
import com.nornero.smartclass.SubjectActivity;
import com.nornero.smartclass.adapter.ClassAdapter;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlevelFragment extends Fragment {
    private static final String TAG = "AlevelFragment";
    private RecyclerView recyclerView;
    private ClassAdapter classAdapter;
    /**
     * These panels and the list are switched between by the network and cache branches, so that
     * only the state that applies is shown.
     */
    private LinearLayout linearLayoutProgress,linearLayoutEmptyList,linearLayoutErrorNetwork,linearLayoutResponseError;
    private Button buttonReload;
    private Api api;
    private TextView textViewLabel,textViewResponseMessage;
    private AppDatabase appDatabase;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_alevel,container,false);
        // Without allowMainThreadQueries, Room throws when the offline branch below reads the
        // cache on the main thread.
        appDatabase= Room.databaseBuilder(getContext(),
                AppDatabase.class,"smartclass")
                .allowMainThreadQueries().build();

        buttonReload=view.findViewById(R.id.buttonReload);
        textViewLabel=view.findViewById(R.id.label);
        linearLayoutProgress=view.findViewById(R.id.linearLayoutProgress);
        linearLayoutEmptyList=view.findViewById(R.id.linearLayoutEmptyList);
        linearLayoutErrorNetwork=view.findViewById(R.id.linearLayoutErrorNetwork);
        linearLayoutResponseError=view.findViewById(R.id.linearLayoutResponseError);
        textViewResponseMessage=view.findViewById(R.id.textViewResponseMessage);


        // Progress starts visible and the list hidden, until either branch below decides what to
        // show.
        linearLayoutProgress.setVisibility(View.VISIBLE);

        recyclerView=view.findViewById(R.id.recyclerViewClass);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        textViewLabel.setText("@exampleHandle");

        classAdapter=new ClassAdapter();
        recyclerView.setAdapter(classAdapter);

        // A tap toasts the class name and passes the whole Classes object to SubjectActivity under
        // the extra key "classes". The receiving activity must read that same key.
        classAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Classes classes) {
                Toast.makeText(getContext(),classes.getClassName(),Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(getContext(),SubjectActivity.class);
                intent.putExtra("classes",classes);
                startActivity(intent);
            }
        });

        // The Api interface's methods become HTTP calls against Costants.BASE_URL, with JSON
        // bodies converted by Gson.
        api= new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);

        // Online, the list comes from the server. Offline, it falls back to rows cached by an
        // earlier successful fetch under the same argument 2.
        if (InternetConnection.checkConnection(getContext())){
            getClasses();
        }else {
            List<Classes>classesList=appDatabase.classDao().getClasses(2);
            // An empty cache while offline leaves nothing to show, so the network error panel
            // replaces progress.
            if (classesList.size()==0){
                 recyclerView.setVisibility(View.GONE);
                 linearLayoutProgress.setVisibility(View.GONE);
                 linearLayoutErrorNetwork.setVisibility(View.VISIBLE);
            }else {
                linearLayoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // setClasses swaps the data, and notifyDataSetChanged makes the list redraw with
                // it.
                classAdapter.setClasses(classesList);
                classAdapter.notifyDataSetChanged();
            }
        }

        // Reload only fetches when a connection is reported. Otherwise it shows a dialog and
        // leaves the panels as they are.
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())){
                    getClasses();
                }else {
                    MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(getContext());
                    builder.setTitle("FAILED");
                    builder.setMessage("Internet data connection is required, please make sure you turn on.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        AdView adView;
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = view.findViewById(R.id.adView);
        adView.loadAd(adRequest);


        return view;
    }

    /**
     * Hides any earlier error or empty panel and shows progress, then queries the API. If rows
     * come back, it fills the adapter and caches them. An empty list shows the empty panel, an
     * HTTP error only toasts, and a transport failure shows the error panel with its message.
     */
    private void getClasses() {
        linearLayoutProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        linearLayoutErrorNetwork.setVisibility(View.GONE);
        linearLayoutResponseError.setVisibility(View.GONE);
        linearLayoutEmptyList.setVisibility(View.GONE);

        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, so views can be changed here.
        api.getClasses(2).enqueue(new Callback<List<Classes>>() {
            @Override
            public void onResponse(Call<List<Classes>> call, Response<List<Classes>> response) {
                linearLayoutProgress.setVisibility(View.GONE);
                // The list is shown before the body is checked. The empty branch below hides it
                // again.
                recyclerView.setVisibility(View.VISIBLE);
                if (!response.isSuccessful()){
                    Log.e(TAG, "onResponse: "+response.message() );
                    // A fragment left before the reply has no context to toast in.
                    if (getContext()!=null){
                        Toast.makeText(getContext(),response.message(),Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                List<Classes>classesList=response.body();
                if (classesList.size()>0){
                    // Rows are cached on a new thread, one insert per class, while the adapter is
                    // filled at once from the network list without waiting for the writes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Classes  s:classesList){
                                appDatabase.classDao().insert(s);
                                Log.e(TAG, "onResponse: INSERTED................");
                            }
                        }
                    }).start();


                    classAdapter.setClasses(classesList);
                    classAdapter.notifyDataSetChanged();
                }else {
                    // An empty reply hides both progress and the list and shows the empty panel
                    // instead.
                    linearLayoutProgress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    linearLayoutEmptyList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Classes>> call, Throwable t) {
                // onFailure covers calls that got no HTTP response at all. The list stays visible
                // with whatever it held, and the error panel shows the exception message.
                linearLayoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                linearLayoutResponseError.setVisibility(View.VISIBLE);
                textViewResponseMessage.setText(t.getMessage());
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }
}

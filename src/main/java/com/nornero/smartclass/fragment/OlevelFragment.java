/*
 * Lists the level 1 classes in a scrolling list and opens SubjectActivity for the class the user
 * taps. onCreateView sets up the views, a Room database and a Retrofit client. It then either
 * fetches from the server through getClasses or shows the locally cached rows, falling back to the
 * network error panel when the cache is empty. getClasses stores each received class in the
 * database on a background thread and hands the list to ClassAdapter. A banner ad is requested
 * once each time the view is created.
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

public class OlevelFragment extends Fragment {
    private static final String TAG = "OlevelFragment";
    private RecyclerView recyclerView;
    private TextView textViewLabel;
    private ClassAdapter classAdapter;
    private LinearLayout linearLayoutProgress, linearLayoutEmptyList;
    private LinearLayout linearLayoutErrorNetwork, linearLayoutResponseError;
    private TextView textViewResponseMessage;
    private Button buttonReload;
    /**
     * Opened anew in each onCreateView under the name "smartclass", with main-thread queries
     * allowed for the synchronous offline read.
     */
    private AppDatabase appDatabase;

    private Api api;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_olevel, container, false);

        appDatabase = Room.databaseBuilder(getContext(), AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();

        textViewLabel = view.findViewById(R.id.label);
        buttonReload = view.findViewById(R.id.buttonReload);
        linearLayoutProgress = view.findViewById(R.id.linearLayoutProgress);
        linearLayoutEmptyList = view.findViewById(R.id.linearLayoutEmptyList);
        linearLayoutErrorNetwork = view.findViewById(R.id.linearLayoutErrorNetwork);
        linearLayoutResponseError = view.findViewById(R.id.linearLayoutResponseError);
        textViewResponseMessage = view.findViewById(R.id.textViewResponseMessage);

        // Progress is shown from the start and the list stays hidden until either the cache read
        // or the network reply decides what to show.
        linearLayoutProgress.setVisibility(View.VISIBLE);


        textViewLabel.setText("@sampleHandle");

        recyclerView = view.findViewById(R.id.recyclerViewClass);
        recyclerView.setVisibility(View.GONE);
        // The RecyclerView's own size does not depend on its items, so changes to the adapter need
        // not re-measure it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        classAdapter = new ClassAdapter();
        recyclerView.setAdapter(classAdapter);

        // A tap passes the chosen class to SubjectActivity as an extra under the key "classes";
        // this works because Classes is Serializable, the same type the level 2 screen puts into
        // bundles.
        classAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Classes classes) {
                Intent intent = new Intent(getContext(), SubjectActivity.class);
                intent.putExtra("classes", classes);
                startActivity(intent);
            }
        });

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        // When connected, level 1 is fetched from the server; when offline, the level 1 rows are
        // read synchronously from the database on the UI thread.
        if (InternetConnection.checkConnection(getContext())) {
            getClasses();
        } else {
            List<Classes> classes = appDatabase.classDao().getClasses(1);
            // With nothing cached, the network error panel replaces the progress panel and the
            // list stays hidden.
            if (classes.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                linearLayoutProgress.setVisibility(View.GONE);
                linearLayoutErrorNetwork.setVisibility(View.VISIBLE);
            } else {
                linearLayoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The new rows are handed to the adapter and then redrawn by notifyDataSetChanged.
                classAdapter.setClasses(classes);
                classAdapter.notifyDataSetChanged();
            }
        }

        // Retries only when a connection is available; otherwise a dialog asks the user to turn on
        // data, and the current panels stay as they are.
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())) {
                    getClasses();
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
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


        // The banner is loaded with a default request each time this view is created.
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return view;
    }

    private void getClasses() {

        // A retry hides the error and empty panels and shows progress while the request is in
        // flight.
        linearLayoutProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        linearLayoutErrorNetwork.setVisibility(View.GONE);
        linearLayoutResponseError.setVisibility(View.GONE);
        linearLayoutEmptyList.setVisibility(View.GONE);

        // The request is asynchronous, and Retrofit's Android callbacks run on the main thread, so
        // the handlers below update the views directly.
        Call<List<Classes>> call = api.getClasses(1);
        call.enqueue(new Callback<List<Classes>>() {
            @Override
            public void onResponse(Call<List<Classes>> call, Response<List<Classes>> response) {
                linearLayoutProgress.setVisibility(View.GONE);
                // The list is shown before the status is checked, so after an unsuccessful reply
                // it stays visible with whatever rows it already held, alongside the toast.
                recyclerView.setVisibility(View.VISIBLE);
                if (!response.isSuccessful()) {

                    Log.e(TAG, "onResponse: " + response.message());
                    // A fragment left before the reply has no context to toast in.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                final List<Classes> body = response.body();
                // A non-empty reply is cached and shown, while an empty one hides the list and
                // shows the empty panel.
                if (body.size() > 0) {
                    // Cache the received classes for offline use
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // One insert per class on a separate thread; the adapter below is
                            // updated at once, without waiting for the inserts.
                            for (Classes classes : body) {
                                appDatabase.classDao().insert(classes);
                                Log.e(TAG, "onResponse: INSERTED................");
                            }
                        }
                    }).start();
                    classAdapter.setClasses(body);
                    classAdapter.notifyDataSetChanged();
                } else {
                    linearLayoutProgress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    linearLayoutEmptyList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Classes>> call, Throwable t) {

                // On failure, the response error panel shows the throwable's message, for example
                // the text of a timeout, while the list keeps its earlier rows.
                linearLayoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                linearLayoutResponseError.setVisibility(View.VISIBLE);
                textViewResponseMessage.setText(t.getMessage());
                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });
    }
}

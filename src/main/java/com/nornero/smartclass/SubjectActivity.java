/*
 * Shows the subjects of a class in a RecyclerView and opens TopicActivity for the one tapped. With
 * a connection, getSubject requests the list from the API, caches it in Room on a background
 * thread and fills the adapter. Without one, the cached rows for the class are shown, or the
 * network-error panel if there are none. The reload button retries getSubject when online and
 * otherwise explains in a dialog that data is needed. The list, empty, network-error and
 * response-error views share the screen, and each path sets their visibility itself.
 */
package com.nornero.smartclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nornero.smartclass.adapter.SubjectAdapter;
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

/**
 * Lists the subjects of the Classes passed in the "classes" extra. When online it loads them from
 * the API and caches them in Room. When offline it shows the cached copy instead.
 */
public class SubjectActivity extends AppCompatActivity {

    private static final String TAG = "SubjectActivity";

    /**
     * Read once from the "classes" extra. Its id keys both the API request and the offline query,
     * so the extra must be present.
     */
    private Classes classes;

    private ProgressBar progressBar;

    /**
     * Built once in onCreate and reused by every getSubject call, including retries from the
     * reload button.
     */
    private Api api;

    private AppDatabase appDatabase;

    private LinearLayout linearLayoutEmptyList;

    private LinearLayout linearLayoutErrorNetwork;

    private Button buttonReload;

    private RecyclerView recyclerView;

    private SubjectAdapter subjectAdapter;

    private TextView textViewTitle;

    private TextView textViewResponseMessage;

    private LinearLayout linearLayoutResponseError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject);

        // Main-thread queries are allowed because the offline read in onCreate runs synchronously
        // on the main thread; the inserts after a fetch run on their own thread.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        classes = (Classes) getIntent().getSerializableExtra("classes");

        progressBar = findViewById(R.id.progressBar);

        linearLayoutEmptyList = findViewById(R.id.linearLayoutEmptyList);

        buttonReload = findViewById(R.id.buttonReload);

        linearLayoutErrorNetwork = findViewById(R.id.linearLayoutErrorNetwork);

        linearLayoutResponseError = findViewById(R.id.linearLayoutResponseError);
        textViewResponseMessage = findViewById(R.id.textViewResponseMessage);

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(classes.getClassName() + " Subjects");

        recyclerView = findViewById(R.id.recyclerViewSubject);

        // The RecyclerView's own size does not depend on its contents, so changes to the items do
        // not force a relayout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        subjectAdapter = new SubjectAdapter();

        recyclerView.setAdapter(subjectAdapter);

        // TopicActivity reads the subject back under the key "subject".
        subjectAdapter.setOnItemClickListener(new SubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Subject subject) {
                Intent intent = new Intent(SubjectActivity.this, TopicActivity.class);
                intent.putExtra("subject", subject);
                startActivity(intent);
            }
        });

        api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);

        // The connection check decides the first load: when online the list is fetched, and the
        // cache is read only when offline.
        if (InternetConnection.checkConnection(SubjectActivity.this)) {

            getSubject();

        } else {

            // Offline: fall back to subjects cached in the local database
            List<Subject> subjects = appDatabase.subjectDao().getSubjects(classes.getId());

            // With no cached rows there is nothing to show offline, so the network-error panel is
            // made visible instead of the list.
            if (subjects.size() == 0) {

                recyclerView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);

                linearLayoutErrorNetwork.setVisibility(View.VISIBLE);

            } else {

                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                subjectAdapter.setSubjects(subjects);

                subjectAdapter.notifyDataSetChanged();
            }

        }

        // The connection is checked again at click time rather than reusing the result from
        // onCreate.
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (InternetConnection.checkConnection(SubjectActivity.this)) {

                    getSubject();

                } else {

                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(SubjectActivity.this);
                    materialAlertDialogBuilder.setTitle("FAILED");
                    materialAlertDialogBuilder.setMessage("Internet data connection is required, please make sure you turn on.");
                    materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();

                        }
                    });

                    materialAlertDialogBuilder.show();

                }

            }
        });

    }

    /**
     * Every panel is hidden and the spinner is shown before the request. A retry therefore starts
     * from a clean state, whichever panel the previous attempt left visible.
     */
    private void getSubject() {

        recyclerView.setVisibility(View.GONE);
        linearLayoutEmptyList.setVisibility(View.GONE);
        linearLayoutErrorNetwork.setVisibility(View.GONE);
        linearLayoutResponseError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Retrofit delivers both callbacks on the main thread, so they can change views directly.
        api.getSubject(classes.getId()).enqueue(new Callback<List<Subject>>() {
            @Override
            public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {

                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // For a non-2xx reply only the HTTP message is shown as a toast, and the list
                // stays visible with whatever the adapter already held.
                if (!response.isSuccessful()) {

                    Log.e(TAG, "onResponse: " + response.message());

                    Toast.makeText(SubjectActivity.this, response.message(), Toast.LENGTH_SHORT).show();

                    return;

                }

                List<Subject> body = response.body();

                // An empty reply shows the empty-list panel and writes nothing to the cache, so
                // older cached rows for the class remain.
                if (body.size() <= 0) {

                    recyclerView.setVisibility(View.GONE);
                    linearLayoutEmptyList.setVisibility(View.VISIBLE);

                } else {

                    // Cache the fetched subjects for offline use
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Each subject is inserted one at a time on a new thread, so Room is
                            // not written on the main thread. The adapter is filled without
                            // waiting for these inserts.
                            for (Subject subject : body) {

                                appDatabase.subjectDao().insert(subject);

                            }

                        }
                    }).start();

                    subjectAdapter.setSubjects(body);

                    subjectAdapter.notifyDataSetChanged();

                }

            }

            // Network or parsing failures land here: the response-error panel shows the
            // throwable's message, which is also logged.
            @Override
            public void onFailure(Call<List<Subject>> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                linearLayoutResponseError.setVisibility(View.VISIBLE);

                textViewResponseMessage.setText(t.getMessage());
                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:

                this.finish();

                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}

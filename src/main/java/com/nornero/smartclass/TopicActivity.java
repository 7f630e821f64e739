/*
 * Shows the topics of one subject, taken from the "subject" intent extra, as a list. When the
 * device is online it fetches them from the server through Retrofit in getTopic and caches any
 * non-empty result in the Room database. Offline, it reads the cached topics for the same subject
 * id and class id instead. Five views (progress bar, list, empty-list panel, network-error panel
 * and response-error panel) are shown and hidden to reflect the current state. Tapping a topic
 * opens TopicOverviewActivity with that topic, and the reload button retries the fetch only when a
 * connection is present.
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
import com.nornero.smartclass.adapter.TopicAdapter;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Subject;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicActivity extends AppCompatActivity {

    private static final String TAG = "TopicActivity";

    /**
     * The subject's id and class id select the topics both in the server request and in the
     * offline cache query.
     */
    private Subject subject;

    private ProgressBar progressBar;

    private Api api;

    private AppDatabase appDatabase;

    private LinearLayout linearLayoutEmptyList;

    private LinearLayout linearLayoutErrorNetwork;

    private Button buttonReload;

    private RecyclerView recyclerView;

    private TopicAdapter topicAdapter;

    private TextView textViewTitle;

    private TextView textViewResponseMessage;

    private LinearLayout linearLayoutResponseError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic);

        // The database name "smartclass" identifies the file Room opens. allowMainThreadQueries
        // lets the offline read in onCreate run synchronously on the UI thread.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        // The toolbar title is left empty because the subject name goes into textViewTitle. The up
        // arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "subject" extra is required; if it is missing, subject is null and setting the title throws.
        subject = (Subject) getIntent().getSerializableExtra("subject");

        progressBar = findViewById(R.id.progressBar);

        linearLayoutEmptyList = findViewById(R.id.linearLayoutEmptyList);

        buttonReload = findViewById(R.id.buttonReload);

        linearLayoutErrorNetwork = findViewById(R.id.linearLayoutErrorNetwork);

        linearLayoutResponseError = findViewById(R.id.linearLayoutResponseError);
        textViewResponseMessage = findViewById(R.id.textViewResponseMessage);

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(subject.getSubjectName() + " Topics");

        recyclerView = findViewById(R.id.recyclerViewTopic);

        // setHasFixedSize tells the RecyclerView that its size does not depend on the adapter
        // contents, so data changes need no re-measure.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        topicAdapter = new TopicAdapter();

        recyclerView.setAdapter(topicAdapter);

        // Each click passes the tapped Topic object as a serializable extra, which
        // TopicOverviewActivity reads back under the key "topic".
        topicAdapter.setOnItemClickListener(new TopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Topic topic) {
                Intent intent = new Intent(TopicActivity.this, TopicOverviewActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
            }
        });


        // The Retrofit client converts JSON with Gson and is used here only by getTopic.
        api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);


        // Connectivity decides the data source once, at creation. Online goes to the server,
        // offline goes to the cache.
        if (InternetConnection.checkConnection(TopicActivity.this)) {

            getTopic();

        } else {

            // Offline: fall back to topics cached in the local database
            List<Topic> topics = appDatabase.topicDao().getTopics(subject.getId(), subject.getClassId());

            // With no cached topics there is nothing to show, so the network-error panel appears,
            // and its reload button is the way forward.
            if (topics.size() == 0) {

                recyclerView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);

                linearLayoutErrorNetwork.setVisibility(View.VISIBLE);

            } else {

                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // setTopics alone does not redraw the list. notifyDataSetChanged makes the
                // RecyclerView rebind every row.
                topicAdapter.setTopics(topics);

                topicAdapter.notifyDataSetChanged();
            }

        }

        // Connectivity is checked again on every tap. With no connection only a dialog appears and
        // the current panels stay as they are.
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (InternetConnection.checkConnection(TopicActivity.this)) {

                    getTopic();

                } else {

                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(TopicActivity.this);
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
     * Hides every state panel and shows only the progress bar before the request starts. The
     * callbacks, which Retrofit delivers on the main thread, then pick the panel to show. Both
     * onCreate and the reload button call this method.
     */
    private void getTopic() {

        recyclerView.setVisibility(View.GONE);
        linearLayoutEmptyList.setVisibility(View.GONE);
        linearLayoutErrorNetwork.setVisibility(View.GONE);
        linearLayoutResponseError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The server call takes the class id first and the subject id second, the reverse of the
        // order the DAO query above uses.
        Call<List<Topic>> listCall = api.getTopic(subject.getClassId(), subject.getId());

        Log.e(TAG, "getTopic: " + subject.getClassId());
        Log.e(TAG, "getTopic: " + subject.getId());


        listCall.enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {

                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // For a non-2xx HTTP status only a toast with the status message appears. The list
                // stays visible with whatever it held before.
                if (!response.isSuccessful()) {

                    Log.e(TAG, "onResponse: " + response.message());

                    Toast.makeText(TopicActivity.this, response.message(), Toast.LENGTH_SHORT).show();

                    return;

                }

                List<Topic> body = response.body();

                // An empty list from the server shows the empty-list panel instead of the list,
                // and nothing is cached.
                if (body.size() <= 0) {

                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    linearLayoutEmptyList.setVisibility(View.VISIBLE);

                } else {

                    // Cache the fetched topics for offline use
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The inserts run on a separate thread, one row per topic, so the list
                            // below is shown without waiting for them to finish.
                            for (Topic topic : body) {

                                appDatabase.topicDao().insert(topic);

                                Log.e(TAG, "onResponse: TOPIC INSERTED................");

                            }

                        }
                    }).start();

                    // The adapter receives the server list directly rather than reading it back
                    // from the cache.
                    topicAdapter.setTopics(body);

                    topicAdapter.notifyDataSetChanged();

                }


            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {

                // A transport or conversion failure shows the response-error panel with the
                // throwable's message, alongside the list.
                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                linearLayoutResponseError.setVisibility(View.VISIBLE);

                textViewResponseMessage.setText(t.getMessage());
                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    /**
     * Only the toolbar up arrow is handled here. It finishes the activity and returns to the
     * previous screen, and every other item goes to the superclass.
     */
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

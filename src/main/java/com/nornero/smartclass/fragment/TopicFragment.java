/*
 * Shows the topics of one subject, passed in the fragment arguments, and opens a topic's PDF notes
 * when it is tapped. When a connection is reported, the list comes from the server; otherwise it
 * comes from the local Room table. A tap checks the saved user id and access status in shared
 * preferences, then passes a storage-permission check into download(). download() opens a file
 * already on disk or calls downLoadFile() to fetch it, write it under the external storage root
 * and record it for offline use. The new_topic field carries the tapped topic across the
 * asynchronous permission request and the download callback, and the inner Utils class switches
 * which status panels are visible.
 */
package com.nornero.smartclass.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nornero.smartclass.PaymentOptionActivity;
import com.nornero.smartclass.PdfViewActivity;
import com.nornero.smartclass.R;
import com.nornero.smartclass.adapter.TopicAdapter;
import com.nornero.smartclass.auth.LoginActivity;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.CategoryDownload;
import com.nornero.smartclass.model.Download;
import com.nornero.smartclass.model.Subject;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicFragment extends Fragment {
    /**
     * Built in onCreateView() with Retrofit's default client and used only by getTopic();
     * downLoadFile() builds its own Retrofit instance with a logging client.
     */
    private Api api;
    /**
     * Read from the "subject" argument; its id and class id key both the server request in
     * getTopic() and the offline DAO read.
     */
    private Subject subject;
    private static final String TAG = "TopicFragment";
    private TextView textViewTopic;
    private TopicAdapter topicAdapter;
    private AppDatabase appDatabase;
    private LinearLayout linearLayoutLoading, linearLayoutErrorNetworkProblem, linearLayoutErrorInformation, linearLayoutEmptyData;
    /**
     * Panel helpers that touch the views found in onCreateView(), so they work only after those
     * fields are assigned.
     */
    private Utils utils = new Utils();
    private Button buttonReload, buttonReloadTopic;
    /**
     * The topic being opened. validateDownload() and download() set it, and
     * onRequestPermissionsResult(), downLoadFile(), its callback and writeResponseBodyToDisk()
     * read it. They read it when they run, not when the request was made.
     */
    private Topic new_topic;
    private RecyclerView recyclerViewTopic;
    /**
     * Holds whichever preferences file the click handler opened last: "user" for the login check,
     * then "SMARTDARASA" for the access fields.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Inflates the layout, reads the required "subject" argument and fills the list. It calls
     * getTopic() when a connection is reported, and otherwise reads the topics stored for this
     * subject and class. It also wires the item click to the access check and both reload buttons
     * to getTopic().
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        // allowMainThreadQueries() lets the offline topic read below and the download-record
        // queries in download() and the download callback run on the UI thread. Without it, Room
        // throws on those calls.
        appDatabase = Room.databaseBuilder(getContext(), AppDatabase.class, "smartclass").allowMainThreadQueries().build();

        linearLayoutLoading = view.findViewById(R.id.linearLayoutLoading);
        linearLayoutErrorNetworkProblem = view.findViewById(R.id.linearLayoutErrorNetworkProblem);
        linearLayoutErrorInformation = view.findViewById(R.id.linearLayoutErrorInformation);
        linearLayoutEmptyData = view.findViewById(R.id.linearLayoutEmptyData);
        buttonReloadTopic = view.findViewById(R.id.buttonReloadTopic);
        buttonReload = view.findViewById(R.id.buttonReload);

        textViewTopic = view.findViewById(R.id.textViewTopic);
        recyclerViewTopic = view.findViewById(R.id.recyclerViewTopic);
        // The list's size does not depend on its contents, so adapter changes skip a full relayout
        // of the RecyclerView.
        recyclerViewTopic.setHasFixedSize(true);
        recyclerViewTopic.setLayoutManager(new LinearLayoutManager(getContext()));
        topicAdapter = new TopicAdapter();
        recyclerViewTopic.setAdapter(topicAdapter);

        // The fragment must be created with a Serializable Subject under "subject"; the calls on
        // subject below assume the bundle and the value are present.
        Bundle bundle = getArguments();
        subject = (Subject) bundle.getSerializable("subject");

        textViewTopic.setText(subject.getSubjectName());

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Costants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        api = retrofit.create(Api.class);
        // Choosing the source once here means an offline start never contacts the server until a
        // reload button is pressed.
        if (InternetConnection.checkConnection(getContext())) {
            getTopic();
        } else {
            // The loading panel shows only until the synchronous database read below chooses the
            // empty or content panel.
            utils.loading();
            // Offline, the list holds only topics that an earlier successful getTopic() stored for
            // this subject and class.
            List<Topic> topics = appDatabase.topicDao().getTopics(subject.getId(), subject.getClassId());
            if (topics.size() == 0) {
                utils.emptyData();
            } else {
                utils.showContent();
                topicAdapter.setTopics(topics);
                topicAdapter.notifyDataSetChanged();
            }
        }


        // Each tap passes two gates in order: a stored user id, then the stored access status.
        topicAdapter.setOnItemClickListener(new TopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Topic topic) {

                sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                int userId = sharedPreferences.getInt("userId", -1);

                // -1 is the default passed to getInt(), so a missing id sends the user to
                // LoginActivity and the tap goes no further.
                if (userId == -1) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // The access fields live in a second preferences file, separate from the "user"
                // file read above.
                sharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences("SMARTDARASA", Context.MODE_PRIVATE);
                String accessStatus = sharedPreferences.getString("status", null);
                String reference = sharedPreferences.getString("reference", null);
                String phoneId = sharedPreferences.getString("phoneId", null);
                // Only TRIAL and PAID reach validateDownload(). REQUEST shows the payment text in
                // a dialog with only an Ok button; EXPIRE shows it in one that can open
                // PaymentOptionActivity; any other string matches no case and the tap does
                // nothing.
                switch (accessStatus) {
                    case "TRIAL":
                        Toast.makeText(getContext(), "TRIAL", Toast.LENGTH_SHORT).show();
                        validateDownload(topic);
                        break;
                    case "PAID":
                        Toast.makeText(getContext(), "PAID", Toast.LENGTH_SHORT).show();
                        validateDownload(topic);
                        break;
                    case "REQUEST":
                        Toast.makeText(getContext(), "REQUEST" + phoneId, Toast.LENGTH_SHORT).show();
                        // The message embeds the stored reference string between fixed payment
                        // lines.
                        showMessage("ACCESS DENIED",
                                "Your account has been expired, please make sure you pay first to continue access our app " +
                                        "\n\n" + "PAYING INFORMATION" +
                                        "\n" + "2,000Tsh " + " per 1 Month" +
                                        "\n" + "5,000Tsh " + " per 3 Month" +
                                        "\n" + "7,000Tsh " + " per 6 Month" +
                                        "\n" + "12,000Tsh " + " per 12 Month" +
                                        "\n\n" + "HOW TO PAY" +
                                        "\n" + "PAY NUMBER " + " 400700" +
                                        "\n" + "REFERENCE NUMBER " + " " + reference +
                                        "\n" + "CONTACT INFORMATION" +
                                        "\n" + "\n" + "PHONE +255700 000 001" +
                                        "\n" + "PHONE +255700 000 002" +
                                        "\n" + "EMAIL support@notes-server.example");
                        break;
                    case "EXPIRE":
                        // showMessage2() adds the "Activate Now" button that leads to
                        // PaymentOptionActivity.
                        showMessage2("ACCESS DENIED",
                                "Your account has been expired, please make sure you pay first to continue access our app " +
                                        "\n\n" + "PAYING INFORMATION" +
                                        "\n" + "2,000Tsh " + " per 1 Month" +
                                        "\n" + "5,000Tsh " + " per 3 Month" +
                                        "\n" + "7,000Tsh " + " per 6 Month" +
                                        "\n" + "12,000Tsh " + " per 12 Month" +
                                        "\n\n" + "HOW TO PAY" +
                                        "\n" + "PAY NUMBER " + " 400700" +
                                        "\n" + "REFERENCE NUMBER " + " " + reference +
                                        "\n\n" + "CONTACT INFORMATION" +
                                        "\n" + "PHONE +255700 000 001" +
                                        "\n" + "PHONE +255700 000 002" +
                                        "\n" + "EMAIL support@notes-server.example");
                        break;
                }
            }
        });

        // Both reload buttons behave the same: retry getTopic() when connected, otherwise explain
        // in a dialog that data must be turned on.
        buttonReloadTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())) {
                    getTopic();
                } else {
                    showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a topic notes is  loaded you can turn it off and continue access offline features.");
                }
            }
        });

        // Same handler as buttonReloadTopic, attached to the second reload button in the layout.
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getContext())) {
                    getTopic();
                } else {
                    showMessage("NETWORK CONNECTION PROBLEM", "Please turn on data connection, once a topic notes is  loaded you can turn it off and continue access offline features.");
                }
            }
        });

        return view;
    }

    /**
     * Checks the storage write permission before downloading. Below API 23 (M) permissions are
     * granted at install, so it downloads at once. From API 23 on, a missing permission leads to
     * request code 100, either directly or after an explanation dialog, and the flow continues in
     * onRequestPermissionsResult().
     */
    private void validateDownload(Topic topic) {
        // onRequestPermissionsResult() downloads new_topic once the permission is granted.
        this.new_topic = topic;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e(TAG, "onClick: PERMISSION IS NOT GRANTED.. SHOW EXPLANATION");
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                    builder.setTitle("PERMISSION IS REQUIRED");
                    builder.setMessage("Read external file permission is required so that we can be able to save our notes file to your phone.");
                    builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fragment's own requestPermissions() delivers the result to this
                            // fragment's onRequestPermissionsResult() with code 100.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves the topic undownloaded; the user must tap it
                            // again.
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // No explanation needed, we can request the permission.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    Log.e(TAG, "onClick: PERMISSION IS NOT GRANTED.. NO  EXPLANATION NEEDED");
                }
            } else {
                // Permission already granted: no result callback is involved, so the topic is
                // passed directly.
                download(topic);
            }
        } else {

            download(topic);
        }
    }

    /**
     * Opens the topic's PDF and chooses its route by connectivity. Offline, it needs the
     * CategoryDownload row saved by an earlier download and the file that row names. Online, it
     * builds the path from class name, subject name and topic name, and calls downLoadFile() only
     * when no file exists there.
     */
    void download(Topic new_topic) {

        if (!InternetConnection.checkConnection(getContext())) {
            // Looked up by topic id, the same key the download callback uses when it inserts the
            // record.
            CategoryDownload categoryDownload = appDatabase.categoryDownloadDao().getDownload(new_topic.getId());
            if (categoryDownload == null) {
                Toast.makeText(getContext(), "File not saved for offline mode, please enable data connection to download.", Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + categoryDownload.getFilepath());
                // A record can outlive its file, for example after the file is deleted outside the
                // app, so the file itself is checked as well.
                if (!file.exists()) {
                    Toast.makeText(getContext(), "File not found Please Enable data connection to download it.", Toast.LENGTH_SHORT).show();
                } else {
                    Download download = new Download(categoryDownload.getTopicName(), categoryDownload.getFilepath());

                    Intent intent = new Intent(getContext(), PdfViewActivity.class);
                    intent.putExtra("download", download);
                    startActivity(intent);
                    Log.e(TAG, "onItemClick: " + new_topic.getFileName());
                    Toast.makeText(getContext(), "File found", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Stored in the field because downLoadFile() and writeResponseBodyToDisk() take no
            // parameter and read the topic from new_topic.
            this.new_topic = new_topic;

            String fileName = new_topic.getTopicName();
            String folderName = new_topic.getClasses().getClassName();
            // This local String hides the subject field for the rest of this block.
            String subject = new_topic.getSubject().getSubjectName();

            String path = ".aNDROID" + "/" + folderName + "/" + subject;
            File currentFile = new File(Environment.getExternalStorageDirectory() + "/" + path, fileName + ".pdf");

            // An existing file is opened without contacting the server, so this route never
            // replaces a file that is already on disk.
            if (!currentFile.exists()) {
                Toast.makeText(getContext(), "File not found", Toast.LENGTH_SHORT).show();
                downLoadFile();
            } else {
                // This relative path must match the one built above, in writeResponseBodyToDisk()
                // and in the download callback. The offline branch joins the stored value to the external storage
                // root, for example ".aNDROID/Form One/Physics/Motion.pdf" becomes
                // "<root>/.aNDROID/Form One/Physics/Motion.pdf".
                String filepath = ".aNDROID" + "/" + folderName + "/" + subject + "/" + fileName + ".pdf";
                Download download = new Download(fileName, filepath);

                Intent intent = new Intent(getContext(), PdfViewActivity.class);
                intent.putExtra("download", download);
                startActivity(intent);
                Toast.makeText(getContext(), "File Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single-button dialog used for the REQUEST status and for the reload buttons' offline notice.
     */
    private void showMessage(String title, String message) {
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
     * Like showMessage(), with a second button that opens PaymentOptionActivity; used for the
     * EXPIRE status.
     */
    private void showMessage2(String title, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Activate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), PaymentOptionActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Fetches the PDF for new_topic by id and saves it through writeResponseBodyToDisk(). Retrofit
     * delivers the enqueue callback on the Android main thread, so the file copy and the Room
     * insert run on the UI thread. The insert is allowed there by the main-thread option set in
     * onCreateView().
     */
    private void downLoadFile() {

        // The dialog is created before the connectivity check but shown only on the online path.
        // Every outcome of the request dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Preparing to download..");

        // Checked again because the connection may have dropped since download() checked it.
        if (!InternetConnection.checkConnection(getContext())) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setTitle("CONNECTIVITY PROBLEM");
            builder.setMessage("Internet connection is required, please make sure to turn data on.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            progressDialog.show();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and bodies of every request and response made through this
            // client.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(Costants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

            Api api = retrofit.create(Api.class);

            // The request is keyed only by the topic id; class and subject names are used only for
            // the local path.
            Call<ResponseBody> responseBodyCall = api.downLoadFile(new_topic.getId());

            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // isSuccessful() means an HTTP 2xx status; any other status takes the "Server
                    // contact failed" branch and writes no file.
                    if (response.isSuccessful()) {
                        Log.e(TAG, "server contacted and has file");

                        boolean writtenToDisk = writeResponseBodyToDisk(response.body());
                        if (writtenToDisk) {
                            progressDialog.dismiss();
                            String fileName = new_topic.getTopicName();

                            String filepath = ".aNDROID" + "/" + new_topic.getClasses().getClassName() + "/" + new_topic.getSubject().getSubjectName() + "/" + fileName + ".pdf";
                            Download download = new Download(fileName, filepath);
                            // The offline record is saved only after writeResponseBodyToDisk()
                            // returns true, so the offline lookup in download() finds only
                            // topics whose write finished.
                            CategoryDownload categoryDownload = new CategoryDownload(new_topic.getId(), new_topic.getTopicName(), filepath);

                            // The record and the file now agree, so a later offline tap in
                            // download() can open this topic.
                            appDatabase.categoryDownloadDao().insert(categoryDownload);
                            // A fragment left during the download keeps the file and its record,
                            // but has no context to open the viewer or toast in.
                            if (getContext() == null) {
                                return;
                            }
                            Intent intent = new Intent(getContext(), PdfViewActivity.class);
                            intent.putExtra("download", download);
                            startActivity(intent);

                            Toast.makeText(getContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is dismissed in this branch and in both failure branches
                            // below, so no outcome leaves it showing.
                            progressDialog.dismiss();
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "Error occured while downloading...", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Logged for both outcomes of the write.
                        Log.e(TAG, "file download was a success? " + writtenToDisk);
                    } else {
                        Log.e(TAG, "server contact failed");
                        progressDialog.dismiss();
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Server contact failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "error");
                    progressDialog.dismiss();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Server contact failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Requests the subject's topics and updates the panels from the reply. A non-2xx status shows
     * the error panel, a failure shows the network-problem panel, an empty list shows the empty
     * panel, and otherwise the list is shown and also stored for offline use.
     */
    private void getTopic() {

        utils.loading();

        // The API takes the class id first and the subject id second. The DAO read in
        // onCreateView() takes them in the opposite order.
        Call<List<Topic>> call = api.getTopic(subject.getClassId(), subject.getId());
        call.enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "onResponse: " + response.message());
                    // A fragment left before the reply has no context to toast in.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                    // errorMessage() leaves the reload buttons as the way to retry.
                    utils.errorMessage();
                } else {

                    List<Topic> list = response.body();
                    // An empty list shows the empty panel and stores nothing.
                    if (list.size() == 0) {
                        utils.emptyData();
                    } else {
                        utils.showContent();

                        // Topics are inserted one by one on a background thread while the adapter
                        // is filled at once on the UI thread. The offline read in onCreateView()
                        // sees them only after these inserts finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (Topic topic : list) {
                                    appDatabase.topicDao().insert(topic);
                                    Log.e(TAG, "onResponse: TOPIC INSERTED................");
                                }
                            }
                        }).start();

                        topicAdapter.setTopics(list);
                        topicAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (getContext() != null) {
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // A failed request shows the network-problem panel even when the device reports a
                // connection.
                utils.showNetworkProblem();
            }
        });
    }

    /**
     * Copies the response body to <root>/.aNDROID/<class name>/<subject name>/<topic name>.pdf,
     * creating the folders first. It returns true only after the whole stream is written and
     * flushed. The names come from new_topic, so that field must hold the topic being downloaded.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        String folderName = new_topic.getClasses().getClassName();
        String subject = new_topic.getSubject().getSubjectName();

        // The top folder is created separately; mkdirs() for the subject folder below would also
        // create any missing parents.
        File rootDir = new File(Environment.getExternalStorageDirectory(), ".aNDROID");
        if (!rootDir.exists()) {
            boolean created = rootDir.mkdirs();
            Log.e(TAG, "onCreate: " + created);
        }

        File mRootDir = new File(Environment.getExternalStorageDirectory() + "/" + ".aNDROID" + "/" + folderName, subject);
        if (!mRootDir.exists()) {
            // The result of mkdirs() is ignored. If the directories are missing, the
            // FileOutputStream below throws and the method returns false.
            mRootDir.mkdirs();
        }

        File pdfFile = null;
        try {
            String fileName = new_topic.getTopicName();
            // The child argument holds "<subject name>/<topic name>.pdf", which places the file
            // inside the subject folder made above.
            pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + ".aNDROID" + "/" + new_topic.getClasses().getClassName(), new_topic.getSubject().getSubjectName() + "/" + fileName + ".pdf");


            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Each pass writes only the bytes actually read, so a last read of 1000 bytes
                // writes 1000, not the full 4096.
                byte[] fileReader = new byte[4096];

                // contentLength() is -1 when the size is unknown; the value is used only in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(pdfFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read() returns -1 at the end of the stream, which is the only exit from the
                    // loop other than an exception.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.e(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // A copy cut short leaves no partial file, so a later tap downloads it again
                // instead of opening it.
                pdfFile.delete();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles only request code 100 from validateDownload(). On a grant it resumes with new_topic,
     * which validateDownload() set before asking. On a denial, including an empty result from a
     * cancelled request, it offers this app's system settings page, where the permission can still
     * be granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    download(new_topic);

                } else {

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                    builder.setTitle("PERMISSION IS REQUIRED");
                    builder.setMessage("Read external file permission is required so that we can be able to save our notes file to your phone.");
                    builder.setPositiveButton("Allow from setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI selects this app's details screen in the system
                            // settings.
                            Uri uri = Uri.parse("package:" + getContext().getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                return;
            }
        }
    }


    /**
     * Status-panel switching for the fragment's layout. Each method makes one view visible and
     * hides the others it lists. Callers run them on the UI thread after onCreateView() has found
     * the views.
     */
    class

    Utils {
        /**
         * Shown while a request or the offline read is in progress.
         */
        void loading() {
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            recyclerViewTopic.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Shown for a non-2xx reply in getTopic().
         */
        void errorMessage() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            recyclerViewTopic.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.VISIBLE);
        }

        /**
         * Shown when the server or the local table returns no topics.
         */
        void emptyData() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            recyclerViewTopic.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.VISIBLE);
        }

        /**
         * Makes the list visible only; callers fill the adapter and notify it themselves.
         */
        void showContent() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.GONE);
            linearLayoutEmptyData.setVisibility(View.GONE);
            recyclerViewTopic.setVisibility(View.VISIBLE);

        }

        /**
         * Shown when getTopic()'s request fails.
         */
        void showNetworkProblem() {
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.GONE);
            linearLayoutErrorInformation.setVisibility(View.GONE);
            recyclerViewTopic.setVisibility(View.GONE);
            linearLayoutErrorNetworkProblem.setVisibility(View.VISIBLE);

        }
    }

}

/*
 * Downloads the file for an order and then hands it to the PDF viewer. onCreate reads the order
 * and shows its topic name. It then either starts the download at once or first asks for storage
 * permission, and a grant resumes the download in onRequestPermissionsResult. downLoadFile fetches
 * the body through Retrofit and writeResponseBodyToDisk copies it under external storage. Only
 * after a complete write is a Download row stored in Room and PdfViewActivity started, and every
 * failure path ends in showMessage.
 */
package com.nornero.smartclass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.room.Room;

import com.google.android.material.appbar.MaterialToolbar;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Download;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.util.Costants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Downloads the topic of the Order passed in the "order" extra into Costants.FILE_NAME on external
 * storage, records it as a Download and opens it in PdfViewActivity.
 */
public class DownloadActivity extends AppCompatActivity {

    private static final String TAG = "DownloadActivity";

    /**
     * Set once in onCreate from the "order" extra. The extra must be present, because its topic is
     * read at once and again when the file path is built.
     */
    private Order order;

    private ProgressBar progressBar;

    private TextView textViewMessage;

    private AppDatabase appDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        // Main-thread queries are allowed because the Download insert runs inside the Retrofit
        // callback, which is delivered on the main thread.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order = (Order) getIntent().getSerializableExtra("order");

        progressBar = findViewById(R.id.progressBar);
        textViewMessage = findViewById(R.id.textViewMessage);

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(order.getTopic().getTopicName());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is the value onRequestPermissionsResult checks; the download waits
            // until the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            downLoadFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty if the request was interrupted, so the length is checked
        // before index 0 is read. Any other outcome shows the permission message and downloads
        // nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downLoadFile();
        } else {
            showMessage("Storage permission is required to save the notes.");
        }
    }

    private void downLoadFile() {

        progressBar.setVisibility(View.VISIBLE);
        textViewMessage.setText("Downloading...");

        Api api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);

        // The order's file id is its topic's id.
        api.downLoadFile(order.getFileId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!response.isSuccessful()) {

                    showMessage("Server contact failed");

                    return;

                }

                String topicName = order.getTopic().getTopicName();
                // The path is relative to the external storage root: a topic named Algebra gives
                // FILE_NAME + "/Algebra.pdf". The same relative string is saved in the Download,
                // so PdfViewActivity can rebuild the full path.
                String filepath = Costants.FILE_NAME + "/" + topicName + ".pdf";

                if (!writeResponseBodyToDisk(response.body(), new File(Environment.getExternalStorageDirectory(), filepath))) {

                    showMessage("Error occured while downloading...");

                    return;

                }

                // Reached only after the whole body has been copied to disk, so a Download stored
                // here refers to a file that was written completely.
                Download download = new Download(topicName, filepath);
                appDatabase.downloadDao().insert(download);

                Intent intent = new Intent(DownloadActivity.this, PdfViewActivity.class);
                intent.putExtra("download", download);
                startActivity(intent);

                // Finishing removes this screen, so pressing back in the viewer does not return to
                // a download that has already ended.
                finish();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                showMessage(t.getMessage());

                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    /**
     * Returns true only when the whole stream was copied. If the parent directory cannot be
     * created, opening the FileOutputStream throws, which lands in the same catch and returns
     * false.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        file.getParentFile().mkdirs();
        try (InputStream inputStream = body.byteStream();
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream and may fill less than the buffer, so only the
            // bytes read are written. A 10000-byte body is copied as 4096, 4096 and 1808.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeResponseBodyToDisk: " + e.getMessage());
            return false;
        }
    }

    /**
     * Used for every error and for a refused permission; hiding the spinner lets the text replace
     * the progress state.
     */
    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        textViewMessage.setText(message);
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

/*
 * Lists the downloaded notes kept in the local Room database and opens a tapped note in
 * PdfViewActivity. All the work happens once in onCreate: it reads the list synchronously, shows
 * either the list or an empty-state panel, and requests a banner ad. The toolbar's up arrow closes
 * the screen.
 */
package com.nornero.smartclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.nornero.smartclass.adapter.DownloadAdapter;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.model.Download;

import java.util.List;
import java.util.Objects;

public class DownloadedActivity extends AppCompatActivity {
    private static final String TAG = "DownloadedActivity";
    private MaterialToolbar materialToolbar;
    private RecyclerView recyclerView;
    private DownloadAdapter downloadAdapter;
    private AppDatabase appDatabase;
    private LinearLayout linearLayoutEmptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Downloaded Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // allowMainThreadQueries lets the getDownload() call below run synchronously on the UI
        // thread; without it Room throws when a query runs on the main thread.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();
        linearLayoutEmptyList = findViewById(R.id.linearLayoutEmptyList);
        // Both the empty panel and the list start hidden, so only the branch below decides which
        // one appears.
        linearLayoutEmptyList.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerViewDownloaded);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        downloadAdapter = new DownloadAdapter();
        recyclerView.setAdapter(downloadAdapter);
        List<Download> downloadList = appDatabase.downloadDao().getDownload();
        // Exactly one of the two views ends up visible: an empty result shows the empty-state
        // panel, and any other result shows the list.
        if (downloadList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            linearLayoutEmptyList.setVisibility(View.VISIBLE);
        } else {
            linearLayoutEmptyList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The list reaches the adapter after the visibility choice, and notifyDataSetChanged makes
        // the RecyclerView bind every row again.
        downloadAdapter.setDownloads(downloadList);
        downloadAdapter.notifyDataSetChanged();
        downloadAdapter.setOnItemClickListener(new DownloadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Download download) {
                Intent intent = new Intent(DownloadedActivity.this, PdfViewActivity.class);
                // The Download object travels in the intent under the key "download", so
                // PdfViewActivity must read it back under that same key. putExtra only accepts it
                // because Download is Serializable or Parcelable.
                intent.putExtra("download", download);
                startActivity(intent);
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns
            // to the previous screen. Every other item goes to the default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

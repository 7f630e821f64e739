/*
 * Renders every page of a downloaded PDF into its own ImageView, all stacked in one LinearLayout
 * while the activity is created. The file is opened read-only and drawn with the platform
 * PdfRenderer. An IOException stops the loop and shows a toast, and any pages already added stay
 * on screen.
 */
package com.nornero.smartclass;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.nornero.smartclass.model.Download;

import java.io.File;
import java.io.IOException;

/**
 * Shows, page by page, the file of the Download passed in the "download" extra; its path is
 * relative to external storage.
 */
public class PdfViewActivity extends AppCompatActivity {

    private static final String TAG = "PdfViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_view);

        Download download = (Download) getIntent().getSerializableExtra("download");

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle(download.getTopicName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout linearLayoutPages = findViewById(R.id.linearLayoutPages);

        // The stored path is relative, so it is joined to the external storage root the same way
        // DownloadActivity built it when writing the file.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + download.getFilepath());

        // try-with-resources closes in reverse order, so the renderer is closed before the
        // descriptor it reads from.
        try (ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor)) {
            for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                // The bitmap matches the page size reported by PdfRenderer, and ARGB_8888 is the
                // format render accepts.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // Pages have no background of their own.
                bitmap.eraseColor(Color.WHITE);
                // Null clip and null transform draw the whole page scaled to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next iteration opens another.
                page.close();
                ImageView imageView = new ImageView(this);
                // Keeps the view's bounds in the bitmap's aspect ratio, so pages are not stretched
                // to the layout width.
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                linearLayoutPages.addView(imageView);
            }
        } catch (IOException e) {
            Log.e(TAG, "onCreate: " + e.getMessage());
            Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
        }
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

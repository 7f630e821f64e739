/*
 * Seeds downloads in the local database, opens DownloadedActivity and checks the list and the
 * empty panel. It also checks that both ways to open a row hand that row's Download to
 * PdfViewActivity.
 */
package com.nornero.smartclass;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.model.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Downloaded notes: DownloadedActivity lists the saved downloads, and a row or its Read
 * button opens that download in PdfViewActivity; with none it shows its empty panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedNotesTest {

    @Test
    public void job13_downloadedNotesListAndOpenInPdfView() {
        // Rows are inserted before the activity opens, so its first load already finds them.
        AppDatabase db = Ui.database();
        db.downloadDao().insert(new Download("Numbers", "notes/Numbers.pdf"));
        db.downloadDao().insert(new Download("Algebra", "notes/Algebra.pdf"));
        DownloadedActivity notes = Ui.open(DownloadedActivity.class);
        RecyclerView list = notes.findViewById(R.id.recyclerViewDownloaded);
        Ui.waitFor(() -> Ui.texts(list).contains("2. Algebra"));
        // Each row shows its 1-based position before the name, plus a Read button; the expected
        // order is the insertion order, Numbers before Algebra.
        assertEquals(Arrays.asList("1. Numbers", "Read", "2. Algebra", "Read"), Ui.texts(list));
        assertFalse(notes.findViewById(R.id.linearLayoutEmptyList).isShown());

        // Tapping row 0 must open Numbers, while the Read button of row 1 must open Algebra with
        // its filepath unchanged.
        Ui.tapRow(list, 0);
        assertEquals("Numbers", opened(notes).getTopicName());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonRead).performClick();
        Download read = opened(notes);
        assertEquals("Algebra", read.getTopicName());
        assertEquals("notes/Algebra.pdf", read.getFilepath());
    }

    @Test
    public void noDownloadsShowsEmptyPanel() {
        // Nothing is inserted first, so the empty panel must be visible and the list hidden.
        DownloadedActivity notes = Ui.open(DownloadedActivity.class);
        assertTrue(notes.findViewById(R.id.linearLayoutEmptyList).isShown());
        assertFalse(notes.findViewById(R.id.recyclerViewDownloaded).isShown());
    }

    /**
     * Reads the Download carried by the intent that started PdfViewActivity, under the "download"
     * key; it arrives as a Serializable and is cast back.
     */
    private static Download opened(DownloadedActivity notes) {
        Intent intent = Ui.started(notes, PdfViewActivity.class);
        return (Download) intent.getSerializableExtra("download");
    }
}

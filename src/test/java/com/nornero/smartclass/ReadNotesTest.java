/*
 * Tests opening a topic's notes from the home screen's topic list under different subscription
 * states. The topics helper searches the home's fragments for the page whose "class" argument has
 * id 1 and returns its topic list once it holds three rows. The tests then tap rows and follow one
 * of several flows: a storage permission request, then a saved PDF with a database record, then
 * the viewer. Other taps lead to a login screen, an access denied dialog, or an
 * expired-subscription dialog that leads to payment options. Backend outages and holds are undone
 * in finally blocks so later taps meet a normal backend.
 */
package com.nornero.smartclass;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.auth.LoginActivity;
import com.nornero.smartclass.database.dao.CategoryDownloadDao;
import com.nornero.smartclass.fragment.LevelOneFragment;
import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.model.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import stubs.Backend;
import stubs.Stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading notes by subscription: tapping a topic in the home's TopicFragment
 * (O Level, Form One, Mathematics: Numbers, Algebra, Geometry).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadNotesTest {

    /**
     * This path is relative to external storage; it is both where the file lands and the filepath
     * stored in the download record and passed to the viewer.
     */
    private static final String PDF = ".aNDROID/Form One/Mathematics/Numbers.pdf";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Form One's topic list, once its three rows are there. */
    private static RecyclerView topics(Main2Activity home) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found list back.
        RecyclerView[] list = new RecyclerView[1];
        Ui.waitFor(() -> {
            for (Fragment level : home.getSupportFragmentManager().getFragments()) {
                // Only LevelOneFragment pages are searched; any other fragment contributes an
                // empty list of children.
                for (Fragment c : level instanceof LevelOneFragment ? level.getChildFragmentManager().getFragments() : java.util.List.<Fragment>of()) {
                    Fragment topic = c.getChildFragmentManager().findFragmentById(R.id.container);
                    if (((Classes) c.getArguments().getSerializable("class")).getId() == 1 && topic != null) {
                        list[0] = topic.getView().findViewById(R.id.recyclerViewTopic);
                    }
                }
            }
            // The list can exist before its adapter is filled, so the condition also requires all
            // three topics.
            return list[0] != null && list[0].getAdapter().getItemCount() == 3;
        });
        return list[0];
    }

    private static String path(Intent intent) {
        return ((Download) intent.getSerializableExtra("download")).getFilepath();
    }

    @Test
    public void readNotesWithTrialDownloadsOpensAndReadsOffline() {
        Stubs.backend().setSubscription(1, "TRIAL", new Date().getTime(), 0);
        Ui.login("0712345678", "asha1234");
        Main2Activity home = Ui.open(Main2Activity.class);
        RecyclerView list = topics(home);
        Ui.tapRow(list, 0);
        // With a TRIAL subscription, the first tap asks for write permission. Robolectric only
        // records the request, so the result is delivered by hand after the permission is granted
        // on the application.
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        CategoryDownloadDao downloads = Ui.database().categoryDownloadDao();
        // The file is saved in the background, and a category download record with id 1 appears
        // once it is done.
        Ui.waitFor(() -> downloads.getDownload(1) != null);
        assertEquals(PDF, downloads.getDownload(1).getFilepath());
        // Matching the length of stubs/data/notes.pdf shows the whole file was written.
        assertEquals(new File("stubs/data/notes.pdf").length(), new File(Environment.getExternalStorageDirectory(), PDF).length());
        PdfViewActivity viewer = Ui.next(home, PdfViewActivity.class);
        assertEquals(PDF, path(viewer.getIntent()));
        assertEquals("Numbers", viewer.getSupportActionBar().getTitle().toString());

        // The file is there: it opens at once, without downloading again.
        Ui.tapRow(list, 0);
        // The second tap finds the saved file, toasts "File Found" and opens the viewer on the
        // same path without downloading again.
        assertEquals("File Found", ShadowToast.getTextOfLatestToast());
        assertEquals(PDF, path(Ui.started(home, PdfViewActivity.class)));

        Ui.offline();
        // Offline, the saved first topic still opens, while the second, never downloaded, gets
        // only the offline message.
        Ui.tapRow(list, 0);
        assertEquals(PDF, path(Ui.started(home, PdfViewActivity.class)));
        Ui.tapRow(list, 1);
        assertEquals("File not saved for offline mode, please enable data connection to download.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readNotesDeniedWhenLoggedOutRequestOrExpire() throws Exception {
        Stubs.backend().reset();
        Main2Activity home = Ui.open(Main2Activity.class);
        RecyclerView list = topics(home);
        Ui.tapRow(list, 0);
        // Logged out, the tap goes to LoginActivity; that intent is not inspected further.
        Ui.started(home, LoginActivity.class);

        Ui.login("0712345678", "asha1234");
        // Against the reset backend, the tap shows the access denied dialog and asks for no
        // storage permission.
        Ui.tapRow(list, 0);
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ACCESS DENIED"));
        // The reference follows two spaces and ends its line with a newline.
        assertTrue(Ui.dialogMessage().contains("REFERENCE NUMBER  " + PaymentOptionsTest.reference(1) + "\n"));
        assertNull(shadowOf(home).getLastRequestedPermission());

        Stubs.backend().setSubscription(1, "EXPIRE", new Date().getTime(), 0);
        Ui.login("0712345678", "asha1234");
        Ui.tapRow(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With EXPIRE, the positive button starts PaymentOptionActivity; the start is awaited
        // before its intent is taken.
        Ui.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Ui.started(home, PaymentOptionActivity.class);
    }

    /** A download the backend fails closes its dialog and says so; the next tap downloads the file whole. */
    @Test
    public void failedDownloadClosesTheDialogAndSaysSo() {
        Stubs.backend().setSubscription(1, "TRIAL", new Date().getTime(), 0);
        Ui.login("0712345678", "asha1234");
        Main2Activity home = Ui.open(Main2Activity.class);
        RecyclerView list = topics(home);
        // Permission is granted before the taps, so no request has to be answered by hand here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        try {
            // 503 is an HTTP service-unavailable reply, and Backend.CLOSED is the stubs backend's
            // other failure mode. Each must end with the "Server contact failed" toast and the
            // latest dialog no longer showing.
            for (int outage : new int[]{503, Backend.CLOSED}) {
                Stubs.backend().outage(outage);
                Ui.tapRow(list, 0);
                Ui.waitFor(() -> "Server contact failed".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Setting the outage back to 0 in finally keeps a failed assertion from leaving the
            // backend failing for what follows.
            Stubs.backend().outage(0);
        }
        // With the outage cleared, the same row downloads the file in full.
        Ui.tapRow(list, 0);
        Ui.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new File("stubs/data/notes.pdf").length(), new File(Environment.getExternalStorageDirectory(), PDF).length());
    }

    /** Leaving the home screen during a download keeps the file and its record. */
    @Test
    public void leavingDuringADownloadKeepsTheFile() {
        Stubs.backend().setSubscription(1, "TRIAL", new Date().getTime(), 0);
        Ui.login("0712345678", "asha1234");
        // The controller is kept so the activity can be paused, stopped and destroyed while the
        // download is in flight.
        ActivityController<Main2Activity> home = Robolectric.buildActivity(Main2Activity.class).setup();
        RecyclerView list = topics(home.get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Replies are held while the row is tapped and the home screen is torn down, so the
        // download outlives the activity. Release sits in finally so a failure cannot leave the
        // backend holding.
        Stubs.backend().hold();
        try {
            Ui.tapRow(list, 0);
            home.pause().stop().destroy();
        } finally {
            Stubs.backend().release();
        }
        CategoryDownloadDao downloads = Ui.database().categoryDownloadDao();
        // After release the download finishes without its activity, and both the record and the
        // file still appear.
        Ui.waitFor(() -> downloads.getDownload(1) != null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), PDF).exists());
    }
}

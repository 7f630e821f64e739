/*
 * Tests the purchase paths that start from a topic list opened directly with a Subject extra. The
 * helpers open the overview for a row and tap its BUY or DOWNLOAD view, returning the next
 * screen's intent. Others read order statuses from the stubs backend, log in through a
 * LoginActivity built from a given intent, and open the PDF viewer on a Download. Tests cover a
 * paid order that stays pending until a matching payment is recorded, and free orders made
 * directly or after logging in. They also cover the download's storage permission and reading a
 * saved or missing PDF.
 */
package com.nornero.smartclass;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nornero.smartclass.auth.LoginActivity;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.model.Download;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.model.Subject;
import com.nornero.smartclass.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.Stubs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a topic, taking a free topic, downloading a bought topic and reading its PDF, from
 * Form One Mathematics' topic list (Numbers free, Algebra 2,500 TZS).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    /**
     * This path is relative to the working directory; downloads are compared with it byte for
     * byte, or it is copied into place.
     */
    static final Path NOTES = Path.of("stubs/data/notes.pdf");

    /** Opens the topic list as SubjectActivity would and taps a topic. */
    static TopicOverviewActivity overview(int row) {
        Subject maths = new Subject();
        maths.setId(1);
        maths.setClassId(1);
        maths.setSubjectName("Mathematics");
        // Subject id 1 with class id 1 gives three topics: row 0 is Numbers (free) and row 1 is
        // Algebra (2,500 TZS).
        TopicActivity topics = Ui.open(TopicActivity.class, new Intent(Ui.context(), TopicActivity.class).putExtra("subject", maths));
        Ui.tapRow(topics.findViewById(R.id.recyclerViewTopic), row);
        return Ui.next(topics, TopicOverviewActivity.class);
    }

    /** Taps BUY / DOWNLOAD and returns the intent of the screen it opens. */
    static Intent buy(TopicOverviewActivity overview, Class<? extends android.app.Activity> next) {
        overview.findViewById(R.id.textViewBuy).performClick();
        // The next screen starts only after a background call, so the click is followed by a wait
        // for any started activity before its type is matched.
        Ui.waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null);
        return Ui.started(overview, next);
    }

    static String status(int orderId) {
        return Stubs.backend().orderStatuses().get(orderId);
    }

    @Test
    public void buyTopicJob9_pendingOrderIsPayedOnlyAfterPayment() {
        Ui.login("0712345678", "asha1234");
        TopicOverviewActivity overview = overview(1);
        overview.findViewById(R.id.textViewBuy).performClick();
        OrderInfoActivity info = Ui.next(overview, OrderInfoActivity.class);
        TextView reference = info.findViewById(R.id.textViewReferenceNumber);
        // The reference fills in only once the backend has created the order.
        Ui.waitFor(() -> reference.getText().length() > 0);
        // The last key the status map iterates is taken as the order just created, which relies on
        // that map keeping insertion order.
        int id = Stubs.backend().orderStatuses().keySet().stream().reduce((a, b) -> b).get();
        assertEquals("pending", status(id));
        // The screen shows the backend's reference for the new order.
        assertEquals(Stubs.backend().orderReference(id), reference.getText().toString());
        assertTrue(Ui.texts(info).containsAll(List.of("400700", "2,500 TZS")));

        LinearLayout orderInfo = info.findViewById(R.id.linearLayoutOrderInfo);
        orderInfo.findViewById(R.id.buttonCheckOrderStatus).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Before any payment, the check only shows this dialog; the order stays pending and no
        // screen starts.
        assertEquals("Not payed, please make sure you pay first to continue.", Ui.dialogMessage());
        assertEquals("pending", status(id));
        // getNextStartedActivity also consumes the intent, so the later wait sees only starts
        // after this point.
        assertNull(shadowOf(info).getNextStartedActivity());

        // A payment of 2,500, the Algebra price, against the shown reference is what lets the next
        // check succeed.
        Stubs.payments().recordPayment(reference.getText().toString(), 2500);
        orderInfo.findViewById(R.id.buttonCheckOrderStatus).performClick();
        Ui.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        // The successful check marks the order "payed" on the backend and opens DownloadActivity
        // with that same order.
        assertEquals("payed", status(id));
        Order order = (Order) Ui.started(info, DownloadActivity.class).getSerializableExtra("order");
        assertEquals(id, order.getId());
    }

    @Test
    public void freeTopicJob10_loggedInDownloadMakesAFreeOrder() {
        Ui.login("0712345678", "asha1234");
        TopicOverviewActivity overview = overview(0);
        assertEquals("DOWNLOAD", ((TextView) overview.findViewById(R.id.textViewBuy)).getText().toString());
        // Logged in, DOWNLOAD on a free topic creates an order with status "free" and passes it
        // on.
        Order order = (Order) buy(overview, DownloadActivity.class).getSerializableExtra("order");
        assertEquals("free", status(order.getId()));
        assertEquals("Numbers", order.getTopic().getTopicName());
    }

    @Test
    public void freeTopicJob10_loggedOutBuyAndDownloadLogInFirstThenGoOn() {
        // Logged out, both BUY and DOWNLOAD lead to LoginActivity instead, carrying "continue", a
        // "free" flag and the topic.
        Intent free = buy(overview(0), LoginActivity.class);
        Intent paid = buy(overview(1), LoginActivity.class);
        for (Intent intent : List.of(free, paid)) {
            assertTrue(intent.getBooleanExtra("continue", false));
            // hasExtra, together with the opposite defaults below, proves "free" is set to true
            // for the free topic and to false for the paid one rather than missing.
            assertTrue(intent.hasExtra("free"));
        }
        assertTrue(free.getBooleanExtra("free", false));
        assertFalse(paid.getBooleanExtra("free", true));
        assertEquals("Numbers", ((Topic) free.getSerializableExtra("topic")).getTopicName());

        // Login from the free topic's intent continues to DownloadActivity with a new free order;
        // from the paid one it continues to OrderInfoActivity with the topic.
        Order order = (Order) logIn(free, DownloadActivity.class).getSerializableExtra("order");
        assertEquals("free", status(order.getId()));
        assertEquals("Numbers", order.getTopic().getTopicName());
        Topic topic = (Topic) logIn(paid, OrderInfoActivity.class).getSerializableExtra("topic");
        assertEquals("Algebra", topic.getTopicName());
    }

    static Intent logIn(Intent intent, Class<? extends android.app.Activity> next) {
        // Built from the given intent, so its extras decide where login continues.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.editTextPhone)).setText("0712345678");
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("asha1234");
        login.findViewById(R.id.buttonLogin).performClick();
        Ui.waitFor(login::isFinishing);
        return Ui.started(login, next);
    }

    @Test
    public void downloadJob11_savesRecordsAndOpensTheNotesOnlyWithStoragePermission() throws Exception {
        Ui.login("0712345678", "asha1234");
        // This one intent is reused for two separate DownloadActivity instances, one denied and
        // one granted.
        Intent intent = buy(overview(0), DownloadActivity.class);
        AppDatabase db = Ui.database();
        File file = new File(Environment.getExternalStorageDirectory(), "SmartDarasa/Numbers.pdf");

        DownloadActivity denied = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED. Denial keeps the screen open with a message,
        // writes no file and records no download.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        Ui.settle();
        assertEquals("Storage permission is required to save the notes.",
                ((TextView) denied.findViewById(R.id.textViewMessage)).getText().toString());
        assertFalse(denied.isFinishing());
        assertFalse(file.exists());
        assertTrue(db.downloadDao().getDownload().isEmpty());

        DownloadActivity granted = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        request = shadowOf(granted).getLastRequestedPermission();
        // The shadow grant comes before the callback, and 0 is PERMISSION_GRANTED; the activity
        // then saves the file, records it and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Ui.waitFor(granted::isFinishing);
        Download download = (Download) Ui.started(granted, PdfViewActivity.class).getSerializableExtra("download");
        // The file goes to SmartDarasa/Numbers.pdf under external storage, and that relative path
        // is what the record and the viewer receive.
        assertEquals("SmartDarasa/Numbers.pdf", download.getFilepath());
        assertArrayEquals(Files.readAllBytes(NOTES), Files.readAllBytes(file.toPath()));
        List<Download> rows = db.downloadDao().getDownload();
        assertEquals(1, rows.size());
        assertEquals("Numbers", rows.get(0).getTopicName());
        assertEquals("SmartDarasa/Numbers.pdf", rows.get(0).getFilepath());
        db.close();
    }

    @Test
    public void readPdfJob14_showsEveryPageOrSaysFileNotFound() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "SmartDarasa/Numbers.pdf");
        file.getParentFile().mkdirs();
        // Files.copy without options fails if the target exists, so this relies on the file being
        // absent when the test starts.
        Files.copy(NOTES, file.toPath());
        PdfViewActivity pdf = read("Numbers");
        assertEquals("Numbers", pdf.getSupportActionBar().getTitle().toString());
        LinearLayout pages = pdf.findViewById(R.id.linearLayoutPages);
        // For these notes the page layout holds two children, the second an ImageView.
        assertEquals(2, pages.getChildCount());
        assertTrue(pages.getChildAt(1) instanceof ImageView);

        PdfViewActivity missing = read("Geometry");
        // A download whose file is absent only toasts "File not found" and leaves the page layout
        // empty.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) missing.findViewById(R.id.linearLayoutPages)).getChildCount());
    }

    static PdfViewActivity read(String topic) {
        // The path is SmartDarasa/ plus the topic name plus .pdf, the same place DownloadActivity
        // saved Numbers.
        Download download = new Download(topic, "SmartDarasa/" + topic + ".pdf");
        return Ui.open(PdfViewActivity.class, new Intent(Ui.context(), PdfViewActivity.class).putExtra("download", download));
    }
}

/*
 * Walks the shop from the level lists down to a topic overview, and checks how each list screen
 * behaves offline. The catalogue test follows taps from MainActivity's O level and A level pages
 * through SubjectActivity and TopicActivity to TopicOverviewActivity. The offline tests switch the
 * ConnectivityManager shadow between no network and the saved active network. They open the
 * subject, topic and O level screens built by screens() and expect either the network error panel,
 * whose reload fails with a dialog, or lists read back from the database cache. A screen's list is
 * found by whichever recycler view id it holds.
 */
package com.nornero.smartclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.model.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shop catalogue: O level / A level list the classes of level 1 / 2; a class opens its
 * subjects, a subject its priced topics, a topic its overview with BUY or DOWNLOAD; offline the
 * lists come from the cache, else the network error panel shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCatalogueTest {

    @Test
    public void job8_classSubjectTopicOverviewFromShop() {
        MainActivity shop = Ui.open(MainActivity.class);
        shop.findViewById(R.id.textViewAlevel).performClick();
        // The A level page exists only after its tab is tapped, so it is awaited before either
        // page is read.
        Ui.waitFor(() -> ShopPagesTest.page(shop, 2) != null);
        RecyclerView olevel = list(ShopPagesTest.page(shop, 1).getView());
        View alevel = ShopPagesTest.page(shop, 2).getView();
        // Both lists fill asynchronously; three O level and two A level classes must be bound
        // before their texts are compared.
        Ui.waitFor(() -> Ui.texts(olevel).size() == 3 && Ui.texts(list(alevel)).size() == 2);
        assertEquals(Arrays.asList("1. Form One", "2. Form Two", "3. Form Three"), Ui.texts(olevel));
        assertEquals(Arrays.asList("1. Form Five", "2. Form Six"), Ui.texts(list(alevel)));

        // A class row's button opens SubjectActivity; row 0 is Form One.
        olevel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonClassName).performClick();
        SubjectActivity subjects = Ui.next(shop, SubjectActivity.class);
        RecyclerView subjectList = list(subjects);
        Ui.waitFor(() -> subjectList.getChildCount() == 3);
        assertTrue(Ui.texts(subjects).containsAll(Arrays.asList("Form One Subjects", "Mathematics", "Biology", "Physics")));

        Ui.tapRow(subjectList, 0);
        TopicActivity topics = Ui.next(subjects, TopicActivity.class);
        RecyclerView topicList = list(topics);
        // The list labels the free Numbers topic "FREE" and prices the other two.
        Ui.waitFor(() -> topicList.getChildCount() == 3);
        assertTrue(Ui.texts(topicList).containsAll(Arrays.asList(
                "1. Numbers", "FREE", "2. Algebra", "2,500 TZS", "3. Geometry", "1,000 TZS")));

        Ui.tapRow(topicList, 1);
        // A priced topic's overview shows its price, its description and BUY.
        List<String> paid = Ui.texts(Ui.next(topics, TopicOverviewActivity.class));
        assertTrue(paid.containsAll(Arrays.asList("Algebra", "2,500 TZS", "BUY",
                "Algebra notes for Form One Mathematics: definitions, worked examples and exercises.")));
        Ui.tapRow(topicList, 0);
        List<String> free = Ui.texts(Ui.next(topics, TopicOverviewActivity.class));
        // The free topic's overview shows "0 TZS" and DOWNLOAD, not "FREE".
        assertTrue(free.containsAll(Arrays.asList("Numbers", "0 TZS", "DOWNLOAD")));
    }

    /** Subjects, topics and O level classes: offline, the cached list, else the error panel whose reload fails. */
    @Test
    public void offlineShowsCacheElseNetworkErrorAndReloadFails() {
        ConnectivityManager net = (ConnectivityManager) Ui.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so it can be restored after going offline.
        NetworkInfo online = net.getActiveNetworkInfo();
        Ui.offline();
        for (View screen : screens()) {
            assertTrue(screen.findViewById(R.id.linearLayoutErrorNetwork).isShown());
            // Reloading while still offline must fail with a dialog, which is dismissed before the
            // next screen is checked.
            screen.findViewById(R.id.buttonReload).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(Ui.texts(dialog.getWindow().getDecorView()).contains("FAILED"));
            assertEquals("Internet data connection is required, please make sure you turn on.", Ui.dialogMessage());
            dialog.dismiss();
        }

        shadowOf(net).setActiveNetworkInfo(online);
        // Reopening the screens online lets them fetch their lists, which the wait sees stored:
        // three level 1 classes, three class 1 subjects and three topics from getTopics(1, 1).
        screens();
        AppDatabase db = Ui.database();
        Ui.waitFor(() -> db.classDao().getClasses(1).size() == 3 && db.subjectDao().getSubjects(1).size() == 3
                && db.topicDao().getTopics(1, 1).size() == 3);

        Ui.offline();
        List<View> cached = screens();
        // These expected first rows follow the order screens() returns: subjects, then topics,
        // then O level.
        String[] firstRows = {"Mathematics", "1. Numbers", "1. Form One"};
        for (int i = 0; i < 3; i++) {
            View screen = cached.get(i);
            // Copied into an effectively final local so the lambda can use it.
            String first = firstRows[i];
            Ui.waitFor(() -> Ui.texts(list(screen)).contains(first));
            // The adapter count is checked rather than the child count, which covers only laid-out
            // rows.
            assertEquals(3, list(screen).getAdapter().getItemCount());
            assertFalse(screen.findViewById(R.id.linearLayoutErrorNetwork).isShown());
        }
    }

    /** A level offline with nothing cached, then online: reload shows the list without the error panel. */
    @Test
    public void alevelReloadOnceOnlineShowsTheListAlone() {
        ConnectivityManager net = (ConnectivityManager) Ui.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        Ui.offline();
        MainActivity shop = Ui.open(MainActivity.class);
        shop.findViewById(R.id.textViewAlevel).performClick();
        View alevel = ShopPagesTest.page(shop, 2).getView();
        // Offline with nothing cached, the A level page shows the error panel.
        assertTrue(alevel.findViewById(R.id.linearLayoutErrorNetwork).isShown());

        shadowOf(net).setActiveNetworkInfo(online);
        alevel.findViewById(R.id.buttonReload).performClick();
        // Once online, reload fetches Form Five and Form Six and the panel is hidden.
        Ui.waitFor(() -> list(alevel).getChildCount() == 2);
        assertFalse(alevel.findViewById(R.id.linearLayoutErrorNetwork).isShown());
    }

    /** Leaving the shop's O level and A level pages before the backend's error replies arrive closes them quietly. */
    @Test
    public void leavingBeforeErrorRepliesDoesNotCrash() {
        // The lambda also opens the A level page, so both shop pages exist when the shop is left.
        Ui.leaveBeforeErrorReplies(MainActivity.class, shop -> {
            shop.findViewById(R.id.textViewAlevel).performClick();
            ShopPagesTest.page(shop, 2);
        });
    }

    /** Form One's subjects, its Mathematics topics, and the shop's O level page. */
    private static List<View> screens() {
        // Form One and Mathematics both get id 1 and level or class id 1, the same ids the offline
        // test's cache queries use.
        Classes formOne = new Classes();
        formOne.setId(1);
        formOne.setLevelId(1);
        formOne.setClassName("Form One");
        Subject maths = new Subject();
        maths.setId(1);
        maths.setClassId(1);
        maths.setSubjectName("Mathematics");
        Activity subjects = Ui.open(SubjectActivity.class,
                new Intent(Ui.context(), SubjectActivity.class).putExtra("classes", formOne));
        Activity topics = Ui.open(TopicActivity.class,
                new Intent(Ui.context(), TopicActivity.class).putExtra("subject", maths));
        MainActivity shop = Ui.open(MainActivity.class);
        // The order of these roots matters, because the offline test pairs them index by index
        // with its expected first rows.
        return Arrays.asList(subjects.findViewById(android.R.id.content),
                topics.findViewById(android.R.id.content), ShopPagesTest.page(shop, 1).getView());
    }

    private static RecyclerView list(View root) {
        // The class list is tried first, then the subject list; otherwise the topic list is
        // assumed.
        return root.findViewById(root.findViewById(R.id.recyclerViewClass) != null ? R.id.recyclerViewClass
                : root.findViewById(R.id.recyclerViewSubject) != null ? R.id.recyclerViewSubject : R.id.recyclerViewTopic);
    }

    private static RecyclerView list(Activity activity) {
        return list(activity.findViewById(android.R.id.content));
    }
}

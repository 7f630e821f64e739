/*
 * Checks the subject list and topic pane inside the Form One page of the first home tab, first
 * with the backend and then offline from the cache. The online pass fills the cache: it waits
 * until three subjects and the topics of two subjects are stored, then goes offline. The second
 * pass must then show the same lists. Only the offline pass also opens a subject and a class that
 * were never loaded.
 */
package com.nornero.smartclass;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.nornero.smartclass.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A class (first tab of the home) lists its subjects and shows the first or the tapped
 * subject's topics, from the backend and offline from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClassSubjectsTest {

    @Test
    public void classListsSubjectsAndShowsTheTappedSubjectsTopicsOnlineAndOffline() {
        // The order matters: "offline" relies on the cache written during "online".
        for (String pass : new String[]{"online", "offline"}) {
            Main2Activity home = Ui.open(Main2Activity.class);
            // levelOne is the first home tab's page, and formOne is the first class page inside
            // it.
            Fragment levelOne = HomeTabsTest.page(home.findViewById(R.id.viewPager), 0);
            Fragment formOne = HomeTabsTest.page(levelOne.getView().findViewById(R.id.viewPagerClassName), 0);
            RecyclerView subjects = formOne.getView().findViewById(R.id.recyclerViewSubject);
            // Before any tap, the first subject's topics show: a header, then each topic's
            // numbered name and its price.
            assertTopics(formOne, "Mathematics", "1. Numbers", "FREE", "2. Algebra", "2,500 TZS", "3. Geometry", "1,000 TZS");
            // The pass name is the assertion message, so a failure tells which pass broke.
            assertEquals(pass, List.of("Mathematics", "Biology", "Physics"), Ui.texts(subjects));
            // Tapping row 1 switches the pane to Biology.
            Ui.tapRow(subjects, 1);
            assertTopics(formOne, "Biology", "1. Cell Biology", "FREE", "2. Classification", "2,000 TZS");
            if (pass.equals("offline")) {
                // Never loaded online: Physics' topics and Form Three's subjects.
                Ui.tapRow(subjects, 2);
                // Physics was never opened online, so its pane holds only the header and "No data
                // found".
                assertTopics(formOne, "Physics", "No data found");
                ((TabLayout) levelOne.getView().findViewById(R.id.tabLayoutClassName)).getTabAt(2).select();
                Fragment formThree = HomeTabsTest.page(levelOne.getView().findViewById(R.id.viewPagerClassName), 2);
                assertEquals(List.of("No data found"), Ui.texts(formThree.getView()));
            }
            AppDatabase db = Ui.database();
            // getTopics takes subjectId first: (2, 1) and (1, 1) expect Biology's two and
            // Mathematics' three topics of class 1, as shown above.
            Ui.waitFor(() -> db.subjectDao().getSubjects(1).size() == 3 && db.topicDao().getTopics(2, 1).size() == 2
                    && db.topicDao().getTopics(1, 1).size() == 3);
            // From here, every later request runs without a network.
            Ui.offline();
        }
    }

    /** Waits for the class's shown subject's topics: exactly these texts, besides the Download buttons. */
    private static void assertTopics(Fragment classFragment, String... texts) {
        // The wait ends once the pane's first text is the expected header and no "Loading..." is
        // left, so a pane still showing the previous subject is never compared.
        Ui.waitFor(() -> {
            Fragment topics = classFragment.getChildFragmentManager().findFragmentById(R.id.container);
            return topics != null && topics.getView() != null && Ui.texts(topics.getView()).indexOf(texts[0]) == 0
                    && !Ui.texts(topics.getView()).contains("Loading...");
        });
        List<String> shown = Ui.texts(classFragment.getChildFragmentManager().findFragmentById(R.id.container).getView());
        // A Download button appears on each row, so these are dropped and only names and prices
        // are compared, in order.
        shown.removeIf("Download"::equals);
        assertEquals(List.of(texts), shown);
    }
}

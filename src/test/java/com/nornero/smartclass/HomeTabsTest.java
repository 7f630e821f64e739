/*
 * Drives the home screen, Main2Activity, through its four level tabs. The first test checks
 * titles, icons and the first level's class tabs. The second compares each level's class names
 * online, then offline from the cache it filled. The third starts offline with an empty cache, and
 * the fourth leaves the screen while replies are pending. page() is shared with ClassSubjectsTest
 * for reaching pager pages.
 */
package com.nornero.smartclass;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornero.smartclass.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The home screen's title, its four level tabs and the classes each lists, cached for offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void homeShowsFourLevelTabsAndTheLevelOneClasses() {
        Main2Activity home = Ui.open(Main2Activity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Each tab needs its title, in this order, and an icon.
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"O Level", "A Level", "Past paper", "Syllabus"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals("SmartClass", home.getSupportActionBar().getTitle().toString());

        // Accepts either capitalization of the first class name while the level's classes load.
        Ui.waitFor(() -> Ui.texts(home).contains("FORM ONE") || Ui.texts(home).contains("Form One"));
        // findViewById returns the first class tab strip it finds, here the one in the first
        // level's page.
        TabLayout classTabs = home.findViewById(R.id.tabLayoutClassName);
        assertEquals(3, classTabs.getTabCount());
        assertEquals("Form Two", classTabs.getTabAt(1).getText().toString());
    }

    /** Each tab asks for and reads back from the cache its own level (1 to 4). */
    @Test
    public void homeTabsListTheirOwnLevelsClassesOnlineAndOfflineFromTheCache() {
        // Expected class names per level; index 0 to 3 stands for levels 1 to 4.
        List<List<String>> levels = List.of(List.of("Form One", "Form Two", "Form Three"),
                List.of("Form Five", "Form Six"), List.of("Form Four Past Papers", "Form Six Past Papers"),
                List.of("O Level Syllabus", "A Level Syllabus"));
        // The offline pass depends on what the online pass cached.
        for (String pass : new String[]{"online", "offline"}) {
            Main2Activity home = Ui.open(Main2Activity.class);
            for (int level = 0; level < 4; level++) {
                ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(level).select();
                TabLayout classTabs = page(home.findViewById(R.id.viewPager), level).getView()
                        .findViewById(R.id.tabLayoutClassName);
                // Waits for the selected level's class tabs before reading them.
                Ui.waitFor(() -> classTabs.getTabCount() > 0);
                List<String> names = new ArrayList<>();
                for (int i = 0; i < classTabs.getTabCount(); i++) {
                    names.add(classTabs.getTabAt(i).getText().toString());
                }
                assertEquals(pass, levels.get(level), names);
            }
            AppDatabase db = Ui.database();
            // Level l is stored under levelId l + 1. The pass ends once every level has as many
            // cached classes as expected, for example two for level 2.
            Ui.waitFor(() -> IntStream.range(0, 4).allMatch(l -> db.classDao().getClasses(l + 1).size() == levels.get(l).size()));
            Ui.offline();
        }
    }

    /** Offline with nothing cached, every tab shows only its empty panel. */
    @Test
    public void offlineWithNothingCachedEveryTabShowsItsEmptyPanel() {
        // Going offline before opening means no level was ever cached.
        Ui.offline();
        Main2Activity home = Ui.open(Main2Activity.class);
        for (int level = 0; level < 4; level++) {
            ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(level).select();
            View tab = page(home.findViewById(R.id.viewPager), level).getView();
            // Each page must show only "No data found", with no tabs or classes.
            assertEquals(List.of("No data found"), Ui.texts(tab));
        }
    }

    /** Leaving the home screen before the backend's error replies arrive closes it quietly. */
    @Test
    public void leavingBeforeErrorRepliesDoesNotCrash() {
        // The fourth tab is selected and its page awaited, so that page is created too before the
        // screen is left.
        Ui.leaveBeforeErrorReplies(Main2Activity.class, home -> {
            ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
            page(home.findViewById(R.id.viewPager), 3);
        });
    }

    /** Page i of a ViewPager, once it is there. */
    static Fragment page(View pager, int i) {
        // Works only with a FragmentPagerAdapter; any other adapter type fails the cast.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) pager).getAdapter();
        // getItem is called in the wait and again for the result, so the adapter has to hand back
        // the fragment already shown, whose view is no longer null.
        Ui.waitFor(() -> adapter.getCount() > i && adapter.getItem(i).getView() != null);
        return adapter.getItem(i);
    }
}

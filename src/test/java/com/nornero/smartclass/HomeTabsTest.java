package com.nornero.smartclass;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the home screen's title, its four level tabs and the classes each lists, cached for offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void homeShowsFourLevelTabsAndTheLevelOneClasses() {
        Main2Activity home = Ui.open(Main2Activity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"O Level", "A Level", "Past paper", "Syllabus"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals("SmartClass", home.getSupportActionBar().getTitle().toString());

        Ui.waitFor(() -> Ui.texts(home).contains("FORM ONE") || Ui.texts(home).contains("Form One"));
        TabLayout classTabs = home.findViewById(R.id.tabLayoutClassName);
        assertEquals(3, classTabs.getTabCount());
        assertEquals("Form Two", classTabs.getTabAt(1).getText().toString());
    }
}

/*
 * Drives the shop screen under Robolectric and checks which page and label go together. The first
 * test reaches the shop through the home screen's bottom navigation, then taps each label and
 * checks the pager position, the fragment class at that position and the label styling. The second
 * test opens the shop directly and moves the pager in code, checking only the styling. Both tests
 * use assertHighlighted, which checks all four labels on every call.
 */
package com.nornero.smartclass;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornero.smartclass.fragment.AlevelFragment;
import com.nornero.smartclass.fragment.DashboardFragment;
import com.nornero.smartclass.fragment.OlevelFragment;
import com.nornero.smartclass.fragment.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Shop pages: the home's bottom navigation opens the shop, whose pager holds Home, O level,
 * A level and Profile in the order of its labels; the shown page's label is highlighted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {
    /**
     * An index into this array is also the pager position and the index into the pages array of
     * the first test, so its order must follow the pager's.
     */
    static final int[] LABELS = {R.id.textViewHome, R.id.textViewOlevel, R.id.textViewAlevel, R.id.textViewProfile};

    @Test
    public void job6_shopFromHomeShowsEachLabelsPage() {
        Main2Activity home = Ui.open(Main2Activity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_shop);
        MainActivity shop = Ui.next(home, MainActivity.class);
        ViewPager pager = shop.findViewById(R.id.mainPager);
        Class<?>[] pages = {DashboardFragment.class, OlevelFragment.class, AlevelFragment.class, ProfileFragment.class};
        // Visiting the pages in the mixed order 3, 1, 2, 0 means every tap changes the current
        // page, including the first, since the pager starts on 0.
        for (int i : new int[]{3, 1, 2, 0}) {
            shop.findViewById(LABELS[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], page(shop, i).getClass());
            assertHighlighted(shop, i);
        }
    }

    @Test
    public void highlightStartsOnHomeAndFollowsSwipes() {
        MainActivity shop = Ui.open(MainActivity.class);
        ViewPager pager = shop.findViewById(R.id.mainPager);
        assertHighlighted(shop, 0);
        for (int i : new int[]{2, 3, 1, 0}) {
            pager.setCurrentItem(i);
            assertHighlighted(shop, i);
        }
    }

    static androidx.fragment.app.Fragment page(MainActivity shop, int i) {
        // Looks up the page by the tag FragmentPagerAdapter gives each fragment it adds,
        // android:switcher:<pager id>:<position>; it is null if that page was never added.
        return shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + i);
    }

    private static void assertHighlighted(MainActivity shop, int page) {
        for (int i = 0; i < 4; i++) {
            TextView label = shop.findViewById(LABELS[i]);
            boolean on = i == page;
            assertEquals(shop.getColor(on ? R.color.textTaBright : R.color.textTabLight), label.getCurrentTextColor());
            // getTextSize returns pixels, so 22sp and 16sp are converted with the same display
            // metrics first, and the 0.01 tolerance absorbs float rounding.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, on ? 22 : 16,
                    shop.getResources().getDisplayMetrics()), label.getTextSize(), 0.01);
        }
    }
}

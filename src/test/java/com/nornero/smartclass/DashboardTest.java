/*
 * Checks the shop's first page: the case-count panel filled from the case-data service, the banner
 * ad, and the two cards that open other screens.
 */
package com.nornero.smartclass;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dashboard: the shop's first page opens the downloaded notes and the orders, shows
 * Tanzania's case counts from the case-data service and holds the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void job7_dashboardCardsOpenNotesAndOrdersAndPanelShowsTanzania() {
        MainActivity shop = Ui.open(MainActivity.class);
        View dash = ShopPagesTest.page(shop, 0).getView();
        View panel = dash.findViewById(R.id.linearLayoutCorona);
        // The counts are read only after the panel is shown.
        Ui.waitFor(panel::isShown);
        // Exact texts are expected for total cases, recoveries and deaths.
        assertEquals("509", ((TextView) dash.findViewById(R.id.textViewTotalCase)).getText().toString());
        assertEquals("183", ((TextView) dash.findViewById(R.id.textViewRecover)).getText().toString());
        assertEquals("21", ((TextView) dash.findViewById(R.id.textViewTotalDeath)).getText().toString());
        // The ad slot must be a real AdView and must be visible.
        assertTrue(dash.findViewById(R.id.adView) instanceof AdView);
        assertTrue(dash.findViewById(R.id.adView).isShown());

        // Each card's click must start its own screen: notes lead to DownloadedActivity and orders
        // to OrderActivity.
        dash.findViewById(R.id.materialCardViewNotes).performClick();
        Ui.started(shop, DownloadedActivity.class);
        dash.findViewById(R.id.materialCardViewOrder).performClick();
        Ui.started(shop, OrderActivity.class);
    }
}

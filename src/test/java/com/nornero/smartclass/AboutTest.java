/*
 * Walks from the shop screen to the About screen through the profile page and checks the About
 * screen's text lines.
 */
package com.nornero.smartclass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * About: the profile page's About button opens the app's name, version and contact lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void job17_aboutFromProfileShowsNameVersionAndContacts() {
        // The shop screen, MainActivity, is the starting point.
        MainActivity shop = Ui.open(MainActivity.class);
        shop.findViewById(R.id.textViewProfile).performClick();
        // The profile page is the shop's page at index 3, and its view must exist before its
        // button can be clicked.
        Ui.waitFor(() -> ShopPagesTest.page(shop, 3) != null);
        ShopPagesTest.page(shop, 3).getView().findViewById(R.id.buttonAbout).performClick();
        // The About button's click has to start AboutActivity, which is then inspected.
        AboutActivity about = Ui.next(shop, AboutActivity.class);
        // containsAll ignores order and any other text on the screen; only these five lines are
        // required.
        assertTrue(Ui.texts(about).containsAll(Arrays.asList("SmartClass", "Version 1.0",
                "PHONE +255700 000 001", "PHONE +255700 000 002", "EMAIL support@notes-server.example")));
    }
}

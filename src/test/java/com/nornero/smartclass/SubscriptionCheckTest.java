package com.nornero.smartclass;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stubs.Stubs;

import static org.junit.Assert.assertEquals;

/**
 * Subscription check at launch: with a logged-in user, Main2Activity expires a TRIAL past
 * 5 days or a PAID plan past its days on the backend, caches the answer and shows the activation
 * message. (A cached EXPIRE showing it at once: PaymentOptionsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Logs user 1 in with the backend's subscription set so, then launches the home screen. */
    private static Main2Activity launch(String status, long daysAgo, double amount) {
        Stubs.backend().setSubscription(1, status, new Date().getTime() - daysAgo * DAY - 3600_000, amount);
        Ui.login("0712345678", "asha1234");
        return Ui.open(Main2Activity.class);
    }

    @Test
    public void subscriptionCheckAtLaunchExpiresAnOldTrial() throws Exception {
        Main2Activity home = launch("TRIAL", 6, 0);
        View message = home.findViewById(R.id.linearLayoutMessage);
        Ui.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("EXPIRE", Stubs.backend().subscriptionStatus(1));
        SharedPreferences cache = Ui.context().getSharedPreferences("SMARTDARASA", 0);
        assertEquals("EXPIRE", cache.getString("status", null));
        assertEquals(PaymentOptionsTest.reference(1), cache.getString("reference", null));

        home.findViewById(R.id.buttonActivate).performClick();
        Ui.started(home, PaymentOptionActivity.class);
    }

    @Test
    public void subscriptionCheckRulesPerStatusAndPlan() {
        Object[][] cases = { // status, days old, amount, expires
                {"TRIAL", 0, 0.0, false},
                {"PAID", 31, 2000.0, true},
                {"PAID", 31, 5000.0, false},
                {"PAID", 200, 12000.0, false},
                {"REQUEST", 400, 0.0, false}};
        for (Object[] c : cases) {
            Main2Activity home = launch((String) c[0], (int) c[1], (double) c[2]);
            View message = home.findViewById(R.id.linearLayoutMessage);
            boolean expires = (boolean) c[3];
            if (expires) {
                Ui.waitFor(() -> message.getVisibility() == View.VISIBLE);
            } else {
                Ui.settle();
            }
            String name = c[0] + " " + c[2] + " at " + c[1] + " days";
            assertEquals(name, expires ? "EXPIRE" : c[0], Stubs.backend().subscriptionStatus(1));
            assertEquals(name, expires ? View.VISIBLE : View.GONE, message.getVisibility());
        }
    }
}

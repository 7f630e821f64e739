package com.nornero.smartclass;

import android.view.View;

import com.google.gson.Gson;
import com.nornero.smartclass.model.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Payment options: PaymentOptionActivity, opened from the home's Activate button, shows the
 * four plans, pay number 400700 and the user's reference.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionsTest {

    /** The reference of the user's subscription, as the backend answers it. */
    static String reference(int userId) throws IOException {
        try (InputStream in = new URL(System.getProperty("smartclass.baseUrl") + "users/" + userId + "/subscription").openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Subscription.class).getReference();
        }
    }

    @Test
    public void paymentOptionsShowPlansPayNumberAndReference() throws Exception {
        Stubs.backend().setSubscription(1, "EXPIRE", new Date().getTime(), 0);
        Ui.login("0712345678", "asha1234");
        Main2Activity home = Ui.open(Main2Activity.class);
        // A cached EXPIRE shows the activation message at once.
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutMessage).getVisibility());

        home.findViewById(R.id.buttonActivate).performClick();
        List<String> texts = Ui.texts(Ui.next(home, PaymentOptionActivity.class));
        List<String> expected = Arrays.asList("2,000 TZS per 1 Month", "5,000 TZS per 3 Months",
                "7,000 TZS per 6 Months", "12,000 TZS per 12 Months", "400700", reference(1));
        assertTrue(texts.toString(), texts.containsAll(expected));
    }
}

/*
 * Checks the profile page, reached through the home's bottom navigation, both logged out and
 * logged in. It also checks the login screen's validation and what a successful login stores. The
 * helpers open the profile fragment, tap a view and return the intent of the screen it started,
 * and read the "user" preferences. A login writes the user id and name to those preferences, and
 * logout leaves them empty. The login test also reads the backend's subscription over HTTP and
 * compares it with the SMARTDARASA preferences cache.
 */
package com.nornero.smartclass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.nornero.smartclass.auth.LoginActivity;
import com.nornero.smartclass.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import stubs.Stubs;

import static org.junit.Assert.*;

/**
 * Profile (from the home's bottom navigation) and login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileLoginTest {

    static View profile(Main2Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_profile);
        // Selecting the profile item starts ProfileActivity, and the returned view is that of the
        // fragment held in R.id.container.
        ProfileActivity profile = Ui.next(home, ProfileActivity.class);
        return profile.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static Intent tap(View view, int id, Class<? extends android.app.Activity> next) {
        view.findViewById(id).performClick();
        // The cast requires the tapped view to have its Activity as context; callers check the
        // returned intent against the screen they expect next.
        return Ui.started((android.app.Activity) view.getContext(), next);
    }

    static SharedPreferences user() {
        return Ui.context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void profileJob15_loggedOutOffersLoginLoggedInShowsAccountAndLogsOut() {
        Main2Activity home = Ui.open(Main2Activity.class);
        View out = profile(home);
        assertTrue(Ui.texts(out).containsAll(List.of("Not loged", "Login")));
        assertFalse(Ui.texts(out).contains("My Orders"));
        // The default is true, so this passes only when the login intent carries "continue" set to
        // false.
        assertFalse(tap(out, R.id.textViewLogin, LoginActivity.class).getBooleanExtra("continue", true));

        Ui.login("0712345678", "asha1234");
        // A fresh profile screen is opened after the Ui.login call, and its view is read instead
        // of the earlier one.
        View in = profile(home);
        assertTrue(Ui.texts(in).containsAll(List.of("Asha Mussa", "My Orders", "About", "Logout")));
        assertFalse(Ui.texts(in).contains("Not loged"));
        tap(in, R.id.textViewMyOrder, OrderActivity.class);
        tap(in, R.id.buttonAbout, AboutActivity.class);
        tap(in, R.id.textViewLogout, LoginActivity.class);
        // Logout empties the "user" preferences entirely, not just the id.
        assertTrue(user().getAll().isEmpty());
    }

    @Test
    public void loginJob16_refusesEmptyOrWrongThenStoresUserAndBackendSubscription() throws Exception {
        Stubs.backend().setSubscription(1, "TRIAL", new Date().getTime(), 0);
        LoginActivity login = Ui.open(LoginActivity.class, new Intent(Ui.context(), LoginActivity.class).putExtra("continue", false));
        // Each pair is a phone followed by a password. Only the third password is longer than
        // eight characters (nine), so it expects "Wrong phone or password". The other two have an
        // empty phone or an empty password and expect "Please enter phone and password".
        String[][] refused = {{"", "asha1234"}, {"0712345678", ""}, {"0712345678", "asha12345"}};
        for (String[] entry : refused) {
            // Resetting the toast shadow makes the wait below see only this attempt's toast.
            ShadowToast.reset();
            type(login, entry[0], entry[1]);
            Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(entry[1].length() > 8 ? "Wrong phone or password" : "Please enter phone and password",
                    ShadowToast.getTextOfLatestToast());
            assertFalse(user().contains("userId"));
            // A refused login leaves the screen open and stores no user id.
            assertFalse(login.isFinishing());
        }

        type(login, "0712345678", "asha1234");
        Ui.waitFor(login::isFinishing);
        assertEquals(1, user().getInt("userId", -1));
        assertEquals("Asha Mussa", user().getString("name", null));
        AppDatabase db = Ui.database();
        try (Cursor users = db.query("SELECT name FROM users", null)) {
            assertTrue(users.moveToFirst());
            assertEquals("Asha Mussa", users.getString(0));
            // Exactly one user row is stored.
            assertEquals(1, users.getCount());
        }
        db.close();
        JsonObject backend;
        try (InputStream in = new URL(System.getProperty("smartclass.baseUrl") + "users/1/subscription").openStream()) {
            // The subscription JSON is fetched from the base URL in the smartclass.baseUrl system
            // property, and the cached values must match it.
            backend = new Gson().fromJson(new String(in.readAllBytes()), JsonObject.class);
        }
        SharedPreferences cached = Ui.context().getSharedPreferences("SMARTDARASA", 0);
        // TRIAL is the status set on the backend at the start of this test.
        assertEquals("TRIAL", cached.getString("status", null));
        assertEquals(backend.get("reference").getAsString(), cached.getString("reference", null));
        assertEquals(backend.get("id").getAsInt(), cached.getInt("id", -1));
    }

    static void type(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.editTextPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }
}

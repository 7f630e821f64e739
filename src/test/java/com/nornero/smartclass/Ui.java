package com.nornero.smartclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.nornero.smartclass.auth.LoginActivity;
import com.nornero.smartclass.database.AppDatabase;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user: open screens, wait for the network, read and tap what shows.
 */
public class Ui {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's database, opened as its screens open it. */
    public static AppDatabase database() {
        return Room.databaseBuilder(context(), AppDatabase.class, "smartclass").allowMainThreadQueries().build();
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Counted, not timed: Robolectric's clock stands still while the looper idles.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for half a second, for answers that should change nothing. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        Stubs.start();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    /** The screen that from started last, opened as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the screen that from started last, which must be of the given type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens the screen while the backend holds its answers, takes the steps, leaves the screen,
     * then lets the answers arrive as errors.
     */
    public static <T extends Activity> void leaveBeforeErrorReplies(Class<T> type, Consumer<T> steps) {
        Stubs.backend().hold();
        Stubs.backend().outage(503);
        try {
            ActivityController<T> controller = Robolectric.buildActivity(type).setup();
            steps.accept(controller.get());
            controller.pause().stop().destroy();
            Stubs.backend().release();
            settle();
        } finally {
            Stubs.backend().release();
            Stubs.backend().outage(0);
        }
    }

    public static void offline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    /** The texts of the shown TextViews under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Logs in through LoginActivity as a user would, and waits until the subscription is cached. */
    public static void login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent(context(), LoginActivity.class).putExtra("continue", false));
        ((TextView) login.findViewById(R.id.editTextPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(login::isFinishing);
    }

    /** Taps row position of a list once it is laid out. */
    public static void tapRow(RecyclerView recyclerView, int position) {
        waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

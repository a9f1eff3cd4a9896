package com.obnedor.apparcrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

/** Shared steps of the screen tests: log in as a user would, start a tab, wait for replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Types user, password and the server's URL on LoginActivity, presses Login, returns the HomeTab it opens. */
    public static HomeTab login(stubserver.BackEndServer server, String user, String pass) {
        // A fresh app gets a fresh LocalBroadcastManager: the singleton outlives Robolectric's reset
        // and would still call the receivers of the last test's activities.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        type(login, R.id.uname, user);
        type(login, R.id.pwd, pass);
        type(login, R.id.etServerURL, server.url());
        login.findViewById(R.id.login).performClick();
        Intent home = waitFor(() -> nextStarted(login));
        if (!HomeTab.class.getName().equals(home.getComponent().getClassName()))
            throw new AssertionError("login opened " + home);
        if (login.isFinishing()) screen.pause().stop().destroy(); // as the system does after finish()
        return Robolectric.buildActivity(HomeTab.class, home).setup().get();
    }

    /** Starts the activity of HomeTab's tab with this tag ("Tab 1".."Tab 5") from its intent, as TabHost would; its parent (getParent()) is set once it is resumed. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A startTab(HomeTab home, String tag) {
        Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        return (A) start(intent, home);
    }

    /** Starts the activity an intent names (e.g. one a screen started), optionally inside a tab host parent. */
    public static Activity start(Intent intent, Activity parent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            if (parent != null) shadowOf(a).setParent(parent);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that a screen started (permission requests skipped), or null. */
    public static Intent nextStarted(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) ;
        return i;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The latest alert shown that is not a progress dialog, or null. */
    public static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    /** Message of the alert that is showing, waiting for it. */
    public static String alertMessage() {
        return String.valueOf(shadowOf(waitFor(AppTestSupport::alert)).getMessage());
    }

    /** Presses a button (AlertDialog.BUTTON_*) of the alert that is showing and lets its handler run. */
    public static void press(int button) {
        waitFor(AppTestSupport::alert).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the supplier gives a non-null, non-false value (at most 40 s: the login's store check may wait 30 s where DNS answers). */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = condition.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

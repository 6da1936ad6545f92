package com.belrovex.kds.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belrovex.kds.R;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Each test gets a fresh API stand-in on the port that api_base_url names, unless one started
 * by hand (the README's Run section) already listens there; the app then talks to that one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        try {
            server = new ApiServer(ApiServer.DEFAULT_PORT);
        } catch (java.net.BindException alreadyRunning) {
            server = null;
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, as the app's HTTP answers arrive. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The newest dialog, once one other than the loading dialog is showing. */
    protected static AlertDialog waitForDialog() throws InterruptedException {
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !String.valueOf(shadowOf(d).getMessage()).startsWith("Please Wait");
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a dialog button and lets its handler run. */
    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, built from the intent it sent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether a page reached PrintManager.print; Robolectric has no print service, which it logs. */
    protected static boolean printRequested() {
        return !ShadowLog.getLogsForTag("PrintManager").isEmpty();
    }

    /** Logs in through the login screen. */
    protected static void login(String email, String password) throws InterruptedException {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> Data.getUser().type.equals(User.TYPE_LOGEDIN));
    }
}

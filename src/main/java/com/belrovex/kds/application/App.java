/*
 * Application entry that sets up preferences and Fresco at startup and routes every uncaught
 * exception to a crash reporter. The reporter logs to Crashlytics and pushes a report record to
 * Firebase Realtime Database under the path from Helper.getCrashHead(). It then ends the process.
 */
package com.belrovex.kds.application;

import android.app.Application;

import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.utils.DeviceInformation;
import com.belrovex.kds.utils.Helper;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because every Pref call reads the SharedPreferences set here, including
        // Data.getUser in the crash handler.
        Pref.init(this);
        Fresco.initialize(this);

        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t ,e);
            }
        };
        // Replaces the process-wide default handler, so uncaught exceptions on any thread come
        // here and are not chained to an earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        Crashlytics.logException(e);

        // crash report to firebase
        try {
            // push() creates a child with a generated key, so each crash becomes a separate record
            // instead of overwriting the last one.
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference(Helper.getCrashHead()).push();
            HashMap<String, Object> reportData = new HashMap<>();
            // Device info and the user lookup are each wrapped separately, so a failure in either
            // still lets the rest of the report be sent.
            try {
                reportData.put("getInfosAboutDevice", DeviceInformation.getInfosAboutDevice(getApplicationContext()));
            } catch (Exception ignored) {}
            try {
                // Logged-in users are recorded by email, and default or local users as Anonymous.
                reportData.put("isLoggedIn", Data.getUser().type.equals(User.TYPE_LOGEDIN)?Data.getUser().email:"Anonymous");
            } catch (Exception ignored) {
            }
            reportData.put("bugType", "handleUncaughtException");
            reportData.put("timestamp", new Date().toGMTString());
            reportData.put("getMessage", e.getMessage());
            reportData.put("getLocalizedMessage", e.getLocalizedMessage());
            reportData.put("getStackTrace", new Gson().toJson(e.getStackTrace()));
            ref.setValue(reportData);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

        // Ends the process with status 1 once the report has been handed to Firebase.
        System.exit(1);
    }
}

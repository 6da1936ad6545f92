/*
 * Checks what the app reports, both to the Firebase database and to the test server. It covers
 * feedback validation and sending, crash reports written by the uncaught-exception handler, and
 * date-parsing failures on route selection. Each test counts the entries under a path before it
 * acts. Afterwards it reads the entry at that old count, which assumes that new entries are listed
 * after all earlier ones.
 */
package com.belrovex.kds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovex.kds.R;
import com.belrovex.kds.application.App;
import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.belrovex.kds.utils.Helper;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportsTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> entries(String path) {
        return new ArrayList<>(((Map<String, Map<String, Object>>) FirebaseDatabase.getInstance()
                .getReference(path).getValue()).values());
    }

    @Test
    public void feedbackCountsCharactersChecksTheTextAndIsSent() throws Exception {
        // Logging in first pre-fills the feedback email field with the account's address.
        login("ali@example.com", "secret1");
        int stored = entries("Feedback").size();
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        assertEquals("ali@example.com", ((TextView) feedback.findViewById(R.id.email)).getText().toString());
        EditText text = feedback.findViewById(R.id.feedBack);
        text.setText("Good");
        // The counter shows the remaining room: "Good" is 4 characters, so 246 are left, which
        // puts the limit at 250.
        assertEquals("246 character(s) left", ((TextView) feedback.findViewById(R.id.limit)).getText().toString());
        feedback.findViewById(R.id.submit).performClick();
        // Four characters are below the minimum of five, so the text is rejected before anything
        // is sent.
        assertEquals("Feedback must contain 5 characters", text.getError().toString());

        text.setText("The bus left on time.");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Thank you for your feedback, Ali Raza.", message(waitForDialog()));
        // The same text is stored in Firebase under "comment" and sent to the server under
        // "comments".
        assertEquals("The bus left on time.", entries("Feedback").get(stored).get("comment"));
        assertEquals("The bus left on time.", server.feedback.get(0).get("comments").getAsString());
    }

    @Test
    public void feedbackWithoutAnEmailIsStopped() {
        // Without a login the email field stays empty. Submit then flags that field and sends
        // nothing to the server.
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.feedBack)).setText("The bus left on time.");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Your Email", ((EditText) feedback.findViewById(R.id.email)).getError().toString());
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void uncaughtExceptionIsReportedUnderTheCrashHead() {
        int stored = entries(Helper.getCrashHead()).size();
        // handleUncaughtException exits the process with status 1. This security manager turns
        // that exit into a SecurityException so the test JVM survives. checkPermission is
        // overridden as empty, so every other permission check passes.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((App) RuntimeEnvironment.getApplication()).handleUncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
        } catch (SecurityException exited) {
            // If the handler returns without exiting, this catch never runs and the test goes on
            // to check the report.
            assertEquals("exit 1", exited.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests are
            // not left with exits blocked.
            System.setSecurityManager(previous);
        }
        // The handler's report holds the bug type, the exception message and device details.
        Map<String, Object> report = entries(Helper.getCrashHead()).get(stored);
        assertEquals("handleUncaughtException", report.get("bugType"));
        assertEquals("boom", report.get("getMessage"));
        assertNotNull(report.get("getInfosAboutDevice"));
    }

    @Test
    public void unreadableScheduleDateIsReportedByRouteSelection() throws Exception {
        RoutSelectionActivity rout = start(RoutSelectionActivity.class, new Intent());
        // The test waits for the first schedule load to finish, so that load cannot overwrite the
        // schedule swapped in below.
        waitUntil(() -> ((TextView) rout.findViewById(R.id.fromCityName)).getText().toString().equals("Islamabad"));
        int stored = entries(Helper.getCrashHead()).size();
        // The schedule date is written with slashes, a form that route selection fails to parse.
        // The single-quoted JSON is accepted by Gson.
        rout.routesSchedulesFare = new Gson().fromJson("{'Departures':[{'FromCity':'A','TerminalMask':'T','Destinations':"
                + "[{'ToCity':'B','RouteMask':'R','Droppoints':[{'Name':'P','VehicleTypeWiseFares':[{'VehicleTypeId':1,'Fare':90}]}],"
                + "'Schedules':[{'Date':'17/12/2026','DateMask':'X','DeptTimes':[{'DeptTime':'08:00 AM','VehicleTypeId':1}]}]}]}],"
                + "'VehicleTypes':[{'Id':1,'Name':'Coach','Seats':41}]}", RoutesSchedulesFare.class);
        // One call produces two crash reports, in this order: the parsing failure, which carries
        // the raw date, and then the date-time failure. The fare is still shown as "90/-".
        rout.initSelections();
        List<Map<String, Object>> reports = entries(Helper.getCrashHead());
        assertEquals("Date Time Parsing Crash On Route Selection Screen Line 813", reports.get(stored).get("bugType"));
        assertEquals("17/12/2026", reports.get(stored).get("aDate"));
        assertEquals("Date Time Crash On Route Selection Screen Line 762", reports.get(stored + 1).get("bugType"));
        assertEquals("90/-", ((TextView) rout.findViewById(R.id.fare)).getText().toString());
    }
}

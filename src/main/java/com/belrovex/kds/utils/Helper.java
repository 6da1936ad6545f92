/*
 * Static helpers for the activities: a crash-report path name, hiding the soft keyboard, and the
 * screen and status bar heights in pixels.
 */
package com.belrovex.kds.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Helper {

    /**
     * Database path that crash reports are pushed under.
     */
    public static String getCrashHead() {
        return "CrashesNew";
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier gives 0 for
        // an unknown resource, and the height is then 0.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? Resources.getSystem().getDimensionPixelSize(resourceId) : 0;
    }
}

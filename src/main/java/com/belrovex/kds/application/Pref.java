/*
 * Static wrapper over one private SharedPreferences file named after the package, giving typed
 * get, put and remove by key. init must be called before any other method, otherwise prefs is
 * null.
 */
package com.belrovex.kds.application;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {


    private static SharedPreferences prefs;
    public static void init(Context context){
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(context.getPackageName(),0);
    }

    public static void putString(String key, String data) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, data);
        // commit writes synchronously, so a read or process exit that follows sees the new value.
        prefsEditor.commit();
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putLong(String key, Long data) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, data);
        prefsEditor.commit();
    }

    public static Long getLong(String key, Long def) {
        return prefs.getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean data) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, data);
        prefsEditor.commit();
    }

    public static void removeKey(String key) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(key);
        prefsEditor.commit();
    }
}

package com.belrovex.kds.application;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric picks this up for App: Fresco's SoLoader needs test mode on the JVM.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

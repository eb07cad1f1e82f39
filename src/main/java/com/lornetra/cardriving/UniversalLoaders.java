/*
 * Application subclass that initializes the ads library's debug settings once when the app process
 * starts.
 */
package com.lornetra.cardriving;

import android.app.Application;

public class UniversalLoaders extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        com.facebook.samples.ads.debugsettings.DebugSettings.initialize(this);
    }
}

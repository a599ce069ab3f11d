/*
 * Keeps the application Context in a static field from onCreate onward; the field is null before
 * then.
 */
package com.belbefen.kb.skin.glasswater;

import android.app.Application;
import android.content.Context;

public class ThemeApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}

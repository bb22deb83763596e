package com.solbebex.today2l;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for the classes that run before or without an
 * Activity (Dbs, AppPrefs, AppSettings, the widget's settings).
 */
public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

package com.th.ringtone.maker;

import android.app.Application;
import android.content.Context;

import unnamed.AppInitializer;

/**
 * App-wide Application entrypoint.
 */
public class MyApplication extends Application {

    // Application instance for static access
    public static MyApplication instance;

    /**
     * AppInitializer runs before onCreate, so MyApplication.instance is still null while it runs.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate of the application
        AppInitializer.init(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

/*
 * The Application subclass. On creation it stores itself in a static field, initialises Flurry
 * analytics, saves images and starts the AudioPlayer service. The Rocker instance is created
 * lazily on first request. The static accessors depend on onCreate having run, since
 * initializeRocker reads its string resources through the stored instance.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.quamevio.sdk.Rocker;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.flurry.FlurryEventManager;
import com.cytelix.sevenminuteworkout.tips.facebookimages.FacebookImagesUtilKt;

public class SevenMinuteApp extends Application {

    private static SevenMinuteApp instance;
    private static Rocker rocker; // QuameVio

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getApp and initializeRocker can reach this context during and after
        // the calls below.
        instance = this;

        // Initialize flurry analytics
        FlurryEventManager.init(this);

        // Saving images for Facebook
        FacebookImagesUtilKt.saveImages(this);

        // AudioPlayer.getInstance() answers once the service has been started.
        startService(new Intent(this, AudioPlayer.class));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded from
        // the start.
        MultiDex.install(this);
    }

    public static Application getApp() {
        return instance;
    }

    /**
     * Creates and sets up the shared Rocker once, using the user name and secret from string
     * resources; later calls return the same object without running setup again.
     */
    public static Rocker initializeRocker() {
        if (rocker == null) {
            rocker = Rocker.getInstance(); // RMR get
            rocker.setup(
                    instance.getString(R.string.rmr_user_name),
                    instance.getString(R.string.rmr_user_secret),
                    instance); // RMR setup
            Log.d("ROCKER", "init");
        }
        return rocker;
    }

    public static Rocker getRocker() {
        // Delegates to initializeRocker on first use, so both entry points share one instance.
        if (rocker == null) {
            rocker = initializeRocker();
        }
        return rocker;
    }
}

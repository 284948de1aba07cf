/*
 * Wraps the Flurry analytics agent in static helpers: init builds and configures the agent,
 * startSession and endSession bracket a session, and logEvent sends prefixed event names only
 * while a session is active. If starting a session throws IllegalStateException, init runs instead
 * and the start is not retried.
 */
package com.cytelix.sevenminuteworkout.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.cytelix.sevenminuteworkout.utils.LogService;

/**
* Class that keeps track of all streamed flurry events
**/

public class FlurryEventManager {

    private static final String TAG = "FlurryEventManager";

    /**
     * Event names callers pass to logEvent, which prefixes them.
     */
    public static final String FLURRY_LOG_EVENT_SHOW_TIP_SCREEN = "android_show_tip_screen";
    public static final String FLURRY_LOG_EVENT_TIP_SCREEN_ON = "android_tip_screen_on";
    public static final String FLURRY_LOG_EVENT_TIP_SCREEN_OFF = "android_tip_screen_off";

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static void init(Context ctx) {
        // Enables verbose logging, capture of uncaught exceptions and all performance metrics, and
        // counts background sessions in metrics.
        new FlurryAgent.Builder()
                .withDataSaleOptOut(false) //CCPA US privacy
                .withCaptureUncaughtExceptions(true)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(ctx, FLURRY_API_KEY);
    }

    public static void startSession(Context ctx) {
        try {
            FlurryAgent.onStartSession(ctx);
        } catch (IllegalStateException e) {
            // This call opens no session; a later startSession must run after init.
            init(ctx);
            LogService.Log(TAG,e.getMessage());
        }
    }

    public static void endSession(Context ctx) {
        try {
            FlurryAgent.onEndSession(ctx);
        } catch (IllegalStateException e) {
            // A failed end is only logged and never rethrown.
            LogService.Log(TAG,e.getMessage());
        }
    }

    /**
     * Events are dropped when no session is active. The prefix has no separator, so
     * "android_tip_screen_on" is sent as "com.cytelix.sevenminuteworkoutandroid_tip_screen_on".
     */
    public static void logEvent(String eventName) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent("com.cytelix.sevenminuteworkout" + eventName);
            LogService.Log(TAG,"Logging event:com.cytelix.sevenminuteworkout" + eventName);
        }
    }


}

package com.cytelix.sevenminuteworkout;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.StandInServer;

/**
 * Starts the stand-in server once per test JVM, before the first test (surefire runs this
 * listener), and points the app's URL settings at it, so they hold before SevenMinuteApp starts.
 */
public class StandIn extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    /** Returns the stand-in server's base URL, starting it first if need be. */
    public static synchronized String start() throws Exception {
        String url = System.getProperty("standin.url");
        if (url == null) {
            url = new StandInServer().start();
            System.setProperty("standin.url", url);
            System.setProperty("quamevio.api.url", url);
            System.setProperty("quamevio.media.url", url);
            System.setProperty("moreapps.url", url + "config/WSLMoreAppsData_C25K_Google.plist");
            System.setProperty("highlights.url", url);
            System.setProperty("musicpopup.url", url + "musicpopup");
        }
        return url;
    }
}

package com.cytelix.sevenminuteworkout;

import standin.StandInServer;

/**
 * Starts the stand-in server once per test JVM and points the app's URL settings at it.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {}

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = new StandInServer();
            String url = server.start();
            System.setProperty("quamevio.api.url", url);
            System.setProperty("moreapps.url", url + "moreapps/WSLMoreAppsData_C25K_Google.plist");
            System.setProperty("highlights.url", url);
            System.setProperty("musicpopup.url", url + "musicpopup");
        }
        return server.baseUrl();
    }
}

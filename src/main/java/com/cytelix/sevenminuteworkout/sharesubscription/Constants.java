package com.cytelix.sevenminuteworkout.sharesubscription;

/**
 * The two Firebase setups purchases are shared through: this app's own (default) Firebase app,
 * and the secondary "running apps" Firebase app registered under RUNNING_APPS_DATABASE_NAME.
 */
public class Constants {
    public static final int CURRENT_APP_SETUP = 0;
    public static final int RUNNING_APPS_SETUP = 1;

    /** Name the running apps FirebaseApp is registered under. */
    public static final String RUNNING_APPS_DATABASE_NAME = "running_apps";
}

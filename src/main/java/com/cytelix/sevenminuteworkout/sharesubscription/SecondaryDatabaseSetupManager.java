package com.cytelix.sevenminuteworkout.sharesubscription;

import android.app.ProgressDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.sharesubscription.authentication.AuthenticationManager;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

/**
 * Sets up the secondary Firebase app (the running apps database, registered as
 * Constants.RUNNING_APPS_DATABASE_NAME) beside the default one, signs in to it and checks the
 * subscriptions stored there.
 */
public class SecondaryDatabaseSetupManager {
    private static final String TAG = "SecondaryDatabaseSetupManager";

    // Project settings of the running apps Firebase project
    private static final String RUNNING_APPS_APPLICATION_ID = "YOUR_RUNNING_APPS_APPLICATION_ID";
    private static final String RUNNING_APPS_API_KEY = "YOUR_RUNNING_APPS_API_KEY";
    private static final String RUNNING_APPS_PROJECT_ID = "YOUR_RUNNING_APPS_PROJECT_ID";
    private static final String RUNNING_APPS_DATABASE_URL = "https://running-apps.firebaseio.example";

    /**
     * Registers the Firebase app for the given setup unless it already exists. CURRENT_APP_SETUP is
     * the default app, which Firebase sets up itself, so only the other setups are registered here.
     */
    public static void initSecondaryDatabase(int setup) {
        if (setup == Constants.CURRENT_APP_SETUP) {
            return;
        }
        for (FirebaseApp app : FirebaseApp.getApps(SevenMinuteApp.getApp())) {
            if (app.getName().equals(Constants.RUNNING_APPS_DATABASE_NAME)) {
                return;
            }
        }
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(RUNNING_APPS_APPLICATION_ID)
                .setApiKey(RUNNING_APPS_API_KEY)
                .setProjectId(RUNNING_APPS_PROJECT_ID)
                .setDatabaseUrl(RUNNING_APPS_DATABASE_URL)
                .build();
        FirebaseApp.initializeApp(SevenMinuteApp.getApp(), options, Constants.RUNNING_APPS_DATABASE_NAME);
        LogService.Log(TAG, "Secondary database initialized");
    }

    /**
     * Signs in to the Firebase app of the given setup with the credential used for the default app.
     * The app must already be set up with initSecondaryDatabase.
     */
    public static void authenticateWithSecondDatabase(AuthCredential credential, int setup,
                                                      OnCompleteListener<AuthResult> onCompleteListener) {
        FirebaseApp firebaseApp = setup == Constants.CURRENT_APP_SETUP ? FirebaseApp.getInstance()
                : FirebaseApp.getInstance(Constants.RUNNING_APPS_DATABASE_NAME);
        FirebaseAuth.getInstance(firebaseApp).signInWithCredential(credential)
                .addOnCompleteListener(onCompleteListener);
    }

    /** Checks the subscriptions stored in the running apps database. */
    public static void getSecondaryAppActiveSubscriptions(MainActivity context, ProgressDialog progressDialog,
                                                          AuthenticationManager.SubscriptionVerificationListener
                                                                  subscriptionVerificationListener) {
        AuthenticationManager.getActiveSubscriptions(Constants.RUNNING_APPS_SETUP, context, progressDialog,
                subscriptionVerificationListener);
    }
}

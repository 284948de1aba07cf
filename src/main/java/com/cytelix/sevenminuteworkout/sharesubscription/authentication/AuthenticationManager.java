/*
 * Runs Google sign-in, links the account to Firebase Auth and then checks shared subscriptions,
 * keeping the sign-in client, FirebaseAuth instance and last credential in static fields.
 * initGoogleAuthentication must run first. signInWithGoogle then launches the sign-in screen, and
 * the caller feeds the returned Intent to handleActivityResult. That method signs into Firebase
 * with the account's ID token and, when asked, calls getActiveSubscriptions; if nothing is found
 * for the current app, it falls back to SecondaryDatabaseSetupManager. Outcomes are stored under
 * the "shared_subscription" preference, shown in an alert or applied silently, and followed by
 * MainActivity.checkAppFeatures.
 */
package com.cytelix.sevenminuteworkout.sharesubscription.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.sharesubscription.Constants;
import com.cytelix.sevenminuteworkout.sharesubscription.SecondaryDatabaseSetupManager;
import com.cytelix.sevenminuteworkout.sharesubscription.SubscriptionSharingManager;
import com.cytelix.sevenminuteworkout.utils.BaseActivity;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.ProgressDialogUtils;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.cytelix.sevenminuteworkout.view.SimpleAlertDialogBuilder;

public class AuthenticationManager {
    private static String TAG = "AuthenticationManager";
    private static GoogleSignInClient googleSignInClient;
    private static FirebaseAuth auth;
    /**
     * Distinct request codes let the caller tell which sign-in request a result from the sign-in
     * screen belongs to.
     */
    public static final int RC_GOOGLE_SIGN_IN = 20310;
    public static final int RC_GOOGLE_RE_SIGN_IN = 20311;
    /**
     * Last credential built by firebaseAuthWithGoogle; a no-subscription result reuses it to sign
     * in to the secondary database without prompting the user again.
     */
    private static AuthCredential credential;

    public interface SignOutListener{
        void onSignedOut();
        void onSignedOutError();
    }
    public interface SubscriptionVerificationListener{
        void onSubscriptionVerificationFinished();
    }

    /**
     * Requests an ID token for the web client id, which Firebase needs to accept the Google
     * account, plus the email. Calling this again replaces the static client and FirebaseAuth
     * instance and re-prepares the secondary database.
     */
    public static void initGoogleAuthentication(Activity context){
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SevenMinuteApp.getApp().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions);
        auth = FirebaseAuth.getInstance();
        SecondaryDatabaseSetupManager.initSecondaryDatabase(Constants.RUNNING_APPS_SETUP);
    }

    /**
     * Does nothing until initGoogleAuthentication has run, so no result ever reaches
     * handleActivityResult in that case.
     */
    public static void signInWithGoogle(Activity context, int requestCode){
        if(googleSignInClient != null) {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            context.startActivityForResult(signInIntent, requestCode);
        }
    }

    /**
     * The listener must be non-null, because one of its methods is always called. When the clients
     * are not initialized, this re-initializes them for a later attempt and reports an error
     * instead of signing out.
     */
    public static void signOutWithGoogle(Activity context, SignOutListener signOutListener){
        if(auth != null && googleSignInClient != null) {
            LogService.Log(TAG, "Google sign out");
            UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", false);
            auth.signOut();
            googleSignInClient.signOut();
            signOutListener.onSignedOut();
        }else{
            initGoogleAuthentication(context);
            signOutListener.onSignedOutError();
        }
    }

    public static void handleActivityResult(Intent data, MainActivity context, boolean checkSubscriptionStatus,
                                            SubscriptionVerificationListener subscriptionVerificationListener) {
            // Every exit dismisses this dialog: here on a null account or a sign-in failure, and
            // later in the Firebase or subscription callbacks it is passed on to.
            ProgressDialog progressDialog = ProgressDialogUtils.createAndShowProgressDialog(context);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which leads
                // to the sign-in failure alert.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    firebaseAuthWithGoogle(account, context, subscriptionVerificationListener, progressDialog,
                            checkSubscriptionStatus);
                }else{
                    progressDialog.dismiss();
                }
            } catch (ApiException e) {
                LogService.Log(TAG, "Google sign in failed" + e);
                progressDialog.dismiss();
                handleSubscriptionVerificationError(context, SevenMinuteApp.getApp().getString(R.string.alert_google_sign_in_failed));
            }
    }

    private static void firebaseAuthWithGoogle(GoogleSignInAccount acct, MainActivity context,
                                               SubscriptionVerificationListener subscriptionVerificationListener,
                                               ProgressDialog progressDialog, boolean checkSubscriptionStatus) {
        // The second argument is an access token, which is not needed with an ID token; the
        // credential is kept statically for the secondary-database fallback.
        credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        if (auth != null) {
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(context, task -> {
                        if (task.isSuccessful()) {
                            LogService.Log(TAG, "signInWithCredential:success");
                            if(checkSubscriptionStatus){
                                getActiveSubscriptions(Constants.CURRENT_APP_SETUP, context, progressDialog, subscriptionVerificationListener);
                            }else{
                                progressDialog.dismiss();
                                subscriptionVerificationListener.onSubscriptionVerificationFinished();
                            }
                        }else {
                            LogService.Log(TAG, "signInWithCredential:failure" + task.getException());
                            progressDialog.dismiss();
                            handleSubscriptionVerificationError(context, SevenMinuteApp.getApp().getString(R.string.alert_authentication_failed));
                        }

                    });
        }else{
            progressDialog.dismiss();
            handleSubscriptionVerificationError(context, SevenMinuteApp.getApp().getString(R.string.alert_authentication_failed));
        }
    }

    public static void getActiveSubscriptions(int appTaskToPerform, MainActivity context,
                                              ProgressDialog progressDialog, SubscriptionVerificationListener
                                                     subscriptionVerificationListener) {
        // Marks a synchronization as running; both detection callbacks reset it to false before
        // doing anything else.
        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription_synchronization"
                , true);
        SubscriptionSharingManager subscriptionSharingManager = new SubscriptionSharingManager();
        subscriptionSharingManager.startVerification(appTaskToPerform, new SubscriptionSharingManager.SubscriptionDetectionListener() {
            @Override
            public void validSubscriptionDetected(boolean isSubscribedFromRemote) {
                UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription_synchronization"
                        , false);
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // With a null listener the result is only stored and features refreshed, with no
                // alert. With a listener it goes through handleSubscriptionVerificationResult,
                // which alerts and notifies.
                if (subscriptionVerificationListener == null) {
                    UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", true);
                    BaseActivity.isPurchaseCheckupInProgress = false;
                    context.checkAppFeatures();
                } else {
                    BaseActivity.isPurchaseCheckupInProgress = false;
                    handleSubscriptionVerificationResult(context, SevenMinuteApp.getApp().getString(R.string.alert_active_subscription),
                            true, subscriptionVerificationListener);
                }
            }

            @Override
            public void noSubscriptionDetected() {
                UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription_synchronization"
                        , false);
                // Only a check of the current app falls back to the secondary app's subscriptions,
                // passing the dialog and listener on and leaving the in-progress flag untouched
                // here. Any other app id ends with no subscription.
                if(appTaskToPerform == Constants.CURRENT_APP_SETUP){
                    // With a stored credential, the secondary database is signed in first and
                    // queried when that task completes, whether or not it succeeded; without one
                    // the query runs at once.
                    if(credential != null) {
                        SecondaryDatabaseSetupManager.authenticateWithSecondDatabase(credential, Constants.RUNNING_APPS_SETUP,
                                task -> {
                                    SecondaryDatabaseSetupManager.getSecondaryAppActiveSubscriptions(context,
                                            progressDialog,
                                            subscriptionVerificationListener);
                                });
                    }else {
                        SecondaryDatabaseSetupManager.getSecondaryAppActiveSubscriptions(context, progressDialog,
                                subscriptionVerificationListener);
                    }
                }else {
                    BaseActivity.isPurchaseCheckupInProgress = false;
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (subscriptionVerificationListener == null) {
                        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", false);
                        context.checkAppFeatures();
                    } else {
                        String subscriptionVerificationMessage = SevenMinuteApp.getApp().getString(R.string.alert_no_active_subscription);
                        // Both flags are read before handleSubscriptionVerificationResult writes
                        // false to "shared_subscription". So a true stored by an earlier check
                        // still makes the alert report an active subscription, while the stored
                        // flag ends false.
                        boolean isZenMusicSubscribed = UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription", false);
                        boolean isSdmSubscribed = UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", false);
                        if(isSdmSubscribed || isZenMusicSubscribed){
                            subscriptionVerificationMessage = SevenMinuteApp.getApp().getString(R.string.alert_active_subscription);
                        }
                        handleSubscriptionVerificationResult(context, subscriptionVerificationMessage, false, subscriptionVerificationListener);
                    }
                }
            }
        });
    }

    private static void handleSubscriptionVerificationError(MainActivity context, String message){
        SimpleAlertDialogBuilder.showAlertDialog(context, null,
                message, SevenMinuteApp.getApp().getString(R.string.text_ok), (dialog, which) -> dialog.dismiss());
    }

    /**
     * The flag is saved before the listener and checkAppFeatures run, so both run after the new
     * value is stored. The listener is called without a null check, so it must be non-null here.
     */
    private static void handleSubscriptionVerificationResult(MainActivity context, String subscriptionVerificationMessage, Boolean isSubscribed, SubscriptionVerificationListener subscriptionVerificationListener){
        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", isSubscribed);

        SimpleAlertDialogBuilder.showAlertDialog(context,
                null, subscriptionVerificationMessage, SevenMinuteApp.getApp().getString(R.string.text_ok),
                (dialog, which) -> dialog.dismiss());

        subscriptionVerificationListener.onSubscriptionVerificationFinished();
        context.checkAppFeatures();
    }
}

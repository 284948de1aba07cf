/*
 * Checks whether any purchase token stored in Firebase for a given app id still maps to an
 * unexpired Google Play subscription. startVerification loads the token list through a callback,
 * then hands it to an AsyncTask. The task's background step builds a service-account credential
 * from a P12 key asset copied into the cache directory, then queries the Android Publisher API for
 * each purchase in turn, stopping at the first one whose expiry lies in the future. onPostExecute
 * reports the outcome to the listener on the main thread or, with no listener, clears the shared
 * BaseActivity.isPurchaseCheckupInProgress flag.
 */
package com.cytelix.sevenminuteworkout.sharesubscription;

import android.os.AsyncTask;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.AndroidPublisherScopes;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;
import com.cytelix.sevenminuteworkout.sharesubscription.database.FirebaseSubscriptionDatabaseManager;
import com.cytelix.sevenminuteworkout.utils.BaseActivity;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class SubscriptionSharingManager {
    private static String TAG = "SubscriptionSharingManager";

    /**
     * Verification takes two asynchronous hops: the Firebase lookup returns the list through a
     * callback, and only then is a new task created and executed. The listener is therefore never
     * called from this method directly, and each list gets its own task because an AsyncTask can
     * execute only once.
     */
    public void startVerification(int appID, final SubscriptionDetectionListener subscriptionDetectionListener) {
        FirebaseSubscriptionDatabaseManager.getPurchasedTokens(appID, purchaseDataList -> {
            LogService.Log(TAG, "execute " + purchaseDataList.toString());
            new SubscriptionSharingVerification(purchaseDataList, subscriptionDetectionListener).execute();
        });
    }

    /**
     * Exactly one of these is called per verification, and only when a listener was supplied; this
     * class always passes true to validSubscriptionDetected.
     */
    public interface SubscriptionDetectionListener{
        void validSubscriptionDetected(boolean isSubscribedFromRemote);
        void noSubscriptionDetected();
    }

    private class SubscriptionSharingVerification extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<PurchaseData> purchaseDataList;
        private SubscriptionDetectionListener subscriptionDetectionListener;

        private SubscriptionSharingVerification(ArrayList<PurchaseData> purchaseDataList, SubscriptionDetectionListener subscriptionDetectionListener) {
            LogService.Log(TAG, "create " + purchaseDataList.toString());
            this.purchaseDataList = purchaseDataList;
            this.subscriptionDetectionListener = subscriptionDetectionListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogService.Log(TAG, "doInBackground " + purchaseDataList.toString());
            return verifyPurchase(purchaseDataList);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogService.Log(TAG, "onPostExecute");
            // With no listener neither callback runs, and the only effect is resetting the shared
            // in-progress flag.
            if(subscriptionDetectionListener != null) {
                if (result) {
                    subscriptionDetectionListener.validSubscriptionDetected(true);
                } else {
                    subscriptionDetectionListener.noSubscriptionDetected();
                }
            }else{
                BaseActivity.isPurchaseCheckupInProgress = false;
            }
        }

        private Boolean verifyPurchase(ArrayList<PurchaseData> purchaseDataList){
            // Starts false, so an empty list, a null credential or a list holding only null
            // entries all report no subscription.
            Boolean isPurchaseValid = false;
            NetHttpTransport httpTransport = new NetHttpTransport();
            JacksonFactory jacksonFactory = JacksonFactory.getDefaultInstance();
            // The credential is built once and reused for every purchase; if it is null, every
            // iteration is skipped.
            GoogleCredential googleCredential = buildGoogleCredential(httpTransport, jacksonFactory);
            for(PurchaseData purchaseData : purchaseDataList){
                if(googleCredential != null && purchaseData != null){
                    SubscriptionPurchase subscriptionPurchase = getPurchase(googleCredential, purchaseData);
                    if(subscriptionPurchase != null) {
                            LogService.Log(TAG, "------------------------------");
                            LogService.Log(TAG, " Purchase data: " +purchaseData.getAppId() + " --- " + purchaseData.getPurchasedItemId());
                            LogService.Log(TAG, " ExpiryTimeMillis: " + subscriptionPurchase.getExpiryTimeMillis());
                            LogService.Log(TAG, " PaymentState: "+ subscriptionPurchase.getPaymentState());
                            LogService.Log(TAG, "------------------------------");
                        // A purchase counts only while its expiry is after the device clock. For
                        // example, an expiry 60000 ms ahead sets true and stops the loop, while a
                        // past expiry moves on to the next purchase. Payment state is logged but
                        // not checked.
                        if (subscriptionPurchase.getExpiryTimeMillis() > System.currentTimeMillis()) {
                            isPurchaseValid = true;
                            break;
                        }
                    }
                }
            }
            return isPurchaseValid;
        }

        /**
         * Returns null without any network call when the package name, subscription id or token is
         * missing. It also returns null when the request throws IOException or
         * NullPointerException, so the caller treats null as no usable purchase.
         */
        private SubscriptionPurchase getPurchase(GoogleCredential googleCredential, PurchaseData purchaseData){
            SubscriptionPurchase subscriptionPurchase = null;
            String packageName = purchaseData.getAppId();
            String subscriptionId = purchaseData.getPurchasedItemId();
            String token = purchaseData.getPurchasedItemToken();
            // A new publisher client is built for each purchase on its own ApacheHttpTransport,
            // separate from the NetHttpTransport given to the credential.
            AndroidPublisher apiClient = getAndroidPublisherService(googleCredential);
            if (packageName != null && subscriptionId != null && token != null) {
                try {
                    subscriptionPurchase = (SubscriptionPurchase) apiClient.purchases().subscriptions().get(packageName, subscriptionId, token).execute();
                } catch (IOException | NullPointerException e) {
                    LogService.Log(TAG, e.getLocalizedMessage());
                }
            }
            return subscriptionPurchase;
        }

        private AndroidPublisher getAndroidPublisherService(GoogleCredential googleCredential) {
            ApacheHttpTransport httpTransport = new ApacheHttpTransport();
            JacksonFactory jacksonFactory = JacksonFactory.getDefaultInstance();
            return new AndroidPublisher.Builder(httpTransport, jacksonFactory, googleCredential).
                    setApplicationName("com.cytelix.sevenminuteworkout").build();
        }

        private GoogleCredential buildGoogleCredential(HttpTransport httpTransport, JacksonFactory jacksonFactory){
            GoogleCredential googleCredential = null;
            String emailAddress = getEmailAddress();
            File p12File = getFile();
            Set<String> scopes = Collections.singleton(AndroidPublisherScopes.ANDROIDPUBLISHER);
            // Without the key file no credential is built and null is returned; a security or I/O
            // error while loading the key is logged and also yields null.
            if(p12File != null) {
                try {
                    googleCredential = new GoogleCredential.Builder().setTransport(httpTransport)
                            .setJsonFactory(jacksonFactory).setServiceAccountId(emailAddress)
                            .setServiceAccountScopes(scopes).setServiceAccountPrivateKeyFromP12File(p12File)
                            .build();
                } catch (GeneralSecurityException | IOException e) {
                    LogService.Log(TAG, e.getLocalizedMessage());
                }
            }
            return googleCredential;
        }

        private File getFile() {
            File p12File = null;
            try {
                // The asset is opened through the application context, so no Activity is needed; a
                // missing asset throws IOException, which is logged and leaves the result null.
                InputStream inputStream = SevenMinuteApp.getApp().getAssets().open(getP12FileName());
                p12File = createFileFromInputStream(inputStream);
            } catch (IOException e) {
                LogService.Log(TAG, e.getLocalizedMessage());
            }
            return p12File;
        }

        // Copies the bundled key asset into the cache directory so it can be read as a File
        private File createFileFromInputStream(InputStream inputStream) {
            OutputStream outputStream = null;
            File p12File = null;

            try {
                // Dots in the package string become underscores ("a.b" becomes "a_b") before the
                // fixed suffix is added. The name is the same on every run, so each copy
                // overwrites the previous one.
                String cacheFileName = "com.cytelix.sevenminuteworkout".replace(".", "_")+"_subscription_file.p12";
                p12File = new File(SevenMinuteApp.getApp().getCacheDir(), cacheFileName);
                outputStream = new FileOutputStream(p12File);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // bytes actually read, so a final partial read of 300 bytes writes exactly 300.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                LogService.Log(TAG, e.getLocalizedMessage());
                return null;
            } finally {
                // This close matters on the failure path, where return null skips the close inside
                // try; after success the stream is already closed and closing it again has no
                // effect.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        LogService.Log(TAG, e.getLocalizedMessage());
                    }
                }
            }
            return p12File;
        }

        /**
         * Service account id given to the credential builder; it must belong to the same account
         * as the key named by getP12FileName.
         */
        private String getEmailAddress(){
            return "YOUR_SERVICE_ACCOUNT@YOUR_PROJECT_ID.iam.gserviceaccount.com";
        }

        private String getP12FileName() {
            return "serviceAccountFiles/YOUR_SERVICE_ACCOUNT_KEY.p12";
        }
    }
}

/*
 * Robolectric tests of the subscription logic in MainActivity. Owned purchases are set in
 * BillingClient.ownedPurchases before the activity is built or a button is clicked, and the tests
 * read Zen state from UtilsMethods preferences. Sign-in runs through Firebase Auth and Google
 * sign-in results fed back with receiveResult. Purchase tokens are recorded and read back through
 * FirebaseSubscriptionDatabaseManager. setUp and tearDown clear the purchases, and tearDown signs
 * out the default Firebase user, so no test inherits another's owned purchases or default sign-in.
 */
package com.cytelix.sevenminuteworkout.sharesubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.sharesubscription.database.FirebaseSubscriptionDatabaseManager;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private static final String MONTHLY = "unlock_zen_power_playlist_one_month";

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BillingClient.ownedPurchases.clear();
    }

    @After
    public void tearDown() {
        BillingClient.ownedPurchases.clear();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds purchase JSON with the given state; the tests treat state 0 as paid and, as the
     * assertion message says, state 4 as pending.
     */
    private static Purchase purchase(String sku, String token, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + "}", "");
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs the tasks posted during start, so the start-up purchase check is done before the
        // test asserts.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static boolean zenSubscription() {
        return UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription", false);
    }

    /**
     * Returns null when no dialog exists or it is not showing, so an Await on it keeps waiting
     * instead of failing.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void openMusicPanel(MainActivity main) {
        View panel = main.findViewById(R.id.musicDialog);
        Await.until(() -> {
            main.findViewById(R.id.btnMusic).performClick();
            return panel.getVisibility() == View.VISIBLE;
        });
    }

    /** Job 1: the store answers unpaid, so a stored zen subscription from before is withdrawn. */
    @Test
    public void unpaidStartLeavesZenLocked() {
        // A stale true from an earlier run; the unpaid start must clear it.
        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription", true);
        startMain();
        assertFalse(UtilsMethods.isZenMusicActivated());
        // Job 6: Flurry analytics runs from the app's start.
        assertTrue(FlurryAgent.isSessionActive());
    }

    /** Which owned SKUs unlock the zen music at start. */
    @Test
    public void onlyAPurchasedZenSubscriptionUnlocksZenAtStart() throws Exception {
        // An owned in-app item that is not a Zen subscription must not keep the stored flag true.
        BillingClient.ownedPurchases.put(BillingClient.SkuType.INAPP,
                Collections.singletonList(purchase("all_in_one_iap_item", "t-" + UUID.randomUUID(), 0)));
        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription", true);
        startMain();
        assertFalse(zenSubscription());

        BillingClient.ownedPurchases.put(BillingClient.SkuType.SUBS,
                Collections.singletonList(purchase("unlock_zen_power_playlist_annual", "t-" + UUID.randomUUID(), 4)));
        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription", true);
        startMain();
        assertFalse("a pending purchase unlocks nothing", zenSubscription());

        BillingClient.ownedPurchases.put(BillingClient.SkuType.SUBS,
                Collections.singletonList(purchase("unlock_zen_power_playlist_annual", "t-" + UUID.randomUUID(), 0)));
        // No reset before this start: the flag was left false by the pending case, so true proves
        // this start set it.
        startMain();
        assertTrue(zenSubscription());
    }

    /** Job 2: the promo offers the zen subscriptions; only a paid store unlocks and records it. */
    @Test
    public void promoBuysZenSubscriptionOnlyWhenTheStoreIsPaid() throws Exception {
        MainActivity main = startMain();
        openMusicPanel(main);
        main.findViewById(R.id.imgViewZenMusic).performClick();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promo.isShowing());
        // With no purchase owned, the first promo item ends in the "not completed" toast.
        Shadows.shadowOf(promo).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.text_zen_power_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(UtilsMethods.isZenMusicActivated());

        String token = "zen-" + UUID.randomUUID();
        BillingClient.ownedPurchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(purchase(MONTHLY, token, 0)));
        // Signed in so the purchase can be recorded for a user; readTokens reads the token back
        // below.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("buyer-" + UUID.randomUUID(), null));
        main.findViewById(R.id.imgViewZenMusic).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(UtilsMethods.isZenMusicActivated());
        assertTrue("the zen mixes are open", main.findViewById(R.id.imgViewZenMusic).isSelected());

        List<PurchaseData> stored = readTokens();
        assertEquals(1, stored.size());
        assertEquals(MONTHLY, stored.get(0).getPurchasedItemId());
        assertEquals(token, stored.get(0).getPurchasedItemToken());
    }

    /** Job 3: Google sign-in checks both setups, finds no verifiable subscription; sign-out clears sharing. */
    @Test
    public void googleSignInFindsNoActiveSubscriptionAndSignOutClearsSharing() throws Exception {
        MainActivity main = startMain();
        // The second Firebase app, named by Constants.RUNNING_APPS_DATABASE_NAME; it is signed out
        // first so a uid later shows sign-in reached it too.
        FirebaseAuth runningAppsAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance(Constants.RUNNING_APPS_DATABASE_NAME));
        runningAppsAuth.signOut();
        main.findViewById(R.id.btnGoogleSignIn).performClick();
        // Takes the sign-in intent the button started, so a result can be returned for it.
        Intent signIn = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + UUID.randomUUID()
                + "\",\"tokenId\":\"id-" + UUID.randomUUID() + "\",\"expirationTime\":\"" + Long.MAX_VALUE / 2000
                + "\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        Shadows.shadowOf(main).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        String noSubscription = main.getString(R.string.alert_no_active_subscription);
        Await.until(() -> noSubscription.equals(latestDialogMessage()));
        String uid = FirebaseAuth.getInstance().getUid();
        assertNotNull(uid);
        // Both apps end with the same uid.
        assertEquals("the running apps setup was tried too", uid, runningAppsAuth.getUid());
        assertFalse(UtilsMethods.isZenMusicActivated());

        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", true);
        main.findViewById(R.id.btnGoogleSignOut).performClick();
        // Reads with a default of true, so false means sign-out saved the sharing flag as cleared.
        assertFalse(UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription", true));
        assertNull(FirebaseAuth.getInstance().getUid());
    }

    /** A cancelled or failed Google sign-in shows its dialog and signs nobody in. */
    @Test
    public void failedGoogleSignInShowsItsDialog() {
        MainActivity main = startMain();
        String failed = main.getString(R.string.alert_google_sign_in_failed);
        main.findViewById(R.id.btnGoogleSignIn).performClick();
        Intent signIn = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled sign-in result with a failure status; it must show the failure dialog and
        // leave no Firebase user.
        Shadows.shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        ShadowLooper.idleMainLooper();
        assertEquals(failed, latestDialogMessage());
        assertNull(FirebaseAuth.getInstance().getUid());
    }

    /** Job 4: a recorded purchase token is read back from the node it was written to. */
    @Test
    public void recordedPurchaseTokenIsReadBack() throws Exception {
        // Signs in first so the token is written for a user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("rec-" + UUID.randomUUID(), null));
        String token = "tok-" + UUID.randomUUID();
        FirebaseSubscriptionDatabaseManager.addNewPurchaseToken(new com.cytelix.sevenminuteworkout.iap.utils.Purchase(
                "{\"productId\":\"" + MONTHLY + "\",\"purchaseToken\":\"" + token + "\"}"));
        List<PurchaseData> stored = readTokens();
        assertEquals(1, stored.size());
        // The recorded app id is the application's package name.
        assertEquals("com.cytelix.sevenminuteworkout", stored.get(0).getAppId());
        assertEquals(MONTHLY, stored.get(0).getPurchasedItemId());
        assertEquals(token, stored.get(0).getPurchasedItemToken());
    }

    private static List<PurchaseData> readTokens() {
        // The callback may run off the test thread, so the result goes through an AtomicReference;
        // the Await polls until it is set.
        AtomicReference<List<PurchaseData>> read = new AtomicReference<>();
        FirebaseSubscriptionDatabaseManager.getPurchasedTokens(Constants.CURRENT_APP_SETUP, read::set);
        Await.until(() -> read.get() != null);
        return read.get();
    }
}

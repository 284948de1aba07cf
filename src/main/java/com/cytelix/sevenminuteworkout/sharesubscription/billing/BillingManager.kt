/*
 * Connects to Google Play Billing, reports which products from a fixed list of one-time items and
 * subscriptions the user owns, runs the subscription purchase flow and saves completed purchases
 * under the signed-in user in Firebase Realtime Database. init must run first: it builds the
 * client, and once setup returns OK the owned purchases are checked and the result goes to a
 * CheckPurchasesCompleteListener. initiatePurchaseFlow stores a result callback in a field.
 * onPurchasesUpdated and handlePurchase call that callback later, so only the most recent caller
 * hears the outcome. The isServiceConnected flag, which the connection listener sets, decides
 * whether a purchase can start or a reconnect is tried instead.
 */
package com.cytelix.sevenminuteworkout.sharesubscription.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.cytelix.sevenminuteworkout.sharesubscription.PurchaseData

class BillingManager : PurchasesUpdatedListener {
    private val TAG = BillingManager::class.java.canonicalName
    private lateinit var billingClient: BillingClient
    private lateinit var activity: Activity
    /**
     * Set true only when setup returns OK and set false on disconnect; initiatePurchaseFlow reads
     * it to choose between querying SKU details and reconnecting.
     */
    private var isServiceConnected : Boolean = false
    /**
     * Holds the callback from the latest initiatePurchaseFlow call. Because it is lateinit, the
     * update handlers check isInitialized before invoking it: purchase updates can arrive before
     * any flow was started through this class.
     */
    private lateinit var completedListener: (Boolean) -> Unit

    /**
     * The listener parameter shadows the completedListener field, so the field stays unset here.
     * The listener is called only after setup succeeds: onSuccessful when at least one listed
     * product is owned, together with whether a zen subscription is among them, and onFailed
     * otherwise.
     */
    fun init(activity: Activity, completedListener: CheckPurchasesCompleteListener) {
        this.activity = activity
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        startServiceConnection { result, zenMusicSubscription ->

            if (result) {
                completedListener.onSuccessful(zenMusicSubscription)
            } else {
                completedListener.onFailed()
            }
        }
    }

    private fun startServiceConnection(
        callback: (Boolean, Boolean) -> Unit
    ) {
        // If setup returns any code other than OK, the flag stays false and the callback is never
        // called.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    checkSubscriptionPurchases(callback)
                }
            }

            override fun onBillingServiceDisconnected() {
                isServiceConnected = false
            }
        })
    }

    /**
     * Reads the client's cached purchases synchronously for both product types and always calls
     * the listener exactly once with (owns any listed item, owns a listed zen subscription).
     * Example: one PURCHASED annual zen subscription and no in-app items gives (true, true), while
     * only a pending all_in_one item gives (false, false). A non-OK response for one type is
     * logged, and that type then counts as owning nothing.
     */
    fun checkSubscriptionPurchases(completedListener: (Boolean, Boolean) -> Unit) {
        var hasAtLeastOnePurchasedItem = false
        var hasZenSubscriptionPack = false
        val inAppPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (inAppPurchases.responseCode == BillingResponseCode.OK) {
            inAppPurchases.purchasesList?.forEach { purchase ->
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    return@forEach
                }
                if (purchase.sku == "settings_iap_item"
                    || purchase.sku == "advanced_workout_iap_item"
                    || purchase.sku == "runners_workout_iap_item"
                    || purchase.sku == "six_pack_workout_iap_item"
                    || purchase.sku == "push_up_workout_iap_item"
                    || purchase.sku == "flex_mob_workout_iap_item"
                    || purchase.sku == "leg_butt_toner_workout_iap_item"
                    || purchase.sku == "all_in_one_iap_item"
                ) {
                    hasAtLeastOnePurchasedItem = true

                }
            }
        }
        else {
            Log.i(TAG, "queryPurchases() got an error response code: ${inAppPurchases.responseCode}")
        }
        if (subscriptions.responseCode == BillingResponseCode.OK) {
            subscriptions.purchasesList?.forEach { purchase ->
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    return@forEach
                }
                // Only these two subscription SKUs set the zen flag, and each also counts as a
                // purchased item.
                if (purchase.sku == "unlock_zen_power_playlist_one_month"
                    || purchase.sku == "unlock_zen_power_playlist_annual"
                ) {
                    hasAtLeastOnePurchasedItem = true
                    hasZenSubscriptionPack = true
                }
            }
        }
        else {
            Log.i(TAG, "queryPurchases() got an error response code: ${subscriptions.responseCode}")
        }
        completedListener(hasAtLeastOnePurchasedItem, hasZenSubscriptionPack)
    }

    fun initiatePurchaseFlow(
        skuId: String,
        completedListener: (Boolean) -> Unit
    ) {
        // Stored before the connection check, so both the reconnect branch and later purchase
        // updates report to this callback.
        this.completedListener = completedListener
        if (isServiceConnected) {

            val skuList = ArrayList<String>()
            skuList.add(skuId)
            val params = SkuDetailsParams.newBuilder()
            // The query uses SUBS only, so only a subscription id can return details here.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

            billingClient.querySkuDetailsAsync(
                params.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        // Only the first returned details are used; with an error code or an empty
                        // list, no billing flow starts.
                        if (billingResult.responseCode == BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                            // Get the sku details found for this product id
                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList[0])
                                .build()
                            // The outcome arrives later through onPurchasesUpdated, because this
                            // object is the client's listener.
                            billingClient.launchBillingFlow(activity, billingFlowParams)
                        }

                    }

                })
        } else {
            // Reconnects with a no-op callback and does not retry the purchase, so the caller gets
            // false right away and must call again once connected.
            startServiceConnection { _, _ ->
            }

            completedListener(false)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingResponseCode.OK
            && purchases != null) {
            // Each purchase in an OK update is handled in turn, so the callback can fire once for
            // each qualifying purchase.
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            if (this::completedListener.isInitialized) {
                completedListener.invoke(false)
            }
        } else {
            Log.i(TAG, "onPurchasesUpdated() got unknown resultCode: ${billingResult.responseCode}")
            if (this::completedListener.isInitialized) {
                completedListener.invoke(false)
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases are logged and dropped; nothing is reported or saved for them.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "handlePurchase() - purchase is not in purchased state: ${purchase.purchaseState}")
            return
        }
        // Accepts the in-app and subscription SKUs together, so any listed product reports success
        // without distinguishing the type.
        if (purchase.sku == "settings_iap_item"
            || purchase.sku == "advanced_workout_iap_item"
            || purchase.sku == "runners_workout_iap_item"
            || purchase.sku == "six_pack_workout_iap_item"
            || purchase.sku == "push_up_workout_iap_item"
            || purchase.sku == "flex_mob_workout_iap_item"
            || purchase.sku == "leg_butt_toner_workout_iap_item"
            || purchase.sku == "all_in_one_iap_item"
            || purchase.sku == "unlock_zen_power_playlist_one_month"
            || purchase.sku == "unlock_zen_power_playlist_annual"
            ) {
            // The caller receives true before the save starts; the database write is not awaited.
            if (this::completedListener.isInitialized) {
                completedListener.invoke(true)
            }
            savePurchase(purchase)
        }
    }

    private fun savePurchase(purchase: Purchase) {
        val data = PurchaseData("com.cytelix.sevenminuteworkout", purchase.sku, purchase.purchaseToken)
        val auth = FirebaseAuth.getInstance()
        val uid = auth.uid
        // The key joins the app id and the SKU with an underscore; the dots are replaced below
        // before it is used as a child key.
        val key = "${data.appId}_${data.purchasedItemId}"
        // Without a signed-in Firebase user, nothing is written.
        if (uid != null) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            // Entries go under purchaseToken/uid/key, so a later purchase of the same SKU
            // overwrites the earlier entry for that user.
            val purchasedItemsRef = firebaseDatabase.getReference("purchaseToken")
            // Dots are not allowed in database keys
            purchasedItemsRef
                .child(uid)
                .child(key.replace(".", "_"))
                .setValue(data)
        }
    }

    /**
     * Receives the outcome of the ownership check that init starts; neither method is called if
     * billing setup does not return OK.
     */
    interface CheckPurchasesCompleteListener {
        fun onSuccessful(isZenMusicSubscription: Boolean)
        fun onFailed()

    }
}

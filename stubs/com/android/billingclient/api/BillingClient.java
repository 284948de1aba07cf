// Stand-in for Google Play Billing (not the real library): a local "store" that answers unpaid.
// It owns no purchases, so queryPurchases returns none and launchBillingFlow reports USER_CANCELED
// through the PurchasesUpdatedListener. Listeners are called on the main thread, after the call
// returns, as the real client does.
//
// TEST-ONLY HOOK: ownedPurchases holds the purchases the store owns, by SKU type. Only test code
// may fill it; nothing in the app sets it. queryPurchases(type) returns the purchases under that
// type, and launchBillingFlow for a SKU the store owns reports OK with that purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Test-only: purchases the store owns, keyed by SkuType. Empty in the app. */
    public static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = ownedPurchases.get(skuType);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                owned == null ? Collections.emptyList() : new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK),
                skuDetailsList));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        List<Purchase> owned = ownedPurchases.get(skuDetails.getType());
        Purchase bought = null;
        if (owned != null) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(skuDetails.getSku())) {
                    bought = purchase;
                    break;
                }
            }
        }
        if (bought == null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<Purchase> purchases = Collections.singletonList(bought);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

// Stand-in for Google Play Billing (not the real library): receives the answer to querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

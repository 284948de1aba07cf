package com.cytelix.sevenminuteworkout.sharesubscription;

/**
 * One purchase record as stored in the Firebase database: the app's package name, the purchased
 * SKU and its purchase token. The no-argument constructor is for records read back field by field.
 */
public class PurchaseData {

    private String appId;
    private String purchasedItemId;
    private String purchasedItemToken;

    public PurchaseData() {
    }

    public PurchaseData(String appId, String purchasedItemId, String purchasedItemToken) {
        this.appId = appId;
        this.purchasedItemId = purchasedItemId;
        this.purchasedItemToken = purchasedItemToken;
    }

    /** Package name of the app the purchase was made in. */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** SKU of the purchased item or subscription. */
    public String getPurchasedItemId() {
        return purchasedItemId;
    }

    public void setPurchasedItemId(String purchasedItemId) {
        this.purchasedItemId = purchasedItemId;
    }

    public String getPurchasedItemToken() {
        return purchasedItemToken;
    }

    public void setPurchasedItemToken(String purchasedItemToken) {
        this.purchasedItemToken = purchasedItemToken;
    }

    @Override
    public String toString() {
        return "PurchaseData{appId=" + appId + ", purchasedItemId=" + purchasedItemId
                + ", purchasedItemToken=" + purchasedItemToken + "}";
    }
}

package com.quamevio.sdk.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to upgrade_user_external: the user and the subscription level now on the server.
 */
public class UpgradeUserResponse {

    @SerializedName("user_id")
    @Expose
    private String user_id;

    @SerializedName("subscription_id")
    @Expose
    private String subscription_id;

    public String getUser_id() {
        return user_id;
    }

    public String getSubscription_id() {
        return subscription_id;
    }
}

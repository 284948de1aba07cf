package com.quamevio.sdk.api.models.get.UserInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A QuameVio user as user_info and create_user_external return it. subscription_downloads is the
 * comma-separated list of mix ids the user has access to (the favourites).
 */
public class UserInfoResponse {

    @SerializedName("user_id")
    @Expose
    private String user_id;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("subscription_id")
    @Expose
    private String subscription_id;

    @SerializedName("subscription_downloads")
    @Expose
    private String subscription_downloads;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public String getSubscription_downloads() {
        return subscription_downloads;
    }
}

package com.quamevio.sdk.api.models.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to validate_user_external. A user_id of "0" means the login was rejected.
 */
public class PostUserLogin {

    @SerializedName("user_id")
    @Expose
    private String user_id;

    public String getUser_id() {
        return user_id;
    }
}

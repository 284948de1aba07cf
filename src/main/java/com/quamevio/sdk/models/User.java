package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quamevio.sdk.api.models.get.UserInfo.UserInfoResponse;
import com.quamevio.sdk.utils.StringUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A QuameVio user, built from the API answer or a row of the "users" table. The favourites are
 * the mix ids of the subscription_downloads column, in stored order.
 */
public class User {
    private int userId;
    private String username;
    private int subscriptionLevel;
    private Set<Integer> favorites = new LinkedHashSet<>();

    /**
     * A user known only by id: no name, subscription level 0 and no favourites.
     */
    public User(int userId) {
        this.userId = userId;
    }

    public User(Cursor cursor) {
        userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        subscriptionLevel = cursor.getInt(cursor.getColumnIndexOrThrow("subscription_id"));
        favorites = parseFavorites(cursor.getString(cursor.getColumnIndexOrThrow("subscription_downloads")));
    }

    /**
     * Fields that are not numeric stay 0.
     */
    public User(UserInfoResponse response) {
        if (StringUtil.isNumeric(response.getUser_id())) {
            userId = Integer.parseInt(response.getUser_id());
        }
        username = response.getUsername();
        if (StringUtil.isNumeric(response.getSubscription_id())) {
            subscriptionLevel = Integer.parseInt(response.getSubscription_id());
        }
        favorites = parseFavorites(response.getSubscription_downloads());
    }

    // "12, 34" gives {12, 34}; null or empty gives an empty set.
    private static Set<Integer> parseFavorites(String mixIds) {
        Set<Integer> set = new LinkedHashSet<>();
        if (mixIds != null) {
            for (String mixId : mixIds.split("\\s*,\\s*")) {
                if (StringUtil.isNumeric(mixId)) {
                    set.add(Integer.parseInt(mixId));
                }
            }
        }
        return set;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * 1 for a free user, 2 for pro, 0 when unknown.
     */
    public int getSubscriptionLevel() {
        return subscriptionLevel;
    }

    /**
     * The set itself, not a copy; changes are written back by the caller.
     */
    public Set<Integer> getFavorites() {
        return favorites;
    }

    /**
     * A stored user is the active one, so is_logged_in is always 1 here.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("username", username == null ? "" : username);
        cv.put("subscription_id", subscriptionLevel);
        cv.put("subscription_downloads", TextUtils.join(",", favorites));
        cv.put("is_logged_in", 1);
        return cv;
    }
}

package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.app.Activity;

import com.quamevio.sdk.Rocker;
import com.quamevio.sdk.api.RockerCallback;
import com.quamevio.sdk.models.User;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UserIdUtils;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

/**
 * Makes sure a QuameVio user id is stored under "rmr_user_id". It tries a login with the
 * persisted external id and creates a user if that fails. Either onSetupUserId or
 * onSetupUserIdError is called, except when the activity is null, in which case there is no
 * callback at all.
 */
public class SetupQuameVioUserId {

    private static final String TAG = "SetupQuameVioUserId";
    private static String USER_NAME = "";

    public interface RMRUserIDManager {
        void onSetupUserId();

        void onSetupUserIdError();
    }

    public static void getQuameVioUserId(Activity activity, RMRUserIDManager rmrUserIDManager) {
        if (null != activity) {
            Rocker rocker = SevenMinuteApp.initializeRocker();
            String externalUserId = UtilsMethods.getStringFromSharedPreferences(SevenMinuteApp.getApp(), "rmr_external_user_id", null);
            // The external id is generated once and persisted, so later runs log in with the same
            // id.
            if (null == externalUserId) {
                externalUserId = UserIdUtils.getExternalUserId();
                UtilsMethods.saveStringInSharedPreferences(SevenMinuteApp.getApp(), "rmr_external_user_id", externalUserId);
            }
            // Kept in a static field for createNewUser, which runs from the login error callback.
            USER_NAME = externalUserId;
            // The external user id serves as both login name and password.
            rocker.postUserLogin(externalUserId, externalUserId, new RockerCallback<Integer>() {
                @Override
                public void onSuccess(Integer rmrUserId) {
                    LogService.Log(TAG , rmrUserId + " postUserLogin " + "- success");
                    // The numeric id is stored as a string.
                    UtilsMethods.saveStringInSharedPreferences(SevenMinuteApp.getApp(), "rmr_user_id", "" + rmrUserId);
                    rmrUserIDManager.onSetupUserId();
                }

                @Override
                public void onError(Throwable e) {
                    LogService.Log(TAG, e.getMessage() + " ");
                    // Any login error, not only an unknown user, triggers an attempt to create a
                    // user.
                    createNewUser(activity, rmrUserIDManager);
                }
            });
        }
    }

    private static void createNewUser(final Activity activity, final RMRUserIDManager rmrUserIDManager) {
        if (null != activity) {
            String externalUserId = UtilsMethods.getStringFromSharedPreferences(SevenMinuteApp.getApp(), "rmr_external_user_id", null);
            Rocker rocker = SevenMinuteApp.initializeRocker();
            // Both the first and second arguments hold the same external id set in
            // getQuameVioUserId.
            rocker.createNewUser(USER_NAME, externalUserId, false, null, new RockerCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    LogService.Log(TAG , user.getUserId() + " ");
                    UtilsMethods.saveStringInSharedPreferences(SevenMinuteApp.getApp(), "rmr_user_id", user.getUserId() + "");
                    rmrUserIDManager.onSetupUserId();
                }

                @Override
                public void onError(Throwable e) {
                    LogService.Log(TAG , e.getMessage() + " ");
                    rmrUserIDManager.onSetupUserIdError();
                }
            });
        }
    }
}

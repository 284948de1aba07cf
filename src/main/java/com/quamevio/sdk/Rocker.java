package com.quamevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quamevio.sdk.api.RockerCallback;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixTag;
import com.quamevio.sdk.models.QuameVioDb;
import com.quamevio.sdk.models.User;
import com.quamevio.sdk.playback.RockerPlayService;
import com.quamevio.sdk.preferences.RMRPreferences;
import com.quamevio.sdk.provider.RMWDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the SDK. setup stores the API credentials and fills the local database with the
 * mix catalogue; the mix queries read that database, and the playback calls send intents to
 * RockerPlayService.
 */
public class Rocker {
    private static final String TAG = Rocker.class.getSimpleName();

    private Context context;
    private ApiHelper apiHelper;
    private final QuameVioDb db = QuameVioDb.getInstance();

    private Rocker() {
    }

    private static class RockerHolder {
        private static final Rocker INSTANCE = new Rocker();
    }

    public static Rocker getInstance() {
        return RockerHolder.INSTANCE;
    }

    /**
     * Keeps the application context, stores the credentials where RockerPlayService reads them,
     * and starts fetching the mixes the local database does not hold yet, with their tracks and
     * tags. The fetch runs in the background; the mix queries see the mixes once it is done.
     */
    public void setup(String user, String secret, Context context) {
        this.context = context.getApplicationContext();
        RMRPreferences.setApiUserName(this.context, user);
        RMRPreferences.setApiPassword(this.context, secret);

        apiHelper = new ApiHelper(RMRPreferences.getApiUserName(this.context),
                RMRPreferences.getApiPassword(this.context), this.context);
        RMWDatabaseHelper.getInstance(this.context);

        loadCatalogue();
    }

    private void loadCatalogue() {
        apiHelper.getAllMixIds(null, null, new RockerCallback<int[]>() {
            @Override
            public void onSuccess(int[] mixIds) {
                List<Integer> missing = db.getMissingMixList(context, mixIds);
                if (missing.isEmpty()) {
                    return;
                }
                int[] ids = new int[missing.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = missing.get(i);
                }
                // getMix stores the mix rows; tracks and tags are stored here.
                apiHelper.getMix(ids, new RockerCallback<List<Mix>>() {
                    @Override
                    public void onSuccess(List<Mix> mixes) {
                        for (Mix mix : mixes) {
                            db.addMixTracks(context, mix.getTrackListing());
                            db.addMixTags(context, mix.getMixTags());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.w(TAG, "Loading mixes failed: " + error.getMessage());
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                Log.w(TAG, "Loading mix ids failed: " + error.getMessage());
            }
        });
    }

    /**
     * Logs in with the user's name and external id. A rejected login is reported through onError,
     * so the caller can create the user instead.
     */
    public void postUserLogin(String userName, String externalUserId, final RockerCallback<Integer> callback) {
        apiHelper.postUserLogin(userName, externalUserId, RMRPreferences.getApiUserName(context),
                new RockerCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer userId) {
                        if (userId == null) {
                            callback.onError(new Exception("Login rejected for " + userName));
                        } else {
                            callback.onSuccess(userId);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * Registers a user under the app's API account; the new user becomes the active one.
     */
    public void createNewUser(String userName, String externalUserId, boolean isPro,
                              Map<String, String> extraParams, RockerCallback<User> callback) {
        apiHelper.createNewUser(userName, RMRPreferences.getApiUserName(context), externalUserId,
                isPro, extraParams, callback);
    }

    /**
     * Every distinct tag of the stored mixes.
     */
    public ArrayList<String> getAllTags() {
        return db.getAllTagNames(context, null);
    }

    /**
     * The tag names of one stored mix.
     */
    public ArrayList<String> getMixTags(int mixId) {
        ArrayList<String> tags = new ArrayList<>();
        for (MixTag tag : db.getMixTags(context, mixId)) {
            tags.add(tag.getTag());
        }
        return tags;
    }

    /**
     * Stored mixes carrying any of the tags.
     */
    public ArrayList<Mix> getMixesWithTags(List<String> tags) {
        return db.getMixesWithTags(context, tags);
    }

    /**
     * Stored mixes carrying the tag, whatever its weight.
     */
    public ArrayList<Mix> getMixesWithTag(String tag) {
        return db.getMixesWithTag(context, tag, 0);
    }

    public void loadMix(Mix mix) {
        Intent intent = serviceIntent(RockerPlayService.ACTION_NEW_MIX_STREAM);
        intent.putExtra("extra_mix", mix);
        context.startService(intent);
    }

    public void play() {
        context.startService(serviceIntent(RockerPlayService.ACTION_PLAY));
    }

    public void pause() {
        context.startService(serviceIntent(RockerPlayService.ACTION_PAUSE));
    }

    public void stop() {
        context.startService(serviceIntent(RockerPlayService.ACTION_FINISH));
    }

    /**
     * Jumps to the next track of the playing mix.
     */
    public void skip() {
        context.startService(serviceIntent(RockerPlayService.ACTION_SKIP));
    }

    /**
     * Volume of the mix from 0 to 100.
     */
    public void changeVolume(float percentage) {
        Intent intent = serviceIntent(RockerPlayService.ACTION_UPDATE_VOLUME);
        intent.putExtra("extra_volume", percentage / 100f);
        context.startService(intent);
    }

    public void killService() {
        context.stopService(new Intent(context, RockerPlayService.class));
    }

    private Intent serviceIntent(String action) {
        return new Intent(context, RockerPlayService.class).setAction(action);
    }
}

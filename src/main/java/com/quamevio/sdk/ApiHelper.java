/*
 * Wraps the Retrofit-built ApiService so callers get results through RockerCallback instead of raw
 * Retrofit callbacks, and writes most fetched or changed records into the shared QuameVioDb. Each
 * request method builds a query map or arguments, enqueues an asynchronous call, and on a
 * successful HTTP response turns the body into model objects, stores them where it needs to, then
 * calls onSuccess. An unsuccessful response becomes onError with the message from
 * RockerUtils.parseError, and a transport failure passes its Throwable to onError unchanged. The
 * getMix overloads and getMixTags answer from the local db when it already holds every requested
 * mix, and preload and postPlayLog send several requests and count their answers with an
 * AtomicInteger. The Context given to the constructor is captured by the callbacks and used for db
 * and preference access when they run.
 */
package com.quamevio.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quamevio.sdk.api.ApiService;
import com.quamevio.sdk.api.ApiServiceGenerator;
import com.quamevio.sdk.api.RockerCallback;
import com.quamevio.sdk.api.models.RMRResponse;
import com.quamevio.sdk.api.models.UpgradeUserResponse;
import com.quamevio.sdk.api.models.get.DjInfoResponse.DjInfoResponse;
import com.quamevio.sdk.api.models.get.ExisitingDjsResponse.ExistingDjsResponse;
import com.quamevio.sdk.api.models.get.ExistingMixIds.ExistingMixIdsResponse;
import com.quamevio.sdk.api.models.get.MixChecksum;
import com.quamevio.sdk.api.models.get.MixInfo.MixInternal;
import com.quamevio.sdk.api.models.get.MixInfo.MixTagInternal;
import com.quamevio.sdk.api.models.get.MixStats;
import com.quamevio.sdk.api.models.get.Recommendations;
import com.quamevio.sdk.api.models.get.UserInfo.UserInfoResponse;
import com.quamevio.sdk.api.models.post.PostUserLogin;
import com.quamevio.sdk.models.Dj;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixTag;
import com.quamevio.sdk.models.PlayLog;
import com.quamevio.sdk.models.QuameVioDb;
import com.quamevio.sdk.models.User;
import com.quamevio.sdk.preferences.RMRPreferences;
import com.quamevio.sdk.utils.RMRUtils;
import com.quamevio.sdk.utils.RockerUtils;
import com.quamevio.sdk.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps Retrofit service and DbHelper
 */
public class ApiHelper {
    /**
     * Log tag used by the Log.d calls in the cache paths of getMix and getMixTags.
     */
    public static final String TAG = ApiHelper.class.getSimpleName();
    /**
     * Built once in the constructor from the API user and secret and not reassigned in this class,
     * so every request made here carries those same credentials.
     */
    private ApiService api;
    /**
     * A shared QuameVioDb instance. Every method that writes fetched data to the local db goes
     * through it.
     */
    private QuameVioDb mDbHelper = QuameVioDb.getInstance();

    /**
     * Used for every db and preference call, most of them inside network callbacks; only
     * getUserInfo checks it for null before writing to the db.
     */
    private Context context;

    /**
     * The credentials are fixed for the life of this helper; a helper with different credentials
     * needs a new instance, since nothing here replaces api afterwards.
     */
    public ApiHelper(String apiUser, String apiSecret, Context context) {
        this.api = getApi(apiUser, apiSecret);
        this.context = context;

    }


    /**
     * Builds a service that sends the given API user and secret.
     */
    public ApiService getApi(String apiUser, String apiSecret) {
        // The constructor calls this once; calling it again returns another service without
        // changing the one this helper uses.
        return ApiServiceGenerator.createService(ApiService.class, apiUser, apiSecret);
    }

    /**
     * Synchronous variant of the checksum request: execute() blocks the calling thread until the
     * reply arrives and throws IOException on a transport failure, so it must not be called on the
     * Android main thread.
     */
    protected Response<MixChecksum> mixChecksum(Map<String, String> queryParams) throws IOException {
        Call<MixChecksum> call = api.getMixChecksums(queryParams);
        return  call.execute();
    }


    /**
     * Preload new mixes since last request
     */
    public void preload(long lastUpdate, final RockerCallback<RMRResponse> callback) {
        Map<String, String> queryParams = new HashMap<>();

        DateTime previousUpdate = new DateTime(lastUpdate);
        // lastUpdate is epoch milliseconds; only its calendar date in the default time zone is
        // sent, in yyyy-MM-dd form, so the time of day is dropped.
        String previousDateString = previousUpdate.toString("yyyy-MM-dd");

        queryParams.put("modified_date", previousDateString);

        // Counts whole calendar days between the two local dates, not 24-hour periods: a last sync
        // late yesterday evening and a call just after midnight give 1 day, while two calls on the
        // same date give 0.
        Days daysSince = Days.daysBetween(previousUpdate.toLocalDate(), DateTime.now().toLocalDate());

        // Fewer than one day since the last sync: success is reported at once with an empty
        // RMRResponse, no request is sent and the stored last update date is left as it was.
        if (daysSince.getDays() < 1) {
            callback.onSuccess(new RMRResponse());
            return;
        }

        // First stage: fetch the ids of mixes changed since that date; the second stage below
        // fetches the mixes themselves, one request per chunk of ids.
        Call<MixChecksum> call = this.api.getMixChecksums(queryParams);

        call.enqueue(new Callback<MixChecksum>() {
            @Override
            public void onResponse(Call<MixChecksum> call, Response<MixChecksum> response) {
                if (response.isSuccessful()) {
                    MixChecksum res = response.body();

                    // These ids decide the branch: a non-empty list starts the chunked fetch, an
                    // empty one completes the sync at once.
                    final List<String> updatedMixIds = res.getUpdatedMixes();

                    if (updatedMixIds.size() > 0) {

                            // Every list in parts becomes one getMix request below, and
                            // parts.size() is the number of stored chunks the counter must reach
                            // before success is reported.
                            List<List<String>> parts = RockerUtils.chopped(updatedMixIds, 60);
                            // Counts the chunks stored so far, whatever order their answers come in.
                            final AtomicInteger storedParts = new AtomicInteger();

                            // All chunk requests are enqueued in this loop without waiting for one
                            // another, so their answers may arrive in any order; that is why
                            // completion is tracked with an atomic counter rather than the loop
                            // index.
                            for (int i = 0; i < parts.size(); i++) {
                                List<String> mixIds = parts.get(i);

                                Map<String, String> queryParams = new HashMap<String, String>();
                                // The chunk's ids are joined with '|' into one mix_id value, e.g.
                                // ids 12, 40 and 7 become "12|40|7".
                                queryParams.put("mix_id", TextUtils.join("|", mixIds));

                                Call<HashMap<String, MixInternal>> mixCall = api.getMix(queryParams);
                                mixCall.enqueue(new Callback<HashMap<String, MixInternal>>() {
                                    @Override
                                    public void onResponse(Call<HashMap<String, MixInternal>> call, Response<HashMap<String, MixInternal>> mixResponse) {
                                        if (mixResponse.isSuccessful()) {
                                            // The body maps an id string to its mix; only the
                                            // values are used, and each is converted into a Mix
                                            // and added to the db.
                                            Collection<MixInternal> mixes = mixResponse.body().values();

                                            for (MixInternal mix : mixes) {
                                                Mix dbMix = new Mix(mix);
                                                mDbHelper.addMix(context, dbMix);
                                            }

                                            // Report completion once, after every chunk is stored
                                            if (storedParts.incrementAndGet() == parts.size()) {
                                                RMRResponse callbackResponse = new RMRResponse();
                                                callbackResponse.setCode("200");
                                                callbackResponse.setError(null);

                                                // The last update time is stored only after all
                                                // chunks have been saved. The next preload then
                                                // compares against the time this sync finished,
                                                // not the previous modified_date.
                                                RMRPreferences.setLastUpdateDate(context, DateTime.now().getMillis());
                                                callback.onSuccess(callbackResponse);
                                            }
                                        } else {
                                            // A rejected chunk does not increment the counter, so
                                            // the counter can no longer reach parts.size():
                                            // onSuccess is not called and the last update date is
                                            // not advanced, while chunks still in flight go on
                                            // storing their mixes.
                                            callback.onError(new Exception(RockerUtils.parseError(mixResponse).getError()));
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<HashMap<String, MixInternal>> call, Throwable t) {
                                        // A transport failure on a chunk has the same effect as a
                                        // rejected one: no final onSuccess and no new last update
                                        // date.
                                        callback.onError(t);
                                    }
                                });
                            }
                    } else {
                        // Nothing changed since then: the sync is done as it is after the last chunk.
                        RMRResponse callbackResponse = new RMRResponse();
                        callbackResponse.setCode("200");
                        RMRPreferences.setLastUpdateDate(context, DateTime.now().getMillis());
                        callback.onSuccess(callbackResponse);
                    }

                } else {
                    // Checksum request rejected: no mixes are fetched and the stored last update
                    // date stays unchanged, so a later preload asks again from the same date.
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<MixChecksum> call, Throwable t) {
                callback.onError(t);
            }
        });
    }


    public void getDjInfo(int[] djIds, final RockerCallback<List<Dj>> callback) {
        // All ids go out pipe-joined in a single request.
        Call<HashMap<String, DjInfoResponse>> call = this.api.getDjInfo(StringUtil.joinWithPipes(djIds));
        call.enqueue(new Callback<HashMap<String, DjInfoResponse>>() {
            @Override
            public void onResponse(Call<HashMap<String, DjInfoResponse>> call, Response<HashMap<String, DjInfoResponse>> response) {
                if (response.isSuccessful()) {
                    List<Dj> djs = new ArrayList<>();
                    // The resulting list follows the response map's iteration order, not the order
                    // of djIds, and these Dj objects are not written to the db.
                    Collection<DjInfoResponse> responses = response.body().values();

                    for (DjInfoResponse res : responses) {
                        djs.add(new Dj(res));
                    }

                    callback.onSuccess(djs);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));

                }
            }

            @Override
            public void onFailure(Call<HashMap<String, DjInfoResponse>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void getAllDjIds(final RockerCallback<int[]> callback) {
        Call<ExistingDjsResponse> call = this.api.getAllDjIds();

        call.enqueue(new Callback<ExistingDjsResponse>() {
            @Override
            public void onResponse(Call<ExistingDjsResponse> call, Response<ExistingDjsResponse> response) {
                if (response.isSuccessful()) {

                    String djIdString = response.body().getDjId();
                    // The server returns the ids as one comma-separated string; the regex also
                    // swallows spaces around each comma, so "3, 8 ,15" splits into "3", "8" and
                    // "15".
                    String[] stringArray = djIdString.split("\\s*,\\s*");

                    // The split strings are converted to ints for the callback; the parsing itself
                    // happens in StringUtil.
                    int[] djIds = StringUtil.stringArrayToIntArray(stringArray);
                    callback.onSuccess(djIds);

                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<ExistingDjsResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void getAllMixIds(Integer djId, String sortBy, final RockerCallback<int[]> callback) {
        Map<String, String> queryParams = new HashMap<>();

        // A null djId leaves out mix_dj_id, and a null or empty sortBy leaves out sortby, so the
        // request carries only the filters that were given.
        if (djId != null) {
            queryParams.put("mix_dj_id", String.valueOf(djId));
        }
        if (sortBy != null && !sortBy.isEmpty()) {
            queryParams.put("sortby", sortBy);
        }

        Call<ExistingMixIdsResponse> call = this.api.getAllMixIds(queryParams);

        call.enqueue(new Callback<ExistingMixIdsResponse>() {
            @Override
            public void onResponse(Call<ExistingMixIdsResponse> call, Response<ExistingMixIdsResponse> response) {
                if (response.isSuccessful()) {
                    String mixIds = response.body().getMix_id();
                    // Unlike getAllDjIds and getRecommendations, the id string is split by
                    // StringUtil.parseStringIntoArray rather than by a comma regex.
                    String[] mixes = StringUtil.parseStringIntoArray(mixIds);

                    int[] parsedMixes = StringUtil.stringArrayToIntArray(mixes);



                    callback.onSuccess(parsedMixes);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<ExistingMixIdsResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Cache first: a mix already in the db is passed to onSuccess before this method returns and
     * no request is made; otherwise onSuccess comes later from the network callback.
     */
    public void getMix(final int mixId, final RockerCallback<Mix> callback) {

        // Mix cached - check db first
        if (mDbHelper.containsMix(context, mixId)) {
            // return from db
            callback.onSuccess(mDbHelper.getMix(context, mixId));
            return;
        }

        Map<String, String> queryParams = new HashMap<>();
        // A single id still goes in the mix_id query parameter used by the multi-id overload, and
        // the reply is the same id-keyed map.
        queryParams.put("mix_id", String.valueOf(mixId));

        Call<HashMap<String, MixInternal>> call = this.api.getMix(queryParams);

        call.enqueue(new Callback<HashMap<String, MixInternal>>() {
            @Override
            public void onResponse(Call<HashMap<String, MixInternal>> call, Response<HashMap<String, MixInternal>> response) {
                if (response.isSuccessful()) {
                    HashMap<String, MixInternal> res = response.body();

                    // Save to db
                    Mix mix = new Mix(res.get(String.valueOf(mixId)));
                    // The reply is keyed by the id as a string, which is why it is looked up with
                    // String.valueOf(mixId); storing the mix before the callback lets the next
                    // call for this id take the cache path.
                    mDbHelper.addMix(context, mix);

                    callback.onSuccess(mix);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, MixInternal>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * The cache path is taken only when getMissingMixList reports no absent ids; if even one id is
     * missing, the whole set is requested again, including the mixes already stored.
     */
    public void getMix(int[] ids, final RockerCallback<List<Mix>> callback) {

        // Ensure db has all ids
        if (mDbHelper.getMissingMixList(context, ids).size() == 0) {
            // Local db has all mixes in cache!
            callback.onSuccess(mDbHelper.getMixesIn(context, ids));
            // Logged after onSuccess, so the message follows any work the callback does
            // synchronously.
            Log.d(TAG, "Returning mixes from the database cache");
            return;
        }


        Map<String, String> queryParams = new HashMap<>();

        // The null check guards only the query; when ids is null no mix_id filter is sent.
        if (ids != null) {
            queryParams.put("mix_id", StringUtil.joinWithPipes(ids));
        }

        Call<HashMap<String, MixInternal>> call = this.api.getMix(queryParams);

        call.enqueue(new Callback<HashMap<String, MixInternal>>() {
            @Override
            public void onResponse(Call<HashMap<String, MixInternal>> call, Response<HashMap<String, MixInternal>> response) {
                if (response.isSuccessful()) {
                    HashMap<String, MixInternal> res = response.body();

                    List<Mix> mixes = new ArrayList<>();

                    // The returned list follows the response map's iteration order, not the order
                    // of ids, and every mix in it is also saved to the db.
                    Collection<MixInternal> mixInternals = res.values();
                    for (MixInternal mixInternal : mixInternals) {
                        Mix mix = new Mix(mixInternal);
                        mixes.add(mix);

                        // Save
                        mDbHelper.addMix(context, mix);
                    }

                    callback.onSuccess(mixes);


                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, MixInternal>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void getUserInfo(final int userId, final RockerCallback<User> callback) {
        Call<UserInfoResponse> call = this.api.getUserInfo(userId);

        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response.isSuccessful()) {
                    // The response body is wrapped in a User before anything is stored.
                    User user = new User(response.body());

                    // Only this method guards the db write against a null context; without one the
                    // user is still returned, just not stored.
                    if (context != null) {
                        mDbHelper.addUser(context, user);
                    }

                    callback.onSuccess(user);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Each filter is added only when non-null, so any mix of user, count and seed mix can be sent,
     * including none at all.
     */
    public void getRecommendations(Integer userId, Integer numMixes, Integer mixId, final RockerCallback<int[]> callback) {
        Map<String, String> queryParams = new HashMap<>();


        if (userId != null) {
            queryParams.put("user_id", String.valueOf(userId));
        }

        if (numMixes != null) {
            queryParams.put("num_mixes", String.valueOf(numMixes));
        }

        if (mixId != null) {
            queryParams.put("mix_id", String.valueOf(mixId));
        }

        Call<Recommendations> call = this.api.getRecommendations(queryParams);
        call.enqueue(new Callback<Recommendations>() {
            @Override
            public void onResponse(Call<Recommendations> call, Response<Recommendations> response) {
                if (response.isSuccessful()) {
                    String mixIdString = response.body().getMix_id();
                    // Same comma-splitting as getAllDjIds: "5 , 9,11" becomes "5", "9" and "11"
                    // before conversion to ints.
                    String[] stringArray = mixIdString.split("\\s*,\\s*");

                    int[] recommendations = StringUtil.stringArrayToIntArray(stringArray);

                    callback.onSuccess(recommendations);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<Recommendations> call, Throwable t) {
                callback.onError(t);
            }
        });

    }

    /**
     * With null mixIds the cache check is skipped and an empty idString is sent in the request.
     */
    public void getMixTags(int[] mixIds, final RockerCallback<List<List<MixTag>>> callback) {
        String idString = "";

        if (mixIds != null) {

            // Ensure db has all ids
            if (mDbHelper.getMissingMixList(context, mixIds).size() == 0) {
                // Local db has all mixes in cache!
                callback.onSuccess(mDbHelper.getMixTags(context, mixIds));
                Log.d(TAG, "Returning tags from the database cache");
                return;
            }

            // Reached only when at least one id is missing from the db; then tags for every given
            // id are requested, not only for the missing ones.
            idString = StringUtil.joinWithPipes(mixIds);
        }

        Call<HashMap<String, List<MixTagInternal>>> call = this.api.getMixTags(idString);
        call.enqueue(new Callback<HashMap<String, List<MixTagInternal>>>() {
            @Override
            public void onResponse(Call<HashMap<String, List<MixTagInternal>>> call, Response<HashMap<String, List<MixTagInternal>>> response) {
                if (response.isSuccessful()) {
                    // One inner list per numeric key of the response, in map iteration order; each
                    // MixTag carries its mixId so callers can tell the lists apart.
                    List<List<MixTag>> allTags = new ArrayList<>();
                    HashMap<String,List<MixTagInternal>> responseMap = response.body();
                    Set<String> mixIds = responseMap.keySet();



                    for (String mixIdString : mixIds) {
                        List<MixTag> tags = new ArrayList<>();

                        // Keys that are not numeric are skipped: no list is added and nothing is
                        // saved for them, so allTags can be shorter than the number of keys in the
                        // reply.
                        if (StringUtil.isNumeric(mixIdString)) {
                            int mixId = Integer.parseInt(mixIdString);

                            List<MixTagInternal> mixTagList = responseMap.get(mixIdString);
                            for (MixTagInternal mixTagInternal : mixTagList) {
                                MixTag tag = new MixTag(mixTagInternal);
                                // The mix id comes from the map key, not from the tag data, and is
                                // set on each tag before it is stored.
                                tag.setMixId(mixId);
                                tags.add(tag);
                            }

                            allTags.add(tags);

                            // Save to local db
                            mDbHelper.addMixTags(context, tags);

                        }
                    }

                    callback.onSuccess(allTags);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, List<MixTagInternal>>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void getMixStats(Integer mixId, String sortBy, final RockerCallback<List<MixStats>> callback) {
        Map<String, String> queryParams = new HashMap<>();

        // Make sure sortBy parameter is supported by API
        if (sortBy != null && sortBy.toLowerCase().matches("rating|downloads|number_votes|weekly_plays")) {
            queryParams.put("sortby", sortBy.toLowerCase());
        }

        if (mixId != null) {
            queryParams.put("mix_id", String.valueOf(mixId));
        }


        Call<HashMap<String, MixStats>> call = this.api.getMixStats(queryParams);
        call.enqueue(new Callback<HashMap<String, MixStats>>() {
            @Override
            public void onResponse(Call<HashMap<String, MixStats>> call, Response<HashMap<String, MixStats>> response) {
                if (response.isSuccessful()) {
                    // The map values are copied into a list; every stat is written to the db with
                    // updateStats before the callback gets the list.
                    List<MixStats> mixStatsList = new ArrayList<MixStats>(response.body().values());
                    for (MixStats stats : mixStatsList) {
                        mDbHelper.updateStats(context, stats);
                    }

                    callback.onSuccess(mixStatsList);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, MixStats>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }


    public void createNewUser(String username, String regSource, String externalUserId, boolean isPro, Map<String, String> extraParams, final RockerCallback<User> callback) {
        // isPro maps to subscription_id "2", otherwise "1"; upgradeUser and downgradeUser write
        // these same two values into the local user record.
        String isProString = isPro ? "2" : "1";

        if (extraParams == null) {
            extraParams = new HashMap<>();
        }

        // The caller's map is modified in place, and this entry overrides any subscription_id the
        // caller put in it; a null map is replaced by a fresh one first.
        extraParams.put("subscription_id", isProString);

        Map<String, String> params = extraParams;

        Call<UserInfoResponse> call = this.api.postUserRegistration(username, regSource, externalUserId, params);
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response.isSuccessful()) {

                    User user = new User(response.body());
                    // save to database
                    mDbHelper.addUser(context, user);
                    // The new user is stored in the db before the callback runs.
                    callback.onSuccess(user);
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void postNewMixComment(int mixId, String comment, int userId, final RockerCallback<ResponseBody> callback) {
        // The second argument is always sent as an empty string; only mixId, comment and userId
        // come from the caller.
        Call<ResponseBody> call = this.api.postNewMixComment(mixId, "", comment, userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });

    }

    public void postNewMixRating(int mixId, int rating, final RockerCallback<ResponseBody> callback) {
        // The third argument is a fixed literal, not a value taken from the caller or the device.
        Call<ResponseBody> call = this.api.postNewMixRating(mixId, rating, "127.0.0.1");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });

    }

    public void postUserLogin(String userName, String externalUserId, String source, final RockerCallback<Integer> callback) {
        Call<PostUserLogin> call = this.api.postUserLogin(userName, externalUserId, source);
        call.enqueue(new Callback<PostUserLogin>() {
            @Override
            public void onResponse(Call<PostUserLogin> call, Response<PostUserLogin> response) {
                if (response.isSuccessful()) {
                    PostUserLogin res = response.body();

                    String userIdString = res.getUser_id();

                    // Login counts as successful only for a numeric id other than "0"; e.g. "0" or
                    // "abc" both lead to onSuccess(null) rather than onError, so callers must
                    // check the result for null.
                    if (StringUtil.isNumeric(userIdString) && !userIdString.trim().equals("0")) {
                        int userId = Integer.parseInt(userIdString);
                        // The logged-in id is made the active user in the db before the callback
                        // runs.
                        mDbHelper.setActiveUser(context, userId);
                        callback.onSuccess(userId);
                    } else {
                        // Login failed
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }

            }
            @Override
            public void onFailure(Call<PostUserLogin> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void upgradeUser(int userId, int durationInMonths, String paymentToken, final RockerCallback<UpgradeUserResponse> callback) {
        Map<String, String> params = new HashMap<>();
        // pay_date is today's date as two-digit month, day and year joined by hyphens; months is
        // sent as a string.
        String currentDate = RMRUtils.getCurrentDateString("MM-dd-yy");
        params.put("pay_date", currentDate);
        params.put("months", String.valueOf(durationInMonths));

        // "2" is the same subscription value createNewUser sends for pro users.
        Call<UpgradeUserResponse> call = this.api.postUpgradeUser(userId, paymentToken, "2", params);
        call.enqueue(new Callback<UpgradeUserResponse>() {
            @Override
            public void onResponse(Call<UpgradeUserResponse> call, Response<UpgradeUserResponse> response) {
                if (response.isSuccessful()) {

                    ContentValues values = new ContentValues();
                    values.put("subscription_id", 2);
                    // The local subscription is changed only after the server accepts the upgrade;
                    // setUserProperties gets no user id here, only the new value.
                    mDbHelper.setUserProperties(context, values);

                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<UpgradeUserResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void downgradeUser(int userId, String paymentToken, final RockerCallback<RMRResponse> callback) {

        Map<String, String> params = new HashMap<>();

        String currentDate = RMRUtils.getCurrentDateString("MM-dd-yy");
        params.put("pay_date", currentDate);

        // "1" is the value createNewUser sends for non-pro users; no months parameter is sent,
        // only the date.
        Call<RMRResponse> call = this.api.postDowngradeUser(userId, paymentToken, "1", params);
        call.enqueue(new Callback<RMRResponse>() {
            @Override
            public void onResponse(Call<RMRResponse> call, Response<RMRResponse> response) {
                if (response.isSuccessful()) {

                    ContentValues values = new ContentValues();
                    values.put("subscription_id", 1);
                    // As in upgradeUser, the local record changes only after the server reply
                    // succeeds.
                    mDbHelper.setUserProperties(context, values);

                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<RMRResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void addMixAccess(int userId, int mixId, String downloadSource, final RockerCallback<ResponseBody> callback) {
        // Adding access is toggleMixAccess with unlike set to false.
        toggleMixAccess(userId, mixId, downloadSource, false, callback);
    }

    public void removeMixAccess(int userId, int mixId, String downloadSource, final RockerCallback<ResponseBody> callback) {
        // Removing access is toggleMixAccess with unlike set to true, which adds action=remove to
        // the request.
        toggleMixAccess(userId, mixId, downloadSource, true, callback);
    }

    /**
     * POST add / remove mix access
     *
     * @param userId
     * @param mixId
     * @param downloadSource
     * @param unlike         true: remove mix access, else add mix access
     * @param callback
     */
    public void toggleMixAccess(final int userId, final int mixId, String downloadSource, final boolean unlike, final RockerCallback<ResponseBody> callback) {
        Map<String, String> params = new HashMap<>();

        params.put("user_id", String.valueOf(userId));
        params.put("mix_id", String.valueOf(mixId));
        params.put("download_source", downloadSource);

        // Adding sends no action parameter at all; only removal includes one.
        if (unlike) {
            params.put("action", "remove");
        }

        Call<ResponseBody> call = this.api.postToggleMixAccess(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // update local database
                    if (unlike) {
                        // The local favorites change only after a successful reply, so after a
                        // failure the db still matches the state before the call.
                        mDbHelper.removeMixFromFavorites(context, mixId);
                    } else {
                        mDbHelper.addMixToFavorites(context, mixId);
                    }
                callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Sends one request per log. A log is deleted from the db only when its own request succeeds,
     * so failed logs stay stored for a later flush. onSuccess comes once, when every log's request
     * has succeeded.
     */
    protected void postPlayLog(ArrayList<PlayLog> logs, final RockerCallback<Response<ResponseBody>> callback) {
        // Counts successful posts only; failures never increment it, which is what keeps onSuccess
        // from firing unless every log was accepted.
        final AtomicInteger postedLogs = new AtomicInteger();
        for (int i = 0; i < logs.size(); i++) {
            PlayLog log = logs.get(i);
            // Each log is converted into its own request body with getHttpEntity and sent
            // separately.
            Call<Response<ResponseBody>> call = this.api.postPlayLog(log.getHttpEntity(context));
            call.enqueue(new Callback<Response<ResponseBody>>() {
                @Override
                public void onResponse(Call<Response<ResponseBody>> call, Response<Response<ResponseBody>> response) {
                    if (response.isSuccessful()) {
                        // Each log is removed as soon as its own reply succeeds, before the
                        // counter is checked, so earlier successes stay removed even if a later
                        // log fails.
                        mDbHelper.removeMixLog(context, log);

                        // onSuccess gets the body of whichever request happens to finish last;
                        // with an empty logs list no request is made and the callback is never
                        // called.
                        if (postedLogs.incrementAndGet() == logs.size()) {
                            callback.onSuccess(response.body());
                        }

                    } else {
                        // Each failing log reports its own onError, so one batch can produce
                        // several error calls.
                        callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                    }
                }

                @Override
                public void onFailure(Call<Response<ResponseBody>> call, Throwable t) {
                    callback.onError(t);
                }
            });
        }
    }

    protected void postPlayLogBatch(final ArrayList<PlayLog> logs, final RockerCallback<Response<ResponseBody>> callback) {
        // parseInt throws NumberFormatException if the stored sample id is not a number, and that
        // happens before any request is enqueued.
        int sampleId = Integer.parseInt(RMRPreferences.getApiSampleId(context));

        User activeUser = QuameVioDb.getInstance().getActiveUser(context);

        if (activeUser != null) {
            activeUser.getUserId();
            activeUser.getSubscriptionLevel();
        }

        // Unlike postPlayLog, all logs go out in one request, and they are removed from the db
        // only together when it succeeds; on any failure every log stays stored.
        Call<Response<ResponseBody>> call = this.api.postPlayLogBatch(logs);
        call.enqueue(new Callback<Response<ResponseBody>>() {
            @Override
            public void onResponse(Call<Response<ResponseBody>> call, Response<Response<ResponseBody>> response) {
                if (response.isSuccessful()) {
                    for (PlayLog log : logs) {
                        mDbHelper.removeMixLog(context, log);
                    }
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception(RockerUtils.parseError(response).getError()));
                }
            }

            @Override
            public void onFailure(Call<Response<ResponseBody>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void flushPlayLogs() {
        // Takes the next batch of stored logs from the db and posts them one request per log
        // through postPlayLog.
        ArrayList<PlayLog> playLogs = mDbHelper.getMixLogBatch(context);
        // Both outcomes are ignored here: successful logs are already deleted by postPlayLog, and
        // failed ones remain in the db for the next flush.
        postPlayLog(playLogs, new RockerCallback<Response<ResponseBody>>() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                // finished posting logs
            }

            @Override
            public void onError(Throwable error) {
                // flushing play logs failed; ignored
            }
        });
    }
}

/*
 * Declares the REST endpoints of the service as a Retrofit interface. Retrofit builds the
 * implementation, and each method returns a Call that does nothing until the caller executes or
 * enqueues it. Reads use GET with query parameters, either named ones or pairs from a map. Writes
 * use form-encoded POST bodies, sometimes with the mix id still in the query string. Every path
 * starts with the shared version prefix, and each reply is decoded into the model named in the
 * return type or left raw as a ResponseBody.
 */
package com.quamevio.sdk.api;

import com.quamevio.sdk.api.models.RMRResponse;
import com.quamevio.sdk.api.models.UpgradeUserResponse;
import com.quamevio.sdk.api.models.get.DjInfoResponse.DjInfoResponse;
import com.quamevio.sdk.api.models.get.ExisitingDjsResponse.ExistingDjsResponse;
import com.quamevio.sdk.api.models.get.ExistingMixIds.ExistingMixIdsResponse;
import com.quamevio.sdk.api.models.get.MixChecksum;
import com.quamevio.sdk.api.models.get.MixInfo.MixInternal;
import com.quamevio.sdk.api.models.get.MixInfo.MixTagInternal;
import com.quamevio.sdk.api.models.get.MixRating.MixRating;
import com.quamevio.sdk.api.models.get.MixStats;
import com.quamevio.sdk.api.models.get.MixStatsSingle;
import com.quamevio.sdk.api.models.get.Recommendations;
import com.quamevio.sdk.api.models.get.UserInfo.UserInfoResponse;
import com.quamevio.sdk.api.models.post.PostUserLogin;
import com.quamevio.sdk.models.PlayLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface ApiService {
    /**
     * Interface fields are implicitly static final, so this string is a compile-time constant,
     * which is what lets the annotation values below concatenate it. Changing it moves every
     * endpoint at once.
     */
    String apiVersion = "/2.4";

    @POST(apiVersion + "/validate_user_external")
    @FormUrlEncoded
    Call<PostUserLogin> postUserLogin(@Field("username") String username,
                                      @Field("external_user_id") String external_user_id,
                                      @Field("source") String source);

    @GET(apiVersion + "/dj_id_list")
    Call<ExistingDjsResponse> getAllDjIds();

    /**
     * The reply is decoded as a map from string keys to DJ info objects, not as a single object.
     */
    @GET(apiVersion + "/dj_info")
    Call<HashMap<String, DjInfoResponse>> getDjInfo(@Query("dj_id") String djId);

    /**
     * Every entry in params is sent as its own query parameter.
     */
    @GET(apiVersion + "/mix_id_list")
    Call<ExistingMixIdsResponse> getAllMixIds(@QueryMap Map<String, String> params);

    @GET(apiVersion + "/mix_tags")
    Call<HashMap<String, List<MixTagInternal>>> getMixTags(@Query("mix_id") String mixId);

    @GET(apiVersion + "/user_info")
    Call<UserInfoResponse> getUserInfo(@Query("user_id") int userId);

    @GET(apiVersion + "/mix_rating")
    Call<MixRating> getMixRating(@Query("mix_id") int mixId);

    /**
     * mix_id travels in the URL query while rating and ip_address go in the form body, and the raw
     * body comes back undecoded.
     */
    @POST(apiVersion + "/mix_rating")
    @FormUrlEncoded
    Call<ResponseBody> postNewMixRating(@Query("mix_id") int mixId,
                                        @Field("rating") int rating,
                                        @Field("ip_address") String ipAddress);

    @GET(apiVersion + "/mix_stats")
    Call<HashMap<String, MixStats>> getMixStats(@QueryMap Map<String, String> params);

    /**
     * Same path and parameter style as getMixStats, but the reply is decoded as one MixStatsSingle
     * instead of a map.
     */
    @GET(apiVersion + "/mix_stats")
    Call<MixStatsSingle> getMixStatsById(@QueryMap Map<String, String> params);

    @GET(apiVersion + "/mix_checksum")
    Call<MixChecksum> getMixChecksums(@QueryMap Map<String, String> params);

    @GET(apiVersion + "/mix_info_newtable")
    @Streaming
    Call<HashMap<String, MixInternal>> getMix(@QueryMap Map<String, String> params);

    @POST(apiVersion + "/mix_log")
    @FormUrlEncoded
    Call<Response<ResponseBody>> postPlayLog(@FieldMap Map<String, String> params);

    /**
     * For a list, Retrofit repeats the play_log[] field once per element, turning each PlayLog
     * into a string with its string converter.
     */
    @POST(apiVersion + "/mix_log_json")
    @FormUrlEncoded
    Call<Response<ResponseBody>> postPlayLogBatch(@Field("play_log[]") ArrayList<PlayLog> play_log);

    /**
     * The three named fields are always sent, and params adds any further form fields.
     */
    @POST(apiVersion + "/create_user_external")
    @FormUrlEncoded
    Call<UserInfoResponse> postUserRegistration(@Field("username") String username,
                                                @Field("reg_source") String reg_source,
                                                @Field("external_user_id") String externalID,
                                                @FieldMap Map<String, String> params);

    /**
     * Upgrade and downgrade share the same form layout and differ only in path and reply type.
     */
    @POST(apiVersion + "/upgrade_user_external")
    @FormUrlEncoded
    Call<UpgradeUserResponse> postUpgradeUser(@Field("user_id") int userId,
                                              @Field("pay_source") String paySource,
                                              @Field("sub_level") String sub_level,
                                              @FieldMap Map<String, String> params);

    @POST(apiVersion + "/downgrade_user_external")
    @FormUrlEncoded
    Call<RMRResponse> postDowngradeUser(@Field("user_id") int userId,
                                        @Field("pay_source") String paySource,
                                        @Field("sub_level") String sub_level,
                                        @FieldMap Map<String, String> params);

    @GET(apiVersion + "/recommended_stations")
    Call<Recommendations> getRecommendations(@QueryMap Map<String, String> params);

    /**
     * As with ratings, mix_id goes in the query string and the comment data in the form body.
     */
    @POST(apiVersion + "/mix_comment")
    @FormUrlEncoded
    Call<ResponseBody> postNewMixComment(@Query("mix_id") int mixId,
                                         @Field("device_id") String deviceId,
                                         @Field("comment_text") String comment_text,
                                         @Field("user_id") int userId);

    /**
     * Sends only what params holds, since the signature fixes no field.
     */
    @POST(apiVersion + "/mix_access")
    @FormUrlEncoded
    Call<ResponseBody> postToggleMixAccess(@FieldMap Map<String, String> params);
}

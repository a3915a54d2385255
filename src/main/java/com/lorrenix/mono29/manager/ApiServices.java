package com.lorrenix.mono29.manager;

import com.lorrenix.mono29.dao.FeedCheckLiveAdDao;
import com.lorrenix.mono29.dao.FeedDrmDao;
import com.lorrenix.mono29.dao.FeedFBLoginDao;
import com.lorrenix.mono29.dao.FeedGeoblockingCollection;
import com.lorrenix.mono29.dao.FeedOpenFCMDao;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Paths are relative and have no leading slash, so Retrofit appends them to HttpManager's base
 * URL. A leading slash would drop the base path.
 */
public interface ApiServices {

    /**
     * SeeMe API path: call it through HttpManager.getInstance("seeme"), whose base URL is the
     * SeeMe API; the other paths go through the "mono29" feed.
     */
    String URL_FEED_GEOBLOCKING = "clips";

    String URL_FEED_DRM_1 = "chk-version-drm1.php";

    String URL_FEED_FACEBOOK_LOGIN = "feed-chk-facebook-login.php";

    /**
     * Variable for calling Api
     */
    String URL_FEED_CHECK_LIVE_ADS = "feed-chk-liveads.php";

    String URL_FEED_OPEN_FCM = "notification/fcm/update_opened.php";


    /**
     * Current time taken when the interface is loaded
     */
    Long currentTime = System.currentTimeMillis();

    /**
     * Call function to connect with api
     */

    @FormUrlEncoded
    @POST(URL_FEED_GEOBLOCKING)
    Call<FeedGeoblockingCollection> postGeoblocking(
            @Field("seeme_vdo_id") String seeme_vdo_id
    );

    /**
     * Call function to connect with api
     */
    @FormUrlEncoded
    @POST(URL_FEED_DRM_1)
    Call<FeedDrmDao> postDRM1(
            @Field("os") String os,
            @Field("version") String version,
            @Field("custom_id") String custom_id,
            @Field("send_type") String send_type,
            @Field("udid") String udid
    );

    /**
     * Call function to connect with api
     */
    @FormUrlEncoded
    @POST(URL_FEED_FACEBOOK_LOGIN)
    Call<FeedFBLoginDao> postFBLogin(
            @Field("fb_id") String fb_id,
            @Field("fb_name") String fb_name,
            @Field("login") String login,
            @Field("udid") String udid
    );

    /**
     * The doc comment sits between the two annotations. Both annotations still apply to
     * postCheckLiveAds.
     */
    @FormUrlEncoded
        /**
         * Call function for checking live ad
         */
    @POST(URL_FEED_CHECK_LIVE_ADS)
    Call<FeedCheckLiveAdDao> postCheckLiveAds(
            @Field("udid") String udid,
            @Field("time") String time,
            @Field("is_first") String is_first
    );

    /**
     * Call function to connect with api
     */
    @FormUrlEncoded
    @POST(URL_FEED_OPEN_FCM)
    Call<FeedOpenFCMDao> postOpenFCM(
            @Field("message_id") String message_id
    );

}

/*
 * Reports screen views, named by a URL's ga query parameter, to both Google Analytics and Firebase
 * Analytics. The constructor creates one tracker from the tracking id in resources and one
 * Firebase instance. sendGoogleAnalytics decodes the screen name and passes it to
 * sendFirebaseAnalytic before it sends the tracker hit. One Bundle is reused for every Firebase
 * event, so each call overwrites the same three keys.
 */
package com.lorrenix.mono29.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.utils.HmsGmsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Analytics {

    private static final String LOG_TAG = "ORN debug " + Analytics.class.getSimpleName();

    private Context mContext;

    private Tracker mTracker;
    private final FirebaseAnalytics mFirebaseAnalytics;
    private Bundle firebaseBundle;

    public Analytics(Context context) {
        this.mContext = context;

        LogHelper.d(LOG_TAG, " mContext >>>>>>>>>>>>>>>mContext " + mContext);
        mTracker = GoogleAnalytics.getInstance(mContext)
                .newTracker(mContext.getResources().getString(R.string.ga_trackingId));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Shared by every sendFirebaseAnalytic call; the previous event's values stay in it until
        // they are overwritten.
        firebaseBundle = new Bundle();
    }

    public void sendGoogleAnalytics(String url) {

        LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> url " + url);
        Uri uri = Uri.parse(url);
        String strGA = uri.getQueryParameter("ga");
        if (strGA != null) {
            String strGADecoded = "";
            // An empty ga value sends nothing, just as a missing one does.
            if (!strGA.equals("")) {
                // getQueryParameter has already decoded once. Turning leftover %20 into spaces and
                // then URL-decoding again handles names that were encoded twice: ga=Home%2520Page
                // gives Home%20Page, then Home Page.
                String strGAOnceDecoded = uri.getQueryParameter("ga").replaceAll("%20", " ");

                // url decode
                try {
                    strGADecoded = URLDecoder.decode(strGAOnceDecoded, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                    // e.g. a "%" left over from the first decoding: the once-decoded name stands
                    strGADecoded = strGAOnceDecoded;
                }
                LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>>>>>>> strGA " + strGAOnceDecoded);
                // Firebase Analytics
                sendFirebaseAnalytic(strGADecoded, "OPEN");
                // Google Analytics
                mTracker.setScreenName(strGADecoded);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                mTracker.enableAdvertisingIdCollection(true);
            }
        }

    }

    public void sendFirebaseAnalytic(String screenName, String eventName) {
        // Without Google Play services the bundle is still filled, but no event is logged.
        if (HmsGmsUtil.isGmsAvailable(mContext)) {
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Tab");
            mFirebaseAnalytics.logEvent("select_content", firebaseBundle);
        } else {
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Tab");
        }
    }
}

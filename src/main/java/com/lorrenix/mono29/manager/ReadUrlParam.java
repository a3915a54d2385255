/*
 * Holds the video, backurl, ima, seeme_vdo_id and value query parameters of a URL string. readURL
 * parses the URL and stores all five, and each getter returns null until readURL runs or when that
 * parameter is absent.
 */
package com.lorrenix.mono29.manager;

import android.net.Uri;

import com.lorrenix.mono29.helper.LogHelper;

public class ReadUrlParam {

    private static final String LOG_TAG = "APP debug " + ReadUrlParam.class.getSimpleName();

    String video;
    String backurl;
    String ima;
    String seeme_vdo_id;
    String value;

    /**
     * Each call overwrites all five fields, so a parameter missing from the new URL becomes null
     * even if an earlier call set it. Uri.getQueryParameter returns the decoded first value when a
     * key repeats.
     */
    public void readURL(String strUrl) {

        Uri uri = Uri.parse(strUrl);
        LogHelper.d(LOG_TAG, "readURL  uri  >>>>>>>>>>>>>> " + uri);
        setVideo(uri.getQueryParameter("video"));
        setBackurl(uri.getQueryParameter("backurl"));
        setSeeme_vdo_id(uri.getQueryParameter("seeme_vdo_id"));
        setIma(uri.getQueryParameter("ima"));
        setValue(uri.getQueryParameter("value"));

        LogHelper.d(LOG_TAG, "readURL  video  >>>>>>>>>>>>>> " + getVideo());
        LogHelper.d(LOG_TAG, "readURL  backurl  >>>>>>>>>>>>>> " + getBackurl());
        LogHelper.d(LOG_TAG, "readURL  ima  >>>>>>>>>>>>>> " + getIma());
        LogHelper.d(LOG_TAG, "readURL  value  >>>>>>>>>>>>>> " + getValue());
        LogHelper.d(LOG_TAG, "readURL  seeme_vdo_id  >>>>>>>>>>>>>> " + getSeeme_vdo_id());

    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getBackurl() {
        return backurl;
    }

    public void setBackurl(String backurl) {
        this.backurl = backurl;
    }

    public String getSeeme_vdo_id() {
        return seeme_vdo_id;
    }

    public void setSeeme_vdo_id(String seeme_vdo_id) {
        this.seeme_vdo_id = seeme_vdo_id;
    }

    public String getIma() {
        return ima;
    }

    public void setIma(String ima) {
        this.ima = ima;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

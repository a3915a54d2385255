/*
 * Supplies fixed JSON metadata objects for Nielsen measurement: channel info, live content, a
 * pre-roll ad and a DTVR entry. Each loader builds a fresh object on every call and returns null
 * if a put fails, so callers must check for null before passing the result on.
 */
package com.lorrenix.mono29.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMethods {

    public String url = "";

    JSONObject content = null;

    public SDKMethods() {
        // Constructor
    }

    public void setDtvrUrl() {

    }


    public void setAdUrl() {

    }

    public void setContentUrl() {

    }


    /***
     * Method to load the mandatory channel information .
     */
    public JSONObject loadChannelInfo() {
        JSONObject channelInfo = null;
        try {
            channelInfo = new JSONObject();
            channelInfo.put("channelName", "SampleTV");

        } catch (JSONException e) {
            e.printStackTrace();
            channelInfo = null;
        }
        return channelInfo;
    }


    /***
     * Method to load the mandatory content data.
     *
     */
    public JSONObject loadContentData() {
        JSONObject contentData = null;
        try {
            contentData = new JSONObject();
            // Every value, numeric ones such as length included, is stored as a string, and segC
            // is sent as an empty string rather than left out.
            contentData.put("type", "content")
                    .put("assetid", "sampletv-Live")
                    .put("program", "Livestream")
                    .put("title", "sampletv-Livestream")
                    .put("length", "86400")
                    .put("segB", "Live")
                    .put("segC", "")
                    .put("adloadtype", "2")
                    .put("isfullepisode", "y")
                    .put("vcid", "c01");
        } catch (JSONException e) {
            e.printStackTrace();
            // The partly filled object is discarded, so callers never receive only some of the
            // fields.
            contentData = null;
        }
        return contentData;
    }

    /***
     * Method to load the mandatory Ad data for Ad operation in video content.
     */
    public JSONObject loadPreRollAdData() {
        JSONObject adObj = null;
        try {
            adObj = new JSONObject();
            // Ad metadata is kept apart from content metadata; assetid and title here identify the
            // ad, not the stream.
            adObj.put("type", "preroll")
                    .put("assetid", "AD1")
                    .put("title", "ADPreTitle");


        } catch (JSONException e) {
            e.printStackTrace();
            adObj = null;
        }
        return adObj;

    }

    /***
     * Method to load the mandatory DTVR data.
     */
    public JSONObject loadDtvr() {

        JSONObject dtvrObj = null;
        try {
            dtvrObj = new JSONObject();
            // Shares the content type with loadContentData but carries only adModel, with no asset
            // or title fields.
            dtvrObj.put("type", "content")
                    .put("adModel", "1");

        } catch (JSONException e) {
            e.printStackTrace();
            dtvrObj = null;
        }

        return dtvrObj;

    }

}

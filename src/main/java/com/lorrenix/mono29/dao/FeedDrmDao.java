/*
 * Carries twenty-two string values from one JSON response, bound by Gson through @SerializedName
 * keys that here equal the field names, so renaming a Java field does not change the key it reads.
 * As a Parcelable, the object can pass between Android components: the parcel constructor reads
 * and writeToParcel writes all twenty-two strings in one fixed order that the two methods must
 * share. Getters and setters only copy references, with no validation, so a key missing from the
 * JSON leaves its field null until a setter fills it.
 */
package com.lorrenix.mono29.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedDrmDao implements Parcelable{
    /**
     * Like every field here it is a String, so values that look like flags stay as text; this
     * class never turns them into booleans or numbers.
     */
    @SerializedName("allow_continue")
    private String allow_continue;

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    /**
     * Upper-case JSON keys must match exactly, since Gson matches keys case-sensitively; a
     * response that sends this key in another case leaves the field null.
     */
    @SerializedName("URL_WEB_START_DEFAULT")
    private String URL_WEB_START_DEFAULT;

    @SerializedName("URL_WEB_LIVE_CHAT")
    private String URL_WEB_LIVE_CHAT;

    @SerializedName("URL_WEB_LIVE_CHAT2")
    private String URL_WEB_LIVE_CHAT2;

    @SerializedName("URL_WEB_LIVE_QUALITY")
    private String URL_WEB_LIVE_QUALITY;

    @SerializedName("ROOT_CUSTOM_URL")
    private String ROOT_CUSTOM_URL;

    @SerializedName("URL_DRM")
    private String URL_DRM;

    @SerializedName("URL_NO_DRM")
    private String URL_NO_DRM;

    @SerializedName("ERROR_MSG_HD")
    private String ERROR_MSG_HD;

    /**
     * Held as text like allow_continue; this class stores it without interpreting it.
     */
    @SerializedName("ALLOW_DRM")
    private String ALLOW_DRM;

    /**
     * The proxy and header values are kept as opaque text; no URL or header parsing happens in
     * this class.
     */
    @SerializedName("DRM_RERUN_PROXY")
    private String DRM_RERUN_PROXY;

    @SerializedName("DRM_RERUN_HEADER")
    private String DRM_RERUN_HEADER;

    @SerializedName("DRM_LIVE_PROXY")
    private String DRM_LIVE_PROXY;

    @SerializedName("DRM_LIVE_PROXY_PLUS")
    private String DRM_LIVE_PROXY_PLUS;

    @SerializedName("URL_WEB_LIVE_CHAT_PLUS")
    private String URL_WEB_LIVE_CHAT_PLUS;

    @SerializedName("URL_WEB_LIVE_QUALITY_PLUS")
    private String URL_WEB_LIVE_QUALITY_PLUS;

    @SerializedName("URL_WEB_LIVE_TOP_FRESH")
    private String URL_WEB_LIVE_TOP_FRESH;

    @SerializedName("URL_WEB_LIVE_TOP_FRESH_AUDIO")
    private String URL_WEB_LIVE_TOP_FRESH_AUDIO;

    @SerializedName("URL_WEB_LIVE_BOTTOM_FRESH")
    private String URL_WEB_LIVE_BOTTOM_FRESH;

    @SerializedName("URL_WEB_LIVE_BG_IMG_AUDIO")
    private String URL_WEB_LIVE_BG_IMG_AUDIO;

    /**
     * Reads the twenty-two strings in the same order writeToParcel writes them, from
     * allow_continue to URL_WEB_LIVE_BG_IMG_AUDIO. Parcel data is positional: if a new field were
     * written right after URL_DRM but read at the end, its value would land in URL_NO_DRM and
     * every later field would shift by one. Strings written as null are read back as null.
     */
    protected FeedDrmDao(Parcel in) {
        allow_continue = in.readString();
        message = in.readString();
        url = in.readString();
        URL_WEB_START_DEFAULT = in.readString();
        URL_WEB_LIVE_CHAT = in.readString();
        URL_WEB_LIVE_CHAT2 = in.readString();
        URL_WEB_LIVE_QUALITY = in.readString();
        ROOT_CUSTOM_URL = in.readString();
        URL_DRM = in.readString();
        URL_NO_DRM = in.readString();
        ERROR_MSG_HD = in.readString();
        ALLOW_DRM = in.readString();
        DRM_RERUN_PROXY = in.readString();
        DRM_RERUN_HEADER = in.readString();
        DRM_LIVE_PROXY = in.readString();
        DRM_LIVE_PROXY_PLUS = in.readString();
        URL_WEB_LIVE_CHAT_PLUS = in.readString();
        URL_WEB_LIVE_QUALITY_PLUS = in.readString();
        URL_WEB_LIVE_TOP_FRESH = in.readString();
        URL_WEB_LIVE_TOP_FRESH_AUDIO = in.readString();
        URL_WEB_LIVE_BOTTOM_FRESH = in.readString();
        URL_WEB_LIVE_BG_IMG_AUDIO = in.readString();
    }

    /**
     * Lets the Android framework rebuild instances from a parcel; Parcelable lookup only finds it
     * as a public static field named CREATOR.
     */
    public static final Creator<FeedDrmDao> CREATOR = new Creator<FeedDrmDao>() {
        @Override
        public FeedDrmDao createFromParcel(Parcel in) {
            return new FeedDrmDao(in);
        }

        @Override
        public FeedDrmDao[] newArray(int size) {
            // Only allocates the array; every slot stays null until the framework fills it from
            // the parcel.
            return new FeedDrmDao[size];
        }
    };

    public String getAllow_continue() {
        return allow_continue;
    }

    /**
     * Setters replace the value with no checks, so null or empty strings are accepted and are
     * written to a parcel as given.
     */
    public void setAllow_continue(String allow_continue) {
        this.allow_continue = allow_continue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getters return the stored reference directly; since String is immutable, callers cannot
     * change the object through them.
     */
    public String getURL_WEB_START_DEFAULT() {
        return URL_WEB_START_DEFAULT;
    }

    public void setURL_WEB_START_DEFAULT(String URL_WEB_START_DEFAULT) {
        this.URL_WEB_START_DEFAULT = URL_WEB_START_DEFAULT;
    }

    public String getURL_WEB_LIVE_CHAT() {
        return URL_WEB_LIVE_CHAT;
    }

    public void setURL_WEB_LIVE_CHAT(String URL_WEB_LIVE_CHAT) {
        this.URL_WEB_LIVE_CHAT = URL_WEB_LIVE_CHAT;
    }

    public String getURL_WEB_LIVE_CHAT2() {
        return URL_WEB_LIVE_CHAT2;
    }

    public void setURL_WEB_LIVE_CHAT2(String URL_WEB_LIVE_CHAT2) {
        this.URL_WEB_LIVE_CHAT2 = URL_WEB_LIVE_CHAT2;
    }

    public String getURL_WEB_LIVE_QUALITY() {
        return URL_WEB_LIVE_QUALITY;
    }

    public void setURL_WEB_LIVE_QUALITY(String URL_WEB_LIVE_QUALITY) {
        this.URL_WEB_LIVE_QUALITY = URL_WEB_LIVE_QUALITY;
    }

    public String getROOT_CUSTOM_URL() {
        return ROOT_CUSTOM_URL;
    }

    public void setROOT_CUSTOM_URL(String ROOT_CUSTOM_URL) {
        this.ROOT_CUSTOM_URL = ROOT_CUSTOM_URL;
    }

    public String getURL_DRM() {
        return URL_DRM;
    }

    public void setURL_DRM(String URL_DRM) {
        this.URL_DRM = URL_DRM;
    }

    public String getURL_NO_DRM() {
        return URL_NO_DRM;
    }

    public void setURL_NO_DRM(String URL_NO_DRM) {
        this.URL_NO_DRM = URL_NO_DRM;
    }

    public String getERROR_MSG_HD() {
        return ERROR_MSG_HD;
    }

    public void setERROR_MSG_HD(String ERROR_MSG_HD) {
        this.ERROR_MSG_HD = ERROR_MSG_HD;
    }

    public String getALLOW_DRM() {
        return ALLOW_DRM;
    }

    public void setALLOW_DRM(String ALLOW_DRM) {
        this.ALLOW_DRM = ALLOW_DRM;
    }

    public String getDRM_RERUN_PROXY() {
        return DRM_RERUN_PROXY;
    }

    public void setDRM_RERUN_PROXY(String DRM_RERUN_PROXY) {
        this.DRM_RERUN_PROXY = DRM_RERUN_PROXY;
    }

    public String getDRM_RERUN_HEADER() {
        return DRM_RERUN_HEADER;
    }

    public void setDRM_RERUN_HEADER(String DRM_RERUN_HEADER) {
        this.DRM_RERUN_HEADER = DRM_RERUN_HEADER;
    }

    public String getDRM_LIVE_PROXY() {
        return DRM_LIVE_PROXY;
    }

    public void setDRM_LIVE_PROXY(String DRM_LIVE_PROXY) {
        this.DRM_LIVE_PROXY = DRM_LIVE_PROXY;
    }

    public String getDRM_LIVE_PROXY_PLUS() {
        return DRM_LIVE_PROXY_PLUS;
    }

    public void setDRM_LIVE_PROXY_PLUS(String DRM_LIVE_PROXY_PLUS) {
        this.DRM_LIVE_PROXY_PLUS = DRM_LIVE_PROXY_PLUS;
    }

    public String getURL_WEB_LIVE_CHAT_PLUS() {
        return URL_WEB_LIVE_CHAT_PLUS;
    }

    public void setURL_WEB_LIVE_CHAT_PLUS(String URL_WEB_LIVE_CHAT_PLUS) {
        this.URL_WEB_LIVE_CHAT_PLUS = URL_WEB_LIVE_CHAT_PLUS;
    }

    public String getURL_WEB_LIVE_QUALITY_PLUS() {
        return URL_WEB_LIVE_QUALITY_PLUS;
    }

    public void setURL_WEB_LIVE_QUALITY_PLUS(String URL_WEB_LIVE_QUALITY_PLUS) {
        this.URL_WEB_LIVE_QUALITY_PLUS = URL_WEB_LIVE_QUALITY_PLUS;
    }

    public String getURL_WEB_LIVE_TOP_FRESH() {
        return URL_WEB_LIVE_TOP_FRESH;
    }

    public void setURL_WEB_LIVE_TOP_FRESH(String URL_WEB_LIVE_TOP_FRESH) {
        this.URL_WEB_LIVE_TOP_FRESH = URL_WEB_LIVE_TOP_FRESH;
    }

    public String getURL_WEB_LIVE_TOP_FRESH_AUDIO() {
        return URL_WEB_LIVE_TOP_FRESH_AUDIO;
    }

    public void setURL_WEB_LIVE_TOP_FRESH_AUDIO(String URL_WEB_LIVE_TOP_FRESH_AUDIO) {
        this.URL_WEB_LIVE_TOP_FRESH_AUDIO = URL_WEB_LIVE_TOP_FRESH_AUDIO;
    }

    public String getURL_WEB_LIVE_BOTTOM_FRESH() {
        return URL_WEB_LIVE_BOTTOM_FRESH;
    }

    public void setURL_WEB_LIVE_BOTTOM_FRESH(String URL_WEB_LIVE_BOTTOM_FRESH) {
        this.URL_WEB_LIVE_BOTTOM_FRESH = URL_WEB_LIVE_BOTTOM_FRESH;
    }

    public String getURL_WEB_LIVE_BG_IMG_AUDIO() {
        return URL_WEB_LIVE_BG_IMG_AUDIO;
    }

    public void setURL_WEB_LIVE_BG_IMG_AUDIO(String URL_WEB_LIVE_BG_IMG_AUDIO) {
        this.URL_WEB_LIVE_BG_IMG_AUDIO = URL_WEB_LIVE_BG_IMG_AUDIO;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Writes each field once in declaration order and ignores flags, since no nested Parcelable is
     * written. Keep this list and the parcel constructor in step when adding, removing or
     * reordering fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(allow_continue);
        dest.writeString(message);
        dest.writeString(url);
        dest.writeString(URL_WEB_START_DEFAULT);
        dest.writeString(URL_WEB_LIVE_CHAT);
        dest.writeString(URL_WEB_LIVE_CHAT2);
        dest.writeString(URL_WEB_LIVE_QUALITY);
        dest.writeString(ROOT_CUSTOM_URL);
        dest.writeString(URL_DRM);
        dest.writeString(URL_NO_DRM);
        dest.writeString(ERROR_MSG_HD);
        dest.writeString(ALLOW_DRM);
        dest.writeString(DRM_RERUN_PROXY);
        dest.writeString(DRM_RERUN_HEADER);
        dest.writeString(DRM_LIVE_PROXY);
        dest.writeString(DRM_LIVE_PROXY_PLUS);
        dest.writeString(URL_WEB_LIVE_CHAT_PLUS);
        dest.writeString(URL_WEB_LIVE_QUALITY_PLUS);
        dest.writeString(URL_WEB_LIVE_TOP_FRESH);
        dest.writeString(URL_WEB_LIVE_TOP_FRESH_AUDIO);
        dest.writeString(URL_WEB_LIVE_BOTTOM_FRESH);
        dest.writeString(URL_WEB_LIVE_BG_IMG_AUDIO);
    }
}

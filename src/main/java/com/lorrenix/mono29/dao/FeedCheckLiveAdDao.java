/*
 * Holds six text settings that Gson reads from a JSON response, each JSON key bound to a field
 * through @SerializedName, and lets the object pass between Android components as a Parcelable.
 * The parcel constructor and writeToParcel move the same six strings in the same order, and the
 * getters and setters expose each one without checks or conversion.
 */
package com.lorrenix.mono29.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedCheckLiveAdDao implements Parcelable{
    /**
     * Kept as a String even when its value reads as a flag or number; nothing in this class parses
     * it, so any comparison is made on the text as sent.
     */
    @SerializedName("is_live_ads_show")
    private String is_live_ads_show;
    @SerializedName("googleimaurl")
    private String googleimaurl;
    @SerializedName("input_time")
    private String input_time;
    @SerializedName("live_next_ads")
    private String live_next_ads;
    @SerializedName("live_delay_ads")
    private String live_delay_ads;
    @SerializedName("user_agent")
    private String user_agent;

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so moving or adding a read in one method but not the other shifts every later value
     * into the wrong field. A null field written by writeString comes back as null.
     */
    protected FeedCheckLiveAdDao(Parcel in) {
        is_live_ads_show = in.readString();
        googleimaurl = in.readString();
        input_time = in.readString();
        live_next_ads = in.readString();
        live_delay_ads = in.readString();
        user_agent = in.readString();
    }

    public static final Creator<FeedCheckLiveAdDao> CREATOR = new Creator<FeedCheckLiveAdDao>() {
        @Override
        public FeedCheckLiveAdDao createFromParcel(Parcel in) {
            return new FeedCheckLiveAdDao(in);
        }

        @Override
        public FeedCheckLiveAdDao[] newArray(int size) {
            return new FeedCheckLiveAdDao[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(is_live_ads_show);
        dest.writeString(googleimaurl);
        dest.writeString(input_time);
        dest.writeString(live_next_ads);
        dest.writeString(live_delay_ads);
        dest.writeString(user_agent);
    }

    public String getIs_live_ads_show() {
        return is_live_ads_show;
    }

    public void setIs_live_ads_show(String is_live_ads_show) {
        this.is_live_ads_show = is_live_ads_show;
    }

    public String getGoogleimaurl() {
        return googleimaurl;
    }

    public void setGoogleimaurl(String googleimaurl) {
        this.googleimaurl = googleimaurl;
    }

    public String getInput_time() {
        return input_time;
    }

    public void setInput_time(String input_time) {
        this.input_time = input_time;
    }

    public String getLive_next_ads() {
        return live_next_ads;
    }

    public void setLive_next_ads(String live_next_ads) {
        this.live_next_ads = live_next_ads;
    }

    public String getLive_delay_ads() {
        return live_delay_ads;
    }

    public void setLive_delay_ads(String live_delay_ads) {
        this.live_delay_ads = live_delay_ads;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }
}

/*
 * Holds six string values that Gson binds from JSON keys through @SerializedName, and passes them
 * between Android components as a Parcelable. The parcel constructor and writeToParcel move the
 * six strings in the same fixed order, and the accessors copy values without checks.
 */
package com.lorrenix.mono29.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedFBLoginDao implements Parcelable {
    @SerializedName("POST_fb_id")
    private String POST_fb_id;
    @SerializedName("POST_fb_name")
    private String POST_fb_name;
    @SerializedName("POST_udid")
    private String POST_udid;
    /**
     * The key is "Post_login", which differs in case from the POST_ keys above; Gson matches keys
     * case-sensitively, so a "POST_login" key in the JSON would leave this field null.
     */
    @SerializedName("Post_login")
    private String Post_login;
    @SerializedName("fb_login")
    private String fb_login;
    @SerializedName("fb_logout")
    private String fb_logout;

    protected FeedFBLoginDao(Parcel in) {
        POST_fb_id = in.readString();
        POST_fb_name = in.readString();
        POST_udid = in.readString();
        Post_login = in.readString();
        fb_login = in.readString();
        fb_logout = in.readString();
    }

    /**
     * Writes in the order the parcel constructor reads, from POST_fb_id to fb_logout. This method
     * sitting before CREATOR in the file does not matter; only the order of the writeString calls
     * does.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(POST_fb_id);
        dest.writeString(POST_fb_name);
        dest.writeString(POST_udid);
        dest.writeString(Post_login);
        dest.writeString(fb_login);
        dest.writeString(fb_logout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedFBLoginDao> CREATOR = new Creator<FeedFBLoginDao>() {
        @Override
        public FeedFBLoginDao createFromParcel(Parcel in) {
            return new FeedFBLoginDao(in);
        }

        @Override
        public FeedFBLoginDao[] newArray(int size) {
            return new FeedFBLoginDao[size];
        }
    };

    public String getPOST_fb_id() {
        return POST_fb_id;
    }

    public void setPOST_fb_id(String POST_fb_id) {
        this.POST_fb_id = POST_fb_id;
    }

    public String getPOST_fb_name() {
        return POST_fb_name;
    }

    public void setPOST_fb_name(String POST_fb_name) {
        this.POST_fb_name = POST_fb_name;
    }

    public String getPOST_udid() {
        return POST_udid;
    }

    public void setPOST_udid(String POST_udid) {
        this.POST_udid = POST_udid;
    }

    public String getPost_login() {
        return Post_login;
    }

    /**
     * The parameter is spelled post_login while the field is Post_login, so the bare assignment
     * still targets the field without this.
     */
    public void setPost_login(String post_login) {
        Post_login = post_login;
    }

    public String getFb_login() {
        return fb_login;
    }

    public void setFb_login(String fb_login) {
        this.fb_login = fb_login;
    }

    public String getFb_logout() {
        return fb_logout;
    }

    public void setFb_logout(String fb_logout) {
        this.fb_logout = fb_logout;
    }
}

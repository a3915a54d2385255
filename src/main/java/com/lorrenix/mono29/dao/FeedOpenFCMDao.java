/*
 * Holds the single "status" string of a JSON response, bound by Gson through @SerializedName, and
 * carries it through a Parcel by writing and reading that one string.
 */
package com.lorrenix.mono29.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedOpenFCMDao implements Parcelable {
    @SerializedName("status")
    private String status;

    protected FeedOpenFCMDao(Parcel in) {
        status = in.readString();
    }

    public static final Creator<FeedOpenFCMDao> CREATOR = new Creator<FeedOpenFCMDao>() {
        @Override
        public FeedOpenFCMDao createFromParcel(Parcel in) {
            return new FeedOpenFCMDao(in);
        }

        @Override
        public FeedOpenFCMDao[] newArray(int size) {
            return new FeedOpenFCMDao[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only one value is written, so the parcel constructor reads exactly one. Adding a field means
     * adding a matching write here and read there, at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
    }
}

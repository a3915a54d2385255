/*
 * Wraps the object under the JSON key "data", which Gson turns into a nested
 * FeedGeoblockingItemDao; callers reach its status string through getData.
 */
package com.lorrenix.mono29.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedGeoblockingCollection implements Parcelable {
    /**
     * Left null when the response has no "data" key or sends it as JSON null, and getData then
     * returns null, so readers must check it.
     */
    @SerializedName("data")
    private FeedGeoblockingItemDao data;

    protected FeedGeoblockingCollection(Parcel in) {
    }

    public static final Creator<FeedGeoblockingCollection> CREATOR = new Creator<FeedGeoblockingCollection>() {
        @Override
        public FeedGeoblockingCollection createFromParcel(Parcel in) {
            return new FeedGeoblockingCollection(in);
        }

        @Override
        public FeedGeoblockingCollection[] newArray(int size) {
            return new FeedGeoblockingCollection[size];
        }
    };

    public FeedGeoblockingItemDao getData() {
        return data;
    }

    public void setData(FeedGeoblockingItemDao data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

/*
 * Holds the single "status" string of the object nested under "data" in FeedGeoblockingCollection,
 * and carries it through a Parcel by writing and reading that one string.
 */
package com.lorrenix.mono29.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedGeoblockingItemDao implements Parcelable {
    /**
     * Stored as sent with no check on its value; a missing key leaves it null, and null survives a
     * parcel round trip.
     */
    @SerializedName("status")
    private String status;

    protected FeedGeoblockingItemDao(Parcel in) {
        status = in.readString();
    }

    public static final Creator<FeedGeoblockingItemDao> CREATOR = new Creator<FeedGeoblockingItemDao>() {
        @Override
        public FeedGeoblockingItemDao createFromParcel(Parcel in) {
            return new FeedGeoblockingItemDao(in);
        }

        @Override
        public FeedGeoblockingItemDao[] newArray(int size) {
            return new FeedGeoblockingItemDao[size];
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
    }
}

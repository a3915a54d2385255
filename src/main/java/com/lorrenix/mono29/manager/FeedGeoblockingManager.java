package com.lorrenix.mono29.manager;

import android.content.Context;

import com.lorrenix.mono29.dao.FeedGeoblockingCollection;

/**
 * Holds the last FeedGeoblockingCollection.
 */
public class FeedGeoblockingManager {

    private Context mContext;

    private FeedGeoblockingCollection dao;

    public FeedGeoblockingManager() {
        this.mContext = Contextor.getInstance().getContext();
    }

    public FeedGeoblockingCollection getDao() {
        return dao;
    }

    public void setDao(FeedGeoblockingCollection dao) {
        this.dao = dao;
    }
}

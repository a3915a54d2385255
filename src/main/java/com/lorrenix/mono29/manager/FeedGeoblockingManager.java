/*
 * Stores one FeedGeoblockingCollection, and each setDao call replaces the one before it.
 */
package com.lorrenix.mono29.manager;

import com.lorrenix.mono29.dao.FeedGeoblockingCollection;

/**
 * Holds the last FeedGeoblockingCollection.
 */
public class FeedGeoblockingManager {

    private FeedGeoblockingCollection dao;

    public void setDao(FeedGeoblockingCollection dao) {
        this.dao = dao;
    }
}

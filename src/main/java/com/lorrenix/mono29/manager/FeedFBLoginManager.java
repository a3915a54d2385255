/*
 * Holds one FeedFBLoginDao and preserves it across Android recreation by saving it into a Bundle
 * under the key "dao" and reading it back from the same key.
 */
package com.lorrenix.mono29.manager;

import android.content.Context;
import android.os.Bundle;

import com.lorrenix.mono29.dao.FeedFBLoginDao;

public class FeedFBLoginManager {

    private static final String LOG_TAG = "ORN debug " + FeedFBLoginManager.class.getSimpleName();

    private Context mContext;

    private FeedFBLoginDao dao;

    public FeedFBLoginManager() {
        this.mContext = Contextor.getInstance().getContext();
    }

    public FeedFBLoginDao getDao() {
        return dao;
    }

    public void setDao(FeedFBLoginDao dao) {
        this.dao = dao;
    }

    /**
     * This method is used for do not reset all data when OS recreate..
     */
    public Bundle onSavedInstanceState() {
        Bundle savedInstanceState = new Bundle();
        // A null dao is stored as a null entry, so restoring it yields null.
        savedInstanceState.putParcelable("dao", dao);
        return savedInstanceState;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The bundle passed in must not be null.
        dao = savedInstanceState.getParcelable("dao");
    }
}

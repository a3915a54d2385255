/*
 * Holds one FeedDrmDao and carries it across Android recreation: onSavedInstanceState packs it
 * into a new Bundle under the key "dao", and onRestoreInstanceState reads it back from that same
 * key.
 */
package com.lorrenix.mono29.manager;

import android.content.Context;
import android.os.Bundle;

import com.lorrenix.mono29.dao.FeedDrmDao;
import com.lorrenix.mono29.helper.LogHelper;

public class FeedDrmManager {

    private static final String LOG_TAG = "ORN debug " + FeedDrmManager.class.getSimpleName();

    private Context mContext;

    private FeedDrmDao dao;

    public FeedDrmManager() {
        // Contextor must already hold a context when this object is constructed.
        this.mContext = Contextor.getInstance().getContext();
    }

    public FeedDrmDao getDao() {
        return dao;
    }

    public void setDao(FeedDrmDao dao) {
        this.dao = dao;
    }

    /**
     * This method is used for do not reset all data when OS recreate..
     */
    public Bundle onSavedInstanceState() {
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putParcelable("dao", dao);
        return savedInstanceState;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogHelper.d(LOG_TAG, "savedInstanceState.getParcelable(\"dao\") ?>>>>>> "
                + (savedInstanceState.getParcelable("dao") != null));
        // Replaces the current dao, with null if the bundle has no "dao" entry; the bundle itself
        // must not be null.
        dao = savedInstanceState.getParcelable("dao");
    }
}

/*
 * Process-wide singleton that holds one Context, created on the first getInstance call; getContext
 * returns null until init has stored a context, and each init replaces the earlier one.
 */
package com.lorrenix.mono29.manager;

import android.content.Context;

/**
 * Holds the application context; MainApplication initialises it.
 */
public class Contextor {

    private static Contextor instance;

    private Context mContext;

    private Contextor() {
    }

    public static Contextor getInstance() {
        if (instance == null) instance = new Contextor();
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}

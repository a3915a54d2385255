package com.lorrenix.mono29;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The part of Android's work that Robolectric leaves to the test: creating the content providers
 * the manifest declares (Firebase initialises itself from its provider).
 */
public final class Host {

    public static void createProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorrenix.mono29.firebaseinitprovider");
    }
}

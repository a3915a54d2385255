package com.lorrenix.mono29;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow records loadUrl only; this one also records postUrl and its body.
 */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

    public String lastPostedUrl;
    public String lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostedUrl = url;
        lastPostData = new String(postData);
    }
}

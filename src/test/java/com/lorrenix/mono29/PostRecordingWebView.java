package com.lorrenix.mono29;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView shadow records loadUrl only; this one also records postUrl and its body,
 * and keeps every URL the WebView was sent ("GET url" / "POST url body") in order.
 */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

    public String lastPostedUrl;
    public String lastPostData;
    public final List<String> sent = new ArrayList<>();

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostedUrl = url;
        lastPostData = new String(postData);
        sent.add("POST " + url + " " + lastPostData);
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        sent.add("GET " + url);
    }
}

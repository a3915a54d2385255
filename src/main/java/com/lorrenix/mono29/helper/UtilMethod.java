package com.lorrenix.mono29.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class UtilMethod {

    private RelativeLayout badconnection;

    /**
     * True when either the mobile or the wifi network reports CONNECTED. False when the
     * connectivity service is unavailable.
     */
    public static boolean isInternetconnected(Context cntx) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // A network type missing on the device (e.g. no mobile radio) yields null
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        return false;
    }

    /**
     * True when the link is under the root: same host, same path prefix, and the same scheme when
     * the root names one (a root without a scheme, "//host", matches any). Web views take only
     * such links as app commands.
     */
    public static boolean isAppUrl(Uri uri, String root) {
        if (root == null) {
            return false;
        }
        Uri rootUri = Uri.parse(root);
        String rootHost = rootUri.getHost();
        if (rootHost == null || !rootHost.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        String rootScheme = rootUri.getScheme();
        if (rootScheme != null && !rootScheme.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String rootPath = rootUri.getPath() == null ? "" : rootUri.getPath();
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.startsWith(rootPath);
    }

    /**
     * Toast needs a thread with a Looper, so call this from the main thread.
     */
    public void showToast(Context cnx, String message) {
        Toast.makeText(cnx, message, Toast.LENGTH_LONG).show();
    }

}

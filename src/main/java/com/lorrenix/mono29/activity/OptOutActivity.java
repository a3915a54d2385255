/*
 * Shows the measurement SDK's user opt-out page inside a WebView. onCreate sets up a
 * JavaScript-enabled WebView whose load errors appear as toasts, then creates the SDK through
 * NielsenInit with this activity as notifier. It then loads the opt-out URL that the SDK returns.
 * onDestroy closes the SDK instance and clears the reference.
 */
package com.lorrenix.mono29.activity;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrenix.mono29.R;
import com.lorrenix.mono29.helper.NielsenInit;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

/**
 * @apiNote activity for management Nielsen Url
 */
public class OptOutActivity extends AppCompatActivity implements IAppNotifier {
    /**
     * Created in onCreate from initAppSdk; closed and set to null in onDestroy.
     */
    AppSdk appSdk;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optout);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Any load error is shown as a toast with its description.
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(OptOutActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // The newer callback forwards to the older overload, so both API levels report errors
            // the same way.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        appSdk = new NielsenInit().initAppSdk(getApplicationContext(), this);
        // The page shown is whatever opt-out URL the SDK instance returns.
        String optOutUrl = appSdk.userOptOutURLString();
        webView.loadUrl(optOutUrl);

    }

    @Override
    public void onAppSdkEvent(long timestamp, int code, String description) {
    }

    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset ensure the SDK is closed at most once.
        if (null != appSdk) {
            appSdk.close();
            appSdk = null;
        }
    }
}

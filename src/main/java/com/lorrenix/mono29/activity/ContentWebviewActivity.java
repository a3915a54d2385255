/*
 * Full-screen web screen that opens a page linked from a notification or from intent extras.
 * onCreate runs init, initInstances and createPopup in that order. init reads the stored
 * notification data and device details and reports the message open. initInstances binds the views
 * and configures the WebView. createPopup picks the toolbar title, pulls the target link out of
 * the decoded URL and POSTs device parameters to it. Later navigation goes through MyWebClient to
 * detectURL, which keeps allowed hosts in the WebView and hands other links to external apps. On
 * each page start a ConnectionTimeoutHandler polls the shared progress value that
 * MyWebChromeClient updates, and shows an error screen if loading exceeds one minute.
 */
package com.lorrenix.mono29.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.dao.FeedOpenFCMDao;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.helper.UtilMethod;
import com.lorrenix.mono29.manager.Contextor;
import com.lorrenix.mono29.manager.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentWebviewActivity extends AppCompatActivity {

    private static final String LOG_TAG = " ORN " + ContentWebviewActivity.class.getSimpleName();

    /**
     * Preference key for the root prefix that marks custom app links. When it is missing,
     * separateURL and detectURL fall back to a fixed default.
     */
    private final String ROOT_CUSTOM_URL = "ROOT_CUSTOM_URL";

    private Context mContext;
    private WebView browser;
    private Toolbar toolbar;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ImageView refresh_button;
    private TextView txToolbar;
    private TextView errText;
    private LinearLayout mLoadingLayout;
    private RelativeLayout badconnection;
    private String version;
    /**
     * Filled in by the Firebase token callback whenever that task completes successfully.
     */
    private String mRegistationId;
    private String m_androidId;
    /**
     * Starts from the GOTO_URL preference and is replaced by the goto_url extra whenever the
     * intent carries extras.
     */
    private String gotoURL;
    private String message;
    private String titleToolbar;
    private FeedOpenFCMDao feedOpenFCM;
    private String messageID;
    /**
     * Set only when gotoURL is non-empty; otherwise it stays null and separateURL returns an empty
     * string.
     */
    private String urlToSeparate;
    /**
     * Only one timeout task runs at a time: it is cancelled on each new page start and in
     * onDestroy.
     */
    private ConnectionTimeoutHandler timeoutHandler = null;

    /////////////////////////////////// progress bar
    private static volatile int pageLoadProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_webview);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Order matters: init fills sp and the URL and title fields, initInstances binds txToolbar
        // and browser, and createPopup then reads both.
        init(savedInstanceState);
        initInstances();
        createPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling task so it does not keep running after the activity is gone.
        if (timeoutHandler != null) {
            timeoutHandler.cancel(true);
        }
    }

    private void init(Bundle savedInstanceState) {
        mContext = Contextor.getInstance().getContext();
        // The token arrives in a later callback. If the task fails, the field keeps whatever value
        // it already had.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                mRegistationId = task.getResult();
                LogHelper.d(LOG_TAG, "..................mRegistationId received");
            }
        });

        // Makes sure the field is not null until the callback assigns the token.
        if (mRegistationId == null) {
            mRegistationId = "";
        }
        m_androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            // versionName goes into the POST body in loadUrlBrowser; if the lookup fails, version
            // stays null.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each of these keys defaults to an empty string when it has not been stored.
        sp = getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        gotoURL = sp.getString("GOTO_URL", "");
        messageID = sp.getString("MESSAGE_ID", "");
        message = sp.getString("NOTI_MESSAGE", "");
        Bundle bundle = getIntent().getExtras();

        try {
            // Only null is excluded, so an empty stored ID still triggers the report call.
            if (messageID != null) {
                callFeedOpenFCM(messageID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Extras take priority over preferences. If the goto_url key is missing, getString returns
        // null, which replaces any URL read from preferences.
        if (bundle != null) {
            gotoURL = bundle.getString("goto_url");
            titleToolbar = bundle.getString("title");
            LogHelper.d(LOG_TAG, "  gotoURL >>>>>>>>>> " + gotoURL);
        }

    }

    /**
     * The loading layout stays visible until the first onPageFinished.
     */
    private void initInstances() {

        mLoadingLayout = findViewById(R.id.timeline_loading_s);
        mLoadingLayout.setVisibility(View.VISIBLE);
        badconnection = findViewById(R.id.badload);
        refresh_button = findViewById(R.id.refresh);
        errText = findViewById(R.id.errText);
        toolbar = findViewById(R.id.toolbar);
        txToolbar = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        // The close icon returns to MainActivity and finishes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


        browser = findViewById(R.id.webview);
        browser.setBackgroundColor(Color.TRANSPARENT);
        // Pages run with JavaScript and DOM storage enabled; zoom and multiple windows are turned
        // off.
        WebSettings settings = browser.getSettings();
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Title precedence: a non-empty notification message first, otherwise the title extra.
     * separateURL can then override it with popup_title.
     */
    public void createPopup() {
        LogHelper.d(LOG_TAG, "............................... titleToolbar  " + titleToolbar);

        if (message != null && !message.equals("")) {
            txToolbar.setText(message);
        } else {
            txToolbar.setText(titleToolbar);
        }

        if (gotoURL != null && !gotoURL.equals("")) {
            urlToSeparate = gotoURL;
            LogHelper.d(LOG_TAG, "............................... gotoURL  " + urlToSeparate);
        }
        // When urlToSeparate is null, separateURL returns an empty string rather than null.
        String separateURL = separateURL(urlToSeparate);
        LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> separateURL createPopup " + separateURL);

        loadUrlBrowser(separateURL);
    }

    /**
     * Returns the link query parameter of a decoded custom URL, or an empty string when the URL is
     * null or lacks the root prefix. Example: a URL containing the prefix with link=X and
     * popup_title=Y returns X and sets the toolbar to Y. If the link parameter is missing, it
     * returns null.
     */
    private String separateURL(String urlLoad) {
        String urlWeb = "";
        String rootCustomUrl = sp.getString(ROOT_CUSTOM_URL, "//mono29app.com");

        ////// divide link
        String realUrl = "";
        try {
            if (urlLoad != null) {
                // Decoding first lets an encoded URL match the prefix. URLDecoder also turns '+'
                // into spaces.
                realUrl = URLDecoder.decode(urlLoad, "UTF-8");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // A substring test, so the prefix matches anywhere in the URL.
        if (realUrl.contains(rootCustomUrl)) {
            Uri uri = Uri.parse(realUrl);
            String mode = uri.getQueryParameter("mode");
            urlWeb = uri.getQueryParameter("link");
            String popup_title = uri.getQueryParameter("popup_title");
            LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> mode " + mode);
            LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> link " + urlWeb);

            if (popup_title != null && !popup_title.equals("")) {
                txToolbar.setText(popup_title);
            }
            // Both branches only log; mode does not change the returned link.
            if (mode != null && mode.equals("popup")) {
                LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> pop urlWeb " + urlWeb);
            } else {
                LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> pop2 urlWeb " + urlWeb);
            }

        }

        return urlWeb;
    }

    private void callFeedOpenFCM(String messageID) {
        // The open report is sent only when online and is not retried later.
        if (UtilMethod.isInternetconnected(ContentWebviewActivity.this)) {
            HttpManager.getInstance("mono29").getService().postOpenFCM(messageID).enqueue(new FeedOpenFCMCallBack());

        }
    }

    private void loadUrlBrowser(String separateURL) {
        LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> urlWeb " + separateURL);

        // An empty string is not null, so it goes down the load path.
        if (separateURL == null) {
            // a custom link without a link parameter: nothing to load
            showError(mContext, WebViewClient.ERROR_BAD_URL);
        } else if (UtilMethod.isInternetconnected(mContext)) {
            // Both clients are installed before every load so that navigation and progress go
            // through this activity.
            browser.setWebViewClient(new MyWebClient());
            browser.setWebChromeClient(new MyWebChromeClient());
            try {
                // Form-encoded body with the device ID, a fixed send_type and the app version.
                // getBytes uses the platform default charset, and any exception from postUrl is
                // swallowed.
                String param_post = "udid=" + m_androidId + "&send_type=gcm&version=" + version;
                browser.postUrl(separateURL, param_post.getBytes());
            } catch (Exception e) {
            }
        } else {
            cantConnect();
        }
    }

    /**
     * @param webView loading url
     * @param loadUrl url
     * @apiNote if url is current custom link base on your mono29 project will catching redirect popup
     */
    private void detectURL(WebView webView, String loadUrl) throws MalformedURLException {

        // Routes a clicked link one of three ways: custom app links, links that start with the
        // fixed web-redirect prefix, or ordinary URLs checked against a host list.
        Uri uri = Uri.parse(loadUrl);

        // For app links, only mode=popup (case-insensitive) reloads through separateURL. Other app
        // links are dropped, because shouldOverrideUrlLoading has already returned true.
        if (UtilMethod.isAppUrl(uri, sp.getString(ROOT_CUSTOM_URL, "//mono29app.com"))) {
            String mode = uri.getQueryParameter("mode");
            // A raw substring test on the whole URL, checked before the parsed parameter.
            if (loadUrl.contains("mode")) {
                if (mode != null && mode.equalsIgnoreCase("popup")) {
                    String separateURL = separateURL(loadUrl);
                    loadUrlBrowser(separateURL);
                }
            }
        } else if (loadUrl.startsWith("https://mono29app.com/?web=")) {
            // Opens the web query parameter in whichever app handles ACTION_VIEW.
            String web = uri.getQueryParameter("web");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(web));
            startActivity(i);
        } else {
            URL url = null;
            try {
                url = new URL(loadUrl);
                String host = url.getHost();
                LogHelper.d(LOG_TAG, "else loadUrl >>>>>>>>>>>>>> " + loadUrl);
                // Substring host check: a host containing any of the three words loads inside this
                // WebView, and any other host goes to an external app.
                if (host.contains("mono29") || host.contains("seeme") || host.contains("mthai")) {
                        webView.loadUrl(loadUrl);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(loadUrl));
                        startActivity(i);
                    }
            } catch (MalformedURLException e) {
                // A malformed URL is only logged, and nothing is loaded.
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects page lifecycle events to the loading layout, the timeout task and link routing.
     */
    public class MyWebClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A string always starts with itself, so the loading layout is hidden on every
            // finished page.
            if (url.startsWith(url)) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cancelling the previous task gives each page start a fresh one-minute window.
            if (timeoutHandler != null) {
                timeoutHandler.cancel(true);
            }
            // The constructor also points the outer browser field at this view.
            timeoutHandler = new ConnectionTimeoutHandler(ContentWebviewActivity.this, view);
            timeoutHandler.execute();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true means the WebView never follows a link on its own; detectURL decides
            // what happens.
            if (UtilMethod.isInternetconnected(mContext)) {
                try {
                    detectURL(view, url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                cantConnect();
            }
            return true;
        }

        /**
         * Load errors reported here are ignored; only the timeout task and the explicit checks
         * show error screens.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

    }

    public class MyWebChromeClient extends WebChromeClient {
        // update when loadings
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Writes the shared static volatile field that the timeout task's background thread
            // reads.
            pageLoadProgress = newProgress;
            LogHelper.d(LOG_TAG, "Page progress [" + newProgress + "%]");
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * AsyncTask that watches page progress from a background thread and reports a timeout on the
     * UI thread.
     */
    public class ConnectionTimeoutHandler extends AsyncTask<Void, Void, String> {

        /**
         * 1 * 60 * 1000 = 60000 ms.
         */
        private static final long CONNECTION_TIMEOUT_UNIT = 1 * 60 * 1000;
        private static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
        private static final String PAGE_LOADED = "PAGE_LOADED";

        private Context mContext = null;
        private Time startTime = new Time(), currentTime = new Time();

        /**
         * Ends the polling loop once progress reaches 100.
         */
        private Boolean loaded = false;

        public ConnectionTimeoutHandler(Context context, WebView view) {
            mContext = context;
            // Reassigns the outer activity's browser field to the given view.
            browser = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets progress so the previous page's 100 does not count as loaded.
            startTime.setToNow();
            pageLoadProgress = 0;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a timeout shows the error screen and stops the load. A
            // cancelled task does not reach this method.
            if (CONNECTION_TIMEOUT.equalsIgnoreCase(result)) {
                showError(mContext, WebViewClient.ERROR_TIMEOUT);
                browser.stopLoading();
            } else if (PAGE_LOADED.equalsIgnoreCase(result)) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            while (!loaded && !isCancelled()) {
                currentTime.setToNow();

                // Polls without sleeping. Example: start at T with progress stuck at 80; the first
                // check after T + 60000 ms returns CONNECTION_TIMEOUT.
                if (pageLoadProgress != 100 && (currentTime.toMillis(true) - startTime.toMillis(true)) > CONNECTION_TIMEOUT_UNIT) {
                    return CONNECTION_TIMEOUT;
                }

                // Reaching 100 ends the loop with PAGE_LOADED; cancellation also leaves the loop.
                if (pageLoadProgress == 100) {
                    loaded = true;
                }
            }
            return PAGE_LOADED;

        }
    }

    /**
     * Shows the error overlay with the chosen drawable as its background.
     */
    private void setBackGroundErrorImage(int image) {
        badconnection.setVisibility(View.VISIBLE);
        badconnection.setBackgroundResource(image);
    }


    /**
     * Maps a WebViewClient error code to an error image and a message. An unlisted code leaves the
     * overlay unchanged and sets the text to null.
     */
    private void showError(final Context ctx, int errorCode) {
        String message = null;

        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Auth Error";
                break;

            case WebViewClient.ERROR_BAD_URL:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Malformed URL";
                break;

            case WebViewClient.ERROR_CONNECT:
                setBackGroundErrorImage(R.drawable.err3);
                message = "Connection";
                break;

            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                setBackGroundErrorImage(R.drawable.err1);
                message = "SSL Handshake Failed";
                break;

            case WebViewClient.ERROR_FILE:
                setBackGroundErrorImage(R.drawable.err1);
                message = "File";
                break;

            case WebViewClient.ERROR_FILE_NOT_FOUND:
                setBackGroundErrorImage(R.drawable.err1);
                message = "File";
                break;

            case WebViewClient.ERROR_HOST_LOOKUP:
                setBackGroundErrorImage(R.drawable.err2);
                message = "Host Lookup Error";
                break;

            case WebViewClient.ERROR_IO:
                setBackGroundErrorImage(R.drawable.err1);
                message = "IO Error";
                break;

            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Proxy Auth Error";
                break;

            case WebViewClient.ERROR_REDIRECT_LOOP:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Redirect Loop Error";
                break;

            case WebViewClient.ERROR_TIMEOUT:
                setBackGroundErrorImage(R.drawable.err3);
                message = "Connection Timeout";
                break;

            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Too Many Requests";
                break;

            case WebViewClient.ERROR_UNKNOWN:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Unknown Error";
                break;

            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                setBackGroundErrorImage(R.drawable.err1);
                message = "Auth Scheme Error";
                break;

            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                setBackGroundErrorImage(R.drawable.err1);
                message = "URI Scheme Error";
                break;

            default:
                break;
        }

        // Refresh starts a new instance of this activity, which re-runs init, and finishes the
        // current one.
        refresh_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ContentWebviewActivity.class);
                intent.putExtra("first", "yes");
                startActivity(intent);
                finish();
            }
        });

        errText.setText(message);

    }

    /**
     * Offline handling: shows a toast and the err2 overlay, and sets up the same
     * restart-on-refresh button.
     */
    public void cantConnect() {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.CantConnect), Toast.LENGTH_SHORT).show();
        setBackGroundErrorImage(R.drawable.err2);
        refresh_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ContentWebviewActivity.class);
                intent.putExtra("first", "yes");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Handles the open-report response; it only logs the result.
     */
    private class FeedOpenFCMCallBack implements Callback<FeedOpenFCMDao> {

        @Override
        public void onResponse(Call<FeedOpenFCMDao> call, Response<FeedOpenFCMDao> response) {
            if (response.isSuccessful()) {
                // Stores the body in the activity field, then logs its status if present.
                feedOpenFCM = response.body();

                if (feedOpenFCM != null) {
                    if (null != feedOpenFCM.getStatus()) {
                        String result = feedOpenFCM.getStatus();
                        LogHelper.d(LOG_TAG, "FeedOpenFCMCallBack >>>>>>>>>>>>>>>>>> " + result);
                    }
                }
            } else {
                // Any non-successful HTTP response logs the error body.
                LogHelper.d(LOG_TAG, "FeedOpenFCMCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call<FeedOpenFCMDao> call, Throwable t) {
            LogHelper.d(LOG_TAG, "FeedOpenFCMCallBack >>>>>>>>>>>>>>>>>> " + t.toString());
        }
    }

}

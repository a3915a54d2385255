/*
 * Hosts a live video screen: an ExoPlayer view sits between a top and a bottom WebView, whose
 * start pages are read from shared preferences and chosen by the "livemode" intent extra. Every
 * link clicked in either WebView goes through MyWebClient to detectURL. App links are dispatched
 * by their query parameters to other activities, Facebook login or logout, a reload of both pages,
 * a dialog, the browser or a phone call. When a page starts whose URL carries quality, url and
 * apppage parameters, that URL is saved and a live-ads check is posted. The check's response,
 * which onResume also triggers, restarts the player through setPlayerLive. Layout params captured
 * at start-up are restored whenever the screen leaves landscape fullscreen.
 */
package com.lorrenix.mono29.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.dao.FeedCheckLiveAdDao;
import com.lorrenix.mono29.dao.FeedFBLoginDao;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.helper.UtilMethod;
import com.lorrenix.mono29.manager.Contextor;
import com.lorrenix.mono29.manager.HttpManager;
import com.lorrenix.mono29.manager.PlayerManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveActivityUseManager extends AppCompatActivity{

    /**
     * Prefix for every LogHelper call in this class, so its messages can be filtered together.
     */
    private static final String LOG_TAG = "ORN debug " + LiveActivityUseManager.class.getSimpleName();
    /**
     * Preference key for the Facebook user id; getUserProfile writes it on login and logoutFB
     * clears it to an empty string.
     */
    private static final String FB_ID = "FB_ID";
    private static final String FB_NAME = "FB_NAME";

    private UtilMethod utilMethod;
    private String m_androidId;

    private ProgressBar progressBar;

    private FrameLayout frameWeb1;
    private FrameLayout frameWeb2;
    private FrameLayout frameVideo;
    private LinearLayout linearLiveExo;

    private LinearLayout.LayoutParams paramsLayoutLinearLiveExo;
    private LinearLayout.LayoutParams paramsLayoutFrameWeb1;
    private LinearLayout.LayoutParams paramsLayoutFrameVideo;;
    private LinearLayout.LayoutParams paramsLayoutFrameWeb2;

    private Context mContext;

    private AccessToken mAccessToken;
    private String fbID;
    private String fbName;
    /**
     * Set to "1" in the login success callback before the profile request has returned.
     */
    private String loginStatus;
    /**
     * Taken from the "fblogin_backurl" query parameter of a facebook link; this class only stores
     * it and logs it.
     */
    private String fbLoginBackurl;
    /**
     * Created anew in each loginFB call; onActivityResult forwards activity results to it so the
     * registered FacebookCallback receives the login result.
     */
    private CallbackManager callbackManager;

    /**
     * Reads and writes both use the "MONO29" private preferences file, which holds the page URLs,
     * the DRM proxies, the streaming URL and the Facebook fields.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Static, so every instance shares one cookie store, and it accepts cookies only from the
     * server that sent them; init installs it as the process-wide CookieHandler default.
     */
    private static final CookieManager defaultCookieManager = new CookieManager();;
    static {defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);}

    private MyWebClient webClientTop;
    private String urlTop;
    private WebView browserTop;

    private MyWebClient webClientBottom;
    private String urlBottom;
    private WebView browserBottom;

    private WebView browserOverlay;

    private String gotoURL;
    private String pictureURL;
    private String messageID;
    /**
     * The only extra that changes behaviour here: "live29" selects the plain URL keys and any
     * other value, null included, selects the PLUS keys.
     */
    private String livemode;

//live players
    private PlayerManager playerManager;
    /**
     * Both proxies are read once in init; setPlayerLive picks one per stream from the stream URL's
     * proxy_mode parameter.
     */
    private String drmLiveProxy;
    private String drmLiveProxyPlus;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    private FeedFBLoginDao feedFBLoginDao;
    private FeedCheckLiveAdDao feedCheckLiveAdDao;

    /**
     * Keys into the "MONO29" preferences; these constants and the layout IDs are the only link
     * between this screen and whatever writes those values.
     */
    private final String ROOT_CUSTOM_URL = "ROOT_CUSTOM_URL";
    private final String URL_WEB_LIVE_CHAT = "URL_WEB_LIVE_CHAT";
    private final String URL_WEB_LIVE_QUALITY = "URL_WEB_LIVE_QUALITY";
    private final String URL_DRM = "URL_DRM";
    private final String URL_WEB_LIVE_CHAT2 = "URL_WEB_LIVE_CHAT2";
    private final String DRM_LIVE_PROXY = "DRM_LIVE_PROXY";
    private final String DRM_LIVE_PROXY_PLUS = "DRM_LIVE_PROXY_PLUS";
    private final String CURRENT_STREAMING_URL = "CURRENT_STREAMING_URL";
    private final String URL_WEB_LIVE_QUALITY_PLUS = "URL_WEB_LIVE_QUALITY_PLUS";
    private final String URL_WEB_LIVE_CHAT_PLUS = "URL_WEB_LIVE_CHAT_PLUS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init and initInstances, because both look up their views by ID in this
        // layout.
        setContentView(R.layout.activity_live);

        // init loads the web pages first; initInstances then captures the layout params that
        // onConfigurationChanged later restores in portrait.
        init(savedInstanceState);
        initInstances();
    }

    private void init(Bundle saveddInstanceState){
        // Taken from the Contextor singleton rather than this activity; shouldOverrideUrlLoading
        // passes it to the connectivity check.
        mContext = Contextor.getInstance().getContext();

        // Device identifier sent with every Facebook-login and live-ads request.
        m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        playerManager = new PlayerManager(this);

        sp = getSharedPreferences("MONO29", MODE_PRIVATE);
        // Opening the same file name in the same mode gives the same preferences, so values
        // committed through this editor are seen by sp.
        editor    = getSharedPreferences("MONO29", MODE_PRIVATE).edit();

        // Installs the shared cookie store only when it is not already the default, so another
        // instance's setup is left alone.
        if (CookieHandler.getDefault() != defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager);

        Bundle extras = getIntent().getExtras();

        // With no extras, livemode stays null and the else branch below picks the PLUS URLs.
        if(extras != null) {
            gotoURL = extras.getString("goto_url");
            pictureURL = extras.getString("picture_url");
            messageID = extras.getString("message_id");
            livemode = extras.getString("livemode");
        }

        // Calling equals on the literal stays correct when livemode is null. For example, livemode
        // "live29" loads URL_WEB_LIVE_QUALITY on top and URL_WEB_LIVE_CHAT below, while "plus" or
        // null load the _PLUS pair.
        if("live29".equals(livemode)) {
            urlTop = sp.getString(URL_WEB_LIVE_QUALITY, "");

            urlBottom = sp.getString(URL_WEB_LIVE_CHAT, "");
        }else{
            urlTop = sp.getString(URL_WEB_LIVE_QUALITY_PLUS, "");

            urlBottom = sp.getString(URL_WEB_LIVE_CHAT_PLUS, "");
        }

        // Both proxies are loaded whatever the mode, because the stream chosen later, not
        // livemode, decides which one the player uses.
        drmLiveProxy = sp.getString(DRM_LIVE_PROXY , "");
        drmLiveProxyPlus = sp.getString(DRM_LIVE_PROXY_PLUS , "");

        webClientTop = new MyWebClient();
        browserTop = findViewById(R.id.webview1);
        // A transparent background lets whatever lies behind the WebView show through until the
        // page paints.
        browserTop.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settingsTop = browserTop.getSettings();
        settingsTop.setSupportMultipleWindows(false);
        settingsTop.setSupportZoom(false);
        settingsTop.setCacheMode(WebSettings.LOAD_DEFAULT);
        settingsTop.setJavaScriptEnabled(true);

        webClientBottom = new MyWebClient();
        browserBottom = findViewById(R.id.webview2);
        browserBottom.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settingsBottom = browserBottom.getSettings();
        settingsBottom.setSupportMultipleWindows(false);
        settingsBottom.setSupportZoom(false);
        settingsBottom.setCacheMode(WebSettings.LOAD_DEFAULT);
        settingsBottom.setJavaScriptEnabled(true);

        // The client is attached before loadUrl so that onPageStarted for the first page already
        // runs through MyWebClient and can detect a stream URL.
        browserTop.setWebViewClient(webClientTop);
        // A missing preference gives an empty string, which is passed to loadUrl as it is.
        browserTop.loadUrl(urlTop);
        LogHelper.d(LOG_TAG, "........................ create urlTop " + urlTop);

        LogHelper.d(LOG_TAG, "........................ create urlBottom " + urlBottom);
        browserBottom.setWebViewClient(webClientBottom);
        browserBottom.loadUrl(urlBottom);

    }

    private void initInstances(){
        linearLiveExo = findViewById(R.id.linear_live_exoplayer);
        frameWeb1 = findViewById(R.id.frameWeb1);
        frameVideo = findViewById(R.id.frameVideo);
        frameWeb2 = findViewById(R.id.frameWeb2);

        // Original params are kept, because the landscape branch of onConfigurationChanged
        // replaces them with new MATCH_PARENT params and portrait must put the originals back.
        paramsLayoutLinearLiveExo = (LinearLayout.LayoutParams) linearLiveExo.getLayoutParams();
        paramsLayoutFrameWeb1 = (LinearLayout.LayoutParams) frameWeb1.getLayoutParams();
        paramsLayoutFrameVideo = (LinearLayout.LayoutParams) frameVideo.getLayoutParams();
        paramsLayoutFrameWeb2 = (LinearLayout.LayoutParams) frameWeb2.getLayoutParams();


        playerView = findViewById(R.id.player);
        playerView.requestFocus();
        progressBar = findViewById(R.id.progressBar);

        // Tints the indeterminate spinner with the app's orange color; MULTIPLY blends the color
        // into the drawable's existing pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.OrangeColorText), PorterDuff.Mode.MULTIPLY);

        // Keep screen on
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void cantConnect(){
        Toast.makeText(getBaseContext(),getResources().getString(R.string.CantConnect), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from shouldOverrideUrlLoading for both WebViews; myWeb is the view that tried to
     * navigate. An app link is dispatched on its query parameters, and any other URL is either
     * loaded back into myWeb or handed to an external viewer.
     */
    private void detectURL(WebView myWeb, final String url) {
        LogHelper.d(LOG_TAG, " detectURL >>>>>>>>>>>>>>>loadUrl " + url);
        final Uri uri = Uri.parse(url);

        // If no root is stored, the default literal given here is used as the app-link prefix.
        if (UtilMethod.isAppUrl(uri, sp.getString(ROOT_CUSTOM_URL, "//mono29app.com"))) {
            // Branches are tested in order and only the first match runs. For example, a link
            // carrying both mode=live and web=... only reloads the two pages and ignores web.
            final String mode = uri.getQueryParameter("mode");
            String app = uri.getQueryParameter("app");
            String requrl = uri.getQueryParameter("url");
            String web = uri.getQueryParameter("web");
            String dialogweb = uri.getQueryParameter("dialogweb");
            String telNo = uri.getQueryParameter("telno");

            // Blanks the top page, opens MainActivity with the full link as "backLink" and
            // finishes this screen, which pauses and stops playback through the lifecycle methods
            // below.
            if (mode != null && mode.equalsIgnoreCase("web")) {
                // open the link in MainActivity
                browserTop.loadUrl("about:blank");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getBaseContext(), MainActivity.class);
                intent.putExtra("backLink", url);
                startActivity(intent);
                finish();

            } else if (mode != null && mode.contains("facebook")) {

                LogHelper
                        .d(LOG_TAG,
                                " detectURL facebook >>>>>>>>>>>>>>> "
                                        + url);
                fbLoginBackurl = uri.getQueryParameter("fblogin_backurl");
                LogHelper.d(LOG_TAG, " detectURL fbLoginBackurl >>>>>>>>>>>>>>> " + fbLoginBackurl);
                // A mode that contains "facebook" but is neither exact value, such as
                // "facebook-share", only records the back URL and does nothing else.
                if (mode != null && mode.equalsIgnoreCase("facebook-login")) {
                    //login
                    loginFB();

                } else if (mode != null && mode.equalsIgnoreCase("facebook-logout")) {
                    //logout
                    logoutFB();

                }


            } else if (mode != null && mode.equalsIgnoreCase("live")) {

                // Reloads both views from the plain keys whatever livemode the screen was opened
                // with; the matching _PLUS branch below does the same with the PLUS keys.
                urlTop = sp.getString(URL_WEB_LIVE_QUALITY, "");
                urlBottom = sp.getString(URL_WEB_LIVE_CHAT, "");
                browserTop.loadUrl(urlTop);
                browserBottom.loadUrl(urlBottom);
            } else if (mode != null && mode.equalsIgnoreCase("liveplus")) {

                urlTop = sp.getString(URL_WEB_LIVE_QUALITY_PLUS, "");
                urlBottom = sp.getString(URL_WEB_LIVE_CHAT_PLUS, "");
                browserTop.loadUrl(urlTop);
                browserBottom.loadUrl(urlBottom);


            } else if (app != null && !app.equals("") && requrl != null && !requrl.equals("")) {

                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which sends control to the fallback. An installed app that has no
                // launch intent also falls back to opening requrl.
                try {
                    getPackageManager().getApplicationInfo(app, 0);

                    Intent launch = getPackageManager().getLaunchIntentForPackage(app);
                    startActivity(launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse(requrl)));
                } catch (PackageManager.NameNotFoundException exc) {

                /* The app is not installed, so open the
                 * fallback URL instead
                 */

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requrl)));
                }
            } else if (dialogweb != null && !dialogweb.equals("")) {

                // Shows the page in a modal dialog instead of either main WebView.
                webviewDialog(dialogweb);
            } else if (web != null && !web.equals("")) {

                LogHelper.d(LOG_TAG, " web web>>>>>>>>>>>>>>> " + web);

                // Handed to whatever app handles ACTION_VIEW for that URI, usually the browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(web));
                startActivity(i);
            } else if (telNo != null && !telNo.equals("")) {
                // When the permission is missing, isPermissionGranted asks for it and returns
                // false, so no call is placed on this tap; a tap after the grant places the call.
                if (isPermissionGranted()) {

                    Uri telUri = Uri.parse("tel:" + telNo);
                    Intent i = new Intent(Intent.ACTION_CALL, telUri);
                    startActivity(i);
                }
            }
        } else {

            LogHelper.d(LOG_TAG, "======================================== url "
                    + url);

            // java.net.URL is used only to extract the host. A scheme it has no handler for throws
            // MalformedURLException, which is printed; since the navigation was already
            // overridden, nothing opens.
            URL parsedUrl;
            try {
                parsedUrl = new URL(url);
                String host = parsedUrl.getHost();

                if (host.contains("mono29")) {
                    myWeb.loadUrl(url);
                } else {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

    }

    /////////////////////////////////////////////////
// Parent Activity onActivityResult override
/////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK finish the login flow started in loginFB by handing it the
        // returned result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs when the live-ads check answers and receives the saved streaming URL. A URL with
     * proxy_mode=monoplus gets drmLiveProxyPlus, and one without the parameter or with any other
     * value gets drmLiveProxy. Any exception is printed and playback is not retried.
     */
    public void setPlayerLive(String streaming_url, boolean is_live_ads_show, String google_ima_url){
        try {
String proxy = "";
            Uri uri = Uri.parse(streaming_url);

            String proxy_mode = uri.getQueryParameter("proxy_mode");

            if (proxy_mode != null && proxy_mode.equals("monoplus")) {
                proxy = drmLiveProxyPlus;
            } else {
                proxy = drmLiveProxy;
            }

            LogHelper.d(LOG_TAG, "setPlayerLive urlLiveStream >>>>>>>>>>>>>>>>>> " + streaming_url);


            // The old player is released before a new one is bound to the same PlayerView, so only
            // one player drives the view.
            playerManager.releasePlayer();
            playerManager.initPlayer(playerView, progressBar);
            playerManager.callPlayerPlayLive(streaming_url, proxy, is_live_ads_show, google_ima_url);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * login_status is "1" after a profile fetch and "0" on logout. When there is no connection,
     * nothing is sent or queued.
     */
    private void callFeedFacebookLogin(String user_id, String name, String login_status, String androidID){

        if (UtilMethod.isInternetconnected(LiveActivityUseManager.this)) {

            HttpManager.getInstance("mono29").getService().postFBLogin(user_id, name, login_status, androidID).enqueue(new FeedFacebookLoginCallBack());

        }
    }

    private class FeedFacebookLoginCallBack implements Callback<FeedFBLoginDao> {
        @Override
        public void onResponse(Call<FeedFBLoginDao> call, Response<FeedFBLoginDao> response) {
            // A successful body is kept in feedFBLoginDao; a non-2xx reply only logs its error
            // body.
            if(response.isSuccessful()){
                feedFBLoginDao = response.body();

                if(feedFBLoginDao != null) {
                    feedFBLoginDao.getFb_login();

                }
            }else{
                LogHelper.d(LOG_TAG, "FeedFacebookLoginCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call<FeedFBLoginDao> call, Throwable t) {
            LogHelper.d(LOG_TAG, "FeedFacebookLoginCallBack >>>>>>>>>>>>>>>>>> " + t.toString());
        }
    }

    /**
     * time is the current epoch milliseconds as a string. is_first is "yes" from onResume and "no"
     * when a stream page starts in a WebView.
     */
    private void callFeedCheckLiveAds(String androidID, String time, String is_first){
        if (UtilMethod.isInternetconnected(LiveActivityUseManager.this)) {

            HttpManager.getInstance("mono29").getService().postCheckLiveAds(androidID, time, is_first).enqueue(new FeedCheckLiveAdsCallBack());

        }
    }

    private class FeedCheckLiveAdsCallBack implements Callback<FeedCheckLiveAdDao> {
        @Override
        public void onResponse(Call<FeedCheckLiveAdDao> call, Response<FeedCheckLiveAdDao> response) {
            if(response.isSuccessful()){

                feedCheckLiveAdDao = response.body();

                if(feedCheckLiveAdDao != null) {

                   // The player restarts only when the reply carries the flag. Boolean.valueOf
                   // gives true only for "true" in any letter case, so "1" or "yes" turn ads off.
                   if (feedCheckLiveAdDao.getIs_live_ads_show() != null){

                       LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>> " + feedCheckLiveAdDao.getIs_live_ads_show());

                       LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>> " + sp.getString(CURRENT_STREAMING_URL, ""));

                       // Uses the URL last saved by onPageStarted; if none was saved yet, an empty
                       // string reaches setPlayerLive.
                       setPlayerLive(sp.getString(CURRENT_STREAMING_URL, ""), Boolean.valueOf(feedCheckLiveAdDao.getIs_live_ads_show()), feedCheckLiveAdDao.getGoogleimaurl());
                   }
                }
            }else{
                LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call<FeedCheckLiveAdDao> call, Throwable t) {
            LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>>>>>>>> " + t.toString());
        }
    }

    /**
     * Signs out of the SDK, reports status "0" with an empty id and name to the server, and clears
     * both stored Facebook fields. isLoggedIn is read after logOut and is only logged.
     */
    public void logoutFB(){

        LoginManager.getInstance().logOut();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        callFeedFacebookLogin("", "", "0", m_androidId);

        fbID = "";
        fbName = "";

        editor.putString(FB_ID, "");
        editor.putString(FB_NAME, fbName);
        editor.commit();
        LogHelper.d(LOG_TAG, "logoutFB isLoggedIn >>>>>>>>>>>>>> " + isLoggedIn);

    }

    /**
     * The callback is registered right after the login screen is launched, and the result arrives
     * later through onActivityResult. On success the profile is fetched asynchronously, and only
     * that reply reports the login and stores the id and name.
     */
    public void loginFB() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                //login success
                mAccessToken = loginResult.getAccessToken();

                getUserProfile(mAccessToken);
                loginStatus = "1";
            }

            @Override
            public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("FB", "error >>> " + exception);
        }
    });

    }

    /**
     * Requests the signed-in user's own Graph profile with the listed fields. When the reply
     * object is null, nothing happens. If "id" or "name" is missing, getString throws
     * JSONException, and the server is not told and the preferences are not written.
     */
    private void getUserProfile(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    return;
                }
                try {
                    fbID = object.getString("id");
                    fbName = object.getString("name");

                    // The server is notified before the preferences are written. Both happen on
                    // the Graph callback, after executeAsync returns.
                    callFeedFacebookLogin(fbID, fbName, "1", m_androidId);


                    editor.putString(FB_ID, fbID);
                    editor.putString(FB_NAME, fbName);
                    editor.commit();



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,first_name,last_name,email,id,picture.width(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * One instance serves each main WebView. Its two working hooks are onPageStarted, which
     * detects stream pages, and shouldOverrideUrlLoading, which routes every link through
     * detectURL.
     */
    private class MyWebClient extends WebViewClient {
        // Setup a basic web client
        // to handle internal and external links
        public MyWebClient() {
            super();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            if (url.startsWith(url)) {
            }
            return;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            LogHelper.d(LOG_TAG, " onPageStarted  URL: " + url);
            // A page counts as a stream selection only when its URL contains all three markers,
            // for example "...?quality=hd&url=...&apppage=live". It is saved, an ads check with
            // is_first "no" is posted, and the spinner shows until the player takes over.
            if (url.contains("quality=") && url.contains("url=") && url.contains("apppage=")) {
                editor.putString(CURRENT_STREAMING_URL, url);
                editor.commit();
                callFeedCheckLiveAds(m_androidId, Long.toString(System.currentTimeMillis()), "no");
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true in every case means the WebView never follows a link itself. Online,
            // detectURL decides and may reload the URL through myWeb; offline, only the toast
            // appears.
            if (UtilMethod.isInternetconnected(mContext)) {

                detectURL(view, url);

            } else {
                cantConnect();
            }
            return true;
        }


    }
    /**
     * The dialog cannot be dismissed with the back key or by touching outside it, so the close
     * icon is the only way out, and closing it also reloads the bottom page from urlBottom. Its
     * plain WebViewClient keeps links inside the dialog and out of detectURL.
     */
    private void webviewDialog(String url){

        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        myDialog.setContentView(R.layout.dialogwebview);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageClose = myDialog.findViewById(R.id.close1);
        WebView webview = myDialog.findViewById(R.id.webdialog);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settingsDialog = webview.getSettings();
        settingsDialog.setSupportMultipleWindows(false);
        settingsDialog.setSupportZoom(false);
        settingsDialog.setCacheMode(WebSettings.LOAD_DEFAULT);
        settingsDialog.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browserBottom.loadUrl(urlBottom);
                myDialog.dismiss();
            }
        });
        myDialog.setCancelable(false);
        myDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape both web frames are hidden and the window goes fullscreen. One centered
        // MATCH_PARENT params object is shared by the video container and its frame.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameWeb1.setVisibility(View.GONE);
            frameWeb2.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            linearLiveExo.setLayoutParams(params);
            frameVideo.setLayoutParams(params);

        } else {
            frameWeb1.setVisibility(View.VISIBLE);
            frameWeb2.setVisibility(View.VISIBLE);
            // Portrait clears fullscreen and puts back the four params saved in initInstances, so
            // the original proportions return.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            linearLiveExo.setLayoutParams(paramsLayoutLinearLiveExo);
            frameWeb1.setLayoutParams(paramsLayoutFrameWeb1);
            frameVideo.setLayoutParams(paramsLayoutFrameVideo);
            frameWeb2.setLayoutParams(paramsLayoutFrameWeb2);
        }
    }

    /**
     * Below API 23 the permission is treated as granted at install. From API 23 a missing
     * CALL_PHONE grant triggers a request with code 1 and returns false immediately.
     */
    public  boolean isPermissionGranted() {
        int CALL_PHONE_PERMISSION_CODE = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                LogHelper.v("TAG","Permission is granted");
                return true;
            } else {

                LogHelper.v("TAG","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CODE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            LogHelper.v("TAG","Permission is granted");
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ads check posted here has is_first "yes". Its reply calls setPlayerLive, which
        // rebuilds the player that onPause released.
        String currentTime = Long.toString(System.currentTimeMillis());

        LogHelper.d(LOG_TAG, "callFeedCheckLiveAds m_androidId " + m_androidId);
        LogHelper.d(LOG_TAG, "callFeedCheckLiveAds currentTime " + currentTime);

        callFeedCheckLiveAds(m_androidId, currentTime, "yes");

    }


    @Override
    public void onStop() {
        super.onStop();
        // Only on SDK levels above M is the view paused and the player released here as well.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }

            playerManager.releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }

        // Runs on every SDK level, so each time the screen returns to the foreground the player is
        // rebuilt through onResume's ads check.
        playerManager.releasePlayer();

    }
        @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the ads loader is released here; the player itself is released in onPause.
        playerManager.releaseAdsLoader();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key closes the screen directly and does not step back through either WebView's
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }
}

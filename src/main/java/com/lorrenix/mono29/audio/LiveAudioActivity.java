/*
 * Plays a live stream in an ExoPlayer view framed by two WebViews. In audio mode it instead shows
 * a background image and sends start and stop intents to PlayerService. Taps on links in the web
 * pages go through MyWebClient.shouldOverrideUrlLoading into detectURL, which reads the app link's
 * query parameters to switch modes, log in or out through the Facebook SDK, open a dialog, another
 * app or a phone call. onStart and onPageStarted ask the server whether live ads apply, and
 * FeedCheckLiveAdsCallBack rebuilds the player from the stream page URL stored in
 * SharedPreferences, wrapped in an IMA ads source when ads are on. Lifecycle methods keep the
 * playback position, switch to picture-in-picture when a video-mode user leaves, and release the
 * player, media session and ads loader; isAudioMode, isPlayAudio, player and feedCheckLiveAdDao
 * are the state these paths share.
 */
package com.lorrenix.mono29.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PictureInPictureParams;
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.lorrenix.mono29.MainApplication;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.dao.FeedCheckLiveAdDao;
import com.lorrenix.mono29.dao.FeedFBLoginDao;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.helper.UtilMethod;
import com.lorrenix.mono29.manager.Contextor;
import com.lorrenix.mono29.manager.HttpManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onVisibilityChange is implemented with an empty body, so controller visibility changes have no
 * effect here.
 */
public class LiveAudioActivity extends AppCompatActivity implements
        PlayerControlView.VisibilityListener, AudioKeys {

    /**
     * Bundle key for the playback position in milliseconds, written in onSaveInstanceState and
     * read back in onCreate and onRestoreInstanceState.
     */
    public static final String ARG_VIDEO_POSITION = "LiveActivity.POSITION";
    private static final String LOG_TAG = "ORN debug " + LiveAudioActivity.class.getSimpleName();
    /**
     * Installed as the process-wide CookieHandler in init; ACCEPT_ORIGINAL_SERVER keeps only
     * cookies whose domain matches the server that sent them.
     */
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Keys into the preference file opened in init. ROOT_CUSTOM_URL and the URL_WEB_* keys are
     * only read here, while CURRENT_STREAMING_URL is written by onPageStarted and read back each
     * time the player is rebuilt.
     */
    private final String ROOT_CUSTOM_URL = "ROOT_CUSTOM_URL";
    private final String CURRENT_STREAMING_URL = "CURRENT_STREAMING_URL";
    private final String URL_WEB_LIVE_TOP_FRESH = "URL_WEB_LIVE_TOP_FRESH";
    private final String URL_WEB_LIVE_TOP_FRESH_AUDIO = "URL_WEB_LIVE_TOP_FRESH_AUDIO";
    private final String URL_WEB_LIVE_BOTTOM_FRESH = "URL_WEB_LIVE_BOTTOM_FRESH";
    private final String URL_WEB_LIVE_BG_IMG_AUDIO = "URL_WEB_LIVE_BG_IMG_AUDIO";
    /**
     * Milliseconds, refreshed in onPause, in enterPIPMode and on picture-in-picture changes;
     * onResume seeks to it when it is above zero.
     */
    long videoPosition;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Reset to true for each new player and cleared after the first STATE_READY, so RESULT_OK is
     * set at most once per player.
     */
    boolean returnResultOnce = true;
    private ProgressBar progressBar;
    private LinearLayout linearLiveExo;
    private FrameLayout frameWeb1, frameWeb2, frameVideo, frameBackgroundAudio;
    private ImageView audioImage, playBtn, pauseBtn;
    private String urlTopAudio;
    private UtilMethod utilMethod;
    private Context mContext;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private WebView browserTop;
    private WebView browserBottom;
    /**
     * One MyWebClient per WebView, created in init before the WebViews load their first pages.
     */
    private MyWebClient webClientTop = null;
    private MyWebClient webClientBottom = null;
    private String urlTop, urlBottom;
    private String gotoURL, loginStatus;
    private String messageID, livemode;
    private String fbID = "";
    private String fbName = "";
    private String pictureURL;
    private String m_androidId;
    private String fbLoginBackurl;
    private CallbackManager callbackManager;
    private AccessToken mAccessToken;

    private DefaultTrackSelector trackSelector;
    private MediaSource mediaSource;

    private FeedFBLoginDao feedFBLoginDao;
    private FeedCheckLiveAdDao feedCheckLiveAdDao;

    /**
     * Captured in initInstances from the XML layout, so onConfigurationChanged can put the
     * portrait layout back after landscape replaced it with match-parent params.
     */
    private LinearLayout.LayoutParams paramsLayoutLinearLiveExo;
    private LinearLayout.LayoutParams paramsLayoutFrameWeb1;
    private LinearLayout.LayoutParams paramsLayoutFrameVideo;
    private LinearLayout.LayoutParams paramsLayoutFrameWeb2;

    // Fields used only for ad playback. null otherwise.
    private AdsLoader adsLoader;
    private URI loadedAdTagUri;

    private FrameworkMediaDrm mediaDrm;

    private TimerTask doAsynchronousTask;

    /**
     * Replaced on every setPlayerLive call, with the previous session released first; the last one
     * is released in onDestroy.
     */
    private MediaSessionCompat mediaSessionCompat;

    /**
     * Audio mode loads the audio top page, skips picture-in-picture and stops the ad-check
     * callback from building a video player.
     */
    private boolean isAudioMode = false;
    /**
     * Whether PlayerService should be playing; setPlaybackAudioService turns this into a play or
     * stop intent.
     */
    private boolean isPlayAudio = false;
    /**
     * Flips on each tap of the audio background; only the tap that makes it true shows the
     * buttons.
     */
    private boolean isPressScreen = false;

    private DataSource.Factory dataSourceFactory;

    /**
     * Preference keys for the Facebook profile id and name, set on login and cleared on logout.
     */
    private static final String FB_ID = "FB_ID";
    private static final String FB_NAME = "FB_NAME";

    /**
     * Set by checkPIPPermission; once false, onBackPressed leaves normally instead of trying
     * picture-in-picture again.
     */
    private boolean isPIPModeeEnabled = true;

    /**
     * True after leaving picture-in-picture, which makes onResume skip its seek.
     */
    private boolean leftPipMode = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before init and initInstances, because both look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_music);

        // init must run before initInstances: it reads the preference URLs and sets up browserTop,
        // and initInstances calls setPlaybackAudioService, which loads urlTopAudio into that
        // WebView.
        init(savedInstanceState);
        initInstances();

        // Needed by buildMediaSource, which first runs when the ad-check response arrives after
        // onStart, so building it here is early enough.
        dataSourceFactory = buildDataSourceFactory();
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getLong(ARG_VIDEO_POSITION);
        }
    }

    private void init(Bundle savedInstanceState) {
        // mContext comes from Contextor rather than this activity, and is used for the
        // connectivity check and Glide.
        this.mContext = Contextor.getInstance().getContext();

        // The ANDROID_ID value identifies the device in the ad-check and Facebook-login requests.
        m_androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        sp = getSharedPreferences("MONO29", MODE_PRIVATE);
        editor = getSharedPreferences("MONO29", MODE_PRIVATE).edit();

        // Restore the shared cookie handler in case it was changed elsewhere in
        // this process.
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // The intent must carry a "livemode" extra, because it is compared below without a null
        // check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gotoURL = extras.getString("goto_url");
            pictureURL = extras.getString("picture_url");
            messageID = extras.getString("message_id");
            livemode = extras.getString("livemode");
            isAudioMode = extras.getBoolean("isAudioMode");
            isPlayAudio = extras.getBoolean("isPlayAudio");
        }

        // Only "livemonofresh" fills the three page URLs; with any other value urlTop, urlTopAudio
        // and urlBottom stay null.
        if (livemode.equals("livemonofresh")) {
            urlTop = sp.getString(URL_WEB_LIVE_TOP_FRESH, "");
            urlTopAudio = sp.getString(URL_WEB_LIVE_TOP_FRESH_AUDIO, "");
            urlBottom = sp.getString(URL_WEB_LIVE_BOTTOM_FRESH, "");
        }

        webClientTop = new MyWebClient();

        browserTop = findViewById(R.id.webview1);
        browserTop.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = browserTop.getSettings();
        // With multiple windows off, links that ask for a new window stay in this WebView and pass
        // through MyWebClient.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);


        webClientBottom = new MyWebClient();

        browserBottom = findViewById(R.id.webview2);
        browserBottom.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettingsBottom = browserBottom.getSettings();
        webSettingsBottom.setSupportMultipleWindows(false);
        webSettingsBottom.setSupportZoom(false);
        webSettingsBottom.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettingsBottom.setJavaScriptEnabled(true);

        browserTop.setWebViewClient(webClientTop);
        // Audio mode shows the audio variant of the top page; detectURL later swaps between the
        // two pages when the mode changes.
        if (isAudioMode) {
            browserTop.loadUrl(urlTopAudio);
            LogHelper.d(LOG_TAG, "........................ create urlTop playAudio " + isAudioMode);
        } else {
            browserTop.loadUrl(urlTop);
        }

        browserBottom.setWebViewClient(webClientBottom);
        browserBottom.loadUrl(urlBottom);
    }

    private void initInstances() {
        linearLiveExo = findViewById(R.id.linear_live_exoplayer);
        frameWeb1 = findViewById(R.id.frameWeb1);
        frameVideo = findViewById(R.id.frameVideo);
        frameBackgroundAudio = findViewById(R.id.frameBackgroundAudio);
        frameWeb2 = findViewById(R.id.frameWeb2);
        audioImage = findViewById(R.id.audioImg);
        playBtn = findViewById(R.id.exo_play_audio);
        pauseBtn = findViewById(R.id.exo_pause_audio);

        // These casts need the four views to sit directly inside LinearLayouts in the layout file.
        paramsLayoutLinearLiveExo = (LinearLayout.LayoutParams) linearLiveExo.getLayoutParams();
        paramsLayoutFrameWeb1 = (LinearLayout.LayoutParams) frameWeb1.getLayoutParams();
        paramsLayoutFrameVideo = (LinearLayout.LayoutParams) frameVideo.getLayoutParams();
        paramsLayoutFrameWeb2 = (LinearLayout.LayoutParams) frameWeb2.getLayoutParams();

        playerView = findViewById(R.id.player);
        playerView.requestFocus();
        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the app's orange colour; MULTIPLY blends the colour
        // with the drawable's pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.OrangeColorText), PorterDuff.Mode.MULTIPLY);

        // force screen on, using the window manager
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Applies isPlayAudio from the intent at startup, so the audio service is either started
        // or told to stop before the user touches anything.
        setPlaybackAudioService();

        // The background image URL comes from preferences; an empty string leaves only the Glide
        // placeholder.
        setButtonAudioImg(audioImage, sp.getString(URL_WEB_LIVE_BG_IMG_AUDIO, ""));

        // Toggles the play and pause overlay. Tap 1 sets isPressScreen true and shows the button
        // that fits isPlayAudio for 2.5 s. Tap 2 sets it false and shows nothing. Tap 3 shows the
        // buttons again.
        frameBackgroundAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPressScreen = !isPressScreen;
                if (isPressScreen) {
                    if (isPlayAudio) {
                        pauseBtn.setVisibility(View.VISIBLE);
                        playBtn.setVisibility(View.GONE);
                    } else {
                        pauseBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                    }

                    // Only onFinish matters: 2500 ms after the tap both buttons are hidden, and
                    // the 1000 ms ticks do nothing.
                    new CountDownTimer(2500, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {

                            pauseBtn.setVisibility(View.GONE);
                            playBtn.setVisibility(View.GONE);

                        }
                    }.start();
                }
            }
        });

        // Play and pause set isPlayAudio and let setPlaybackAudioService start or stop the service
        // and update the buttons.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayAudio = true;
                setPlaybackAudioService();
            }
        });

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayAudio = false;
                setPlaybackAudioService();
            }
        });
    }

    public void cantConnect() {
        // getBaseContext is used so the toast does not depend on the WebView client's own context.
        Toast.makeText(
                getBaseContext(),
                getResources().getString(R.string.CantConnect),
                Toast.LENGTH_SHORT).show();

    }

    public void setButtonAudioImg(ImageView imageView, String url) {
        // The placeholder is shown until the image loads; DiskCacheStrategy.ALL caches both the
        // downloaded data and the resized result on disk.
        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.fresh_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    /**
     * Makes the screen and PlayerService match isPlayAudio. When it is true, the video view is
     * hidden, the audio page is reloaded, and the "url" query parameter of urlTopAudio is sent as
     * the stream to play. A page whose query holds url=X yields X, decoded by
     * Uri.getQueryParameter; without that parameter the extra is null.
     */
    public void setPlaybackAudioService() {
        if (isPlayAudio) {
            frameBackgroundAudio.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            playBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            browserTop.loadUrl(urlTopAudio);

            new CountDownTimer(2500, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // INVISIBLE keeps the buttons' layout space, so the background does not shift
                    // when they disappear.
                    playBtn.setVisibility(View.INVISIBLE);
                    pauseBtn.setVisibility(View.INVISIBLE);

                }
            }.start();

            Uri uriURL = Uri.parse(urlTopAudio);
            String playURL = uriURL.getQueryParameter("url");
            Intent intent = new Intent(LiveAudioActivity.this, PlayerService.class);
            intent.setAction("audio.action.PLAY");
            intent.putExtra("streaming_url", playURL);
            startService(intent);


        } else {
            playBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
            Intent intent = new Intent(LiveAudioActivity.this, PlayerService.class);
            intent.setAction("audio.action.STOP");
            intent.setAction("audio.action.DISMISS");
            startService(intent);

        }

    }


    /**
     * Shared by the top and bottom WebViews; only onPageStarted and shouldOverrideUrlLoading add
     * behaviour beyond the base class.
     */
    private class MyWebClient extends WebViewClient {

        public MyWebClient() {

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              final HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            url.startsWith(url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.d(LOG_TAG, " onPageStarted  URL: " + url);
            // In video mode, a page URL with both url= and apppage= counts as the live stream
            // page. It is saved for later player rebuilds, the server is asked about ads with
            // isFirst "no" (onStart sends "yes"), and the spinner shows until the player reports a
            // state.
            if(url.contains("url=") && url.contains("apppage=") && !isAudioMode){
                editor.putString(CURRENT_STREAMING_URL, url);
                editor.commit();
                callFeedCheckLiveAds(m_androidId, Long.toString(System.currentTimeMillis()), "no");
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true stops the WebView from navigating on its own, so every link goes
            // through detectURL, which decides whether to load it in place or hand it off. Offline
            // taps only show a toast.
            if (UtilMethod.isInternetconnected(mContext)) {
                detectURL(view, url);
            } else {
                cantConnect();
            }

            return true;
        }

    }

    /**
     * Splits links into two kinds. App links are those UtilMethod.isAppUrl matches against the
     * root stored in preferences, with a built-in default; they are dispatched on their query
     * parameters. Any other URL loads in the same WebView when its host contains "broadcaster",
     * and opens in an external viewer otherwise.
     */
    private void detectURL(WebView view, String backLink) {

        LogHelper.d(LOG_TAG, " detectURL >>>>>>>>>>>>>>>loadUrl " + backLink);
        Uri uriURL = Uri.parse(backLink);

        if (UtilMethod.isAppUrl(uriURL, sp.getString(ROOT_CUSTOM_URL, "//broadcaster-app.example"))) {
            String mode = uriURL.getQueryParameter("mode");
            String playApp = uriURL.getQueryParameter("app");
            String playURL = uriURL.getQueryParameter("url");
            String webURL = uriURL.getQueryParameter("web");
            String dialogWeb = uriURL.getQueryParameter("dialogweb");
            String telNo = uriURL.getQueryParameter("telno");

            // mode is checked first, then app plus url, dialogweb, web and telno, in that order. A
            // link carrying dialogweb=a and web=b therefore only opens the dialog.
            if (mode != null && mode.equalsIgnoreCase("web")) {
                // The top page is blanked before MainActivity takes over with the whole link, and
                // this activity finishes.
                browserTop.loadUrl("about:blank");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getBaseContext(), MainActivity.class);
                intent.putExtra("backLink", backLink);
                startActivity(intent);
                finish();
            }
            /*FACEBOOK LOGIN*/
            else if (mode != null && mode.contains("facebook")) {
                // Any mode containing "facebook" stores the back URL; only the exact values
                // facebook-login and facebook-logout, in any letter case, trigger an action.
                fbLoginBackurl = uriURL.getQueryParameter("fblogin_backurl");
                if (mode != null && mode.equalsIgnoreCase("facebook-login")) {
                    loginFB();
                } else if (mode != null && mode.equalsIgnoreCase("facebook-logout")) {
                    logoutFB();
                }

            } else if (mode != null && mode.contains("sound_audio")) {
                isAudioMode = true;
                isPlayAudio = true;
                // The video player is released before audio starts, so the two do not play at
                // once.
                releasePlayer();
                setPlaybackAudioService();

            } else if (mode != null && mode.contains("live_audio")) {
                // Switches back to video. setPlaybackAudioService with isPlayAudio false stops the
                // service, and the player is rebuilt only once the ad-check response has arrived.
                isAudioMode = false;
                isPlayAudio = false;
                playerView.setVisibility(View.VISIBLE);
                frameBackgroundAudio.setVisibility(View.INVISIBLE);
                browserTop.loadUrl(urlTop);
                setPlaybackAudioService();
                if (feedCheckLiveAdDao != null) {
                    setPlayerLive(sp.getString(CURRENT_STREAMING_URL, ""),
                            Boolean.valueOf(feedCheckLiveAdDao.getIs_live_ads_show()), feedCheckLiveAdDao.getGoogleimaurl());
                }

            } else if (playApp != null && !playApp.equals("") && playURL != null && !playURL.equals("")) {

                try {
                    // getApplicationInfo throws NameNotFoundException when the package is missing,
                    // and then playURL opens in a viewer. An installed app without a launch intent
                    // also falls back to playURL.
                    getPackageManager().getApplicationInfo(playApp, 0);
                    Intent launch = getPackageManager().getLaunchIntentForPackage(playApp);
                    startActivity(launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse(playURL)));
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playURL)));
                }

            } else if (dialogWeb != null && !dialogWeb.equals("")) {
                webviewDialog(dialogWeb);
            } else if (webURL != null && !webURL.equals("")) {
                LogHelper.d(LOG_TAG, " web web>>>>>>>>>>>>>>> " + webURL);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webURL));
                startActivity(intent);
            } else if (telNo != null && !telNo.equals("")) {
                // The call is placed only if CALL_PHONE is already held; otherwise
                // isPermissionGranted shows the request and this tap does nothing more.
                if (isPermissionGranted()) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNo)));
                }
            }

        } else {
            LogHelper.d(LOG_TAG, "detectURL >>>>>>>>>>>>>>>loadUrl " + backLink);
            try {
                URL parsedUrl = null;
                String host = null;
                // new URL throws MalformedURLException for schemes java.net does not know, and
                // such links are only logged.
                parsedUrl = new URL(backLink);
                host = parsedUrl.getHost();
                // A substring test, so any host whose name contains that word loads in place.
                if (host.contains("broadcaster")) {
                    view.loadUrl(backLink);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(backLink));
                    startActivity(intent);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Facebook SDK so the login callback registered in loginFB
        // receives it. callbackManager is created in loginFB, so it has to exist before any result
        // arrives here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the player once, prepares it and binds it to a new media session. Callers release the
     * old player first, so player is usually null here; if one already exists, it is prepared
     * again with the stored mediaSource. Only the "url" parameter of the stream page feeds
     * playback, and the other parameters are logged.
     */
    public void setPlayerLive(String stramingLiveURl, boolean isLiveAd, String liveAdURl) {

        try {

            LogHelper.d(LOG_TAG, "setPlayerLive urlLiveStream >>>>>>>>>>>>>>>>>> " + stramingLiveURl);
            Uri uriURL = Uri.parse(stramingLiveURl);
            String content_id_extra = uriURL.getQueryParameter("content_id_extra");
            String content_type = uriURL.getQueryParameter("content_type");
            String provider_extra = uriURL.getQueryParameter("provider_extra");
            String playURL = uriURL.getQueryParameter("url");

            LogHelper.d(LOG_TAG, "........................streamingLiveURl  " + stramingLiveURl);
            LogHelper.d(LOG_TAG, "........................content_id_extra  " + content_id_extra);
            LogHelper.d(LOG_TAG, "........................content_type  " + content_type);
            LogHelper.d(LOG_TAG, "........................provider_extra  " + provider_extra);
            LogHelper.d(LOG_TAG, "........................playURL  " + playURL);

            if (stramingLiveURl != null) {
                if (player == null) {
                    // Adaptive selection lets the track selector switch between stream variants as
                    // bandwidth changes.
                    AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                    this.trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

                    this.player = new SimpleExoPlayer.Builder(getBaseContext()).setTrackSelector(this.trackSelector).build();

                    progressBar.setVisibility(View.GONE);
                    playerView.setPlayer(player);
                    returnResultOnce = true;

                    // playWhenReady is set before prepare, so playback starts as soon as enough
                    // data is buffered.
                    player.setPlayWhenReady(true);
                    // Must follow building the player, because createAdsMediaSource attaches the
                    // ads loader to the player field.
                    mediaSource = createMediaSource(isLiveAd, liveAdURl, playURL);

                    LogHelper.d(LOG_TAG, "........................mediaSource playURL  " + playURL);
                }

                player.prepare(mediaSource);
                player.addListener(new PlayerEventListener());
                if (mediaSessionCompat != null) {
                    mediaSessionCompat.release();
                }
                // The connector routes media buttons and transport controls to the player. The old
                // session was released above, so only one is active.
                mediaSessionCompat = new MediaSessionCompat(this, getPackageName());
                MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSessionCompat);
                mediaSessionConnector.setPlayer(player);
                mediaSessionCompat.setActive(true);

            }


            playerView.setUseController(true);
            playerView.setControllerAutoShow(true);

            //Change Background Video
            if (isAudioMode) {
                playerView.setBackground(getDrawable(R.drawable.fresh_loading));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only state changes and errors are handled; the other callbacks are empty.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {


        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // Report success once, when playback first becomes ready.
            if (playbackState == Player.STATE_READY && returnResultOnce) {
                setResult(RESULT_OK);
                returnResultOnce = false;
            }

            LogHelper.d(LOG_TAG, "playbackState  " + playbackState);
            // The spinner shows only while buffering and is hidden in every other state.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.GONE);
                    LogHelper.d(LOG_TAG, "playbackState STATE_IDLE ");
                    break;
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    LogHelper.d(LOG_TAG, "playbackState STATE_BUFFERING ");
                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    LogHelper.d(LOG_TAG, "playbackState STATE_READY ");
                    break;
                case Player.STATE_ENDED:
                    progressBar.setVisibility(View.GONE);
                    LogHelper.d(LOG_TAG, "playbackState STATE_ENDED ");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            LogHelper.d(LOG_TAG, "ExoPlaybackException " + e);
            // Falling behind the live window is recovered by rebuilding the player from the saved
            // stream page URL with the same ad settings, which returns to the live edge.
            // feedCheckLiveAdDao is set here because every shown path that builds a player first
            // received it. Other errors report RESULT_CANCELED and release the player.
            if (isBehindLiveWindow(e)) {
                releasePlayer();
                setPlayerLive(sp.getString(CURRENT_STREAMING_URL, ""),
                        Boolean.valueOf(feedCheckLiveAdDao.getIs_live_ads_show()), feedCheckLiveAdDao.getGoogleimaurl());
            } else {
                setResult(Activity.RESULT_CANCELED);
                releasePlayer();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Only source errors qualify. The cause chain is walked, because the BehindLiveWindowException
     * can be wrapped inside other exceptions.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private DataSource.Factory buildDataSourceFactory() {
        // The application builds the factory, so every stream type and the ad media factory share
        // the same network stack.
        return ((MainApplication) getApplication()).buildDataSourceFactory();
    }

    private MediaSource genMediaSource(String content_url) {
        return buildMediaSource(Uri.parse(content_url));
    }

    /**
     * Ads wrap the content only when isLiveAd is true and the ad URL is non-empty. For example,
     * isLiveAd true with an empty URL returns the plain content source.
     */
    private MediaSource createMediaSource(boolean isLiveAd, String liveAdURl, String playURL) {
        MediaSource contentMediaSource = genMediaSource(playURL);
        MediaSource mediaSource = contentMediaSource;
        if (isLiveAd && liveAdURl != null && !liveAdURl.equals("")) {
            mediaSource = createAdsMediaSource(contentMediaSource, Uri.parse(liveAdURl));
        }
        return mediaSource;
    }

    /**
     * The IMA ads loader is looked up by reflection, so the build still works without that
     * extension; if the class is absent, the content plays without ads. Any other reflection
     * failure is rethrown and caught in setPlayerLive. The loader is built with the first ad tag
     * and reused on later rebuilds.
     */
    private MediaSource createAdsMediaSource(MediaSource contentMediaSource, Uri adTagUri) {
        try {
            Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
            if (adsLoader == null) {
                adsLoader = loaderClass.asSubclass(AdsLoader.class).getConstructor(Context.class, Uri.class).newInstance(this, adTagUri);
            }
            adsLoader.setPlayer(player);
            MediaSourceFactory adMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            // playerView is the ad view provider, so ad overlays are drawn into its overlay frame,
            // which releaseAdsLoader clears.
            return new AdsMediaSource(contentMediaSource, new DataSpec(adTagUri), adTagUri, adMediaSourceFactory, adsLoader, playerView);
        } catch (ClassNotFoundException e) {
            // IMA extension not loaded.
            e.printStackTrace();
            return contentMediaSource;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save data that is needed to recreate instance.
        if (outState != null && !isAudioMode && player != null) {
            outState.putLong(ARG_VIDEO_POSITION, player.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoPosition = savedInstanceState.getLong(ARG_VIDEO_POSITION);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The position is captured at every picture-in-picture transition. leftPipMode becomes
        // true on exit, so the following onResume does not seek back to an older position.
        if (newConfig != null) {
            if (player != null) {
                videoPosition = player.getCurrentPosition();
            }
            leftPipMode = !isInPictureInPictureMode;

        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        /*Chagee mode audio*/
        if (!isAudioMode) {
            enterPIPMode();
        }
    }

    private void enterPIPMode() {
        // Picture-in-picture needs API 24 and the system feature; without them the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            if (player != null) {
                videoPosition = player.getCurrentPosition();
            }
            // The controller is hidden because its buttons are unusable in the small window.
            playerView.setUseController(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            } else {
                enterPictureInPictureMode();
            }

            /* Check whether picture-in-picture was actually entered */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPIPPermission();
                }
            }, 30);

        }

    }

    /**
     * If the window did not enter picture-in-picture, for example because the user turned it off
     * for the app, the flag becomes false. onBackPressed then takes the plain super path and the
     * activity finishes rather than looping back into enterPIPMode.
     */
    private void checkPIPPermission() {
        isPIPModeeEnabled = isInPictureInPictureMode();
        if (!isInPictureInPictureMode()) {
            onBackPressed();
        }

    }

    /**
     * Frees the player and its source and selector so the next setPlayerLive builds fresh ones.
     * The ads loader is only detached so it can be reused.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;

            LogHelper.d(LOG_TAG, "  >>>>>>>>>>>>>>>>>> releasePlayer player != null)");
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
        releaseMediaDrm();
    }

    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    public void releaseAdsLoader() {
        // Frees the IMA loader and removes any ad views it left in the player's overlay frame.
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            loadedAdTagUri = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        String currentTime = Long.toString(System.currentTimeMillis());
        LogHelper.d(LOG_TAG, "callFeedCheckLiveAds m_androidId " + m_androidId);
        LogHelper.d(LOG_TAG, "callFeedCheckLiveAds currentTime " + currentTime);
        // isFirst "yes" marks this request as coming from a start rather than a page load; the
        // response rebuilds the player.
        callFeedCheckLiveAds(m_androidId, currentTime, "yes");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the seek right after picture-in-picture exits, when the player is already at the
        // right spot.
        if (videoPosition > 0 && !leftPipMode && player != null) {
            player.seekTo(videoPosition);
        }
        playerView.setUseController(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // On devices with picture-in-picture, stopping with a live player finishes the activity
        // and removes its task, so closing the small window ends this screen.
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onPause() {
        /*Chagee mode audio*/
        if (!isAudioMode && player != null) {
            videoPosition = player.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and frees the ads loader and the last media session.
        releaseAdsLoader();
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }
    }

    @Override
    public void onBackPressed() {

        try {
            /*Chagee mode audio*/
            if (!isAudioMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPIPModeeEnabled) {
                    enterPIPMode();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private MediaSource buildMediaSource(Uri uri) {
        // Util.inferContentType reads the URI's path ending: .mpd gives DASH, .m3u8 HLS, .ism
        // SmoothStreaming, and anything else falls to progressive. Any other type throws, and
        // setPlayerLive catches it.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /*CallFeed Login FB*/
    private void callFeedFacebookLogin(String fbID, String fbName, String fblogin, String androidID) {
        // Reports the login state to the server; offline calls are skipped without notice. fblogin
        // is "1" after login and "0" after logout.
        if (UtilMethod.isInternetconnected(this)) {
            HttpManager.getInstance("mono29").getService().postFBLogin(fbID, fbName, fblogin, androidID).enqueue(new FeedFacebookLoginCallBack());
        }


    }

    /*Callback Feedfacebook Login*/
    private class FeedFacebookLoginCallBack implements Callback<FeedFBLoginDao> {
        @Override
        public void onResponse(Call<FeedFBLoginDao> call, Response<FeedFBLoginDao> response) {
            // Retrofit delivers these callbacks on the main thread on Android. The body is stored
            // but not used further here, and failures are only logged.
            if (response.isSuccessful()) {
                feedFBLoginDao = response.body();
                if (feedFBLoginDao != null) {
                    feedFBLoginDao.getFb_login();
                }

            } else {
                LogHelper.d(LOG_TAG, "FeedFacebookLoginCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call<FeedFBLoginDao> call, Throwable e) {
            LogHelper.d(LOG_TAG, "FeedFacebookLoginCallBack >>>>>>>>>>>>>>>>>> " + e.toString());
        }
    }

    /*CallFeed Check Live Ads*/
    private void callFeedCheckLiveAds(String androidID, String currentTime, String isFirst) {
        // Asks the server whether live ads should run for this device and moment; skipped when
        // offline.
        if (UtilMethod.isInternetconnected(this)) {
            HttpManager.getInstance("mono29").getService().postCheckLiveAds(androidID, currentTime, isFirst).enqueue(new FeedCheckLiveAdsCallBack());
        }


    }

    /*Callback Feed Check Live Ads*/
    private class FeedCheckLiveAdsCallBack implements Callback<FeedCheckLiveAdDao> {
        @Override
        public void onResponse(Call<FeedCheckLiveAdDao> call, Response<FeedCheckLiveAdDao> response) {
            // Each response with a non-null ads flag tears down and rebuilds the player in video
            // mode, so every ad check restarts playback from the saved stream page URL. In audio
            // mode the player is only released.
            if (response.isSuccessful()) {
                feedCheckLiveAdDao = response.body();
                if (feedCheckLiveAdDao != null) {
                    if (feedCheckLiveAdDao.getIs_live_ads_show() != null) {

                        releasePlayer();
                        /*Chagee mode audio*/
                        if (!isAudioMode) {
                            setPlayerLive(sp.getString(CURRENT_STREAMING_URL, ""),
                                    Boolean.valueOf(feedCheckLiveAdDao.getIs_live_ads_show()), feedCheckLiveAdDao.getGoogleimaurl());
                        }

                    }

                }

            } else {
                LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call<FeedCheckLiveAdDao> call, Throwable e) {
            LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>>>>>>>> " + e.toString());
        }
    }

    public void logoutFB() {
        // Logs out of the SDK, tells the server with empty id and name and fblogin "0", then
        // clears the stored profile.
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

    public void loginFB() {
        // A new CallbackManager per login; onActivityResult passes the SDK's result to it, which
        // then calls the callback registered below.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // The profile request runs asynchronously, so loginStatus is set before
                        // the name and id arrive.
                        mAccessToken = loginResult.getAccessToken();

                        //Log in successfully then get the user's information
                        getUserProfile(mAccessToken);
                        loginStatus = "1";
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("FB", "error >>> " + error);
                    }
                });
    }

    private void getUserProfile(AccessToken currentAccessToken) {
        // Fetches the logged-in user's profile. A null object, as on a failed request, is ignored;
        // getString throws JSONException when id or name is missing, so nothing is stored or sent.
        // On success the server is told fblogin "1" and the id and name are saved.
        GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    return;
                }
                try {
                    fbID = object.getString("id");
                    fbName = object.getString("name");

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

    private void webviewDialog(String url) {

        // The dialog cannot be cancelled with Back or an outside tap, so only the close icon
        // dismisses it, and that reloads the bottom page.
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialogwebview);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView close = myDialog.findViewById(R.id.close1);
        WebView webDialog = myDialog.findViewById(R.id.webdialog);

        webDialog.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings dialogSettings = webDialog.getSettings();
        dialogSettings.setSupportMultipleWindows(false);
        dialogSettings.setSupportZoom(false);
        dialogSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        dialogSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside the dialog's WebView instead of going
        // through detectURL.
        webDialog.setWebViewClient(new WebViewClient());
        webDialog.loadUrl(url);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserBottom.loadUrl(urlBottom);
                myDialog.dismiss();
            }
        });
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /*Change Orientation screen*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides both web frames, goes fullscreen and makes the container and the video
        // frame fill the screen. Portrait restores the XML params saved in initInstances.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameWeb1.setVisibility(View.GONE);
            frameWeb2.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams matchParentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            matchParentParams.gravity = Gravity.CENTER;
            linearLiveExo.setLayoutParams(matchParentParams);
            frameVideo.setLayoutParams(matchParentParams);

        } else {
            frameWeb1.setVisibility(View.VISIBLE);
            frameWeb2.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            linearLiveExo.setLayoutParams(paramsLayoutLinearLiveExo);
            frameWeb1.setLayoutParams(paramsLayoutFrameWeb1);
            frameVideo.setLayoutParams(paramsLayoutFrameVideo);
            frameWeb2.setLayoutParams(paramsLayoutFrameWeb2);
        }
    }

    public boolean isPermissionGranted() {

        // From API 23 CALL_PHONE is checked at runtime; when it is missing, a request is shown
        // with code 1 and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                LogHelper.v("TAG", "Permission is granted");
                return true;
            } else {

                LogHelper.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            LogHelper.v("TAG", "Permission is granted");
            return true;
        }
    }
}

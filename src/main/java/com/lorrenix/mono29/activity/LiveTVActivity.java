/*
 * Plays a live TV stream in an ExoPlayer view placed between two WebViews: the top page picks a
 * stream and the bottom page shows chat, alongside a banner ad, audience-measurement reporting and
 * picture-in-picture. When a page whose URL holds quality=, url= and apppage= starts loading, that
 * URL is saved in preferences under CURRENT_STREAMING_URL and a live-ads check is posted. onStart
 * also posts this check. Each successful check response releases the player and rebuilds it from
 * the saved URL through setPlayerLive and callPlayerPlayLive. Those methods derive a DRM license
 * URL, build a media source by content type and start a once-a-second playhead reporting loop.
 */
package com.lorrenix.mono29.activity;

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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.lorrenix.mono29.MainApplication;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.audio.PlayerService;
import com.lorrenix.mono29.dao.FeedCheckLiveAdDao;
import com.lorrenix.mono29.dao.FeedFBLoginDao;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.helper.NielsenInit;
import com.lorrenix.mono29.helper.SDKMethods;
import com.lorrenix.mono29.helper.UtilMethod;
import com.lorrenix.mono29.manager.Contextor;
import com.lorrenix.mono29.manager.HttpManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTVActivity extends AppCompatActivity implements IAppNotifier {
    private static final String LOG_TAG = "ORN debug " + LiveTVActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the player position in milliseconds;
     * onCreate and onRestoreInstanceState read it back into videoPosition.
     */
    public static final String ARG_VIDEO_POSITION = "LiveActivity.POSITION";
    /**
     * Application context from the Contextor singleton; MyWebClient uses it for its connectivity
     * check before handling a link.
     */
    private Context mContext;
    //---Interface Ui--------------------------------------------------------------------
    private LinearLayout linearLiveExo;
    /**
     * The three frames are stacked inside linearLiveExo; landscape hides both web frames and
     * stretches the video frame.
     */
    private FrameLayout frameWeb1, frameVideo, frameWeb2;
    /**
     * Original portrait layout params, captured once in initInstances so that
     * onConfigurationChanged can put them back after landscape has replaced them.
     */
    private LinearLayout.LayoutParams paramsLayoutLinearLiveExo, paramsLayoutFrameWeb1, paramsLayoutFrameVideo, paramsLayoutFrameWeb2;

    private UtilMethod utilMethod;
    /**
     * Device identifier sent as the device ID in every live-ads check request.
     */
    private String m_androidId;
    private ProgressBar progressBar;

    private FeedFBLoginDao feedFBLoginDao;
    private FeedCheckLiveAdDao feedCheckLiveAdDao;
    /**
     * sp and editor open the same private preferences file; the editor is used only to persist the
     * current stream URL, which the ads callback and error handler read back.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Process-wide java.net cookie store that keeps cookies only when they come from the server
     * that set them; init installs it as the default handler.
     */
    private static final CookieManager defaultCookieManager;
    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private WebView browserTop, browserBottom, browserOverlay;
    private MyWebClient webClientTop, webClientBottom;

    private String messageID, gotoURL, pictureURL, livemode, fbLoginBackurl, loginStatus;
    private String urlTop, urlBottom, fbID, fbName;

    /**
     * Preference keys; the values behind them (page URLs, link root and DRM proxies) are written
     * elsewhere and only read here.
     */
    private final String ROOT_CUSTOM_URL ="ROOT_CUSTOM_URL";
    private final String URL_WEB_LIVE_CHAT = "URL_WEB_LIVE_CHAT";
    private final String URL_WEB_LIVE_QUALITY = "URL_WEB_LIVE_QUALITY";
    private final String URL_DRM ="URL_DRM";
    private final String URL_WEB_LIVE_CHAT2 = "URL_WEB_LIVE_CHAT2";
    private static final String FB_ID= "FB_ID";
    private static final String FB_NAME = "FB_NAME";
    private final  String DRM_LIVE_PROXY ="DRM_LIVE_PROXY";
    private final  String DRM_LIVE_PROXY_PLUS ="DRM_LIVE_PROXY_PLUS";
    private final  String CURRENT_STREAMING_URL ="CURRENT_STREAMING_URL";
    /**
     * Base license-server URLs; setPlayerLive picks one per stream according to the stream URL's
     * proxy_mode parameter.
     */
    private String drmLiveProxy,drmLiveProxyPlus;

    //--Ads live-----------------------------------------------------------------------------
    private final String URL_WEB_LIVE_QUALITY_PLUS = "URL_WEB_LIVE_QUALITY_PLUS";
    private final String URL_WEB_LIVE_CHAT_PLUS = "URL_WEB_LIVE_CHAT_PLUS";
    /**
     * VIDEO_ID and PROVIDER are appended to the chosen proxy to form the license URL: for a proxy
     * value L and channel 12 the result is L + "?video_id=12" + PROVIDER.
     */
    private static final String VIDEO_ID = "?video_id=";
    private static final String PROVIDER ="&provider=lorrenix";
    //-------------------------------------------------------------------------------------------------------
    boolean  returnResultOnce = true;
    /**
     * Refreshed by checkPIPPermission shortly after a PiP request; when it is false, onBackPressed
     * performs a normal back instead of trying PiP again.
     */
    boolean isPIPModeeEnabled  = true;
    /**
     * True after the activity has left PiP; onResume then skips seeking so playback is not pushed
     * back to an older saved position.
     */
    boolean leftPipMode  = false;

    //------ Exoplayer pip mode-----------------------
    private PlayerView playerView;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private FrameworkMediaDrm mediaDrm;
    private DefaultDrmSessionManager drmSessionManager;
    /**
     * Created lazily the first time an ad source is built and reused across player rebuilds until
     * releaseAdsLoader clears it.
     */
    private AdsLoader adsLoader;
    private URI loadedAdTagUri;
    private MediaSource mediaSource;
    /**
     * Handler and runnable pair that form the one-second playhead reporting loop; both are created
     * once and reused.
     */
    private Handler playheadHandler;
    private Runnable playheadRunnable;
    private MediaSessionCompat mediaSession;
    /**
     * Last known playback position in milliseconds, from saved state, PiP transitions or onPause.
     */
    long videoPosition;

    //-------------------- Nielsen ----------------------------------------
    private AppSdk appSdk;
    SDKMethods sdkMethods;
    /**
     * Last metadata object handed to the measurement SDK; each send overwrites it.
     */
    JSONObject data = null;

    private AdManagerAdView mAdManagerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // init binds the WebViews and starts their page loads; initInstances then finds the player
        // and layout views, so the player view exists before any page callback can build a player.
        init(savedInstanceState);
        initInstances();
        // buildMediaSource and createAdsMediaSource read this factory, so it must be set before a
        // player is built; players are built only from the asynchronous ads-check callback.
        dataSourceFactory = buildDataSourceFactory();

        // On recreation the last position is restored here; onResume seeks to it once a player
        // exists.
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getLong(ARG_VIDEO_POSITION);
        }
    }

    private void init(Bundle savedInstanceState) {
        mContext= Contextor.getInstance().getContext();
        // Used as the device ID for the live-ads check.
        m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        sp = getSharedPreferences("MONO29", MODE_PRIVATE);
        editor = getSharedPreferences("MONO29", MODE_PRIVATE).edit();
        // set default cookie handler
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        // stop the audio player service while live TV is playing
        LogHelper.d(LOG_TAG, "........................ playerService.getPlaybackState() " + PlayerService.getPlaybackState());
        // Only an actively playing audio service is sent a command; setAction replaces the
        // previous action, so the service receives audio.action.DISMISS.
        if (PlayerService.getPlaybackState() == PlayerService.STATE_PLAYING){
            Intent notificationIntent = new Intent(this, PlayerService.class);
            notificationIntent.setAction("audio.action.STOP");
            notificationIntent.setAction("audio.action.DISMISS");
            startService(notificationIntent);
        }
        //-------------------------------------------------------------------------------------------------
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gotoURL = extras.getString("goto_url");
            pictureURL = extras.getString("picture_url");
            messageID = extras.getString("message_id");
            livemode = extras.getString("livemode");
        }
        // The "live29" mode loads the standard quality and chat pages; any other mode loads the
        // PLUS variants of both.
        if (livemode.equals("live29")) {
            urlTop = sp.getString(URL_WEB_LIVE_QUALITY, "");
            urlBottom = sp.getString(URL_WEB_LIVE_CHAT, "");
        } else {
            urlTop = sp.getString(URL_WEB_LIVE_QUALITY_PLUS, "");
            urlBottom = sp.getString(URL_WEB_LIVE_CHAT_PLUS, "");
        }
        // Both proxies are read now because the choice between them is made per stream URL when
        // the player is built.
        drmLiveProxy =sp.getString(DRM_LIVE_PROXY, "");
        drmLiveProxyPlus =sp.getString(DRM_LIVE_PROXY_PLUS, "");
        //------------------------------------------------>
        webClientTop = new MyWebClient();
        browserTop = findViewById(R.id.webview1);
        browserTop.setBackgroundColor(Color.TRANSPARENT);
        WebSettings websetTop = browserTop.getSettings();
        websetTop.setSupportMultipleWindows(false);
        websetTop.setSupportZoom(false);
        websetTop.setCacheMode(WebSettings.LOAD_DEFAULT);
        websetTop.setJavaScriptEnabled(true);

        webClientBottom = new MyWebClient();
        browserBottom = findViewById(R.id.webview2);
        browserBottom.setBackgroundColor(Color.TRANSPARENT);
        WebSettings websetBottom = browserBottom.getSettings();
        websetBottom.setSupportMultipleWindows(false);
        websetBottom.setSupportZoom(false);
        websetBottom.setCacheMode(WebSettings.LOAD_DEFAULT);
        websetBottom.setJavaScriptEnabled(true);

        // The client is attached before loadUrl so that the first page start already reaches
        // onPageStarted, which is what detects a stream URL.
        browserTop.setWebViewClient(webClientTop);
        browserTop.loadUrl(urlTop);
        LogHelper.d(LOG_TAG, "........................ create urlTop " + urlTop);
        LogHelper.d(LOG_TAG, "........................ create urlBottom " + urlBottom);
        browserBottom.setWebViewClient(webClientBottom);
        browserBottom.loadUrl(urlBottom);

        browserOverlay = findViewById(R.id.webview7);

        //admob
        mAdManagerAdView = findViewById(R.id.adManagerAdView);
        // A standard banner is requested once per activity creation.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mAdManagerAdView.setAdSizes(AdSize.BANNER);
        mAdManagerAdView.loadAd(adRequest);

        //--------Nielsen--------------------------------------------
        appSdk=new NielsenInit().initAppSdk(getApplicationContext(),this);
        sdkMethods =new SDKMethods();

    }

    private void initInstances() {

        linearLiveExo = findViewById(R.id.linear_live_exoplayer);
        frameWeb1 = findViewById(R.id.frameWeb1);
        frameVideo = findViewById(R.id.frameVideo);
        frameWeb2 = findViewById(R.id.frameWeb2);

        // The casts assume each view sits in a LinearLayout; keeping these objects lets portrait
        // mode restore the exact original weights and sizes.
        paramsLayoutLinearLiveExo =(LinearLayout.LayoutParams) linearLiveExo.getLayoutParams() ;
        paramsLayoutFrameWeb1 =(LinearLayout.LayoutParams) frameWeb1.getLayoutParams() ;
        paramsLayoutFrameVideo =(LinearLayout.LayoutParams) frameVideo.getLayoutParams() ;
        paramsLayoutFrameWeb2 =(LinearLayout.LayoutParams) frameWeb2.getLayoutParams() ;

        playerView = findViewById(R.id.player);
        playerView.requestFocus();

        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner shown while a stream is loading or buffering.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.OrangeColorText), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    public void cantConnect() {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.CantConnect), Toast.LENGTH_SHORT).show();
    }

    /**
     * One instance is attached to each of the top and bottom browsers; both share the same link
     * routing and stream detection.
     */
    private class MyWebClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning true for every link stops the WebView from navigating on its own;
            // detectURL decides whether to load in place, start an activity or do nothing, and
            // offline links are dropped after a toast.
            if (UtilMethod.isInternetconnected(mContext))
            {
                detectURL(view, url);
            }else {
                cantConnect();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.d(LOG_TAG, " onPageStarted  URL: " + url);
            // a stream page was opened: remember it and check whether live ads apply
            if (url.contains("quality=") && url.contains("url=") && url.contains("apppage=") ) {
                editor.putString(CURRENT_STREAMING_URL, url);
                editor.commit();
                callFeedCheckLiveAds(m_androidId,Long.toString(System.currentTimeMillis()), "no" );
                progressBar.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            if (url.startsWith(url)) {
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedHttpAuthRequest (WebView view,
                                               HttpAuthHandler handler, String host, String realm)
        {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

    }

    /**
     * Routes a tapped link. App links, those matched by UtilMethod.isAppUrl against the stored
     * root, act on the first query parameter found in the order mode=web, live, liveplus, app with
     * url, dialogweb, web, telno; other URLs load in place or open externally.
     */
    private void detectURL(WebView webView, String refUrl) {

        LogHelper.d(LOG_TAG, " detectURL >>>>>>>>>>>>>>>loadUrl " + refUrl);
        String host = "";
        Uri uri = Uri.parse(refUrl);
        // When no root is stored, this default value is what app links are matched against.
        String urlSheme = sp.getString(ROOT_CUSTOM_URL, "//mono29app.com");
        if ( UtilMethod.isAppUrl(uri, urlSheme))
        {
            String cmd =  uri.getQueryParameter("mode");
            String app =  uri.getQueryParameter("app");
            String url = uri.getQueryParameter("url");
            String web = uri.getQueryParameter("web");
            String dialogWeb = uri.getQueryParameter("dialogweb");
            String telNo = uri.getQueryParameter("telno");

            // mode=web blanks the top page, hands the original link to MainActivity as backLink
            // and closes this screen, which releases the player through onStop.
            if (cmd != null && cmd.equalsIgnoreCase("web")) {
                browserTop.loadUrl("about:blank");
                Intent mainIntent = new Intent(Intent.ACTION_VIEW);
                mainIntent.setClass(getBaseContext(), MainActivity.class);
                mainIntent.putExtra("backLink", refUrl);
                startActivity(mainIntent);
                finish();
            } else if (cmd != null && cmd.equalsIgnoreCase("live")) {
                urlTop = sp.getString(URL_WEB_LIVE_QUALITY, "");
                urlBottom = sp.getString(URL_WEB_LIVE_CHAT, "");
                browserTop.loadUrl(urlTop);
                browserBottom.loadUrl(urlBottom);
            } else if (cmd != null && cmd.equalsIgnoreCase("liveplus")) {
                urlTop = sp.getString(URL_WEB_LIVE_QUALITY_PLUS, "");
                urlBottom = sp.getString(URL_WEB_LIVE_CHAT_PLUS, "");
                browserTop.loadUrl(urlTop);
                browserBottom.loadUrl(urlBottom);
            } else if (app != null && !app.equals("") && url != null && !url.equals("")) {
                try {
                    getPackageManager().getApplicationInfo(app, 0);
                    Intent i = getPackageManager().getLaunchIntentForPackage(app);
                    startActivity(i != null ? i : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } else if (dialogWeb != null && !dialogWeb.equals("")) {
                // The dialog's close button also reloads the bottom chat page.
                webviewDialog(dialogWeb);
            } else if (web != null && !web.equals("")) {
                LogHelper.d(LOG_TAG, " web web>>>>>>>>>>>>>>> " + web);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(web));
                startActivity(i);
            } else if (telNo != null && !telNo.equals("")) {
                if (isPermissionGranted())
                {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNo));
                    startActivity(intent);
                }
            }
        } else {
            LogHelper.d(LOG_TAG, "detectURL >>>>>>>>>>>>>>>loadUrl " + refUrl);
            try {
                // java.net.URL rejects schemes it does not know (for example "intent:"), so such
                // links are logged and dropped.
                URL url = new URL(refUrl);
                host = url.getHost();
                // A substring test, so every host containing the text, subdomains included, loads
                // in the same WebView; all other hosts open in an external handler.
                if(host.contains("mono29"))
                    webView.loadUrl(refUrl);
                else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(refUrl));
                    startActivity(i);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
    }

    //------------live exoplayer-----------------------
    public void setPlayerLive(String urlLiveStream, boolean isAds, String adImaUrl){
        try {

            Uri uri = Uri.parse(urlLiveStream);
            String proxy_mode = uri.getQueryParameter("proxy_mode");
            String proxy;
            if (null != proxy_mode && proxy_mode.equals("monoplus")){
                proxy = drmLiveProxyPlus;
            }
            else {
                proxy =drmLiveProxy;
            }
            LogHelper.d(LOG_TAG, "setPlayerLive urlLiveStream >>>>>>>>>>>>>>>>>> " + urlLiveStream);
            LogHelper.d(LOG_TAG, "setPlayerLive adIma >>>>>>>>>>>>>>>>>> " + adImaUrl);

            //--------------------------------------------------------------------
            callPlayerPlayLive( urlLiveStream,  proxy,  isAds, adImaUrl);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The stream page URL carries the real stream in its url parameter, plus content_id_extra,
     * content_type and provider_extra. The method returns early when any of the three extras is
     * empty, so no player is built.
     */
    public void callPlayerPlayLive( String urlLiveStream, String proxy, boolean isAds, String adImaUrl){
        Uri uri = Uri.parse(urlLiveStream);
        String channelID = uri.getQueryParameter("content_id_extra");
        String contentType = uri.getQueryParameter("content_type");
        String provider = uri.getQueryParameter("provider_extra");
        String streamUrl = uri.getQueryParameter("url");
        if ( urlLiveStream == null || channelID.equals("") || contentType.equals("")|| provider.equals(""))
        {
            return;
        }
        else {

            // A player is built only when none exists. Both callers of setPlayerLive release the
            // player first, so each call normally builds a new player with its own listener.
            if (player == null){
                try {

                    // The DRM manager must exist before createMediaSource runs, because
                    // buildMediaSource attaches drmSessionManager to every source factory. Example
                    // license URL: proxy + "?video_id=" + channel ID + PROVIDER.
                    drmSessionManager = getDRMSessionManager(proxy + VIDEO_ID + channelID + PROVIDER);
                    AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                    trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                    MainApplication mainApplication =  (MainApplication) getApplication();
                    // The renderer factory comes from the application, so renderer choices are
                    // shared with other players built through it.
                    RenderersFactory renderersFactory = mainApplication.buildRenderersFactory(false);
                    player = new SimpleExoPlayer.Builder(getBaseContext(), renderersFactory).setTrackSelector(trackSelector).build();
                    // The spinner is hidden as soon as the player exists; the listener shows it
                    // again while buffering.
                    progressBar.setVisibility(View.GONE);
                    playerView.setPlayer(player);
                    // Re-arms the one-time RESULT_OK report for this player.
                    returnResultOnce = true;
                    player.setPlayWhenReady(true);

                    LogHelper.d(LOG_TAG, "....................Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                        mediaSource = createMediaSource(false, "", streamUrl); //No Ads media
                    } else {
                        mediaSource = createMediaSource( isAds,  adImaUrl,  streamUrl); //With Ads media
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.d(LOG_TAG, "........................player Error  ");
                }
            }
            player.prepare(mediaSource);
            player.addListener(new PlayerEventListener());


            //Nielsen Start Monitoring content
            appSdk.play(sdkMethods.loadChannelInfo());
            //metadata for content
            sendLoadMetadataContent();
            // report the playhead position to Nielsen every second
            updateSeekbarAndPlayhead();

            // The previous session is released so that only one media session, bound to the newest
            // player, stays active for media buttons and system controls.
            if (mediaSession != null) {
                mediaSession.release();
            }
            mediaSession = new MediaSessionCompat(this, getPackageName());
            MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
            mediaSessionConnector.setPlayer(player);
            mediaSession.setActive(true);

            LogHelper.d(LOG_TAG, "........................player B4Error 3 ");
        }
    }

    //------playerListener ---------------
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
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            LogHelper.d(LOG_TAG, "ExoPlaybackException " + error);
                if (isBehindLiveWindow(error))
                {
                    LogHelper.d(LOG_TAG, "onPlayerError isBehindLiveWindow(error)");
                    releasePlayer();
                    setPlayerLive(sp.getString(CURRENT_STREAMING_URL, ""), Boolean.valueOf(feedCheckLiveAdDao.getIs_live_ads_show()), feedCheckLiveAdDao.getGoogleimaurl() );

                } else
                    {
                        LogHelper.d(LOG_TAG, "onPlayerError  else");
                        // Any other error cancels the activity result and releases the player
                        // without retrying.
                        setResult(Activity.RESULT_CANCELED);
                        releasePlayer();
                    }
            //--------------------Nielsen----------------------------------------
            appSdk.stop();
            LogHelper.d(LOG_TAG, "onStop appSdk.stop();  ");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The first READY after a build reports success to the caller; later READY events
            // after buffering do not report again.
            if (playbackState == Player.STATE_READY && returnResultOnce  )
            {
                setResult(Activity.RESULT_OK);
                returnResultOnce = false;
            }
            // The spinner is visible only while buffering; idle, ready and ended all hide it.
            switch (playbackState) {
                    case Player.STATE_IDLE:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case Player.STATE_BUFFERING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case Player.STATE_ENDED:
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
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


    //------------ Nielsen-----------------------
    private void sendLoadMetadataContent() {
        data = sdkMethods.loadContentData();
        appSdk.loadMetadata(data);
    }

    /**
     * Sends pre-roll metadata when the loop sees an ad begin.
     */
    private void sendLoadMetadataAd() {
        data = sdkMethods.loadPreRollAdData();
        appSdk.loadMetadata(data);
    }

    /**
     * Whether the previous tick saw an ad, so that metadata switches only on ad-to-content or
     * content-to-ad transitions.
     */
    private boolean wasAds=false;
    /**
     * Builds the handler and runnable once, then cancels any pending tick and runs one at once on
     * the UI thread. Each tick reports a position and posts itself again 1000 ms later until
     * onPause or onStop removes it.
     */
    private void updateSeekbarAndPlayhead() {
        try {
            if(playheadHandler == null) {
                playheadHandler = new Handler();
                playheadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {

                            // Ad playhead in whole seconds: a position of 12,345 ms reports 12.
                            int playheadPosition = (int) (player.getCurrentPosition() / 1000);
                            long nowInSeconds = System.currentTimeMillis() / 1000;
                            try {
                                if (player != null) {
                                    if (player.isPlayingAd()) {
                                        if (!wasAds){
                                            appSdk.stop();
                                            sendLoadMetadataAd();
                                            wasAds=true;
                                            LogHelper.d(LOG_TAG,"......"+ "wasAds = true ");
                                        }
                                        appSdk.setPlayheadPosition(playheadPosition);
                                        LogHelper.d(LOG_TAG,"......"+ "isPlayingAd " +player.isPlayingAd()+ "......"+ "setPlayheadPosition " +playheadPosition);
                                    } else {
                                        if (wasAds){
                                            appSdk.stop();
                                            sendLoadMetadataContent();
                                            wasAds = false;
                                            LogHelper.d(LOG_TAG, "......" + "wasAds = false ");
                                        }
                                        // Content reports wall-clock seconds since the epoch
                                        // rather than the stream position, so for example
                                        // 1,700,000,000,500 ms reports 1,700,000,000.
                                        appSdk.setPlayheadPosition(nowInSeconds);
                                        LogHelper.d(LOG_TAG,"......"+ "isPlayingAd " +player.isPlayingAd()+ "......"+ "setPlayheadPosition " +nowInSeconds);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.d(LOG_TAG,"updateSeekbarAndPlayhead "+ " error ............. "+e);
                            }

                        }
                        // The tick is re-posted even while no player exists, so the loop keeps
                        // running until onPause or onStop cancels it.
                        playheadHandler.postDelayed(this, 1000);
                    }
                };
            }
            playheadHandler.removeCallbacks(playheadRunnable);
            runOnUiThread(playheadRunnable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public  void onAppSdkEvent(long timestamp, int code, String description){

    }

    /**
     * Builds the object {"type":"preroll","assetid":"AD1"}; returns null if JSON construction
     * throws.
     */
    public JSONObject loadPreRollAdData() {
        JSONObject data = null;
        try {
            data = new JSONObject().put("type", "preroll").put("assetid", "AD1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;

    }
    //------------------------------------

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

    /**
     * The application builds the upstream factory, so every stream shares its configuration.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return ((MainApplication) getApplication()).buildDataSourceFactory();
    }

    private MediaSource genMediaSource(String url){
        return buildMediaSource(Uri.parse(url));
    }

    /**
     * Ads are added only when isAds is true and the IMA URL is non-empty; otherwise the plain
     * content source is returned.
     */
    private MediaSource createMediaSource(boolean isAds, String adImaUrl, String streamUrl) {
        MediaSource contentMediaSource;
        contentMediaSource = genMediaSource(streamUrl);
        if (isAds && adImaUrl != null && !adImaUrl.equals("") ) {
            LogHelper.d(LOG_TAG, "........................adTag  " + adImaUrl);
            contentMediaSource = createAdsMediaSource(contentMediaSource, Uri.parse( adImaUrl));
        }
        return contentMediaSource;
    }

    /**
     * The IMA loader is looked up by reflection, so a missing class yields null here. Any other
     * reflective failure is rethrown as a RuntimeException. The loader is built with the first ad
     * tag and reused for later calls. playerView serves as the ad view provider.
     */
    private MediaSource createAdsMediaSource(MediaSource mediaSource, Uri adTagUri) {
        try {
            Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
            if (adsLoader == null) {
                adsLoader = loaderClass.asSubclass(AdsLoader.class).getConstructor(Context.class, Uri.class).newInstance(this, adTagUri);
            }
            // The loader is attached to the current player because releasePlayer detaches it
            // whenever the player is rebuilt.
            adsLoader.setPlayer(player);
            MediaSourceFactory adMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            return new AdsMediaSource(mediaSource, new DataSpec(adTagUri), adTagUri, adMediaSourceFactory, adsLoader, playerView);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Looks up the Widevine scheme; returns null below API 18 or when the device reports the
     * scheme unsupported, and buildMediaSource passes that value as is to every factory.
     */
    private DefaultDrmSessionManager getDRMSessionManager(String licenseUrl){
        DefaultDrmSessionManager drmSessionManager = null;
        if (Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                UUID drmSchemeUuid = Util.getDrmUuid("widevine");
                if (drmSchemeUuid != null) {
                    drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid, licenseUrl, null, false);
                }
            } catch (UnsupportedDrmException e) {
            }
        }
        return drmSessionManager;
    }

    /**
     * Optional key-request headers come as flat name/value pairs: ["A","1","B","2"] sets A=1 and
     * B=2, and an odd trailing name is skipped because the loop stops at length - 1. The caller
     * here passes null.
     */
    private DefaultDrmSessionManager buildDrmSessionManagerV18(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory = buildHttpDataSourceFactory(null);
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback( licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // The previous framework MediaDrm is released first, so at most one instance is held at a
        // time.
        releaseMediaDrm();
        mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager(uuid, mediaDrm, drmCallback, null, multiSession);
    }

    /**
     * User agent is built from the app name; a null meter from the caller means no bandwidth
     * metering.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        String userAgent = Util.getUserAgent( this, getString(R.string.app_name));
        return new DefaultHttpDataSourceFactory( userAgent, bandwidthMeter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a live player's position is saved; without one, the bundle keeps no position and
        // the restore reads 0.
        if (outState != null && player != null) {
            outState.putLong(ARG_VIDEO_POSITION, player.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoPosition = savedInstanceState.getLong(ARG_VIDEO_POSITION);
    }

//--------------------pip -----------------------------------------------------
    //Called when the picture-in-picture mode changes
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (newConfig != null) {
            if (player != null) {
                videoPosition = player.getCurrentPosition();
            }
            leftPipMode = !isInPictureInPictureMode;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    //Called when the user leaves the activity, e.g. by pressing home
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogHelper.d(LOG_TAG , "  >>>>>>>>>>>>>>>>>> "+"onUserLeaveHint onUserLeaveHint");
        enterPIPMode();
    }

    /**
     * Hides the controller and requests PiP, using the params builder on API 26 and above and the
     * no-argument call on API 24 and 25. About 30 ms later checkPIPPermission verifies that PiP
     * actually started.
     */
    private void enterPIPMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            if (player != null) {
                videoPosition = player.getCurrentPosition();
            }
            playerView.setUseController(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            }
            else {
                //<26
                enterPictureInPictureMode();
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    checkPIPPermission();
                }
            }, 30);
        }

    }

    /**
     * If PiP did not start, for example when the user has disabled it for the app, the flag
     * becomes false and the next onBackPressed takes the normal back path.
     */
    private void checkPIPPermission() {
        isPIPModeeEnabled = isInPictureInPictureMode();
        if (!isInPictureInPictureMode())
        {
            onBackPressed();
        }
    }

    /**
     * Nulling player makes callPlayerPlayLive build a new one. The ads loader is only detached, so
     * it can serve the next player, and the DRM instance is released.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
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

    /**
     * Fully disposes of the ads loader and clears any ad UI left in the player overlay; it is
     * called only from onDestroy.
     */
    public void releaseAdsLoader() {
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
            callFeedCheckLiveAds(m_androidId,currentTime, "yes" );

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPosition > 0 && !leftPipMode && player != null) {
            player.seekTo(videoPosition);
        }
        playerView.setUseController(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        //Nielsen
        appSdk.end();
        LogHelper.d(LOG_TAG , "onStop appSdk.end();  ");
        if (playheadHandler != null) {
            playheadHandler.removeCallbacks(playheadRunnable);
        }
        playerView.setPlayer(null);
        if (player != null) {
            player.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            finishAndRemoveTask();
        }
    }

    // UI Activity goes to be the background of OS.
    @Override
    public void onPause() {
        if (player != null) {
            videoPosition = player.getCurrentPosition();
        }
        super.onPause();
        //Nielsen
        appSdk.stop();
        LogHelper.d(LOG_TAG , "onStop appSdk.stop();  ");
        if (playheadHandler != null) {
            playheadHandler.removeCallbacks(playheadRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAdsLoader();
        if (mediaSession != null) {
            mediaSession.release();
        }
        //Nielsen
        if (appSdk != null) {
            appSdk.close();
            appSdk = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPIPModeeEnabled) {
                //pip
                enterPIPMode();
            }
            else {
                super.onBackPressed();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * inferContentType maps ".mpd" to DASH, ".m3u8" to HLS and ".ism" to SmoothStreaming; anything
     * else counts as progressive. Every source shares one data factory and the current DRM
     * manager.
     */
    private MediaSource buildMediaSource(Uri uri) {
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Does nothing when offline; otherwise the request is queued and the response is handled
     * asynchronously by FeedCheckLiveAdsCallBack.
     */
    private void callFeedCheckLiveAds(String deviceID, String currentTime, String isFirst) {
        if (UtilMethod.isInternetconnected(this)) {
            HttpManager.getInstance("mono29").getService().postCheckLiveAds(deviceID,currentTime,isFirst)
                    .enqueue(new FeedCheckLiveAdsCallBack());
        }
    }

    /**
     * A successful response that carries a non-null is_live_ads_show value replaces the stored
     * check and rebuilds the player. Null bodies, missing flags, errors and failures only log.
     */
    private class FeedCheckLiveAdsCallBack implements Callback<FeedCheckLiveAdDao> {
        @Override
        public void onResponse(Call<FeedCheckLiveAdDao> call, Response<FeedCheckLiveAdDao> response) {

            if (response.isSuccessful()) {
                feedCheckLiveAdDao = response.body();
                if (feedCheckLiveAdDao != null) {
                    if (feedCheckLiveAdDao.getIs_live_ads_show() != null)
                    {
                        LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>> " + feedCheckLiveAdDao.getIs_live_ads_show());
                        LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack ima >>>>>>>>>>>> " + feedCheckLiveAdDao.getGoogleimaurl());
                        LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>> " + sp.getString(CURRENT_STREAMING_URL, ""));
                            releasePlayer();
                            setPlayerLive(sp.getString(CURRENT_STREAMING_URL, ""), Boolean.valueOf(feedCheckLiveAdDao.getIs_live_ads_show()), feedCheckLiveAdDao.getGoogleimaurl() );
                    }
                }
            } else {
                LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call<FeedCheckLiveAdDao> call, Throwable t) {
            LogHelper.d(LOG_TAG, "FeedCheckLiveAdsCallBack >>>>>>>>>>>>>>>>>> " + t.toString());
        }
    }

    //------- dialog web--------------------------
    private void webviewDialog(String url){
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialogwebview);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView close1 = myDialog.findViewById(R.id.close1);
        WebView webDialog = myDialog.findViewById(R.id.webdialog);
        webDialog.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings mWebSettings = webDialog.getSettings();
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setJavaScriptEnabled(true);
        // A plain client lets links inside the dialog load within the dialog instead of going
        // through detectURL.
        webDialog.setWebViewClient(new WebViewClient());
        webDialog.loadUrl(url);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browserBottom.loadUrl(urlBottom);
                myDialog.dismiss();
            }
        });
        myDialog.setCancelable(false);

        myDialog.show();
    }

    //-----end dialog web---------------------------

    // landscape shows only the video in full screen, otherwise the original layout is restored
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.d(LOG_TAG, "........................onConfigurationChanged " + newConfig.orientation);

        // The same match-parent params object is given to both the container and the video frame;
        // portrait restores each view's own saved params.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameWeb1.setVisibility(View.GONE);
            frameWeb2.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            params.gravity = Gravity.CENTER;
            linearLiveExo.setLayoutParams(params);
            frameVideo.setLayoutParams(params);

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
//----------permission----------------------------------
    public  boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                LogHelper.v("TAG","Permission is granted");
                return true;
            } else {
                LogHelper.v("TAG","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        else {
            LogHelper.v("TAG","Permission is granted");
            return true;
        }
    }
}

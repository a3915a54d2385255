/*
 * Hosts the app's main WebView and routes its links. Custom app URLs carry a mode and query
 * parameters that open live, audio, rerun or popup screens, start a Facebook login or logout, or
 * hand a link to another app or the browser. At creation, init reads the launch extras, starts the
 * ad SDKs, requests the push token and posts a config feed whose fields are saved to the shared
 * preferences file MONO29. initInstances then configures the WebView, and setWebviewData picks the
 * start page and loads it through loadUrlBrowser, which posts device and login data as form
 * fields. MyWebChromeClient writes load progress to a static field that ConnectionTimeoutHandler
 * polls on a background thread, while MyWebClient sends link clicks to detectURL and load errors
 * to showError.
 */
package com.lorrenix.mono29.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adcolony.sdk.AdColonyAppOptions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.audio.LiveAudioActivity;
import com.lorrenix.mono29.dao.FeedDrmDao;
import com.lorrenix.mono29.dao.FeedFBLoginDao;
import com.lorrenix.mono29.dao.FeedGeoblockingCollection;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.helper.UtilMethod;
import com.lorrenix.mono29.manager.Analytics;
import com.lorrenix.mono29.manager.Contextor;
import com.lorrenix.mono29.manager.FeedDrmManager;
import com.lorrenix.mono29.manager.FeedFBLoginManager;
import com.lorrenix.mono29.manager.FeedGeoblockingManager;
import com.lorrenix.mono29.manager.HttpManager;
import com.lorrenix.mono29.manager.ReadUrlParam;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

	private static final String LOG_TAG = "ORN debug " + MainActivity.class.getSimpleName();

	/**
	 * The single WebView that shows every page of this screen; all in-app navigation ends in a
	 * loadUrl or postUrl on it.
	 */
	private WebView browser;
	/**
	 * Holds the rewarded interstitial once its load callback in init succeeds; it is null before
	 * that and after a failed load.
	 */
	private RewardedInterstitialAd rewardedInterstitialAd;
	/**
	 * Context taken from Contextor rather than the activity itself; it is used for network checks,
	 * analytics, preferences editing and the timeout handler.
	 */
	private Context mContext;
	private Analytics analytics;
	private MyWebClient webClient;
	private TextView errText;
	/**
	 * Push token from Firebase Messaging, sent as custom_id. It is an empty string until the token
	 * callback delivers it.
	 */
	private String mRegistationId;
	/**
	 * App version name and the device's ANDROID_ID setting, both sent with the config feed and
	 * with every posted page.
	 */
	private String version, m_androidId;
	private PackageInfo pInfo;
	private UtilMethod utilMethod;
	private RelativeLayout badconnection;
	private LinearLayout mLoadingLayout;
	private ImageView refresh_button;

	/**
	 * Last progress value, 0 to 100, reported by MyWebChromeClient. It is static and volatile
	 * because the UI thread writes it while ConnectionTimeoutHandler reads it from its background
	 * thread.
	 */
	private static volatile int pageLoadProgress		= 0;
	/**
	 * Keys of the MONO29 preference file. Each key holds the config feed field of the same name,
	 * written in FeedDrmCallBack; this class itself reads back only ROOT_CUSTOM_URL and
	 * URL_WEB_START_DEFAULT.
	 */
	private static final String  ROOT_CUSTOM_URL	  	    = "ROOT_CUSTOM_URL";
	private static final String  URL_WEB_LIVE_CHAT	  	    = "URL_WEB_LIVE_CHAT";
	private static final String  URL_WEB_LIVE_QUALITY  	    = "URL_WEB_LIVE_QUALITY";
	private static final String  URL_WEB_START_DEFAULT      = "URL_WEB_START_DEFAULT";
	private static final String URL_DRM	  	    			= "URL_DRM";
	private static final String URL_NO_DRM	  	    		= "URL_NO_DRM";
	private static final String ERROR_MSG_HD	  	        = "ERROR_MSG_HD";
	private static final String ALLOW_DRM	  	            = "ALLOW_DRM";
	private static final String DRM_RERUN_PROXY	  	        = "DRM_RERUN_PROXY";
	private static final String DRM_RERUN_HEADER	  	    = "DRM_RERUN_HEADER";
	private static final String DRM_LIVE_PROXY	  	        = "DRM_LIVE_PROXY";
	private static final String DRM_LIVE_PROXY_PLUS	  	    = "DRM_LIVE_PROXY_PLUS";
	private static final String URL_WEB_LIVE_CHAT2	  	    = "URL_WEB_LIVE_CHAT2";
	private static final String URL_WEB_LIVE_CHAT_PLUS	  	= "URL_WEB_LIVE_CHAT_PLUS";
	private static final String URL_WEB_LIVE_QUALITY_PLUS	= "URL_WEB_LIVE_QUALITY_PLUS";

    private static final String URL_WEB_LIVE_TOP_FRESH	        = "URL_WEB_LIVE_TOP_FRESH";
    private static final String URL_WEB_LIVE_TOP_FRESH_AUDIO	= "URL_WEB_LIVE_TOP_FRESH_AUDIO";
    private static final String URL_WEB_LIVE_BOTTOM_FRESH	    = "URL_WEB_LIVE_BOTTOM_FRESH";
    private static final String URL_WEB_LIVE_BG_IMG_AUDIO	    = "URL_WEB_LIVE_BG_IMG_AUDIO";

	/**
	 * Request code passed to requestPermissions in getNotificationPermission and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_CODE = 112;
	/**
	 * Preference keys read by loadUrlBrowser before each posted page. The two Facebook keys are
	 * written after a login and cleared on logout.
	 */
	private final static String ADVERTISING_ID = "ADVERTISING_ID";
	private final static String FB_ID = "FB_ID";
	private final static String FB_NAME = "FB_NAME";
	/**
	 * Package whose presence checkUninstallOldApp reports as the text yes or no.
	 */
	private final static String PACKKAGE_NAME_OLD_APP = "com.monogroup.monotv29";
	private final String AD_UNIT_ID_INTERSTITIAL = "/0000000000/AD_UNIT_ID_INTERSTITIAL";

	/**
	 * firstTime, backLink and gotoURL come from the launch extras. urlDefault is the start URL
	 * from preferences, urlForSeparate is the app URL chosen in setWebviewData, and fbLoginBackurl
	 * is the page reloaded after the Facebook login feed answers.
	 */
	private String firstTime, backLink, gotoURL, urlForSeparate, urlDefault, fbLoginBackurl;
	private String messageID;
	private String advertisingID;
	/**
	 * Set by the first Back press and cleared by a runnable 2000 ms later; a second press inside
	 * that window finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	private String mToken;
	private String fbID;
	private String fbName;
	private String loginStatus;

	/**
	 * Watchdog for the current page load; it is replaced on every page start and cancelled in
	 * onDestroy.
	 */
	private ConnectionTimeoutHandler timeoutHandler = null;

	private FeedDrmDao 				feedDrmDao;
	private FeedFBLoginDao 			feedFBLoginDao;
	private FeedDrmManager 			feedDrmManager;
	private FeedFBLoginManager 		feedFBLoginManager;

	/**
	 * Created fresh in loginFB; onActivityResult forwards results to it so the login callback
	 * fires.
	 */
	private CallbackManager callbackManager;
	private AccessToken mAccessToken;

	private FeedGeoblockingCollection 	feedGeoblockingCollection;
	private FeedGeoblockingManager		feedGeoblogkingManager;
	private ReadUrlParam				readUrlParam;

	/**
	 * sp and editor both address the MONO29 file: sp is opened from the activity and editor from
	 * mContext.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * init must run before initInstances, because it creates sp, mContext and the helpers that
	 * setWebviewData and the WebView callbacks use.
	 */
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		init(savedInstanceState);
		initInstances();

	}

	@Override
	protected void onDestroy() {
		// Cancelling the watchdog here means AsyncTask calls onCancelled instead of onPostExecute,
		// so no error panel is drawn on a destroyed activity.
		super.onDestroy();
		if (timeoutHandler != null) {
			timeoutHandler.cancel(true);
		}
	}

	/**
	 * Order matters here: context, preferences and helpers are created first, because the launch
	 * extras, the token callback and the config request below depend on them.
	 */
	private void init(Bundle savedInstanceState) {

		mContext = Contextor.getInstance().getContext();
		analytics = new Analytics(mContext);
		sp = getSharedPreferences("MONO29", Context.MODE_PRIVATE);
		editor = mContext.getSharedPreferences("MONO29", Context.MODE_PRIVATE).edit();
		utilMethod = new UtilMethod();
		feedDrmManager = new FeedDrmManager();
		feedGeoblogkingManager = new FeedGeoblockingManager();
		readUrlParam = new ReadUrlParam();

		// Extras come from whatever Intent started this activity, such as the refresh button's
		// first=yes; any of them may be absent, which leaves the matching field null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			firstTime = extras.getString("first");
			backLink = extras.getString("backLink");
			gotoURL = extras.getString("goto_url");
			messageID = extras.getString("message_id");

			LogHelper.d(LOG_TAG,"..................backLink "+backLink);
		}

		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Set the global AdColony privacy settings.
		AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
		appOptions.setPrivacyFrameworkRequired("GDPR", true);
		// Indicate whether the user gives their consent to AdColony (enter "1" for consent or
		// "0" for no consent) to serve personalized ads.
		appOptions.setPrivacyConsentString("GDPR", "1");

		// Configure ad popup settings
		AdColonyBundleBuilder.setShowPrePopup(true);
		AdColonyBundleBuilder.setShowPostPopup(true);

		// The load runs asynchronously; the callback only stores the ad or clears the field, and
		// nothing is shown at this point.
		RewardedInterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",
				new AdRequest.Builder().addNetworkExtrasBundle(AdColonyAdapter.class,
						AdColonyBundleBuilder.build()).build(),
				new RewardedInterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedInterstitialAd ad) {
						LogHelper.d(LOG_TAG, "Ad was loaded.");
						rewardedInterstitialAd = ad;
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						LogHelper.d(LOG_TAG, adError.toString());
						rewardedInterstitialAd = null;
					}
				});

		// Query AdColony adapter and SDK versions
		AdColonyMediationAdapter adColonyMediationAdapter = new AdColonyMediationAdapter();
		adColonyMediationAdapter.getVersionInfo();
		adColonyMediationAdapter.getSDKVersionInfo();

		// Android 13 and up: ask for the notification permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !shouldShowRequestPermissionRationale(String.valueOf(PERMISSION_REQUEST_CODE))) {
			askNotificationPermission();
		}

		try {
			// ANDROID_ID is read once here and sent as udid in the config feed, the Facebook login
			// feed and the page posts.
			m_androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

			// Get token
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							// On failure the token stays empty, and the config feed sent at the
							// end of init is not repeated.
							if (!task.isSuccessful()) {
								LogHelper.d(LOG_TAG, "getInstanceId failed" + task.getException());
								return;
							}

							// Get new registration token
							mRegistationId = task.getResult();
							LogHelper.d(LOG_TAG, "..................mRegistationId " + mRegistationId);
							// The config feed went out before the token came: send it again with the token
							callLoadFeedDrmData();
						}
					});

			// getPackageInfo is the call in this try that declares NameNotFoundException; if it
			// throws, version stays null and is concatenated into the page forms as the text null.
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The token callback normally runs later on the main thread, so the first config feed and
		// the first page post carry an empty custom_id rather than the text null.
		if (mRegistationId == null) {
			mRegistationId = "";
		}

		// Load the DRM / URL config feed
		callLoadFeedDrmData();
	}

	private void initInstances() {
		mLoadingLayout = findViewById(R.id.timeline_loading_s);
		// The loading overlay stays visible until onPageFinished hides it.
		mLoadingLayout.setVisibility(View.VISIBLE);

		ProgressBar progressBarCustem = findViewById(R.id.progressBar);
		// Tints the indeterminate spinner with the app's orange colour by multiplying its
		// drawable.
		progressBarCustem.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.OrangeColorText), PorterDuff.Mode.MULTIPLY);

		badconnection 	= findViewById(R.id.badload);
		refresh_button 	= findViewById(R.id.refresh);
		errText 		= findViewById(R.id.errText);
		browser 		= findViewById(R.id.webview);
		webClient 		= new MyWebClient();
		browser.setWebViewClient(webClient);
		browser.setWebChromeClient(new MyWebChromeClient());
		browser.setBackgroundColor(Color.TRANSPARENT);
		final WebSettings setting = browser.getSettings();
		// With multiple windows off, links that ask for a new window load in this same WebView.
		setting.setSupportMultipleWindows(false);
		setting.setSupportZoom(false);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		// Mixed content mode and third-party cookies exist only from Lollipop on; they let https
		// pages load http resources and let content from other domains keep cookies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(browser, true);
		}

		// The first page is loaded only after both clients are attached, so its progress, errors
		// and link clicks already go through them.
		setWebviewData();

	}
	/**
	 *  Picks the start URL and loads it into the WebView
	 */
	public void setWebviewData(){
		// The stored start URL comes from an earlier config feed; on a first run the built-in
		// default applies. Every candidate here is an app URL whose link parameter holds the real
		// page, and separateURL extracts that page.
		urlDefault = sp.getString(URL_WEB_START_DEFAULT, "//app.channel.example/?mode=web&link=https://www.channel.example/feed/app/web-home.php?apppage=HOME&ga=Home");

		if (firstTime!=null&&firstTime.equals("yes")) {

			String urlPure;
			if (gotoURL!=null&&!gotoURL.equals("")){
				urlForSeparate = gotoURL;
				urlPure = separateURL(urlForSeparate);
				LogHelper.d(LOG_TAG, "............................... gotoURL  " + urlForSeparate);
			} else {
				urlPure = separateURL(urlDefault);
			}

			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>> separateURL feed " + urlPure);
			loadUrlBrowser( urlPure);

		} else {

			// Without first=yes, the order of preference is backLink, then goto_url, then the
			// default start URL.
			if (backLink!=null&&!backLink.equals("")) {
				LogHelper.d(LOG_TAG,"..................backLink "+backLink);
				urlForSeparate	= backLink;

			} else 	{
				if (gotoURL!=null&&!gotoURL.equals("")){
					urlForSeparate = gotoURL;
				} else {
					urlForSeparate = urlDefault;
				}
			}

			String urlPure = separateURL(urlForSeparate);

			LogHelper.d(LOG_TAG,"............................... urlPure "+ urlPure);
			loadUrlBrowser( urlPure);

			//Check old app is installed
			checkUninstallOldApp();
		}
	}

    /**
     * Shows the error panel over the page with the given drawable as background. Nothing in this
     * class hides it again; the refresh button restarts the activity instead.
     */
    public void setBackGroundErrorImage(int image){
		badconnection.setVisibility(View.VISIBLE);
		badconnection.setBackgroundResource(image);
	}

	public void initIntersitialAds(){
		AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

		// Loading is asynchronous; the two callbacks run later and here only write log lines.
		AdManagerInterstitialAd.load(this, AD_UNIT_ID_INTERSTITIAL, adRequest,
			new AdManagerInterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
					LogHelper.d(LOG_TAG, "onAdLoaded");

				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
					LogHelper.d(LOG_TAG, loadAdError.getMessage());
					LogHelper.d(LOG_TAG, "onAdFailedToLoad");
				}
			});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InflateParams" }) 
	public void detectURL(final WebView view, String urlText){
		Uri uri = Uri.parse(urlText);
		// Every routed URL is reported to analytics before any branch runs, including URLs that
		// leave this screen.
		analytics.sendGoogleAnalytics(urlText);

		LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>loadUrl "+ urlText);

		if(UtilMethod.isAppUrl(uri, sp.getString(ROOT_CUSTOM_URL, "//app.channel.example"))) {
			String mode = uri.getQueryParameter("mode");
			String video = uri.getQueryParameter("video");
			String seemeVideoId = uri.getQueryParameter("seeme_video_id");
			String packageName = uri.getQueryParameter("app");
			String playURL = uri.getQueryParameter("url");
			String webURL = uri.getQueryParameter("web");
			String drm = uri.getQueryParameter("drm");

			LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>mode "+ mode);
			LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>seeme_video_id "+ seemeVideoId);
			LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>packageName "+ packageName);
			LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>playURL "+ playURL);
			LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>webURL "+ webURL);
			LogHelper.d(LOG_TAG," detectURL >>>>>>>>>>>>>>>drm "+ drm);


			if(mode!=null&&mode.equalsIgnoreCase("web")) {
				String urlWeb = separateURL(urlText);
				loadUrlBrowser(urlWeb);
				LogHelper.d(LOG_TAG," detectURL separateURL "+ urlWeb);
			} else if(mode!=null&&mode.equalsIgnoreCase("live")) {
				// Live modes replace this activity: after finish(), Back in the player does not
				// return here.
				Intent intent = new Intent(MainActivity.this, LiveTVActivity.class);
				intent.putExtra("livemode", "live29");
				startActivity(intent);
				finish();

			} else if(mode!=null&&mode.equalsIgnoreCase("liveplus")) {

				Intent intent = new Intent(MainActivity.this, LiveTVActivity.class);
				intent.putExtra("livemode", "liveplus");
				startActivity(intent);
				finish();
			} else if(mode!=null&&mode.equalsIgnoreCase("livemonofresh")) {
                Intent intent = new Intent(MainActivity.this, LiveAudioActivity.class);
				intent.putExtra("livemode", "livemonofresh");
                startActivity(intent);
                finish();
            } else if(mode!=null&&mode.equalsIgnoreCase("popup2")) {
				// Load popup window
				String popup_title = uri.getQueryParameter("popup_title");
				// popup2 keeps this activity open underneath and passes the whole app URL, with
				// popup_title, to ContentWebviewActivity.
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), ContentWebviewActivity.class);
				intent.putExtra("goto_url", urlText);
				intent.putExtra("title", popup_title);
				startActivity(intent);
            } else if(mode!=null&&mode.contains("facebook")) {
				LogHelper.d(LOG_TAG," detectURL facebook >>>>>>>>>>>>>>> "+ urlText);
				fbLoginBackurl = uri.getQueryParameter("fblogin_backurl");
				LogHelper.d(LOG_TAG," detectURL fbLoginBackurl >>>>>>>>>>>>>>> "+ fbLoginBackurl);

				if (mode.equalsIgnoreCase("facebook-login")) {
					loginFB();
				} else if (mode.equalsIgnoreCase("facebook-logout")) {
					logoutFB();
				}
			} else if(video!=null&& !video.equals("")) {
				LogHelper.d(LOG_TAG, "rerun loadUrl >>>>>>>>>>>>>>> "+ urlText);
				if (seemeVideoId!=null&& !seemeVideoId.equals("")) {
					callFeedCheckGeoBlocking (seemeVideoId, urlText);
				} else {
					playOnRerun(urlText);
				}
			} else if(packageName!=null&& !packageName.equals("")&& 
					playURL!=null&& !playURL.equals("") 	) {
				try {
					getPackageManager().getApplicationInfo(packageName, 0);
					Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
					startActivity(intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse(playURL)));
			    } catch (PackageManager.NameNotFoundException ex) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playURL)));
			    }
			} else if(webURL!=null&& !webURL.equals("") 	) {
				LogHelper.d(LOG_TAG, " web web>>>>>>>>>>>>>>> "+webURL);
		        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);  
		        intent.setData(Uri.parse(webURL));  
		        startActivity(intent);
			} 

		} else {
			LogHelper.d(LOG_TAG, " detectURL else >>>>>>>>>>>>>> "+ urlText);
			// Only the app's own site (the host of its start page) gets the device data; pages of
			// other sites load without it, and ad links still open outside.
			String ownHost = Uri.parse(String.valueOf(separateURL(sp.getString(URL_WEB_START_DEFAULT, urlDefault)))).getHost();
			if ((uri.getHost() != null && uri.getHost().equals(ownHost)) || urlText.contains("googleads") || urlText.contains("doubleclick")) {
				loadUrlBrowser(urlText);
			} else {
				browser.loadUrl(urlText);
			}
		}		
	}
	
	/**
	 * Opens RerunActivity with the video parameter as content_url. If an ima parameter is present,
	 * it becomes ad_url after its placeholders are turned back into URL characters; otherwise the
	 * value parameter is passed instead.
	 */
	public void playOnRerun(String urlText) {

		LogHelper.d(LOG_TAG,  " playOnRerun  >>>>>>>>>>>>>> "+ urlText);

		Uri uri = Uri.parse(urlText);
		String ima = uri.getQueryParameter("ima");
		String adUrlTxt = ima;
		if (ima!=null&&!ima.equalsIgnoreCase("")) {
			// For example, ima=x_qqq_a=1_aaa_b=2 becomes x?a=1&b=2, and _uuu_ becomes the text
			// url. replaceAll takes regular expressions, but these placeholders contain no special
			// characters.
			adUrlTxt = adUrlTxt.replaceAll("_aaa_", "&");
			adUrlTxt = adUrlTxt.replaceAll("_uuu_", "url");
			adUrlTxt = adUrlTxt.replaceAll("_qqq_", "?");

			Intent intent = new Intent();
			intent.setClass(MainActivity.this, RerunActivity.class);
			intent.putExtra("content_url", uri.getQueryParameter("video"));
			intent.putExtra("ad_url", adUrlTxt);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, RerunActivity.class);
			intent.putExtra("content_url", uri.getQueryParameter("video"));
			intent.putExtra("value", uri.getQueryParameter("value"));
			startActivity(intent);
		}
	}

	/**
	 * Returns the page carried in an app URL's link parameter. The input is URL-decoded once,
	 * given an https: scheme if it does not start with http, and parsed. The result is null when
	 * there is no link parameter.
	 */
	private  String separateURL(String urlLoad){
		LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>separateURL "+ urlLoad);
		sp.getString(ROOT_CUSTOM_URL, "//app.channel.example");

        String url = null;
		try {
			url = URLDecoder.decode( urlLoad, "UTF-8");

			if(url=="") return "";
			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>urlLoad "+ url);
			// Protocol-relative input such as //app.channel.example/?mode=web gets https: in
			// front, so the parse yields a full URL with host and query.
			if(!url.startsWith("http")){
				url = "https:"+url;
			}
			Uri uri = Uri.parse(url);
			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>urlLoad "+ url);
			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>uri " + uri);
			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>link " + uri.getQueryParameter("link"));

			return uri.getQueryParameter("link");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return "";
    }

	/**
	 * Loads a page with device data attached, or shows the offline screen when there is no
	 * connection. Online, it re-reads the advertising and Facebook values from preferences, then
	 * chooses by substring: title pages get a POST with extra old and firsttime fields, quiz pages
	 * a plain GET, ad links open outside, and everything else gets a POST with the shorter field
	 * set.
	 */
	private void loadUrlBrowser(String urlWeb) {
		if (UtilMethod.isInternetconnected(mContext)){

			advertisingID = sp.getString(ADVERTISING_ID, "");
			fbID = sp.getString(FB_ID, "");
			fbName = sp.getString(FB_NAME, "");

			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser "+ urlWeb);

			try {

				// The substring tests run in this order, so a URL that contains both title and
				// googleads is posted rather than opened outside.
				if(urlWeb.contains("title") ) {

					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>mRegistationId " + mRegistationId);
					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser if udid " + m_androidId);
					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser if fbID " + fbID);
					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser if fbName " + fbName);

					// When nobody is logged in to Facebook, the form looks like
					// old=no&firsttime=yes&udid=…&send_type=gcm&aid=&fb_id=&fb_name=. Only fb_name
					// is URL-encoded here.
					String postData = "old=" + checkUninstallOldApp() + "&firsttime=" + firstTime + "&udid=" + m_androidId + "&version=" + version + "&custom_id="
							+ mRegistationId + "&send_type=gcm" + "&aid=" + advertisingID + "&fb_id=" + fbID + "&fb_name=" + URLEncoder.encode(fbName, "UTF-8");
					// postUrl sends the form as the body of a POST; getBytes uses the platform
					// default charset, which on Android is UTF-8.
					browser.postUrl(urlWeb, postData.getBytes());
					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser if urlWeb " + urlWeb);

				} else if(urlWeb.contains("quiz") ) {

					browser.loadUrl(urlWeb);

				} else if( urlWeb.contains("googleads") || urlWeb.contains("doubleclick")){

					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser googleads urlWeb " + urlWeb);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlWeb));
					startActivity(intent);

				} else {
					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>loadUrlBrowser else urlWeb "+ urlWeb);
					String postData = "udid="+ m_androidId + "&custom_id=" + mRegistationId + "&send_type=gcm&version=" + version + "&aid=" + advertisingID  + "&fb_id=" + fbID + "&fb_name=" + URLEncoder.encode(fbName, "UTF-8");
					browser.postUrl(urlWeb,postData.getBytes()); 
					LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>postData " + postData);

				}
			} catch (Exception e) {
				// e.g. no URL to load: show it rather than an endless loading screen
				showError(mContext, WebViewClient.ERROR_BAD_URL);
			}
		}else {
			// Offline, no request is made and the offline panel with its refresh button appears
			// instead.
			cantConnect();
		}
	}

	/**
	 * Requests POST_NOTIFICATIONS through the ActivityCompat path; the answer arrives in
	 * onRequestPermissionsResult with PERMISSION_REQUEST_CODE, and any exception is swallowed.
	 */
	public void getNotificationPermission(){
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
			}

		} catch (Exception e) {
			// Ignore
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0) {
					boolean notificationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				}
				break;
		}
	}

	/**
	 * Asks only when the permission is missing and no rationale is due; in the granted and
	 * rationale cases nothing happens. The request goes through requestPermissionLauncher.
	 */
	private void askNotificationPermission() {
		// This is only necessary for API level >= 33 (TIRAMISU)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
					PackageManager.PERMISSION_GRANTED) {

			} else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

			} else {
				// Directly ask for the permission
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		}
	}

	/**
	 * Registered as a field initializer, during construction, because the Activity Result API
	 * requires registration before the activity is started; the result callback does nothing.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
			});
/**********************************************************************************************************************/
	/**
	 * Check Uninstall Old App
	 * **/
	public String checkUninstallOldApp(){

		// The answer starts as no and becomes yes only if the lookup finds the package; it is sent
		// as the old field of title-page posts.
		String checkOldApp = "no";
		try {
			getPackageManager().getApplicationInfo(PACKKAGE_NAME_OLD_APP, 0);
			checkOldApp = "yes";

        } catch (PackageManager.NameNotFoundException ex) {

		}
		return checkOldApp;
	}

	/**
	 * Shows the offline error screen
	 */
	public void cantConnect(){
		// Shows a toast and the err2 panel. The refresh button restarts this activity with only
		// first=yes, so the new instance loads the default start page, not backLink or goto_url.
		Toast.makeText(getBaseContext(), getResources().getString(R.string.CantConnect), Toast.LENGTH_SHORT).show();
		setBackGroundErrorImage(R.drawable.err2);
		refresh_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), MainActivity.class);
				intent.putExtra("first", "yes");
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Maps a WebViewClient error code to a panel image and an errText message, then arms the same
	 * refresh button as cantConnect. err3 marks timeouts and connection failures, err2 host
	 * lookups, and err1 the rest. The two file errors keep the initial File text, and an unlisted
	 * code shows no panel and clears the message.
	 */
	private void showError(final Context context, final int errorCode){
		String message = "File";
		if(errorCode == WebViewClient.ERROR_AUTHENTICATION)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Auth Error";
		}
		else if(errorCode == WebViewClient.ERROR_TIMEOUT)
		{
			setBackGroundErrorImage(R.drawable.err3);
			message = "Connection Timeout";
		}
		else if(errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Too Many Requests";
		}
		else if(errorCode == WebViewClient.ERROR_UNKNOWN)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Unknown Error";
		}
		else if(errorCode == WebViewClient.ERROR_BAD_URL)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Malformed URL";
		}
		else if(errorCode == WebViewClient.ERROR_CONNECT)
		{
			setBackGroundErrorImage(R.drawable.err3);
			message = "Connection";
		}
		else if(errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "SSL Handshake Failed";
		}
		else if(errorCode == WebViewClient.ERROR_HOST_LOOKUP)
		{
			setBackGroundErrorImage(R.drawable.err2);
			message = "Host Lookup Error";
		}
		else if(errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Proxy Auth Error";
		}
		else if(errorCode == WebViewClient.ERROR_REDIRECT_LOOP)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Redirect Loop Error";
		}
		else if(errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "Auth Scheme Error";
		}
		else if(errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "URI Scheme Error";
		}
		else if(errorCode == WebViewClient.ERROR_FILE)
		{
			setBackGroundErrorImage(R.drawable.err1);
		}
		else if(errorCode == WebViewClient.ERROR_FILE_NOT_FOUND)
		{
			setBackGroundErrorImage(R.drawable.err1);
		}
		else if(errorCode == WebViewClient.ERROR_IO)
		{
			setBackGroundErrorImage(R.drawable.err1);
			message = "IO Error";
		}
		else
		{
			message = null;
		}
		refresh_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), MainActivity.class);
				intent.putExtra("first", "yes");
				startActivity(intent);
				finish();
			}
		});
		errText.setText(message);
	}

	/**
	 * Logs the screen size in pixels and the density bucket; it changes no state.
	 */
	public void getScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		LogHelper.d(LOG_TAG, "..................width "+width);
		LogHelper.d(LOG_TAG, "..................height "+height);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = metrics.densityDpi;

		switch(dpi){
			case DisplayMetrics.DENSITY_HIGH:
				LogHelper.d(LOG_TAG, "..................DENSITY_HIGH ");
				break;
			case DisplayMetrics.DENSITY_LOW:
				LogHelper.d(LOG_TAG, "..................DENSITY_LOW ");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				LogHelper.d(LOG_TAG, "..................DENSITY_MEDIUM ");
				break;
			case DisplayMetrics.DENSITY_TV:
				LogHelper.d(LOG_TAG, "..................DENSITY_TV ");
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				LogHelper.d(LOG_TAG, "..................DENSITY_XHIGH ");
				break;
			case DisplayMetrics.DENSITY_400:
				LogHelper.d(LOG_TAG, "..................DENSITY_400 ");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				LogHelper.d(LOG_TAG, "..................DENSITY_XXHIGH ");
				break;
			case DisplayMetrics.DENSITY_560:
				LogHelper.d(LOG_TAG, "..................DENSITY_560 ");
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				LogHelper.d(LOG_TAG, "..................DENSITY_XXXHIGH ");
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (doubleBackToExitPressedOnce)
			{
				finish();
            }

    		// The first press opens a 2000 ms window; the delayed runnable on the main thread
    		// closes it again.
    		this.doubleBackToExitPressedOnce = true;
            Toast.makeText(MainActivity.this.mContext, getText(R.string.exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                	doubleBackToExitPressedOnce = false;
                	
                }
            }, 2000);
		}
		return false;
	}

	/**
	 * Watchdog for one page load. onPreExecute records the start time and resets the shared
	 * progress to 0. doInBackground polls that progress until it reaches 100, the task is
	 * cancelled, or 60000 ms pass without reaching 100. onPostExecute, on the UI thread, shows the
	 * timeout panel and stops the WebView in the timeout case.
	 */
	public class ConnectionTimeoutHandler extends AsyncTask<Void, Void, String> {

		private static final String CONNECTION_TIMEOUT  =  "CONNECTION_TIMEOUT";
		private static final String PAGE_LOADED  		=  "PAGE_LOADED";
		/**
		 * Timeout in milliseconds, one minute.
		 */
		private final static long CONNECTION_TIMEOUT_UNIT = 60000;
		private final WebView browser;
		private Context mContext = null;
		private Time startTime = new Time();
		private Time currentTime = new Time();
		private Boolean loaded = false;

		public ConnectionTimeoutHandler(Context context, WebView webView) {
			this.mContext = context;
			this.browser = webView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startTime.setToNow();
			// The reset runs on the UI thread before the loop starts, so a 100 left over from the
			// previous page cannot end this watch at once.
			pageLoadProgress =0;

			LogHelper.d(LOG_TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>> onPreExecute PAGE_LOAD_PROGRESS " +pageLoadProgress);
		}

		@Override
		protected String doInBackground(Void... params) {

			while (!loaded && !isCancelled()) {
				currentTime.setToNow();
				// For example, if progress sticks at 70 and the clock passes the start time plus
				// 60001 ms, the loop returns CONNECTION_TIMEOUT; progress reaching 100 at any
				// earlier poll ends it with PAGE_LOADED.
				if ((pageLoadProgress != 100) && ((currentTime.toMillis(true) - startTime
						.toMillis(true)) > CONNECTION_TIMEOUT_UNIT)) {

					return CONNECTION_TIMEOUT;
				}

				if (pageLoadProgress == 100) {
					loaded = true;
					LogHelper.d(LOG_TAG," >>>>>>>>>>>>>>>>>>>>>>>>>>>>loaded = true ");
				}

			}

			return PAGE_LOADED;
		}

		@Override
		protected void onPostExecute(String result) {

			// A cancelled task never reaches this method, so a replaced or destroyed watchdog
			// shows nothing.
			if(CONNECTION_TIMEOUT.equalsIgnoreCase(result)) {

				showError(mContext, WebViewClient.ERROR_TIMEOUT);

				LogHelper.d(LOG_TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>> CONNECTION_TIMEOUT");
				browser.stopLoading();
			} else if (PAGE_LOADED.equalsIgnoreCase(result)) {
				LogHelper.d(LOG_TAG," >>>>>>>>>>>>>>>>>>>>>>>>>>>>Page load success ");

			}
			LogHelper.d(LOG_TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>>result " + result);

		}

	}

	/**
	 * Passes WebView progress to the static pageLoadProgress that ConnectionTimeoutHandler reads.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pageLoadProgress = newProgress;

			super.onProgressChanged(view, newProgress);
		}

	}
    /**********************************************************************************************************************/
	/**
	 * Routes link clicks, page progress and load errors of the WebView
	 */
	public class MyWebClient extends WebViewClient {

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
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		
			if (url.startsWith(url)) {

				LogHelper.d(LOG_TAG, "onPageFinished URL: " + url);

				// Any finished page removes the loading overlay shown since initInstances,
				// including a page that ended with an error.
				mLoadingLayout.setVisibility(View.GONE);

				if (url.contains("Rerun")){
				}else if (url.contains("Schedule")){
				}
			}

		}

		/**
		 * Each page start cancels the previous watchdog and starts a fresh one, so the timeout
		 * counts from this start and only the newest task reports.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (timeoutHandler != null) {
				timeoutHandler.cancel(true);
			}
			timeoutHandler = new ConnectionTimeoutHandler(mContext, view);
			// execute() runs AsyncTasks one at a time on a shared serial executor. The new loop
			// can begin only after the cancelled one sees isCancelled and returns.
			timeoutHandler.execute();
			
			super.onPageStarted(view, url, favicon);
		}


		/**
		 * Returns true for every URL, so the WebView never navigates by itself: each link goes to
		 * detectURL, which loads it here, starts another screen or opens it outside. When offline,
		 * the offline panel is shown instead.
		 */
		@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("unused")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {	

			LogHelper.d(LOG_TAG, "shouldOverrideUrlLoading URL: " + url);

			if(utilMethod.isInternetconnected(mContext)){
				detectURL(view, url);
			}else {
				cantConnect();
			}
			return true;
		}

		/**
		 * This deprecated form is called for errors of the main page; errorCode is one of the
		 * ERROR_ constants that showError maps to a panel.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			LogHelper.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> errorCode = "+errorCode + " errorDescription = "+description);

			showError(mContext,errorCode);
		}
	}


	// LogOut Facebook
	public void logoutFB(){
		// Signs out locally, reports fb_login 0 with this device's id, then clears the stored id
		// and name so later page posts carry empty Facebook fields. isLoggedIn is read after
		// logOut and is only logged.
		LoginManager.getInstance().logOut();
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		// When the server answers, FeedFacebookLoginCallBack reloads fbLoginBackurl, which
		// detectURL took from the same link.
		callFeedFacebookLogin("", "", "0", m_androidId);
		fbID = "";
		fbName = "";

		editor.putString(FB_ID, fbID);
		editor.putString(FB_NAME, fbName);
		editor.commit();
		LogHelper.d(LOG_TAG, "logoutFB isLoggedIn >>>>>>>>>>>>>> " + isLoggedIn);
	}

	public void loginFB(){
		// A fresh CallbackManager is created before each login so onActivityResult can hand it the
		// result. On success the profile request follows, and its callback reports the login to
		// the server.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));

		LogHelper.d(LOG_TAG, "loginFB loginFB >>>>>>>>>>>>>> ");

		// Registering after the login has started still works, because the outcome arrives later
		// through onActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				LogHelper.d(LOG_TAG, "loginFB onSuccess >>>>>>>>>>>>>> " +loginResult);
				mAccessToken = loginResult.getAccessToken();

				getUserProfile(mAccessToken);
				loginStatus = "1";
			}

			@Override
			public void onCancel() {
			}
			@Override
			public void onError(FacebookException error) {
				LogHelper.d(LOG_TAG, "FB error >>> " + error);
			}
		});
	}

	/**
	 * Get user profile from the Facebook Graph API - id, name, first_name, last_name, email
	 */
	private void getUserProfile(AccessToken currentAccessToken){
		// Asks the Graph API for the listed fields of the logged-in user, of which only id and
		// name are used. A null object ends the callback with nothing saved, and a missing id or
		// name throws JSONException before the preferences are written.
		GraphRequest request = GraphRequest.newMeRequest(
				currentAccessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (object == null) {
							return;
						}
						try {
							LogHelper.d(LOG_TAG, "response >>> " + response);
							fbID = object.getString("id");
							fbName = object.getString("name");

							// The feed reply is handled in a later main-thread callback, so the
							// commit below is done before the reload in FeedFacebookLoginCallBack
							// reads the preferences.
							callFeedFacebookLogin(fbID, fbName, "1", m_androidId);

							editor.putString(FB_ID, fbID);
							editor.putString(FB_NAME, fbName);
							editor.commit();
							LogHelper.d(LOG_TAG, "fbID >>> " + fbID);
							LogHelper.d(LOG_TAG, "fbName >>> " + fbName);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "name,first_name,last_name,email,id,picture.width(200)");
		request.setParameters(parameters);
		// The request runs asynchronously; onCompleted is called later with the parsed JSON.
		request.executeAsync();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands each activity result to the Facebook callback manager, which passes the login
		// outcome to the callback registered in loginFB.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void checkAllowGeoblock(String status, String urlRerun){

		// The clip plays only when the feed status is exactly the text true; any other text shows
		// the geoblocking toast instead.
		if (status.equals("true")){
			playOnRerun(urlRerun);
		} else {
			Toast.makeText(getApplicationContext(), R.string.geoblocking, Toast.LENGTH_SHORT).show();
		}
	}

	//-----------------------------------API--load DRM / URL config feed
	private void callLoadFeedDrmData() {

		// Posts platform, version, push token, send type and ANDROID_ID. It is called at the end
		// of init and again from the token callback. Offline it does nothing, and the reply is
		// handled asynchronously in FeedDrmCallBack.
		try {
			if(UtilMethod.isInternetconnected(MainActivity.this) ){
				HttpManager.getInstance("mono29").getService().postDRM1("android",version,mRegistationId,"gcm",m_androidId).enqueue(new FeedDrmCallBack());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Accepts the feed only when it has a start URL. It then copies every field into the MONO29
	 * preferences under the key of the same name and hands the DAO to feedDrmManager. The current
	 * page is not reloaded; the new values take effect the next time they are read, for example by
	 * detectURL on the next link.
	 */
	private class FeedDrmCallBack implements Callback<FeedDrmDao> {
		@Override
		public void onResponse(Call<FeedDrmDao> call, Response<FeedDrmDao> response) {

			if (response.isSuccessful()) {
				feedDrmDao = response.body();

				if(feedDrmDao != null&&feedDrmDao.getURL_WEB_START_DEFAULT()!=null) {

					feedDrmManager.setDao(feedDrmDao);

					editor.putString(ROOT_CUSTOM_URL, feedDrmDao.getROOT_CUSTOM_URL());
					editor.putString(URL_WEB_LIVE_CHAT, feedDrmDao.getURL_WEB_LIVE_CHAT());
					editor.putString(URL_WEB_LIVE_QUALITY, feedDrmDao.getURL_WEB_LIVE_QUALITY());
					editor.putString(URL_WEB_START_DEFAULT, feedDrmDao.getURL_WEB_START_DEFAULT());
					editor.putString(URL_DRM, feedDrmDao.getURL_DRM());
					editor.putString(URL_NO_DRM, feedDrmDao.getURL_NO_DRM());
					editor.putString(ERROR_MSG_HD, feedDrmDao.getERROR_MSG_HD());
					editor.putString(ALLOW_DRM, feedDrmDao.getALLOW_DRM());
					editor.putString(DRM_RERUN_PROXY, feedDrmDao.getDRM_RERUN_PROXY());
					editor.putString(DRM_RERUN_HEADER, feedDrmDao.getDRM_RERUN_HEADER());
					editor.putString(DRM_LIVE_PROXY, feedDrmDao.getDRM_LIVE_PROXY());
					editor.putString(DRM_LIVE_PROXY_PLUS, feedDrmDao.getDRM_LIVE_PROXY_PLUS());
					editor.putString(URL_WEB_LIVE_CHAT2, feedDrmDao.getURL_WEB_LIVE_CHAT2());
					editor.putString(URL_WEB_LIVE_QUALITY_PLUS, feedDrmDao.getURL_WEB_LIVE_QUALITY_PLUS());
					editor.putString(URL_WEB_LIVE_CHAT_PLUS, feedDrmDao.getURL_WEB_LIVE_CHAT_PLUS());
                    editor.putString(URL_WEB_LIVE_TOP_FRESH, feedDrmDao.getURL_WEB_LIVE_TOP_FRESH());
                    editor.putString(URL_WEB_LIVE_TOP_FRESH_AUDIO, feedDrmDao.getURL_WEB_LIVE_TOP_FRESH_AUDIO());
                    editor.putString(URL_WEB_LIVE_BOTTOM_FRESH, feedDrmDao.getURL_WEB_LIVE_BOTTOM_FRESH());
                    editor.putString(URL_WEB_LIVE_BG_IMG_AUDIO, feedDrmDao.getURL_WEB_LIVE_BG_IMG_AUDIO());
					// commit writes the file synchronously on the main thread, so every later read
					// in this process sees the new values.
					editor.commit();

					LogHelper.d(LOG_TAG, "FeedDrmCallBack isSuccessful >>>>>>>>>>>>>>>>>> " + feedDrmDao.getURL_WEB_LIVE_TOP_FRESH_AUDIO());

                    LogHelper.d(LOG_TAG, "FeedDrmCallBack isSuccessful >>>>>>>>>>>>>>>>>> " + feedDrmDao.getURL_WEB_LIVE_TOP_FRESH());
                    LogHelper.d(LOG_TAG, "FeedDrmCallBack isSuccessful >>>>>>>>>>>>>>>>>> " + feedDrmDao.getURL_WEB_LIVE_BG_IMG_AUDIO());

                }

			} else {
				LogHelper.d(LOG_TAG, "FeedDrmCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
			}
		}

		@Override
		public void onFailure(Call<FeedDrmDao> call, Throwable throwable) {
			LogHelper.d(LOG_TAG, "FeedDrmCallBack >>>>>>>>>>>>>>>>>> " + throwable.toString());
		}
	}

	private void callFeedFacebookLogin(String fb_ID, String fb_NAME, String fb_Login, String udid) {

		// Reports a login (fb_login 1 with id and name) or a logout (0 with empty strings) for
		// this device; offline, nothing is sent.
		if(UtilMethod.isInternetconnected(MainActivity.this) ){
			HttpManager.getInstance("mono29").getService().postFBLogin(fb_ID,fb_NAME,fb_Login,udid).enqueue(new FeedFacebookLoginCallBack());
		}
	}

	private class FeedFacebookLoginCallBack implements Callback<FeedFBLoginDao> {
		@Override
		public void onResponse(Call<FeedFBLoginDao> call, Response<FeedFBLoginDao> response) {

			if (response.isSuccessful()) {
				feedFBLoginDao = response.body();

				// Any non-null fb_login value counts as success. A missing fblogin_backurl makes
				// loadUrlBrowser throw and show the Malformed URL panel.
				if(feedFBLoginDao != null&&feedFBLoginDao.getFb_login() !=null) {
					// Reload page
					loadUrlBrowser(fbLoginBackurl);
				}

			} else {
				LogHelper.d(LOG_TAG, "FeedFacebookLoginCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
			}

		}

		@Override
		public void onFailure(Call<FeedFBLoginDao> call, Throwable throwable) {
			LogHelper.d(LOG_TAG, "FeedFacebookLoginCallBack >>>>>>>>>>>>>>>>>> " + throwable.toString());
		}
	}

	//-----------------------------------API--geo blocking check
	private void callFeedCheckGeoBlocking(String seeMeFeedId, String urlRerun) {

		// The id becomes the path part id/access for the seeme service, so 12345 gives
		// 12345/access. Offline nothing is sent and the clip is not played.
		String seeMeId = seeMeFeedId +"/access";
		if(UtilMethod.isInternetconnected(MainActivity.this) ){
			HttpManager.getInstance("seeme").getService().postGeoblocking(seeMeId).enqueue(new FeedGeoblockingCallBack(urlRerun));
		}
	}

	/**
	 * Keeps the rerun URL of its own request, so that each pending check plays the clip it was
	 * created for.
	 */
	private class FeedGeoblockingCallBack implements Callback<FeedGeoblockingCollection> {

		String urlRerun;
		FeedGeoblockingCallBack(String urlRerun){
			this.urlRerun = urlRerun;
		}
		@Override
		public void onResponse(Call<FeedGeoblockingCollection> call, Response<FeedGeoblockingCollection> response) {

			if (response.isSuccessful()) {
				feedGeoblockingCollection = response.body();

				if(feedGeoblockingCollection != null&& feedGeoblockingCollection.getData() !=null) {
					LogHelper.d(LOG_TAG, "feedGeoblockingCollection >>>>>>>>>>>>>>>>>> " + response);
					feedGeoblogkingManager.setDao(feedGeoblockingCollection);
					checkAllowGeoblock(feedGeoblockingCollection.getData().getStatus(), urlRerun);
				}

			} else {
				LogHelper.d(LOG_TAG, "FeedGeoblockingCallBack >>>>>>>>>>>>>>>>>> " + response.errorBody().toString());
			}
		}

		@Override
		public void onFailure(Call<FeedGeoblockingCollection> call, Throwable throwable) {
			LogHelper.d(LOG_TAG, "FeedGeoblockingCallBack >>>>>>>>>>>>>>>>>> " + throwable.toString());
		}
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate of the named package; a missing package
	 * or a missing algorithm is silently ignored.
	 */
	private void keyHashFB(){
		try {
			LogHelper.d(LOG_TAG, "keyHashFB >>>>>>>>>>>>>>>>>> " );
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.facebook.samples.hellofacebook",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(LOG_TAG, "keyhash >>>>>>>>>>>>>>>>>> " +Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
}

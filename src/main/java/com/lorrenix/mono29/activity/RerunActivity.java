/*
 * Plays one rerun item full screen. It reads the content URL, value and ad URL from the launching
 * intent and the stored DRM proxy and header from the "MONO29" preferences, then binds the player
 * view and progress bar. Each onResume rebuilds playback through PlayerManager from those values.
 * Each onPause releases it, and so does onStop above API 23, so leaving and returning always
 * starts a fresh player. The ads loader is released only in onDestroy, and the back key releases
 * the player and finishes.
 */
package com.lorrenix.mono29.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.helper.LogHelper;
import com.lorrenix.mono29.helper.UtilMethod;
import com.lorrenix.mono29.manager.Contextor;
import com.lorrenix.mono29.manager.PlayerManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class RerunActivity extends AppCompatActivity {

	private static final String LOG_TAG = "ORN debug " + RerunActivity.class
	        .getSimpleName();


	private PlayerView playerView;
	private SimpleExoPlayer player;
	private ProgressBar progressBar;

	private PlayerManager playerManager;
	private String content_url;
	private String content_value;
	private String adMthai_url;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String m_androidId;
	private UtilMethod utilMethod;
	private Context mContext;

	/**
	 * Shared by every instance of this activity, so all of them use one cookie store;
	 * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that set them.
	 */
	private static final CookieManager defaultCookieManager;
	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	private final String DRM_RERUN_PROXY = "DRM_RERUN_PROXY";
	private String drmRerunProxy;
	private final String DRM_RERUN_HEADER = "DRM_RERUN_HEADER";
	private String drmRerunHeader;
	private String loginStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rerun);
		this.init(savedInstanceState);
		this.initInstances();

		// Applied after the layout and views are set up, so the whole content is drawn without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void init(Bundle savedInstanceState) {
		mContext = Contextor.getInstance().getContext();

		//get id
		m_androidId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		playerManager = new PlayerManager(this);

		sp = this.getSharedPreferences("MONO29",Context.MODE_PRIVATE);
		editor = this.getSharedPreferences("MONO29",Context.MODE_PRIVATE).edit();

		//for save cookies login refresh
		// The default handler is process-wide. It is swapped only when another one is current, so
		// repeated onCreate calls keep the same cookie store.
		if (CookieHandler.getDefault() != defaultCookieManager)
			CookieHandler.setDefault(defaultCookieManager);

		// get data from list content
		Bundle extras = getIntent().getExtras();
		// Without extras all three fields stay null and are passed to the player as null.
		if (extras != null) {
			content_url = extras.getString("content_url");
			content_value = extras.getString("value");
			adMthai_url = extras.getString("ad_url");
			LogHelper.d(LOG_TAG, "=========================================content_url " + content_url);
			LogHelper.d(LOG_TAG, "=========================================ad_url " + adMthai_url);
			LogHelper.d(LOG_TAG, "=========================================content_value " + content_value);
		}

		// A missing key yields an empty string, not null, so the player gets "" when no DRM proxy
		// or header was stored.
		drmRerunProxy = sp.getString(DRM_RERUN_PROXY,"");
		drmRerunHeader = sp.getString(DRM_RERUN_HEADER,"");

	}

	private void initInstances() {
		playerView = findViewById(R.id.player_view);
		playerView.requestFocus();

		progressBar = findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.OrangeColorText), PorterDuff.Mode.MULTIPLY);

		// for set screen not sleep
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Releasing first means a repeated call, such as each onResume, never leaves an earlier player
	 * running. Any exception is printed and swallowed, which leaves the screen open without
	 * playback.
	 */
	public void setPlayerRerun() {

		try {
			playerManager.releasePlayer();
			playerManager.initPlayer(playerView,progressBar);
			playerManager.callPlayerPlayRerun(content_url, drmRerunProxy, drmRerunHeader,content_value,adMthai_url);
			LogHelper.d(LOG_TAG, "setPlayerRerun urlLiveStream >>>>>>>>>>>>>>>>>> " + content_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the CantConnect string resource as a short toast on the base context.
	 */
	public void cantConnect() {
		Toast.makeText(this.getBaseContext(),getResources().getString(R.string.CantConnect),Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause always releases the player, so each resume must build it again.
		setPlayerRerun();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Above API 23 the player is torn down when the screen stops too; on every API level it
		// is released when the screen pauses.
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
		// Release happens on every pause, whatever the API level.
		playerManager.releasePlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ads loader outlives pause and resume cycles and is freed only here.
		playerManager.releaseAdsLoader();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			playerManager.releasePlayer();
			finish();
		}
		// False is returned for every key, the back key included, so no key event is reported as
		// consumed here.
		return false;
	}
}

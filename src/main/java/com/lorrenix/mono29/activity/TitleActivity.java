package com.lorrenix.mono29.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrenix.mono29.R;
import com.lorrenix.mono29.helper.LogHelper;

/**
 * Splash screen. After about one second it opens either the notification target or MainActivity.
 */
public class TitleActivity extends AppCompatActivity {
	private static final String LOG_TAG = "ORN " + TitleActivity.class
			.getSimpleName();


	private boolean _active = true;
	private int _splashTime = 1000;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private final String DRM_DETECTION = "DRM_DETECTION";
	private String gotoURL;
	private String pictureURL;
	private String messageID;
	private String liveStreamingURL, liveTopURL,liveBottomURL, message;
	private boolean isNoti;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//for Hide the title bar
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Hide status bar on devices with API less than 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hide status bar on devices with API greater than 16
		View decorView = getWindow().getDecorView();
		// Applied on every API level, which covers the devices the two checks above skip.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		//for get data if run
		if (getIntent().hasExtra("goto_url")) {
			gotoURL = getIntent().getExtras().getString("goto_url");
			pictureURL = getIntent().getExtras().getString("picture_url");
			messageID = getIntent().getExtras().getString("message_id");
			message = getIntent().getExtras().getString("message");
			isNoti = true;
		}

		sp = this.getSharedPreferences("MONO29", Context.MODE_PRIVATE);
		editor = getBaseContext().getSharedPreferences("MONO29", Context.MODE_PRIVATE).edit();
		setContentView(R.layout.activity_title);

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Sleeps in 100 ms ticks. With _splashTime 1000, that is 10 ticks, about one
					// second. The count advances only while _active is true.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					// do nothing
				} finally {

					// finally runs after an interrupt too, so navigation happens then as well. The
					// stored flag is reset to "waitfordetection" unless it already holds "spare".
					// commit() writes synchronously, so the next screen reads the new value.
					if(! sp.getString(DRM_DETECTION, "").equals("spare")){
						editor.putString(DRM_DETECTION, "waitfordetection");
						editor.commit();
					}

					// Runs on the splash thread, not the UI thread. Nothing opens once the user has
					// left the splash with back.
					if (isNoti && !isFinishing()) {
						goToNotiPage();
					} else if (!isNoti && !isFinishing()) {
						Intent i = new Intent();
						i.setClass(getBaseContext(), MainActivity.class);
						i.putExtra("first", "yes");
						startActivity(i);
						finish();
					}
				}
			}
		};

		splashTread.start();
	} // end onCreate

	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.d("TitleActivity", "onResume: init");
		Intent intent = getIntent();

		if (intent != null) {
			// Navigation is left to the splash thread, so the target opens once.
			gotoURL = intent.getStringExtra("goto_url");
			LogHelper.d("TitleActivity", "onResume: gotoURL = " + gotoURL);
		}
	}

	private void goToNotiPage(){
		Uri uri;
		String mode;
		//for Noti
		LogHelper.d(LOG_TAG, " ======= gotoURL ======= " + gotoURL);
		if (gotoURL != null) {

			uri = Uri.parse(gotoURL);
			// The "mode" query parameter is matched case-insensitively. A missing or unknown mode
			// falls through to MainActivity.
			mode = uri.getQueryParameter("mode");

			if (mode != null && mode.equalsIgnoreCase("live")) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), LiveTVActivity.class);
				intent.putExtra("goto_url", gotoURL);
				intent.putExtra("message_id", messageID);
				intent.putExtra("livemode","live29");
				startActivity(intent);
				finish();
			} else if(mode != null && mode.equalsIgnoreCase("liveplus")) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), LiveTVActivity.class);
				intent.putExtra("goto_url", gotoURL);
				intent.putExtra("message_id", messageID);
				intent.putExtra("livemode","liveplus");
				startActivity(intent);
				finish();
			} else if(mode != null && mode.equalsIgnoreCase("popup")) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), ContentWebviewActivity.class);
				// Popup data travels through preferences, not extras. It is committed before the
				// activity starts so it is readable there.
				editor.putString("GOTO_URL", gotoURL);
				editor.putString("MESSAGE_ID", messageID);
				editor.putString("NOTI_MESSAGE", message);
				editor.commit();
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), MainActivity.class);
				intent.putExtra("goto_url", gotoURL);
				intent.putExtra("message_id", messageID);
				intent.putExtra("first", "yes");
				startActivity(intent);
				finish();
			}
		}
	}
}

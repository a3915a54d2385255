/*
 * Tests the facebook-login and facebook-logout links of the home page, each handed to MainActivity
 * through HomeScreenTest.follow. Login stores LoginManager's local user in the MONO29 preferences
 * and reloads the back URL with the account fields appended to its POST. It also sends the feed
 * server a record with login 1. Logout blanks the stored account, reloads with empty fields and
 * sends login 0. setUp starts the host and opens the home screen anew for each test.
 */
package com.lorrenix.mono29;

import static com.lorrenix.mono29.HomeScreenTest.follow;
import static com.lorrenix.mono29.HomeScreenTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.lorrenix.mono29.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Facebook log-in and log-out links of the home page (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class FacebookLinkTest {

    private String base;
    private SharedPreferences sp;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        base = Host.start();
        Context app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        main = Host.openHome().get();
    }

    /** What the feed server was posted (it logs each form to target/feed-server.log). */
    private static String serverLog() throws Exception {
        // Reads the whole log on each call; because the server starts once per JVM the file
        // gathers forms from every test, so the checks look for a matching entry with contains.
        return new String(Files.readAllBytes(Paths.get("target/feed-server.log")), "UTF-8");
    }

    @Test
    public void loginLinkSignsInStoresProfileAndReloadsBackUrl() throws Exception {
        String back = base + "pages/after-login";
        // The back URL is appended unencoded as the last parameter of fblogin_backurl.
        follow(main, base + "pages/app?mode=facebook-login&fblogin_backurl=" + back);

        // The reload comes after the sign-in and the server round trip, so the test polls the main
        // looper for it.
        assertTrue(Host.runUntil(() -> back.equals(web(main).lastPostedUrl), 10000));
        assertEquals(LoginManager.LOCAL_USER_ID, sp.getString("FB_ID", null));
        assertEquals(LoginManager.LOCAL_USER_NAME, sp.getString("FB_NAME", null));
        // The space in the name arrives form-encoded as "+".
        assertTrue(web(main).lastPostData.endsWith("&fb_id=" + LoginManager.LOCAL_USER_ID + "&fb_name=Local+User"));
        assertTrue(serverLog().contains("{\"fb_id\": \"" + LoginManager.LOCAL_USER_ID
                + "\", \"fb_name\": \"Local User\", \"login\": \"1\", \"udid\": \"robolectric-device\"}"));
    }

    @Test
    public void logoutLinkClearsTheStoredAccount() throws Exception {
        // commit writes synchronously, so the old account is stored before the logout link runs.
        sp.edit().putString("FB_ID", "42").putString("FB_NAME", "Someone").commit();
        String back = base + "pages/after-logout";
        follow(main, base + "pages/app?mode=facebook-logout&fblogin_backurl=" + back);

        // Blanked to empty strings rather than removed, since a removed key would return the null
        // default here.
        assertEquals("", sp.getString("FB_ID", null));
        assertEquals("", sp.getString("FB_NAME", null));
        assertTrue(Host.runUntil(() -> back.equals(web(main).lastPostedUrl), 10000));
        // The reload still posts both account fields, now empty.
        assertTrue(web(main).lastPostData.endsWith("&fb_id=&fb_name="));
        assertTrue(serverLog().contains("{\"fb_id\": \"\", \"fb_name\": \"\", \"login\": \"0\", \"udid\": \"robolectric-device\"}"));
    }
}

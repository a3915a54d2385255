/*
 * Robolectric tests that check the ad flows by reading the log lines written under each ad class's
 * tag. The first test drives the process lifecycle from the background to the foreground and back.
 * It checks that the app-open ad is only loaded on the first start and is shown on the later
 * return. It also checks that once the ad has expired it is not shown and a new one is loaded. The
 * second test checks the ad setup of the home screen, the interstitial loaded on request and the
 * banner that the live screen loads.
 */
package com.lorrenix.mono29;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lorrenix.mono29.activity.LiveTVActivity;
import com.lorrenix.mono29.activity.MainActivity;
import com.lorrenix.mono29.manager.AppOpenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final Context APP = RuntimeEnvironment.getApplication();

    /**
     * Messages only, in the order they were logged, for the one tag.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Sends the home screen to the background; the process lifecycle stops after its delay. */
    static void toBackground(ActivityController<MainActivity> main) {
        main.pause().stop();
        // One second of looper time passes the delay that ProcessLifecycleOwner waits before it
        // reports the process as stopped, so the next restart counts as coming to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void appOpenAdShowsEachTimeTheAppComesToTheForeground() throws Exception {
        // Host.start must run before the lifecycle provider is set up and before any screen is
        // opened.
        Host.start();
        // The manifest's lifecycle-process provider, created as on a device: it tracks the process's lifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorrenix.mono29.lifecycle-process");
        ActivityController<MainActivity> main = Host.openHome();
        // The activity's toString is part of the message, so only a show on this very instance
        // matches.
        String shown = "show on " + main.get();
        assertFalse("no ad yet on the first start", logs("AppOpenAd").contains(shown));
        // The first AppOpenAd line must be a load request, because on the first start the ad is
        // fetched but not shown.
        assertTrue(logs("AppOpenAd").get(0).startsWith("load "));

        toBackground(main);
        main.restart().resume(); // restart() starts it too
        List<String> ads = logs("AppOpenAd");
        assertTrue(ads.contains(shown));
        // A load after the show proves that the next ad is fetched once the current one has been
        // used.
        assertTrue("fetches the next", ads.subList(ads.indexOf(shown), ads.size()).stream().anyMatch(m -> m.startsWith("load ")));
        toBackground(main);

        // The next ad, once over 4 hours old, has expired: it is not shown and a fresh one is fetched.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        Object manager = callbacks.stream().filter(c -> c instanceof AppOpenManager).findFirst().get();
        // Example: now minus 5 × 3,600,000 = 18,000,000 ms makes the held ad five hours old, past
        // the four-hour limit.
        ReflectionHelpers.setField(manager, "loadTime", System.currentTimeMillis() - 5 * 3600000L);
        // Log count before the return, so the load check below looks only at entries logged after
        // it.
        int held = logs("AppOpenAd").size();
        main.restart().resume(); // restart() starts it too
        // Still exactly one show: the expired ad must not add a second one.
        assertEquals(1, logs("AppOpenAd").stream().filter(shown::equals).count());
        ads = logs("AppOpenAd");
        assertTrue(ads.subList(held, ads.size()).stream().anyMatch(m -> m.startsWith("load ")));
        toBackground(main);
    }

    @Test
    public void homeAndLiveScreensLoadTheirAds() throws Exception {
        Host.start();
        MainActivity main = Host.openHome().get();
        // MobileAds is initialised before anything else is logged under its tag.
        assertEquals("initialize", logs("MobileAds").get(0));
        assertTrue(logs("AdColonyAppOptions").contains("setPrivacyFrameworkRequired GDPR true"));
        assertTrue(logs("AdColonyAppOptions").contains("setPrivacyConsentString GDPR 1"));
        // Exactly one rewarded interstitial is requested when the home screen opens.
        assertEquals(1, logs("RewardedInterstitialAd").size());
        assertTrue(logs("ORN debug MainActivity").contains("Ad was loaded."));

        main.initIntersitialAds();
        // Runs the work the request posted to the main looper, so its load result is logged before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logs("AdManagerInterstitialAd").size());
        assertTrue(logs("ORN debug MainActivity").contains("onAdLoaded"));

        // create() alone is enough for the live screen to request its banner.
        Robolectric.buildActivity(LiveTVActivity.class, new Intent(APP, LiveTVActivity.class).putExtra("livemode", "live29")).create();
        assertTrue(logs("AdManagerAdView").contains("loadAd"));
    }
}

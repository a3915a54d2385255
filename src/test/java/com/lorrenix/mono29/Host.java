package com.lorrenix.mono29;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lorrenix.mono29.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Does the part of Android's (and the network's) work that Robolectric leaves to the test: the
 * local feed server (stubs/feed-server, started once for the test JVM, HttpManager pointed at it
 * through its system properties), the device id, and the content providers the manifest declares
 * (Firebase initialises itself from its provider).
 */
public final class Host {

    public static final String DEVICE_ID = "robolectric-device";

    /** Starts the feed server once and returns its base URL (http://127.0.0.1:PORT/). */
    public static synchronized String feedServer() throws Exception {
        String base = System.getProperty("mono29.server");
        if (base != null) return base;
        new File("target").mkdirs();
        Process server = new ProcessBuilder("python3", "stubs/feed-server/feed_server.py", "--port", "0")
                .redirectError(new File("target/feed-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = line.substring(line.indexOf("http://"));
        System.setProperty("mono29.server", base);
        System.setProperty("mono29.feed.url", base + "feed/");
        System.setProperty("mono29.seeme.url", base + "api/v4/");
        return base;
    }

    /** Feed server, device id and content providers, as a device gives them before the app runs. */
    public static String start() throws Exception {
        String base = feedServer();
        retrofitOnMainLooper();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorrenix.mono29.firebaseinitprovider");
        return base;
    }

    /**
     * Retrofit hands answers to the main looper, as on a device, only when it finds Android's VM
     * name as it first loads; on the JVM it calls back on OkHttp's threads.
     */
    private static void retrofitOnMainLooper() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Opens the home screen as the splash screen does and waits for the feed's config answer, so
     * that none arrives after the test; drops its notification permission request.
     */
    public static ActivityController<MainActivity> openHome() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("first", "yes")).setup();
        SharedPreferences sp = app.getSharedPreferences("MONO29", Context.MODE_PRIVATE);
        assertTrue("config stored", runUntil(() -> sp.contains("ROOT_CUSTOM_URL"), 10000));
        shadowOf(home.get()).clearNextStartedActivities();
        return home;
    }

    /** Runs the main looper until the condition holds (answers from the server come on it). */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}

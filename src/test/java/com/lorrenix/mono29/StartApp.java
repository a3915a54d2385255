/*
 * Runs the whole app as one Robolectric test: it launches the title screen, then loops, idling the
 * main looper and building each in-app activity the app starts, until no new screen appears before
 * the deadline. Only one controller is live at a time. The previous screen is reported, paused and
 * stopped before the next is built, and the last is reported after the loop. toastsSeen is shared
 * across report calls, so each toast prints once.
 */
package com.lorrenix.mono29;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lorrenix.mono29.activity.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): runs the app with Robolectric as its host. Starts the local
 * feed server, sends the launcher intent (with the extras given as -Dgoto_url=, -Dmessage_id=,
 * -Dmessage=, -Dpicture_url=) to TitleActivity, then starts each activity the app starts and runs
 * the main looper until no screen has started for -Dseconds= (default 10). For each screen it prints the WebViews' URLs and
 * POST bodies and the toasts, and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Index of the first toast not yet printed. Shown toasts pile up for the whole run, so with
     * three shown and two printed before, only the third prints next.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        System.out.println("feed server: " + Host.start());
        // Creates the lifecycle-process initializer provider under its authority before any
        // activity exists, as app start would.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorrenix.mono29.lifecycle-process");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, TitleActivity.class);
        for (String extra : new String[]{"goto_url", "message_id", "message", "picture_url"}) {
            if (System.getProperty(extra) != null) next.putExtra(extra, System.getProperty(extra));
        }
        // With -Dseconds=3, wait is 3000 ms and the run ends 3 s after the last screen started.
        long wait = 1000L * Long.parseLong(System.getProperty("seconds", "10"));
        long end = System.currentTimeMillis() + wait;
        ActivityController<?> current = null;
        int screen = 0;
        while (System.currentTimeMillis() < end) {
            // Intents with no component, or with a component outside the app's package, are only
            // printed.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                if (current != null) leave(current, screen);
                System.out.println("== screen " + (++screen) + ": " + next.getComponent().getShortClassName() + " " + next.getExtras());
                // setup() runs create, start and resume and makes the activity visible, so views
                // are laid out for the screenshot.
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                end = System.currentTimeMillis() + wait;
            } else if (next != null) {
                System.out.println("-- sent outside the app: " + next);
            }
            // Runs main-thread work that other code posted with a Handler; getNextStartedActivity
            // gives null when nothing was started.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        // The last screen is reported but never paused or stopped.
        if (current != null) report(current.get(), screen);
        System.out.println("prefs MONO29: " + app.getSharedPreferences("MONO29", Context.MODE_PRIVATE).getAll());
    }

    /** As the system does when another activity comes to the front. */
    private void leave(ActivityController<?> controller, int screen) throws Exception {
        report(controller.get(), screen);
        // Only an activity that called finish() is destroyed; others stay stopped, as in a back
        // stack.
        if (controller.get().isFinishing()) controller.pause().stop().destroy();
        else controller.pause().stop();
    }

    private void report(Activity activity, int screen) throws Exception {
        printWebViews(activity.getWindow().getDecorView());
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("   toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        View root = activity.getWindow().getDecorView();
        // Skipped for a view that is not laid out, as a zero-size bitmap cannot be created.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Screen 3 of TitleActivity gives 03-TitleActivity.png; a later run overwrites it.
            File png = new File("target/screens", String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png);
        }
    }

    private void printWebViews(View view) {
        if (view instanceof WebView) {
            PostRecordingWebView web = Shadow.extract(view);
            // A view without a positive id is labeled webview.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "webview";
            for (String sent : web.sent) System.out.println("   " + name + ": " + sent);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printWebViews(((ViewGroup) view).getChildAt(i));
        }
    }
}

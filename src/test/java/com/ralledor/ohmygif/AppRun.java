package com.ralledor.ohmygif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralledor.ohmygif.ui.LoadingScreenUI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/** Test helper: the local server, and the app driven as its user starts it. */
public final class AppRun {

    public static AppServer server;

    private AppRun() {
    }

    /** Starts the replacement server once and points the app at it. */
    public static AppServer startServer() {
        if (server == null) {
            server = AppServer.start(0);
        }
        System.setProperty("ohmygif.server", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the app starts another activity, and returns its intent. */
    public static Intent waitForStartedActivity() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep(20);
        }
        throw new AssertionError("no activity was started");
    }

    /** Launches the splash, lets it finish and returns the activity it opens, set up. */
    public static Activity start() throws Exception {
        startServer();
        Robolectric.buildActivity(LoadingScreenUI.class).setup();
        return open(waitForStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}

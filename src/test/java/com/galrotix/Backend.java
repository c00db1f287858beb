package com.galrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.common.DataManager;

import com.galrotix.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: one stub back end for the whole run, the app pointed at it, and a wait that lets
 * Volley's answers reach the main looper.
 */
public final class Backend {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    private static StubServer server;

    private Backend() {
    }

    /** Starts the stub server once and points the app at it. */
    public static StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Each Robolectric sandbox loads this class, and its own server, anew: point the app at ours.
        System.setProperty("galrotix.server", server.url());
        return server;
    }

    /** Points the app at a port where nothing listens, so that each request fails as with no network; start() points it back. */
    public static void offline() {
        System.setProperty("galrotix.server", "http://127.0.0.1:1");
    }

    /** Signs the seeded user in through the login screen, waits for the stored token, and leaves the home it opens unstarted. */
    public static void logIn() {
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        await(() -> !DataManager.getInstance(RuntimeEnvironment.getApplication()).isExtraLogin());
        shadowOf(login).getNextStartedActivity(); // the home it goes on to
    }

    /** Starts the launcher screen, the home, and waits for its question list. */
    public static HomeDrawerActivity home() {
        start();
        HomeDrawerActivity home = Robolectric.buildActivity(HomeDrawerActivity.class).setup().get();
        ListView list = home.findViewById(R.id.data_listview);
        await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return home;
    }

    /** Taps the view, waits for the screen that it opens (after an answer, maybe) and starts it with its Intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, View view) {
        // started screens are one stack for the whole app: forget those that nobody took, so the wait is for this one
        shadowOf(from).clearNextStartedActivities();
        view.performClick();
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of a view and its children, space-separated. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return texts.toString();
    }

    /** The texts of a list's data rows, headers and footers left out. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps a list's load-more row and lets its one-second delay pass. */
    public static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the item with this text in the dialog or action sheet on show. */
    public static void tap(String item) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> item.equals(text(v))).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the stand-in the app talks to directly, with the stored token, page 1 and these form fields. */
    public static JSONObject api(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder("index=1&accessToken=")
                    .append(DataManager.getInstance(RuntimeEnvironment.getApplication()).readTempData("access_token"));
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("galrotix.server") + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // the clock moves too: Volley hands pictures over 100 ms late
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the back end");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

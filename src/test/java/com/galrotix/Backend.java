package com.galrotix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.common.DataManager;

import com.galrotix.factory.FragmentFactory;
import com.galrotix.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Starts the stub server once and points the app at it; forgets the shared home fragments. */
    public static StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Each Robolectric sandbox loads this class, and its own server, anew: point the app at ours.
        System.setProperty("galrotix.server", server.url());
        FragmentFactory.instance = null;
        return server;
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

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

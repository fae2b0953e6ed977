/*
 * Shared setup for the Robolectric tests. start runs a portal stub on a temporary copy of the
 * example data, with optional text replacements, and points the app at it. waitUntil pumps the
 * main looper while replies come back on other threads. signIn drives the login screen and then
 * waits on that same loop. The caller owns the returned stub and must stop it.
 */
package com.velnorio.cloudwarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.comfort.me.R;
import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.activity.LoginActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import portal.PortalStub;

/**
 * The portal stub for one test, the app pointed at it, and waiting for its answers.
 */
public final class TestPortal {

    /**
     * Starts the stub on the example data, each pair of strings replaced in it.
     */
    public static PortalStub start(String... replacements) throws Exception {
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs/.
        String data = new String(Files.readAllBytes(Paths.get("stubs/portal-data.json")), StandardCharsets.UTF_8);
        // The arguments are taken in pairs (search, replacement) and applied in order with plain
        // String.replace, each to every occurrence. An odd count throws
        // ArrayIndexOutOfBoundsException on the last search.
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        // A new temp file on each call leaves the shared example file unchanged for other tests.
        Path file = Files.createTempFile("portal-data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick any free port, which url() reads back.
        PortalStub portal = new PortalStub(0, file.toString());
        // The app is pointed at the stub both through the portal.url property and through
        // ApiConfig.baseUrl, which takes a trailing slash.
        System.setProperty("portal.url", portal.url());
        ApiConfig.baseUrl = portal.url() + "/";
        return portal;
    }

    /**
     * Runs the main looper until done, as the answers arrive from other threads.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds in nanoseconds; nanoTime is used because it only moves forward.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            // Fails the test instead of hanging when the condition never comes true.
            assertTrue("timed out", System.nanoTime() < deadline);
            // idle() runs only the tasks already due; it does not advance the clock, so delayed
            // posts stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            // A short real sleep gives background threads time to post their results.
            Thread.sleep(10);
        }
    }

    /**
     * Signs in on the login screen; returns the intent of the screen that it opened.
     */
    public static Intent signIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the one-element
        // array the first time it is non-null; a lambda cannot assign a local variable.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }
}

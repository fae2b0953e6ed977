/*
 * Finds the launcher activity through the package manager's launch intent, so the class is never
 * named in the code. It starts the portal stub through TestPortal, builds and resumes that
 * activity, and advances the main looper's clock. It then walks the window's view tree depth-first
 * and prints each visible text view, or its hint when it is empty. It asserts nothing; its output
 * is only for reading.
 */
package com.velnorio.cloudwarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalStub;

/**
 * Starts the app with Robolectric as its host: the portal stub on its example data on 127.0.0.1,
 * the app pointed at it (portal.url), the launcher activity; past the auto sign-in delay it prints
 * what the screen shows. Not a test: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        PortalStub portal = TestPortal.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent carries only a class name, so the class is loaded by reflection; the
        // cast cannot be checked, hence the annotation on the method.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 2500 ms of simulated time is past the 2000 ms delay that LoginActivityTest relies on.
        // idleFor only runs looper tasks, so a reply still on its way from another thread may not
        // be shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        System.out.println("Portal stub at " + portal.url() + "; the screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        portal.stop();
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree, so only what could be
        // seen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty view prints its hint in brackets instead; a view with neither text nor hint
            // prints [null], through string concatenation.
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so lines come out in the order of the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

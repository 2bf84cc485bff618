/*
 * Resolves the launcher activity from the manifest through the package manager, so whatever the
 * manifest names is started. It builds that activity with the launch intent, then sleeps on the
 * test thread so the splash's own timer thread can start the next screen before it is read.
 */
package com.torrolin.locationtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host (the phone, here Robolectric) does: the manifest's launcher activity,
 * then, once the splash's 5 s have run out, prints the screen it opened. Not part of the test run;
 * the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives null if the manifest declares no launcher activity, and the next line then throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println("Started " + type.getSimpleName() + "; waiting 5 s");
        // Waits 5500 ms, the splash's 5 s plus a 0.5 s margin for its thread to start the next
        // screen.
        Thread.sleep(5500);
        // Throws NullPointerException if the splash started nothing within the wait.
        System.out.println("Opened " + shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName());
    }
}

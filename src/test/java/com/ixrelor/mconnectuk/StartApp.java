/*
 * Follows the app from the splash screen through every screen it starts on its own. For each
 * screen it prints the visible texts and those of any dialog that is showing. Each screen is built
 * from the intent the previous one started. The walk ends when no screen is started within five
 * seconds.
 */
package com.ixrelor.mconnectuk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: the stand-in bank server is started, the launcher screen opens on a
 * phone with the device id given as -Ddevice, and each screen the app moves to is opened in turn
 * and printed (its class and visible texts, and a dialog's). Run it with
 * {@code mvn -q test -Dtest=StartApp [-Ddevice=...]}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the server and sets up the phone; the device system property overrides the
        // default id.
        TestBank.phone(System.getProperty("device", TestBank.DEVICE_ID));
        Activity screen = Robolectric.buildActivity(BobSplashActivity.class).setup().get();
        while (screen != null) {
            // Waiting before printing lets the replies arrive, so the printed texts show the
            // screen after it has loaded.
            Intent next = waitForNextScreen(screen);
            print(screen);
            // Class.forName with asSubclass turns the intent's component name into an activity
            // class, and fails if the class is not an activity.
            screen = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static Intent waitForNextScreen(Activity screen) throws InterruptedException {
        // Polls for up to 5000 ms at 20 ms intervals, idling the main looper each time so that
        // posted work runs.
        for (long until = System.currentTimeMillis() + 5000; System.currentTimeMillis() < until; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent without a component is taken off the queue and ignored, so polling goes on
            // until an intent names a screen.
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + String.join(" | ", texts));
        }
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in order, so the texts come out depth-first in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

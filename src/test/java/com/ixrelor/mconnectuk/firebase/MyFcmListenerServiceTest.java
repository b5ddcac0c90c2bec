/*
 * Drives MyFcmListenerService under Robolectric the way the push service would, by starting it
 * with a MESSAGING_EVENT or NEW_TOKEN intent, and checks what it leaves behind: notifications in
 * the shadow NotificationManager, the intent each one opens, and the token in AppState. push
 * builds a message intent from key/value pairs, shown finds a posted notification by its text, and
 * opens reads back the intent behind its content PendingIntent. The image test serves a PNG from a
 * local HTTP server and keeps pumping the main looper until the second notification appears,
 * because the picture comes through Picasso in the background.
 */
package com.ixrelor.mconnectuk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.BobSplashActivity;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    /** The push service delivers a data message (key, value, ...) to the app's service. */
    private static void push(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come in pairs, key at the even index and value at the odd one; an odd count
        // reads past the end on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // create() has to run before startCommand, which hands the intent to the service's
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFcmListenerService.class, message).create().startCommand(0, 1);
    }

    /**
     * Every notification posted so far in this test, as recorded by the shadow of the system
     * NotificationManager.
     */
    private static List<Notification> shown() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification shown with this text. */
    private static Notification shown(String text) {
        // The text must match EXTRA_TEXT exactly; with no match the result is null, so a caller's
        // assertion or dereference fails.
        for (Notification notification : shown()) {
            if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        return null;
    }

    private static Intent opens(Notification notification) {
        // A notification with no content intent opens nothing and gives null; otherwise the shadow
        // hands back the intent the PendingIntent was built from.
        return notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messagesWithAndWithoutAnImageBecomeNotifications() throws Exception {
        // A message with only a title and a body needs no download, so its notification is checked
        // as soon as push returns.
        push("title", "Statement", "body", "Your statement is ready");
        assertNotNull(shown("Your statement is ready"));

        // Android creates the manifest's providers, Picasso's among them, as the process starts;
        // Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 bitmap at full quality; the width of 6 is what the last checks use to tell this
        // picture apart.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the image URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG: the length is sent in the headers first, then the body,
        // and close ends the exchange.
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            push("title", "Offer", "body", "A new saver", "URL", "https://www.mobileapp.example/saver",
                    "image", "http://127.0.0.1:" + images.getAddress().getPort() + "/saver.png");
            // Waits at most ten seconds; if the image notification never comes, shown("A new
            // saver") is null and the check below fails.
            long until = System.currentTimeMillis() + 10000;
            // Two notifications are expected by now: the plain one from the first push and the one
            // with the picture.
            while (shown().size() < 2 && System.currentTimeMillis() < until) {
                Thread.sleep(20);
                System.gc(); // Picasso holds the service's target only weakly
                // the clock moves on too, for Picasso's dispatcher, which sends its results in timed batches
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        } finally {
            // stop(0) ends the server at once, in finally so the port is freed even when the wait
            // runs out.
            images.stop(0);
        }
        Notification offer = shown("A new saver");
        assertEquals(6, ((Bitmap) offer.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        // The URL key becomes the data of the intent the notification opens.
        assertEquals("https://www.mobileapp.example/saver", opens(offer).getDataString());
    }

    @Test
    public void routesByActionAndUrl() {
        // Three messages that differ only in which of Action and URL they carry.
        push("title", "t", "body", "Action only", "Action", "ACCOUNTS");
        push("title", "t", "body", "URL only", "URL", "https://www.mobileapp.example");
        push("title", "t", "body", "Both", "Action", "ACCOUNTS", "URL", "https://www.mobileapp.example");

        Intent action = opens(shown("Action only"));
        // An Action alone opens BobSplashActivity, with the value passed on as the ACTION extra.
        assertEquals(BobSplashActivity.class.getName(), action.getComponent().getClassName());
        assertEquals("ACCOUNTS", action.getStringExtra("ACTION"));
        // A URL alone opens a plain VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opens(shown("URL only")).getAction());
        // with both keys the message is a plain notification that opens nothing
        assertNull(opens(shown("Both")));
    }

    @Test
    public void keepsTheNewToken() {
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t0k3n");
        Robolectric.buildService(MyFcmListenerService.class, token).create().startCommand(0, 1);
        // AppState.pushToken is static, so the token stays there for the rest of the process.
        assertEquals("t0k3n", AppState.pushToken);
    }
}

/*
 * Keeps one bank server in this JVM and sets the app up against it. A free port is chosen and
 * passed to the app's client. The phone gets its permissions, a device id and a SIM, and the app's
 * static state is reset to launch values. phone() must run before any screen is built; splash()
 * and login() call it, so every login starts again from the server's data file. waitFor and
 * nextStarted are the polling every test relies on, because server replies arrive off the main
 * thread.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.worklight.wlclient.api.WLClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import server.BankServer;

/**
 * Test support: the stand-in bank server in this JVM, the app pointed at it, a phone with a
 * device id, and the demo customer logged in through the splash and login screens.
 */
public final class TestBank {

    /** The demo customer of stubs/server/bank.json and the device bound to it. */
    public static final String DEVICE_ID = "358240051111110";
    /**
     * CUSTOMER_ID is the key for records added to the server's data. PASSWORD is typed on the
     * login screen and MPIN into MPIN dialogs.
     */
    public static final String CUSTOMER_ID = "UK20450117";
    public static final String MOBILE = "7700900123";
    public static final String PASSWORD = "2468";
    public static final String MPIN = "1357";

    /**
     * Null until server() first runs, and null again after phone() stops it.
     */
    private static BankServer server;

    private TestBank() {
    }

    /** The server on a free port (a new one with each phone()); the app's client is pointed at it. */
    public static synchronized BankServer server() {
        if (server == null) {
            try {
                int port;
                // Binding to port 0 makes the system pick a free port; the socket is closed again
                // so the server can bind that port.
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                server = new BankServer();
                server.start(port);
                // The app's client reads this property for the server port, so it is set before
                // the client instance is created below.
                System.setProperty("wlclient.wlServerPort", String.valueOf(port));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs on every call, so the client is recreated against the current application even when
        // the server already exists.
        WLClient.createInstance(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * A fresh start of the app on a phone with this device id (READ_PHONE_STATE granted, a SIM):
     * the server is up with its bank as the data file has it, and the app's shared state is as
     * after a launch.
     */
    public static void phone(String deviceId) {
        // Stopping and dropping the old server makes server() start a new one, so changes an
        // earlier test made to the bank data are gone.
        if (server != null) {
            server.stop();
            server = null;
        }
        server();
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE lets the app read the device id that is set on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        // These statics keep their values from an earlier start within the same JVM, so each one
        // is reset before the next launch.
        AppConfig.sessionId = "";
        AppConfig.customerId = "";
        AppConfig.customerName = "";
        AppConfig.mobilePin = "";
        AppConfig.loginToken = "";
        AppConfig.deviceId = "";
        AppConfig.mobileNo = "";
        AppConfig.randomSalt = "";
        AppConfig.passwordSalt = "";
        AppConfig.pinLength = "4";
        AppConfig.appUpdateAvailable = "";
        AppConfig.appUpdateMessage = "";
        AppConfig.secureMode = false;
        AppConfig.firstRun = false;
        AppConfig.calendar = null;
        AppConfig.setDataKey("");
        AppConfig.setFromAccounts(null);
        AppConfig.setCustomerDetails(null);
        AppConfig.notifications.clear();
        MConnectBaseActivity.appContext = null;
        BobSplashActivity.connectivityManager = null;
        GlobalClass.certVariant = 1;
    }

    /** Starts the splash on the phone and waits for the screen it opens (login or SMS registration). */
    public static Intent splash(String deviceId) {
        phone(deviceId);
        // setup() takes the splash through create, start and resume, which sends its first
        // requests.
        ActivityController<BobSplashActivity> splash = Robolectric.buildActivity(BobSplashActivity.class).setup();
        return nextStarted(splash.get());
    }

    /** Logs the demo customer in through the splash and login screens; returns the home. */
    public static ActivityController<BobHomeMenuPage> login() {
        // The intent the splash started is fed into the login screen. Setting the password text is
        // the only input the login gets before the home screen is awaited.
        BobLoginActivity login = Robolectric.buildActivity(BobLoginActivity.class, splash(DEVICE_ID)).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        // Returned as a controller, so callers can call get() or drive further lifecycle steps.
        return Robolectric.buildActivity(BobHomeMenuPage.class, nextStarted(login)).setup();
    }

    /** The next screen the activity starts, waiting for it (replies arrive on a background thread). */
    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent on the queue, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs whatever the background thread has posted. A condition
            // that already holds returns without any sleep.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > until) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting");
            }
            try {
                // The short sleep gives the background thread time to post its reply.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Checks how reply handling in the base activity reacts to unusual replies. Two tests point a
 * login screen at a local HttpServer that answers every request with one fixed body: one forges an
 * encrypted reply to a different request ID, and the other sends an error reply with a
 * placeholder. Two more start from a TestBank login on the change-MPIN screen: one breaks the
 * session ID and the other changes the data key before confirming. Each test reads the message of
 * the resulting alert dialog through shownMessage.
 */
package com.ixrelor.mconnectuk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.BobAfterLoginChangeMpin;
import com.ixrelor.mconnectuk.BobLoginActivity;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.sun.net.httpserver.HttpServer;
import com.worklight.wlclient.api.WLClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MConnectBaseActivityTest {

    /**
     * Waits until an AlertDialog is the latest dialog, then returns its message text.
     */
    private static String shownMessage() {
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The message a login screen shows for the reply that a server sends to every request. */
    private static String messageForReply(String reply) throws Exception {
        // The data key set here is the same key used to encrypt the forged reply, so that reply
        // decrypts and is rejected only because of its contents.
        TestBank.phone(TestBank.DEVICE_ID);
        AppConfig.setDataKey("abcdefghijklmnop");
        // Port 0 lets the system choose a free port, which is read back from getAddress() below.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body. The exchange is closed
            // after the write so that the response completes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        // The current port property is saved so that the finally block can put it back.
        String port = System.getProperty("wlclient.wlServerPort");
        System.setProperty("wlclient.wlServerPort", String.valueOf(fake.getAddress().getPort()));
        try {
            // The client instance is created after the port property changes. The finally block
            // creates it again after restoring the property, so later tests use the earlier port
            // again.
            WLClient.createInstance(RuntimeEnvironment.getApplication());
            BobLoginActivity login = Robolectric.buildActivity(BobLoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.password)).setText(TestBank.PASSWORD);
            return shownMessage();
        } finally {
            // stop(0) closes the server without waiting for exchanges still in progress.
            fake.stop(0);
            System.setProperty("wlclient.wlServerPort", port);
            WLClient.createInstance(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void replyToAnotherRequestIsRefused() throws Exception {
        // The payload is encrypted with the session's data key but carries a fixed RESP_FOR_REQ_ID
        // that is not the login request's ID. It also has a success code, so the refusal is due to
        // the ID alone.
        String data = BaseHostFragment.encrypt("{\"RESP_FOR_REQ_ID\":\"20250101000000abcdef\",\"responseCode\":\"S\"}",
                "abcdefghijklmnop".getBytes());

        assertEquals("Invalid Request", messageForReply("{\"DATA\":\"" + data + "\"}"));
    }

    @Test
    public void errorReplysMessageIsShown() throws Exception {
        // The {0} in errorMessage is filled from ERROR_VALUE: "Daily limit of {0} reached" with
        // "GBP 500" becomes the expected text.
        assertEquals("Daily limit of GBP 500 reached",
                messageForReply("{\"responseCode\":\"F\",\"errorMessage\":\"Daily limit of {0} reached\",\"ERROR_VALUE\":\"GBP 500\"}"));
    }

    private static BobAfterLoginChangeMpin changeMpinAfterLogin() {
        TestBank.login();
        BobAfterLoginChangeMpin screen = Robolectric.buildActivity(BobAfterLoginChangeMpin.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldvalue)).setText(TestBank.MPIN);
        ((EditText) screen.findViewById(R.id.newvalue)).setText("2580");
        ((EditText) screen.findViewById(R.id.confirmvalue)).setText("2580");
        return screen;
    }

    @Test
    public void sessionExpiredReplyLogsOut() {
        BobAfterLoginChangeMpin screen = changeMpinAfterLogin();
        // Replacing the session ID after login makes the next request carry an ID the server does
        // not hold.
        AppConfig.sessionId = "gone";
        screen.findViewById(R.id.confirm).performClick();

        assertEquals("Session Expired! Please LOGIN again", shownMessage());
        // The logout is expected to clear secureMode and loginToken.
        assertFalse(AppConfig.secureMode);
        assertNull(AppConfig.loginToken);
    }

    @Test
    public void serverRefusesARequestItCannotDecrypt() {
        BobAfterLoginChangeMpin screen = changeMpinAfterLogin();
        // Replaces the key set at login with a different one. The request is then encrypted with a
        // key the server does not have, and the server refuses it.
        AppConfig.setDataKey("0000000000000000");
        screen.findViewById(R.id.confirm).performClick();

        assertEquals("Invalid Request", shownMessage());
    }
}

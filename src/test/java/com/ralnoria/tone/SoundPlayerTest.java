/*
 * Drives SoundPlayer's send methods and checks what each one reports through the playback-finished
 * listener. Reports arrive asynchronously, so each test waits on a blocking queue. While
 * isSdkExpired holds, every accepted send reports "Expired". Invalid input either reports nothing
 * or throws.
 */
package com.ralnoria.tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    /**
     * Filled by the listener, possibly from another thread; the blocking queue lets the test wait
     * until a report arrives.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private SoundPlayer player;

    @Before
    public void setUp() {
        player = new SoundPlayer(RuntimeEnvironment.getApplication(), null);
        player.setOnPlaybackFinishedListener(reports::add);
    }

    private String report() throws InterruptedException {
        // Waits up to 5 s and gives null on timeout, so a missing report fails the next
        // assertEquals instead of hanging the test.
        return reports.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void everySendReportsExpiredWhileTheSdkIsRefused() throws Exception {
        // Every assertion below depends on this. Each send yields exactly one report, which keeps
        // sends and reports paired in order.
        assertTrue(player.isSdkExpired());
        player.sendString("Hello");
        assertEquals("Expired", report());
        player.sendBytes(42L);
        assertEquals("Expired", report());
        player.sendStatus(true);
        assertEquals("Expired", report());
        player.sendAmount(12.5f);
        assertEquals("Expired", report());
        player.send30ByteString("0123456789ABCDEF0123456789ABCD");
        assertEquals("Expired", report());
        player.sendStringToIVR("1234");
        assertEquals("Expired", report());
        // The OTP is the HMAC of the wallet hash by the chosen digest (RFC 6238 SHA256 seed, minute 1)
        player.sendStringWithOTP("12345678", "10.00", SoundPlayer.SHA256,
                "3132333435363738393031323334353637383930313233343536373839303132", "30", 60000L);
        assertEquals("Expired", report());
        // toneString still holds the OTP although the send reported Expired; 9246 is the last four
        // digits for counter 1 with the SHA256 seed.
        assertEquals("9246", player.toneString);
    }

    @Test
    public void sendAmountAndWalletIdRules() throws Exception {
        // 1 to 5 whole digits and 1 or 2 decimals; anything else is dropped without a report
        player.sendAmount(123456.5f);
        // 1.0E7 has eight whole digits and 123456.5 has six; both are over the limit of five.
        player.sendAmount(1.0E7f);
        // An empty poll after 300 ms is how the test sees that both amounts were dropped.
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
        // The largest amount with five whole digits and two decimals, so it is accepted and
        // reaches the expiry report.
        player.sendAmount(99999.99f);
        assertEquals("Expired", report());
        // A seven-digit wallet ID makes this five-argument overload throw instead of reporting,
        // unlike the eight-digit ID in the first test.
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> player.sendStringWithOTP("1234567", "10.00", SoundPlayer.SHA1, "", "30"));
    }
}

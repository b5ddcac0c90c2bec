package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BobSplashActivityTest {

    @Test
    public void registeredDeviceGoesToLogin() {
        Intent next = TestBank.splash(TestBank.DEVICE_ID);

        assertEquals(BobLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestBank.CUSTOMER_ID, AppConfig.customerId);
    }

    @Test
    public void unknownDeviceGoesToSmsRegistration() {
        Intent next = TestBank.splash("358240059999990");

        assertEquals(BobSilentSMS.class.getName(), next.getComponent().getClassName());
        assertEquals("447700900999", next.getStringExtra("PROVIDER_NUM"));
    }
}

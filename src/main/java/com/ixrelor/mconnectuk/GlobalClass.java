/*
 * Reads the client settings asset once at application start, passes its serverPublicKey to
 * CryptoHelper and creates the WLClient instance; pinCertificate records a variant in the shared
 * static certVariant and creates the client again.
 */
package com.ixrelor.mconnectuk;

import android.app.Application;
import android.content.Context;

import com.worklight.wlclient.api.WLClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application: sets up the MobileFirst client and the server's public key from the settings
 * in assets/wlclient.properties.
 */
public class GlobalClass extends Application {

    /** The server certificate variant in use; after a failed INIT the splash tries 2, then 3. */
    public static int certVariant = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        Properties settings = new Properties();
        try (InputStream in = getAssets().open("wlclient.properties")) {
            settings.load(in);
        } catch (IOException e) {
        }
        // This runs before the client is created; if the asset cannot be opened or read, the
        // IOException is ignored and getProperty leaves the key null.
        CryptoHelper.serverPublicKey = settings.getProperty("serverPublicKey");
        WLClient.createInstance(this);
    }

    /**
     * Sets the client up again for the given certificate variant. The client here speaks plain HTTP
     * to this machine, so there is no certificate to pin.
     */
    public static void pinCertificate(Context context, int variant) {
        certVariant = variant;
        WLClient.createInstance(context);
    }
}

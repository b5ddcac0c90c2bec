/*
 * Asks BobSplashActivity.getNetworkType with the stored context. Any answer other than
 * noNetworkType counts as connected.
 */
package network;

import android.content.Context;

import com.ixrelor.mconnectuk.BobSplashActivity;

/**
 * The tone SDK's connectivity check: the app's own, BobSplashActivity's network type.
 */
public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /** True on Wi-Fi or mobile data */
    public boolean isConnected() {
        return BobSplashActivity.getNetworkType(context) != BobSplashActivity.noNetworkType;
    }
}

package com.worklight.wlclient.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the MobileFirst (Worklight) client's WLClient: holds the server address that
 * relative WLResourceRequest paths resolve against. The address comes from the app's assets file
 * wlclient.properties (wlServerProtocol, wlServerHost, wlServerPort, wlServerContext); the system
 * property wlclient.wlServerPort, where set, takes the place of the port (a test's own server).
 */
public class WLClient {

    private static WLClient instance;

    private final String serverUrl;

    private WLClient(Properties settings) {
        serverUrl = settings.getProperty("wlServerProtocol", "http") + "://"
                + settings.getProperty("wlServerHost") + ":"
                + System.getProperty("wlclient.wlServerPort", settings.getProperty("wlServerPort"))
                + settings.getProperty("wlServerContext", "");
    }

    public static synchronized WLClient createInstance(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("wlclient.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new RuntimeException("wlclient.properties is missing from the assets", e);
        }
        instance = new WLClient(settings);
        return instance;
    }

    public static synchronized WLClient getInstance() {
        return instance;
    }

    String getServerUrl() {
        return serverUrl;
    }
}

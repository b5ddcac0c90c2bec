package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Picasso's RequestCreator: loads one image over HTTP(S) on a background thread
 * and hands the decoded bitmap, or the failure, to the target on the main thread.
 */
public class RequestCreator {

    private final String url;

    RequestCreator(String url) {
        this.url = url;
    }

    public void into(final Target target) {
        final Handler main = new Handler(Looper.getMainLooper());
        target.onPrepareLoad(null);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(20000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + url);
                    }
                } catch (Exception e) {
                    failure = e;
                }
                final Bitmap loaded = bitmap;
                final Exception error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            target.onBitmapLoaded(loaded, Picasso.LoadedFrom.NETWORK);
                        } else {
                            target.onBitmapFailed(error, null);
                        }
                    }
                });
            }
        }, "Picasso");
        worker.setDaemon(true);
        worker.start();
    }
}

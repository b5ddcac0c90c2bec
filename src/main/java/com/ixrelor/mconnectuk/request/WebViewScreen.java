/*
 * Shows the page named by the "URL" extra in a WebView with JavaScript enabled. onCreate wires the
 * back button, resets the progress bar and loads the page through SslErrorWebViewClient. That
 * client keeps every followed link in the same view and hides the bar when a page finishes. On a
 * certificate error it cancels the load and shows a dialog whose OK closes the screen.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONObject;

public class WebViewScreen extends MConnectBaseActivity {

    public ProgressBar progressBar;
    /**
     * The inner client's dialog uses this reference, both as the builder's context and to finish
     * the screen.
     */
    public Activity activity;
    String url;




    @Override
    public void handleResult(String method, JSONObject res) {

    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        return null;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            activity = WebViewScreen.this;
            ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Bundle extras = getIntent().getExtras();
            // A missing extras Bundle throws here and the catch ignores it, so no page is loaded.
            url = extras.getString("URL");

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // In this class only onPageFinished touches the bar after this point, and it only
            // hides it; the value stays 0.
            progressBar.setMax(100);
            progressBar.setProgress(0);

            WebView webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new SslErrorWebViewClient());
            webView.loadUrl(url);

            // These settings are applied after loadUrl, on the same settings object. Built-in
            // zoom, a wide viewport and overview mode open pages zoomed out to fit the screen
            // width.
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

        } catch (Exception e) {
        }
    }


    public class SslErrorWebViewClient extends WebViewClient {

        /**
         * Loading the URL here and returning true keeps link taps inside this WebView instead of
         * handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * cancel() tells the WebView not to go on with the load. Codes outside the four listed
         * keep the message "Certificate error."; for SSL_EXPIRED the text reads "Certificate has
         * expired. The page cannot be loaded."
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {

            handler.cancel();

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            String message = "Certificate error.";

            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "Certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "Certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "Certificate ID is mismatched.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "Certificate is untrusted.";
                    break;
            }
            message = message + " The page cannot be loaded.";

            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);

            alertDialog.setIcon(R.mipmap.ic_action_warning_dark);

            // Set OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int buttonId) {
                    activity.finish();
                }
            });

            // Pressing OK finishes the screen as well as closing the dialog.
            alertDialog.show();
        }
    }
}

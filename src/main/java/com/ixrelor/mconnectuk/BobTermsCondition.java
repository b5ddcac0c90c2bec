/*
 * Shows the terms page from the app's assets in a WebView, with an agree and a disagree button.
 * Agreeing passes the mobile number, the two salts and the app password from the launching intent
 * on to BobChangeMpin, then finishes. Disagreeing only shows an error dialog and leaves the screen
 * open. The mobile number is also kept in AppConfig.mobileNo. No server call is made, so
 * buildParams returns null and handleResult does nothing.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class BobTermsCondition extends MConnectBaseActivity {
    private WebView webView;
    private Button agreeButton;
    private Button disagreeButton;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;

            // The number is stored statically first, so it is kept even if later view setup
            // throws.
            AppConfig.mobileNo = getIntent().getStringExtra("MOB_NUM");
            webView = (WebView) findViewById(R.id.termsCondition);
            agreeButton = (Button) findViewById(R.id.agree);
            disagreeButton = (Button) findViewById(R.id.disagree);

            WebSettings webSettings = webView.getSettings();

            // JavaScript and file-URL access are turned on for the local asset page loaded below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setBuiltInZoomControls(true);
            webView.setWebChromeClient(new WebChromeClient());

            webView.loadUrl("file:///android_asset/tandc.html");

            agreeButton.setTypeface(AppConfig.mediumFont);
            disagreeButton.setTypeface(AppConfig.mediumFont);

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These extras are read when the button is clicked and forwarded under the
                    // same keys. A missing extra is passed on as null.
                    String rndSalt = getIntent().getStringExtra("RND_SALT");
                    String pwdSalt = getIntent().getStringExtra("PWD_SALT");
                    String appPwd = getIntent().getStringExtra("APP_PWD");

                    Intent loginIntent = new Intent(activity, BobChangeMpin.class);
                    loginIntent.putExtra("MOB_NUM", AppConfig.mobileNo);
                    loginIntent.putExtra("APP_PWD", appPwd);
                    loginIntent.putExtra("RND_SALT", rndSalt);
                    loginIntent.putExtra("PWD_SALT", pwdSalt);
                    startActivity(loginIntent);
                    finish();
                }
            });

            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen stays open, so the user can still agree.
                    showErrorDialog("Agreeing to terms & conditions is mandatory to use MConnect Application");
                }
            });
        } catch (Exception e) { }
    }

    @Override
    public JSONObject buildParams(String s, JSONObject request) {
        return null;
    }

    @Override
    public void handleResult(String s, JSONObject response) {
        return;
    }
}

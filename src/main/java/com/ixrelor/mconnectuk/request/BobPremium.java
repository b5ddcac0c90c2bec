/*
 * Shows a menu of three premium services, each tile starting its own screen: BobFdRdInfoList,
 * BobmVisaList or BobCardlessCash. Nothing in this class calls a service, so buildParams hands
 * params back unchanged and handleResult does nothing. The static activity field holds the live
 * instance for the click handlers' intents and for onResume. onResume restores appContext and
 * sends the user to login when the session is invalid.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.BobmVisaList;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.BobCardlessCash;

import org.json.simple.JSONObject;

public class BobPremium extends MConnectBaseActivity {

    public static Activity activity;

    TextView titleView;
    TextView premiumTitleText, premiumText1, premiumText2, premiumText3;
    RelativeLayout fdRdLayout, visaLayout, cardlessCashLayout;

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        return params;
    }

    @Override
    public void handleResult(String method, JSONObject result) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while binding views or listeners is swallowed, leaving the screen shown
        // with whatever was set up before the failure.
        try {
            activity = BobPremium.this;
            appContext = BobPremium.this;
            titleView = (TextView) findViewById(R.id.title);
            premiumTitleText = (TextView) findViewById(R.id.premiumTitle);
            premiumText1 = (TextView) findViewById(R.id.txtpremium1);
            premiumText2 = (TextView) findViewById(R.id.txtpremium2);
            premiumText3 = (TextView) findViewById(R.id.txtpremium3);

            titleView.setTypeface(AppState.regularFont);
            premiumTitleText.setTypeface(AppState.regularFont);
            premiumText1.setTypeface(AppState.boldFont);
            premiumText2.setTypeface(AppState.boldFont);
            premiumText3.setTypeface(AppState.boldFont);

            fdRdLayout = (RelativeLayout) findViewById(R.id.premiumLayout1);
            visaLayout = (RelativeLayout) findViewById(R.id.premiumLayout2);
            cardlessCashLayout = (RelativeLayout) findViewById(R.id.premiumLayout3);

            // Each tile starts its target screen with an intent that carries no extras.
            fdRdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, BobFdRdInfoList.class);
                    startActivity(intent);
                }
            });

            visaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, BobmVisaList.class);
                    startActivity(intent);
                }
            });

            cardlessCashLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, BobCardlessCash.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores appContext to this instance on each return to the screen, before checking the
        // session.
        appContext = activity;
        if (!isSessionValid()) showErrorAndRestart("Session Expired! Please LOGIN again");
    }
}

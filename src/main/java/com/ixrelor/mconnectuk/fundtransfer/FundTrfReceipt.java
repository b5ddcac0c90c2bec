/*
 * Shows a transfer receipt from the launch extras: the title, transaction id, date and time, all
 * upper-cased, beside a fixed success image. The QR image is visible only when "TYPE" matches
 * "MVISA", ignoring case. The message field is hidden, and all four text fields are made read-only
 * by clearing their key listeners. OK returns RESULT_OK and back returns RESULT_CANCELED. onResume
 * restarts with an error when the session has expired.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class FundTrfReceipt extends MConnectBaseActivity {

    public static Activity currentActivity = null;

    Bundle extras = null;

    TextView titleView;
    EditText tranIdView;
    EditText tranDateView;
    EditText tranTimeView;
    EditText tranMessageView;
    ImageView resultImage;
    ImageView qrImage;
    Button okButton;

    @Override
    public JSONObject buildParams(String method, JSONObject map) {
        return map;
    }

    @Override
    public void handleResult(String method, JSONObject map) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

try {

        currentActivity = this;

        // Each extra read below is dereferenced at once, so a missing TITLE, TYPE, TRAN_ID,
        // TRAN_DATE or TRAN_TIME throws. The surrounding catch then leaves the screen filled only
        // up to that point, and the OK button may have no listener.
        extras = getIntent().getExtras();

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(extras.getString("TITLE").toUpperCase());

        tranIdView = (EditText) findViewById(R.id.tranId);
        tranDateView = (EditText) findViewById(R.id.tranDate);
        tranTimeView = (EditText) findViewById(R.id.tranTime);
        tranMessageView = (EditText) findViewById(R.id.tranMessage);
        resultImage = (ImageView) findViewById(R.id.imgResult);
        qrImage = (ImageView) findViewById(R.id.bharat_qr);
        okButton = (Button) findViewById(R.id.ok);


        // The comparison ignores case, so a TYPE of "mvisa" or "MVisa" also shows the QR image.
        if (extras.getString("TYPE").equalsIgnoreCase("MVISA")) {
            qrImage.setVisibility(View.VISIBLE);
        } else {
            qrImage.setVisibility(View.GONE);
        }

        titleView.setText(extras.getString("TITLE").toUpperCase());
        tranIdView.setText(extras.getString("TRAN_ID").toUpperCase());
        tranDateView.setText(extras.getString("TRAN_DATE").toUpperCase());
        tranTimeView.setText(extras.getString("TRAN_TIME").toUpperCase());
        tranMessageView.setVisibility(View.GONE);

        // The success image is set for every receipt shown here; no other result image is chosen.
        resultImage.setImageResource(R.drawable.success);

        titleView.setTypeface(AppState.regularFont);
        tranIdView.setTypeface(AppState.boldFont);
        tranDateView.setTypeface(AppState.boldFont);
        tranTimeView.setTypeface(AppState.boldFont);
        tranMessageView.setTypeface(AppState.boldFont);
        okButton.setTypeface(AppState.mediumFont);

        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        // A null key listener blocks typing while the text stays visible and selectable, so the
        // receipt values cannot be changed on screen.
        tranIdView.setKeyListener(null);
        tranDateView.setKeyListener(null);
        tranTimeView.setKeyListener(null);
        tranMessageView.setKeyListener(null);
}catch(Exception e){

}
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the base class's appContext to this screen before the session check, so any expiry
        // error and restart act on it.
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
            return;
        }
    }

}

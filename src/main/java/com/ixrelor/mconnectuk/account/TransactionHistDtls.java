/*
 * Shows the transaction detail rows that TransactionHist copied into AppConfig.detailRows, using
 * TransactionHistoryAdapter2, under the TITLE extra in upper case. It issues no requests, so
 * buildParams returns para as given. onResume points appContext back at this screen and restarts
 * the app when the session is no longer valid.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONObject;

/**
 * Read-only view of the transaction detail pairs left in AppConfig.detailRows by
 * TransactionHist.
 */
public class TransactionHistDtls extends MConnectBaseActivity{

    public static Activity activity;

    TextView titleView;
    Bundle extras = null;

    @Override
    public void handleResult(String action, JSONObject output) {

    }

    @Override
    public JSONObject buildParams(String action, JSONObject para) {

        return para;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try{

            activity = this;

            extras = getIntent().getExtras();

            titleView = (TextView) findViewById(R.id.title);
            // Missing extras or a missing TITLE throw here, and the silent catch leaves the list
            // with no adapter.
            titleView.setText(extras.getString("TITLE").toUpperCase());

            extras.getString("TYPE");

            ListView listView = (ListView) findViewById(android.R.id.list);
            TransactionHistoryAdapter2 adapter = new TransactionHistoryAdapter2(activity, AppConfig.detailRows,activity);
            listView.setAdapter(adapter);

        }
        catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        appContext = activity;

        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }
}

/*
 * Shows a read-only list of label/value rows for one payee, built from the "!"-separated LABEL and
 * DETAILS extras and displayed through BeneficiaryDetailsAdapter. The rows live in a static list
 * that each onCreate clears and refills, so the latest instance's rows replace any earlier ones.
 * Returning to the screen only rechecks the session.
 */
package com.ixrelor.mconnectuk.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BillPayBeneficiaryDetails extends MConnectBaseActivity {


    public static Activity currentActivity;

    /**
     * Static and shared across instances. The adapter keeps this same list object as its rows, so
     * clearing it here also empties what an earlier adapter shows.
     */
    public static ArrayList<HashMap<String, String>> detailRows = new ArrayList<HashMap<String, String>>();

    String label = "", details = "";

    Bundle extras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


            currentActivity = this;

            extras = getIntent().getExtras();
            // A missing bundle is replaced by an empty one, so the getString defaults below give
            // empty strings instead of failing.
            if (extras == null) {
                extras = new Bundle();
            }

            TextView title = findViewById(R.id.title);

            label = extras.getString("LABEL", "");
            details = extras.getString("DETAILS", "");


            // Labels and values are matched by position. For example, "A!B" and "1!2" give rows
            // A=1 and B=2. If there are fewer values than labels, the missing values are shown
            // as empty.
            String labels[] = label.split("!");
            // Labels are split without a limit, so trailing empty labels are dropped, while values
            // keep theirs through -1. An empty LABEL still splits into one empty label and so
            // gives one blank row.
            String desc[] = details.split("!", -1);


            detailRows.clear();
            HashMap<String, String> detailRow;
            for (int i = 0; i < labels.length; i++) {

                detailRow = new HashMap<String, String>();
                detailRow.put("KEY", labels[i]);
                detailRow.put("DESC", i < desc.length ? desc[i] : "");
                detailRows.add(detailRow);

            }

            ListView listView = (ListView) findViewById(android.R.id.list);

            BeneficiaryDetailsAdapter adapter = new BeneficiaryDetailsAdapter(currentActivity, detailRows, currentActivity);

            listView.setAdapter(adapter);


        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        appContext = currentActivity;
        if (!this.isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildParams(String event, JSONObject requestMap) {
        return null;
    }

    @Override
    public void handleResult(String event, JSONObject response) {

    }

}

/*
 * Lists the transactions of one spending category, read from the details reply that SpendAnalyzer
 * stored in AppConfig before starting this screen. onCreate sets the title from the CATEGORY extra
 * and builds the list at once. The ActionListener methods do nothing, and buildParams returns
 * null.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SpendAnalyzerTran extends MConnectBaseActivity implements ActionListener {
    /**
     * Static reference to the current instance, used as the adapter's context and restored as
     * appContext on resume.
     */
    public static Activity tranActivity;
    ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    @Override
    public JSONObject buildParams(String methodName, JSONObject webParams) {
        return null;
    }

    @Override
    public void handleResult(String methodName, JSONObject object) {

    }

    @Override
    public void onActionRequested(String action, String data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            tranActivity = this;

            final TextView title = (TextView) findViewById(android.R.id.title);
            // Shows the category name passed by SpendAnalyzer; a missing extra leaves the title
            // empty.
            title.setText(getIntent().getStringExtra("CATEGORY"));
            showTransactions();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points appContext at this screen on each resume, then an invalid session sends the
        // user back to log in.
        this.appContext = tranActivity;
        if (!isSessionValid()) {
            this.showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Reads "DETAILS" from AppConfig.getCategoryDetails(); when it is missing or empty the screen
     * closes with an error message.
     */
    public void showTransactions() {
        JSONArray details = (JSONArray) ((JSONObject) AppConfig.getCategoryDetails()).get("DETAILS");

        if (details != null && details.size() > 0) {
            rows.clear();

            // Each entry becomes a map with CAT and RMK as plain text and AMT passed through
            // formatAmount; a missing key is stored as the text "null".
            for (Object row : details) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.clear();
                JSONObject rm = (JSONObject)row;
                map.put("CAT", String.valueOf(rm.get("CAT")));
                map.put("AMT", formatAmount(String.valueOf(rm.get("AMT"))));
                map.put("RMK", String.valueOf(rm.get("RMK")));
                rows.add(map);
            }

            ListView list = (ListView) findViewById(android.R.id.list);
            SpendTranAdapter adapter = new SpendTranAdapter(tranActivity, rows, tranActivity);
            list.setAdapter(adapter);
        } else {
            showErrorAndFinish("Transaction Details not available.");
        }
    }
}

/*
 * Lists transaction history from the TXNHIST array in AppConfig.getTransactionHistory() and drives
 * two requests through the getCustData service. A row action reaches onActionRequested, which
 * stores the reference in srn and asks for getTxnHistDtls. The reply's pipe-separated LABELS and
 * VALUES are then copied into AppConfig.detailRows, and TransactionHistDtls opens to show them.
 * The filter icon asks for getServiceForFilter; that reply is stored with
 * AppConfig.setFilterServices, and TransactionFilter opens with the current filter fields as
 * extras.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionHist extends MConnectBaseActivity implements ActionListener {

    public static Activity activity;

    ArrayList<HashMap<String, String>> transactions = new ArrayList<HashMap<String, String>>();
    TextView titleView;
    ListView listView;
    /**
     * srn is shared by onActionRequested and buildParams. The remaining fields are passed to
     * TransactionFilter as extras and are empty strings when unset.
     */
    String srn = "",serviceCode = "", accountNumber = "", fromDate = "", toDate = "", fromAmount = "",
            toAmount = "", status = "", dateType = "", fbStatus = "";

    public void requestTransactions(String action){
        // Both actions go to the same getCustData service; the action name is what tells
        // buildParams and handleResult which request is in progress.
        if(action.equals("getTxnHistDtls") || action.equalsIgnoreCase("getServiceForFilter"))
            callService("getCustData",action);
    }

    @Override
    public void handleResult(String action, JSONObject output) {

        try {

            String msg = "";

            if (action.equals("getTxnHistDtls")) {

                if(hasError()) {
                    // Outside secure mode any error reply restarts the app as an expired session.
                    // In secure mode the server message is shown instead.
                    if(!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        msg = getMessage();
                        showErrorDialog(msg);
                        return;
                    }
                }

                if (output.containsKey("LABELS")) {
                    // Cleared before filling because TransactionHistDtls shows this shared list,
                    // and rows from an earlier reply must not remain.
                    AppConfig.detailRows.clear();
                    String[] labels = output.get("LABELS").toString().split("\\|");
                    // VALUES is read unchecked. A reply with LABELS but no VALUES throws, and the
                    // catch below discards it silently.
                    String[] values = output.get("VALUES").toString().split("\\|");

                    // One row per label. A label without a value gets an empty description, so
                    // labels "X|Y|Z" with values "1|2" leave Z empty; surplus values are dropped.
                    for(int i=0;i<labels.length; i++){
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("KEY", labels[i]);
                        item.put("DESC", (i < values.length)?values[i]:"");
                        AppConfig.detailRows.add(item);
                    }

                    Intent intent = new Intent(activity, TransactionHistDtls.class);
                    intent.putExtra("TITLE",String.valueOf(titleView.getText()));
                    startActivity(intent);
                    return;
                } else {
                    // A successful reply without LABELS is reported to the user as not found.
                    msg = "Transaction History details not found.";
                }

                showErrorDialog(msg);
            } else if (action.equals("getServiceForFilter")) {

                if(hasError()) {
                    if(!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        showErrorDialog(getMessage());
                        return;
                    }
                }

                // The service list is kept in AppConfig before TransactionFilter is started, so it
                // outlives this call.
                AppConfig.setFilterServices(output);
                Intent intent = new Intent(activity, TransactionFilter.class);
                intent.putExtra("SERVICE_CODE", serviceCode);
                intent.putExtra("ACCOUNT_NUMBER", accountNumber);
                intent.putExtra("FROM_DATE", fromDate);
                intent.putExtra("TO_DATE", toDate);
                intent.putExtra("FROM_AMT", fromAmount);
                intent.putExtra("TO_AMT", toAmount);
                intent.putExtra("STATUS", status);
                intent.putExtra("DATE_TYPE", dateType);
                intent.putExtra("FB_STATUS", fbStatus);
                startActivity(intent);
            }

        }
        catch (Exception e) {

        }

    }


    @Override
    public JSONObject buildParams(String action,
                                    JSONObject para) {

        // The detail request needs SRN from the last row action. The filter request carries only
        // the method name, and any other action returns para unchanged.
        if (action.equalsIgnoreCase("getTxnHistDtls")) {
            para.put("METHOD_NAME", action);
            para.put("SRN",srn);
        } else if (action.equalsIgnoreCase("getServiceForFilter")) {
            para.put("METHOD_NAME", action);
        }
        return para;
    }

    @Override
    public void onActionRequested(String confirmType, String data) {
        try {
            // confirmType is ignored. srn must be set before the request because buildParams reads
            // it from the field.
            srn = data;
            requestTransactions("getTxnHistDtls");
        }catch (Exception e){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try{

            activity = this;
            appContext = this;

            titleView = (TextView) findViewById(R.id.title);

            listView = (ListView) findViewById(android.R.id.list);

            ImageView filterImage = (ImageView) findViewById(R.id.filter);
            filterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sends a fresh getServiceForFilter request; the filter screen opens
                    // only once the reply arrives in handleResult.
                    requestTransactions("getServiceForFilter");
                }
            });
            loadTransactions();
        }
        catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();

        appContext = activity;

        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    public void loadTransactions() {

        // If no history is stored, data is null and the get below throws. onCreate's catch then
        // leaves an empty list with no message.
        JSONObject data = (JSONObject) AppConfig.getTransactionHistory();
        ArrayList<JSONObject> saresp = null;
        if (data.get("TXNHIST") != null) {
            saresp = (JSONArray) data.get("TXNHIST");
        }

        if (saresp != null && saresp.size() > 0) {

            transactions.clear();

            for (final JSONObject sares : saresp) {

                HashMap<String, String> item = new HashMap<String, String>();
                item.clear();

                item.clear();
                // Each of the five fields falls back to an empty string when its key is missing,
                // so every row has all five keys.
                if(sares.containsKey("TT"))
                    item.put("TT", sares.get("TT").toString());
                else
                    item.put("TT", "");

                if(sares.containsKey("RRN"))
                    item.put("RRN", sares.get("RRN").toString());
                else
                    item.put("RRN", "");

                if (sares.containsKey("TD"))
                    item.put("TD", sares.get("TD").toString());
                else
                    item.put("TD", "");

                if(sares.containsKey("SRN"))
                    item.put("SRN", sares.get("SRN").toString());
                else
                    item.put("SRN", "");

                if (sares.containsKey("TA"))
                    item.put("TA", sares.get("TA").toString());
                else
                    item.put("TA", "");

                transactions.add(item);
            }

            TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(activity, transactions,activity);
            listView.setAdapter(adapter);
        }
        else {

            // Shown for a missing or empty TXNHIST array, after which the screen is closed.
            showErrorAndFinish("Account Details not available.");
        }
    }
}

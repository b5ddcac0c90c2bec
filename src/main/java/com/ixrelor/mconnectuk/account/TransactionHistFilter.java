/*
 * Activity that lists filtered transactions and fetches either another page or one transaction's
 * details from a service. onCreate reads the filter values from its Intent and renders the
 * filtered transactions already held in AppConfig. onActionRequested turns "SRN" and "LOAD_MORE"
 * events into requests through requestTxnHistory, which hands the action to callService.
 * buildParams fills each request from the current fields, and handleResult either fills
 * AppConfig.detailRows and opens TransactionHistDtls, or stores the new page in AppConfig and
 * re-renders on the UI thread. Rows accumulate in transactions across pages until it is cleared.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class TransactionHistFilter extends MConnectBaseActivity implements ActionListener {

    /**
     * Set to the current instance in onCreate and used as the context for adapters, the details
     * Intent and runOnUiThread. Because it is static, it refers to the last instance created.
     */
    public static Activity activeActivity;

    /**
     * showTransactions appends rows here on every call, so the list grows page by page until
     * onCreate or onActivityResult clears it.
     */
    ArrayList<HashMap<String, String>> transactions = new ArrayList<HashMap<String, String>>();

    ListView listView;
    /**
     * Values sent with getTransactionHistNew. txnNum and tableName are the paging cursor set by
     * LOAD_MORE, and the rest come from the starting Intent or a filter result.
     */
    String srn = "", txnNum = "0", tableName = "", serviceCode = "", accountNumber = "", fromDate = "", toDate = "", fromAmount = "", toAmount = "", status = "", fbStatus = "";
    TransactionHistoryAdapter adapter;
    TextView titleView;

    public void requestTxnHistory(String action) {
        // Only these two exact action names reach callService, and any other string is ignored.
        if (action.equals("getTxnHistDtls") || action.equals("getTransactionHistNew")) {
            callService("getCustData", action);
        }
    }

    @Override
    public JSONObject buildParams(String action, JSONObject params) {
        if (action.equalsIgnoreCase("getTxnHistDtls")) {
            params.put("METHOD_NAME", action);
            // The details request carries only the SRN chosen through onActionRequested.
            params.put("SRN", srn);
        } else if (action.equalsIgnoreCase("getTransactionHistNew")) {
            params.put("METHOD_NAME", action);
            params.put("TXN_NUM", txnNum);
            params.put("TABLE_NAME", tableName);
            // These filter fields come from getStringExtra, so each one is null when that extra
            // was absent.
            params.put("ACCOUNT_NUMBER", accountNumber);
            params.put("SERVICE_CODE", serviceCode);
            params.put("FROM_DATE", fromDate);
            params.put("TO_DATE", toDate);
            params.put("FROM_AMT", fromAmount);
            params.put("TO_AMT", toAmount);
            params.put("STATUS", status);
            params.put("FB_STATUS", fbStatus);
        }
        return params;
    }

    @Override
    public void handleResult(String action, JSONObject params) {
        try {
            String message = "";

            if (action.equals("getTxnHistDtls")) {
                // When the reply has an error and secureMode is on, the service's message is shown
                // in a dialog. Otherwise any error is treated as an expired session and the app
                // restarts.
                if (!hasError()) {
                    // LABELS and VALUES are parallel pipe-separated lists. String.split drops
                    // trailing empty entries, so LABELS "A|B" with VALUES "x|" yields A→"x" and
                    // B→"" through the i < values.length guard.
                    if (params.containsKey("LABELS")) {
                        // The shared detailRows list is cleared first, so the details screen sees
                        // only this transaction's rows.
                        AppConfig.detailRows.clear();
                        String[] labels = params.get("LABELS").toString().split("\\|");
                        String[] values = params.get("VALUES").toString().split("\\|");


                        for (int i = 0; i < labels.length; i++) {
                            HashMap<String, String> inMap = new HashMap<String, String>();
                            inMap.put("KEY", labels[i]);
                            if (i < values.length)
                                inMap.put("DESC", values[i]);
                            else
                                inMap.put("DESC", "");

                            AppConfig.detailRows.add(inMap);
                        }
                        Intent intent = new Intent(activeActivity, TransactionHistDtls.class);
                        // The details screen is given the title currently shown on this screen.
                        intent.putExtra("TITLE", String.valueOf(titleView.getText()));
                        startActivity(intent);
                        return;

                    } else
                        message = "Transaction History details not found.";
                } else if (AppConfig.secureMode) {
                    message = this.getMessage();
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                    return;
                }
            } else if (action.equals("getTransactionHistNew")) {
                if (!hasError()) {

                    // The new page replaces the stored filtered transactions. showTransactions
                    // then appends its rows to transactions, so earlier pages stay in the list.
                    AppConfig.setFilteredTransactions(params);
                    // runOnUiThread keeps the adapter swap on the UI thread, whichever thread
                    // delivers the reply.
                    activeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTransactions(true);
                        }
                    });
                    return;
                } else if (AppConfig.secureMode) {
                    message = this.getMessage();
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                    return;
                }
            } else {
                // Unknown actions return before showErrorDialog, so they show nothing.
                return;
            }
            // Only the "details not found" case and secureMode errors get here, because every
            // other path has already returned.
            showErrorDialog(message);

        } catch (Exception e) {
        }
    }

    @Override
    public void onActionRequested(String event, String data) {
        try {
            if (event.equalsIgnoreCase("SRN")) {
                srn = data;
                requestTxnHistory("getTxnHistDtls");
                return;
            } else if (event.equalsIgnoreCase("LOAD_MORE")) {
                // Data has the form "txnNum@@@tableName", so "1234@@@T1" gives txnNum "1234" and
                // tableName "T1". Data without the separator fails on items[1] after txnNum has
                // changed, and the exception is swallowed, so no request is sent.
                String[] items = data.split("@@@");
                this.txnNum = items[0];
                this.tableName = items[1];
                requestTxnHistory("getTransactionHistNew");
                return;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        appContext = activeActivity;
        // Request code 1 clears the rows and re-renders from AppConfig without a MORE row, then
        // copies the returned filter values for later page requests.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                transactions.clear();
                showTransactions(false);

                serviceCode = data.getStringExtra("SERVICE_CODE");
                accountNumber = data.getStringExtra("ACCOUNT_NUMBER");
                fromDate = data.getStringExtra("FROM_DATE");
                toDate = data.getStringExtra("TO_DATE");
                fromAmount = data.getStringExtra("FROM_AMT");
                toAmount = data.getStringExtra("TO_AMT");
                status = data.getStringExtra("STATUS");
                data.getStringExtra("DATE_TYPE");
                fbStatus = data.getStringExtra("FB_STATUS");
            }
        } else if (requestCode == 1 + 1) {
            if (resultCode == RESULT_OK) {
                txnNum = "";
                transactions.clear();
                requestTxnHistory("getTransactionHistNew");
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both must be set before showTransactions, which hands activeActivity to the adapter.
            activeActivity = this;
            appContext = this;

            titleView = (TextView) findViewById(R.id.title);

            listView = (ListView) findViewById(android.R.id.list);


            serviceCode = getIntent().getStringExtra("SERVICE_CODE");
            accountNumber = getIntent().getStringExtra("ACCOUNT_NUMBER");
            fromDate = getIntent().getStringExtra("FROM_DATE");
            toDate = getIntent().getStringExtra("TO_DATE");
            fromAmount = getIntent().getStringExtra("FROM_AMT");
            toAmount = getIntent().getStringExtra("TO_AMT");
            status = getIntent().getStringExtra("STATUS");
            getIntent().getStringExtra("DATE_TYPE");
            fbStatus = getIntent().getStringExtra("FB_STATUS");
            transactions.clear();
            // Only renders what AppConfig already holds, and no request is sent from onCreate.
            showTransactions(true);


        } catch (Exception e) {
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        appContext = activeActivity;
        // Every return to this screen rechecks the session and restarts the app if it is no longer
        // valid.
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    /**
     * Appends one map per TXNHIST entry to transactions, filling any missing key with "" except
     * TAG, which defaults to "N". With isRefresh the adapter gets a copy with a trailing MORE row,
     * and without it the adapter shows transactions alone. Either way the previous last visible
     * position is restored.
     */
    public void showTransactions(boolean isRefresh) {
        JSONObject params = (JSONObject) AppConfig.getFilteredTransactions();
        ArrayList response = (JSONArray) params.get("TXNHIST");
        if (response != null && response.size() > 0) {

            for (Object m : response) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.clear();
                JSONObject item = (JSONObject) m;
                map.clear();
                if (item.containsKey("TT"))
                    map.put("TT", item.get("TT").toString());
                else
                    map.put("TT", "");


                if (item.containsKey("RRN"))
                    map.put("RRN", item.get("RRN").toString());
                else
                    map.put("RRN", "");


                if (item.containsKey("TD"))
                    map.put("TD", item.get("TD").toString());
                else
                    map.put("TD", "");


                if (item.containsKey("SRN"))
                    map.put("SRN", item.get("SRN").toString());
                else
                    map.put("SRN", "");

                if (item.containsKey("TA"))
                    map.put("TA", item.get("TA").toString());
                else
                    map.put("TA", "");

                if (item.containsKey("RNO"))
                    map.put("RNO", item.get("RNO").toString());
                else
                    map.put("RNO", "");

                if (item.containsKey("TN"))
                    map.put("TN", item.get("TN").toString());
                else
                    map.put("TN", "");

                if (item.containsKey("TAG"))
                    map.put("TAG", item.get("TAG").toString());
                else
                    map.put("TAG", "N");

                if (item.containsKey("CAT"))
                    map.put("CAT", item.get("CAT").toString());
                else
                    map.put("CAT", "");

                transactions.add(map);
            }

            int currentPos = 0;

            if (isRefresh) {

                // A copy is used so the MORE marker never enters transactions and is not repeated
                // when the next page is appended.
                ArrayList<HashMap<String, String>> currentList = new ArrayList<HashMap<String, String>>(transactions);

                // trailing "MORE" entry lets the list request the next page
                if (currentList.size() > 1) {
                    // The MORE row is added only when there are at least two rows. It copies RNO
                    // and TN from the last real row.
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.clear();
                    item.put("MORE", "1");
                    item.put("RNO", transactions.get(transactions.size() - 1).get("RNO"));
                    item.put("TN", transactions.get(transactions.size() - 1).get("TN"));

                    currentList.add(item);

                }

                adapter = new TransactionHistoryAdapter(activeActivity, currentList, activeActivity);

                // The position is read before setAdapter replaces the adapter. Scrolling it to the
                // top leaves the previously last visible row first in view after a page is
                // appended.
                currentPos = listView.getLastVisiblePosition();
                listView.setAdapter(adapter);
                if (currentPos > 0)
                    listView.setSelectionFromTop(currentPos, 0);

            } else {
                // Here the adapter shares transactions itself, with no MORE row.
                adapter = new TransactionHistoryAdapter(activeActivity, transactions, activeActivity);
                currentPos = listView.getLastVisiblePosition();
                listView.setAdapter(adapter);
                if (currentPos > 0)
                    listView.setSelectionFromTop(currentPos, 0);

            }
        } else {

            // An empty or missing TXNHIST finishes the screen. This also happens when a later page
            // comes back empty, even though earlier rows were on show.
            showErrorAndFinish("Account Details not available.");
        }
    }

}

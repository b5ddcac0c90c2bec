/*
 * Lists deposit accounts from the ACLIST array in AppConfig.getDepositAccounts() and fetches the
 * detail of one of them on request. onActionRequested stores the passed reference in srn and calls
 * the getCustData service with action getDepositAcDtls; buildParams then adds METHOD_NAME and SRN
 * from that field. handleResult turns the pipe-separated LABELS and VALUES of the reply into
 * AppConfig.detailRows and starts DepositReceiptHistDtls, which shows that shared list. On an
 * error reply the app either restarts as an expired session or shows the server message, depending
 * on AppConfig.secureMode.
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

public class DepositReceiptHist extends MConnectBaseActivity implements ActionListener {

    public static Activity activity;

    ArrayList<HashMap<String, String>> deposits = new ArrayList<HashMap<String, String>>();
    TextView titleView;
    ListView listView;
    /**
     * Reference of the selected deposit. It is written by onActionRequested, read by buildParams,
     * and stays empty until a row action arrives.
     */
    String srn = "";

    /**
     * Only getDepositAcDtls leads to a service call; any other action is ignored.
     */
    public void requestDepositDetails(String action){
        if(action.equals("getDepositAcDtls"))
            callService("getCustData",action);
    }

    @Override
    public void handleResult(String action, JSONObject output) {

        try {

            String msg = "";

            if (action.equals("getDepositAcDtls")) {

                if(hasError()) {
                    // Outside secure mode every error reply is treated as an expired session and
                    // the app restarts. In secure mode the server's message is shown and the user
                    // stays on this screen.
                    if(!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        msg = getMessage();
                        showErrorDialog(msg);
                        return;
                    }
                } else {

                    if (output.containsKey("LABELS")) {
                        // detailRows is shared with the details screen and is emptied first so no
                        // rows from an earlier reply remain.
                        AppConfig.detailRows.clear();
                        String[] labels = output.get("LABELS").toString().split("\\|");
                        // VALUES is read without a check, so a reply with LABELS but no VALUES
                        // throws and the outer catch drops it without a dialog.
                        String[] values = output.get("VALUES").toString().split("\\|");

                        // Labels set the row count: missing values become empty and extra values
                        // are dropped. For example, labels "A|B|C" with values "1|2" give C an
                        // empty description. Because split drops trailing empty fields, the
                        // padding also covers those.
                        for(int i=0;i<labels.length; i++){
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("KEY", labels[i]);
                            item.put("DESC", (i < values.length)?values[i]:"");
                            AppConfig.detailRows.add(item);
                        }

                        Intent intent = new Intent(activity, DepositReceiptHistDtls.class);
                        // The list screen's current title is carried over as the TITLE extra.
                        intent.putExtra("TITLE",String.valueOf(titleView.getText()));
                        startActivity(intent);
                        return;
                    } else {
                        msg = "Deposit History details not found.";
                    }
                }

                showErrorDialog(msg);
            }

        }
        catch (Exception e) {

        }

    }


    @Override
    public JSONObject buildParams(String action,
                                    JSONObject para) {

        if (action.equalsIgnoreCase("getDepositAcDtls")) {
            para.put("METHOD_NAME", action);
            para.put("SRN",srn);
        }
        return para;
    }

    @Override
    public void onActionRequested(String confirmType, String data) {
        try {
            // confirmType is ignored. srn has to be assigned before the request because
            // buildParams takes SRN from the field.
            srn = data;
            requestDepositDetails("getDepositAcDtls");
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

            loadDeposits();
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

    public void loadDeposits() {

        // If no deposit data is stored, data is null and the get below throws. onCreate's catch
        // then leaves an empty screen without the error message.
        JSONObject data = (JSONObject) AppConfig.getDepositAccounts();

        ArrayList<JSONObject> saresp = null;
        if (data.get("ACLIST") != null) {
            saresp = (JSONArray) data.get("ACLIST");
        }

        if (saresp != null && saresp.size() > 0) {

            deposits.clear();

            for (final JSONObject sares : saresp) {

                HashMap<String, String> item = new HashMap<String, String>();
                item.clear();
                item.clear();
                // Each of the four fields falls back to an empty string when its key is absent, so
                // every row holds all four keys.
                if(sares.containsKey("REFNO"))
                    item.put("REFNO", sares.get("REFNO").toString());
                else
                    item.put("REFNO", "");

                if(sares.containsKey("ACNO"))
                    item.put("ACNO", sares.get("ACNO").toString());
                else
                    item.put("ACNO", "");

                if (sares.containsKey("ACDATE"))
                    item.put("ACDATE", sares.get("ACDATE").toString());
                else
                    item.put("ACDATE", "");

                if (sares.containsKey("ACTYPE"))
                    item.put("ACTYPE", sares.get("ACTYPE").toString());
                else
                    item.put("ACTYPE", "");
                deposits.add(item);
            }

            DepositReceiptAdapter adapter = new DepositReceiptAdapter(activity, deposits, activity);
            listView.setAdapter(adapter);
        }
        else {

            showErrorAndFinish("Deposit Details not available.");
        }
    }
}

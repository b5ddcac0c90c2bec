/*
 * Shows the customer's accounts of scheme types SBA, CAA and ODA from the cached from-accounts
 * data, and lets the user ask the server to refresh them. loadAccountList turns the FRMAC array
 * into list rows. The refresh button sends getOperativeAccounts with REFRESH_REQD set. A
 * successful reply is cached in AppConfig, and the list is rebuilt on the UI thread.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Iterator;

public class SyncAccountList extends MConnectBaseActivity implements ActionListener {

    ListView listView;
    Button refreshButton;
    ArrayList<HashMap<String, String>> accountRows = new ArrayList<>();

    /**
     * Set in onCreate and used by onResume and the reply handler to reach this instance.
     */
    public static Activity currentActivity;
    @Override
    public void onResume() {
        super.onResume();
        appContext = currentActivity;
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            appContext = this;

            TextView title = (TextView) this.findViewById(R.id.title);
            listView = (ListView) this.findViewById(android.R.id.list);

            // Runs before the refresh button is wired, drawing the list from whatever AppConfig
            // already holds.
            loadAccountList();

            refreshButton = (Button) this.findViewById(R.id.refreshAcc);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callCustService("getOperativeAccounts");
                }
            });
        } catch (Exception e) {
        }
    }

    public void callCustService(String methodName) {
        if(methodName.equals("getOperativeAccounts"))
            callService("getCustData", methodName);
    }

    /**
     * Rebuilds accountRows from scratch. A marker map with HEAD "1" always comes first, then one
     * map with AC_NO and SCHEME_TYPE for each matching FRMAC row, with missing keys stored as
     * empty strings. An empty or absent FRMAC closes the screen. A non-empty FRMAC with no matches
     * still shows the marker row alone.
     */
    public void loadAccountList() {
        try {
            accountRows.clear();
            final HashMap<String, String> hashMap0 = new HashMap<>();
            hashMap0.put("HEAD", "1");
            accountRows.add(hashMap0);
            JSONObject customerView = (JSONObject) AppConfig.getFromAccounts();
            JSONArray benefiList = (JSONArray) customerView.get("FRMAC");
            if (null != benefiList && benefiList.size() > 0) {
                Iterator it = benefiList.iterator();
                while (it.hasNext()) {
                    final HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.clear();
                    JSONObject row = (JSONObject) it.next();
                    // SCHEME_TYPE is read through String.valueOf, so a row missing it is skipped
                    // without ending the loop.
                    if (String.valueOf(row.get("SCHEME_TYPE")).equalsIgnoreCase("SBA") ||
                            String.valueOf(row.get("SCHEME_TYPE")).equalsIgnoreCase("CAA") ||
                            String.valueOf(row.get("SCHEME_TYPE")).equalsIgnoreCase("ODA")) {
                        hashMap.clear();
                        if (row.containsKey("AC_NO"))
                            hashMap.put("AC_NO", row.get("AC_NO").toString());
                        else
                            hashMap.put("AC_NO", "");
                        if (row.containsKey("SCHEME_TYPE"))
                            hashMap.put("SCHEME_TYPE", row.get("SCHEME_TYPE").toString());
                        else
                            hashMap.put("SCHEME_TYPE", "");
                        accountRows.add(hashMap);
                    }
                }
                BaseAdapter adapter = new SyncAccountListAdapter(currentActivity, accountRows, currentActivity);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                showErrorAndFinish("Account Details not available.");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject buildParams(String methodName, JSONObject params){
        // Same method that OperativeAcLink sends, but with REFRESH_REQD set to "1".
        if(methodName.equalsIgnoreCase("getOperativeAccounts")) {
            params.put("METHOD_NAME", methodName);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("REFRESH_REQD", "1");
            params.put("efields", "CUST_ID");
        }
        return params;
    }

    @Override
    public void handleResult(String methodName, JSONObject response){
        try {
            if (methodName.equals("getOperativeAccounts")) {
                // hasError() being true is the error path. The response is only stored and shown
                // in the else branch.
                if (hasError()) {
                    if (AppConfig.secureMode)
                        showErrorDialog(getMessage());
                    else
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    AppConfig.setFromAccounts(response);
                    // The rebuild goes through runOnUiThread because loadAccountList replaces the
                    // ListView adapter, which Android requires on the UI thread.
                    currentActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            loadAccountList();
                        }
                    });
                }
            }
        } catch(Exception e){}
    }

    @Override
    public void onActionRequested(String csrcTyp, String replyAccNo){

    }
}

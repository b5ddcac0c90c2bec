/*
 * Lists the beneficiary accounts whose STATUS is DELINKED, grouped under a heading per scheme,
 * from the list AppConfig caches for OperativeAcLink. onCreate calls loadDelinkedAccounts once per
 * scheme in a fixed order to fill delinkRows, then gives it to the adapter. A link request from a
 * row closes this screen and passes to the OperativeAcLink instance, which runs the MPIN check and
 * the server calls.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseAdapter;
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

/**
 * List of delinked accounts grouped by scheme, built from the help view that OperativeAcLink
 * stored. It sends no requests of its own: a row's Link hands the account back to OperativeAcLink.
 */
public class ViewDelinkAc extends MConnectBaseActivity implements ActionListener {

    ListView listView;
    ArrayList<HashMap<String, String>> delinkRows = new ArrayList<>();

    /**
     * Set in onCreate. onResume uses it to point the shared appContext back at this screen.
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

            TextView title = (TextView) this
                    .findViewById(R.id.title);
            listView = (ListView) this.findViewById(android.R.id.list);

            // The order of these calls is the order of the groups. A scheme with no DELINKED rows
            // adds no heading.
            delinkRows.clear();
            loadDelinkedAccounts("DELINKED", "SBA", "SAVINGS");
            loadDelinkedAccounts("DELINKED", "CAA", "CURRENT");
            loadDelinkedAccounts("DELINKED", "ODA", "OVER DRAFT");
            loadDelinkedAccounts("DELINKED", "CCA", "CASH CREDIT");
            loadDelinkedAccounts("DELINKED", "TDA", "TERM DEPOSIT");
            loadDelinkedAccounts("DELINKED", "RD", "RECURRING DEPOSIT");
            loadDelinkedAccounts("DELINKED", "LAA", "LOAN");
            loadDelinkedAccounts("DELINKED", "PPF", "PPF");

            // With no DELINKED rows at all the adapter gets an empty list, and unlike
            // OperativeAcLink this screen stays open.
            BaseAdapter adapter = new ViewDelinkAccAdapter(currentActivity, delinkRows, currentActivity);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Appends one heading and then each row matching both schemeValue and status,
     * case-insensitively, with all six keys filled and an empty string where a key is absent.
     * Unlike loadBeneficiaries it keeps no list of other rows and leaves AppConfig.refNum alone.
     * An exception keeps the rows added so far.
     */
    public void loadDelinkedAccounts(String status, String schemeValue, String schemeTitle) {
        try {
            JSONObject linkedAccounts = (JSONObject) AppConfig.getLinkedAccounts();
            JSONArray benefiList = (JSONArray) linkedAccounts.get("BENEFICIARY_LIST");
            if (null != benefiList && benefiList.size() > 0) {
                Iterator it = benefiList.iterator();
                int c = 0;
                while (it.hasNext()) {
                    final HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.clear();
                    JSONObject row = (JSONObject) it.next();
                    hashMap.clear();
                    if (row.containsKey("SCHEME_TYPE") &&
                            String.valueOf(row.get("SCHEME_TYPE")).equalsIgnoreCase(schemeValue)) {
                        if (row.containsKey("STATUS") &&
                                String.valueOf(row.get("STATUS")).equalsIgnoreCase(status)) {
                            // The heading goes in once per call. For example, one DELINKED CAA row
                            // yields {HEAD=CURRENT} and then its account map.
                            if(c==0) {
                                final HashMap<String, String> hashMap2 = new HashMap<>();
                                hashMap2.clear();
                                hashMap2.put("HEAD", schemeTitle);
                                delinkRows.add(hashMap2);
                            }
                            if (row.containsKey("ACNO"))
                                hashMap.put("ACNO", row.get("ACNO").toString());
                            else
                                hashMap.put("ACNO", "");
                            if (row.containsKey("STATUS"))
                                hashMap.put("STATUS", row.get("STATUS").toString());
                            else
                                hashMap.put("STATUS", "");
                            if (row.containsKey("SCHEME_TYPE"))
                                hashMap.put("SCHEME_TYPE", row.get("SCHEME_TYPE").toString());
                            else
                                hashMap.put("SCHEME_TYPE", "");
                            if (row.containsKey("REF_NUM"))
                                hashMap.put("REF_NUM", row.get("REF_NUM").toString());
                            else
                                hashMap.put("REF_NUM", "");
                            if (row.containsKey("ACC_CURR"))
                                hashMap.put("ACC_CURR", row.get("ACC_CURR").toString());
                            else
                                hashMap.put("ACC_CURR", "");
                            if (row.containsKey("SCHEME_CODE"))
                                hashMap.put("SCHEME_CODE", row.get("SCHEME_CODE").toString());
                            else
                                hashMap.put("SCHEME_CODE", "");
                            delinkRows.add(hashMap);
                            c++;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject buildParams(String methodName, JSONObject params){
        return params;
    }

    @Override
    public void handleResult(String methodName, JSONObject response){
    }

    @Override
    public void onActionRequested(String csrcTyp, String replyAccNo){
        // The status is not LINKED, so OperativeAcLink asks for the MPIN and links the account.
        finish();
        ((OperativeAcLink) OperativeAcLink.currentActivity).onActionRequested(csrcTyp, replyAccNo);
    }

}

/*
 * Shows one KEY and DESC row for each map in the array returned by AppConfig.getAccountDetails(),
 * handing the rows to AccountDetailsAdapter. Underscores in the key become spaces and the value is
 * trimmed, so "ACC_TYPE" with " SAVINGS " shows as "ACC TYPE" and "SAVINGS". The screen makes no
 * service requests of its own. onResume restores appContext and checks the session.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Lists account detail rows taken from AppConfig.getAccountDetails(), one row per response map.
 */
public class ParticularAccount extends MConnectBaseActivity {

    public static Activity activity;

    ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    ListView listView;

    @Override
    public void handleResult(String action, JSONObject output) {

    }

    @Override
    public JSONObject buildParams(String action, JSONObject para) {

        // No request is sent from this screen, so para goes back unchanged.
        return para;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try{

            activity = this;
            appContext = this;

            listView = (ListView) findViewById(android.R.id.list);
            loadParticularAccount();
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
    public void loadParticularAccount() {

        ArrayList<JSONObject> vlist = null;
        // A stored value that is not a JSONArray fails this cast. onCreate's catch swallows the
        // error and the list stays empty.
        vlist = (JSONArray) AppConfig.getAccountDetails();

        if (vlist != null && vlist.size() > 0) {

            // Cleared before rebuilding so a second load does not append duplicate rows.
            rows.clear();

            for (final JSONObject vrow : vlist) {

                HashMap<String, String> item = new HashMap<String, String>();
                item.clear();

                item.clear();
                // json-simple's JSONObject is a HashMap, so iteration follows hash order rather
                // than response order. With several keys, which one ends up in the row cannot be
                // told from the response.
                Set<String> keys = vrow.keySet();
                Iterator<String> itr = keys.iterator();

                String key;
                Object value;
                // each key overwrites the previous one, so the row keeps the last entry
                while (itr.hasNext()) {

                    key = itr.next();
                    value = vrow.get(key);
                    item.put("KEY", key.replace("_", " "));
                    // String.valueOf turns a null value into the text "null" rather than failing.
                    item.put("DESC", String.valueOf(value).trim());
                }

                rows.add(item);
            }

            AccountDetailsAdapter adapter = new AccountDetailsAdapter(activity, rows,activity);
            listView.setAdapter(adapter);
        }
        else {

            // Reached for a null or empty array, and the screen is closed with the message.
            showErrorAndFinish("Account Details not available.");
        }
    }
}

/*
 * Builds a statement list from the mini-statement array held by AppConfig, using three kinds of
 * row. The first is a header built from the launching intent's ACC_NUM, AVL_BAL and CURR_CODE
 * extras. The second is a single graph row that flattens every typed transaction into numbered
 * amount and colour keys. After that comes one row per transaction. onCreate records the instance,
 * styles the title and builds the list at once; onResume points appContext back at this screen and
 * restarts when the session is no longer valid.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the account header row, a graph row and one row per transaction, all built from the list
 * held by AppConfig.getMiniStatement().
 */
public class AccountStatement extends MConnectBaseActivity {

    /**
     * Static reference to the current instance, handed to the adapter and put back into appContext
     * on each resume.
     */
    public static Activity activity;

    /**
     * Display order is fixed: header row, graph row, then transactions. The list is cleared before
     * each rebuild so rows are not doubled.
     */
    ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();

    @Override
    public JSONObject buildParams(String action,
                                    JSONObject para) {

        // This screen sends no service request, so there are no parameters to build.
        return null;
    }

    @Override
    public void handleResult(String action, JSONObject output) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any exception during setup, including a failed cast while loading the statement, is
        // swallowed and leaves the screen partly built with no message.
        try{

            activity = this;

            TextView title = (TextView) findViewById(R.id.title);
            title.setTypeface(AppConfig.regularFont);

            loadAccountStatement();
        }
        catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();

        appContext = activity;

        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    public void loadAccountStatement() {

        // The cast assumes the stored view object is a JSONArray; any other type throws and the
        // catch in onCreate silently skips the whole screen.
        ArrayList<JSONObject> saresp = (JSONArray) AppConfig.getMiniStatement();

        if (saresp != null && saresp.size() > 0) {

            entries.clear();

            HashMap<String, String> item1 = new HashMap<String, String>();
            item1.clear();
            // KEY marks the row kind for the adapter: ACC_DTLS here, with GRAPH_DTLS and TRAN_DTLS
            // below.
            item1.put("KEY", "ACC_DTLS");
            item1.put("ACC_NUM_DESC", getResources().getString(R.string.lblaccounts_main_1));
            item1.put("ACC_NUM_VALUE", getIntent().getStringExtra("ACC_NUM"));
            item1.put("ACC_BAL_DESC", getResources().getString(R.string.lblaccounts_main_3));
            item1.put("AVL_BAL_VALUE", getIntent().getStringExtra("AVL_BAL"));
            item1.put("CURR_CODE", getIntent().getStringExtra("CURR_CODE"));
            entries.add(item1);

            // graph data: debits are negative and red, credits positive and green
            HashMap<String, String> item = new HashMap<String, String>();
            item.clear();
            item.put("KEY", "GRAPH_DTLS");
            // index starts at 1 and advances only for entries carrying TRAN_TYPE, so the graph
            // keys run TRAN_AMOUNT1..n with no gaps even when some entries are untyped.
            int index=1;
            for (final JSONObject sares : saresp) {

                if(sares.containsKey("TRAN_TYPE")) {
                    // Thousands separators are removed, so "1,250.00" becomes "1250.00", and a DR
                    // entry is stored as "-1250.00".
                    String tranAmt= sares.get("TRAN_AMOUNT").toString().replace(",","");
                    // Any type other than DR, such as CR or an empty value, is treated as a
                    // credit.
                    if(sares.get("TRAN_TYPE").toString().toUpperCase().equalsIgnoreCase("DR")){
                        item.put("TRAN_AMOUNT" + index, "-"+tranAmt);
                        item.put("COLOR" + index, "RED");
                    }else{
                        item.put("TRAN_AMOUNT" + index, tranAmt);
                        item.put("COLOR" + index, "GREEN");
                    }
                    index++;

                }
            }
            // The loop leaves index one past the last key: three typed entries end at 4, giving
            // COUNT "3".
            index = index - 1;
            item.put("COUNT", index+"");
            entries.add(item);

            int counter = 0;
            for (final JSONObject sares : saresp) {

                item1 = new HashMap<String, String>();
                item1.clear();

                // Only the first transaction row gets KEY and the heading, so later rows have no
                // KEY. The heading uses the typed count, which can be lower than the number of
                // rows listed.
                if (counter == 0) {

                    item1.put("KEY", "TRAN_DTLS");
                    item1.put("DESC","Last "+index+" Transactions");
                }

                // Every row is listed here whether or not it has TRAN_TYPE, which is then left
                // empty; any of the other three keys being absent throws.
                item1.put("TRAN_AMOUNT", sares.get("TRAN_AMOUNT").toString());
                item1.put("TRAN_TYPE", sares.get("TRAN_TYPE") != null ? sares.get("TRAN_TYPE").toString() : "");
                item1.put("TRAN_DATE", sares.get("TRAN_DATE").toString());
                item1.put("TRAN_NARR", sares.get("TRAN_NARR").toString());
                item1.put("CURR_CODE", getIntent().getStringExtra("CURR_CODE"));
                entries.add(item1);

                counter++;
            }

            ListView listView = (ListView) findViewById(android.R.id.list);
            AccountStatementAdapter adapter = new AccountStatementAdapter(activity, entries, activity);
            listView.setAdapter(adapter);
        }
        else {

            // Reached for a null or empty array; in that case neither the header row nor the graph
            // row is built.
            showErrorAndFinish("Account Details not available.");
        }
    }
}

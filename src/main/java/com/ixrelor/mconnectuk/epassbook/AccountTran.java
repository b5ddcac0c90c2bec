/*
 * Loads the account's sync record and transactions from DatabaseHelper into a list shared with
 * AccountTranAdapter, and marks where each day begins. The adapter reports row actions back
 * through onActionRequested, which unpacks the row into extras for the notes screen. A saved note
 * triggers a full reload from the database.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The passbook of one account, read from the local database that EbookAccount fills: the synced
 * transactions, latest first, with a date header over the first of each day. A row opens
 * EbookAddNotes, the filter icon EbookTransactionFilter, and refresh fetches what is new through
 * EbookAccount.
 */
public class AccountTran extends MConnectBaseActivity implements ActionListener {

    /**
     * Set in onCreate and used as the context for intents and the adapter.
     */
    public static Activity currentActivity;
    /**
     * Request code for the notes screen; onActivityResult reloads only for it.
     */
    private static int REQUEST_ADD_NOTES = 1;
    /**
     * The i-th "@@@" field of an action's data is sent under the i-th name, so this order must
     * match how the row data is joined.
     */
    private static final String[] NOTE_EXTRAS = {"ACNUM", "TRNDATE", "TXN_ID", "TXN_DB_CR", "TXN_AMT",
            "BAL_AFTER_TXN", "TXN_NARRATION", "TXN_NOTES", "TXN_CATEGORY", "TRAN_ORDERBY", "TXN_VALUE_DATE",
            "TRAN_TYPE", "TRAN_SUB_TYPE", "INSTRUMENT_NUM", "DTL_SL"};

    private DatabaseHelper databaseHelper;
    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    ArrayList<HashMap<String, String>> transactions = new ArrayList<HashMap<String, String>>();
    AccountTranAdapter transactionAdapter;
    TextView balanceView;
    String accountNumber = "";

    public void reloadTransactions() {
        try {
            databaseHelper.open();
            // Only the first row of the account's sync record is read, for the balance of the last
            // sync.
            ArrayList<ContentValues> sync = databaseHelper.query("SELECT * FROM ACNO_SYNC_DATE WHERE ACNUM = ?",
                    new String[]{accountNumber});
            // An empty statement month leaves the balance unknown (empty).
            if (sync.size() > 0 && !sync.get(0).getAsString("LAST_AVL_BALANCE").equals("")) {
                balanceView.setText("Balance : " + formatAmount(sync.get(0).getAsString("LAST_AVL_BALANCE")));
            }
            // Notes and categories come from a separate table joined on account, date, transaction
            // id and detail serial. The LEFT JOIN keeps transactions that have no notes.
            ArrayList<ContentValues> results = databaseHelper.query("SELECT A.*, B.TXN_CATEGORY, B.TXN_NOTES"
                    + " FROM ACCOUNT_TRAN A LEFT JOIN ACCOUNT_TRAN_NOTES B ON A.ACC_NUM = B.ACC_NUM"
                    + " AND A.TRAN_DATE = B.TRAN_DATE AND A.TXN_ID = B.TXN_ID AND A.DTL_SL = B.DTL_SL"
                    + " WHERE A.ACC_NUM = ? ORDER BY A.TRAN_ORDERBY DESC", new String[]{accountNumber});
            transactions.clear();
            String lastDate = "";
            for (ContentValues row : results) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (String key : row.keySet()) {
                    // String.valueOf turns a missing note or category into the text "null".
                    map.put(key, String.valueOf(row.getAsString(key)));
                }
                // Rows arrive by TRAN_ORDERBY descending, and a header goes on every row whose
                // date differs from the row before. For example, dates D1, D1, D2 mark rows 1 and
                // 3, so one header per day needs each day's rows to be adjacent.
                if (!map.get("TRAN_DATE").equals(lastDate)) {
                    map.put("DATE_HEAD", "Y");
                    lastDate = map.get("TRAN_DATE");
                }
                transactions.add(map);
            }
            transactionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        } finally {
            // A query failure is swallowed, leaving the list cleared or partly refilled without a
            // notify; the database is closed either way.
            databaseHelper.close();
        }
    }

    @Override
    public void onActionRequested(String action, String data) {
        if (action.equalsIgnoreCase("ADD_NOTES")) {
            String[] params = data.split("@@@");
            Intent intent = new Intent(currentActivity, EbookAddNotes.class);
            // Stops at the shorter of the two arrays, so extra fields are dropped and missing ones
            // leave the later extras unset.
            for (int i = 0; i < NOTE_EXTRAS.length && i < params.length; i++) {
                intent.putExtra(NOTE_EXTRAS[i], params[i]);
            }
            startActivityForResult(intent, REQUEST_ADD_NOTES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved note (RESULT_OK) triggers a reload; backing out leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_NOTES) {
            reloadTransactions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            appContext = this;
            databaseHelper = new DatabaseHelper(getBaseContext());
            // AC_NO from the opening intent keys every query and fills the title.
            accountNumber = getIntent().getStringExtra("AC_NO");

            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setTypeface(AppConfig.regularFont);
            titleView.setText(accountNumber);
            balanceView = (TextView) findViewById(R.id.balance);
            balanceView.setTypeface(AppConfig.boldFont);

            findViewById(R.id.searchFilter).setOnClickListener(v -> {
                Intent intent = new Intent(currentActivity, EbookTransactionFilter.class);
                intent.putExtra("AC_NO", accountNumber);
                startActivity(intent);
            });
            // EbookAccount still holds this account and resumes its sync from the last
            // transaction date; it opens the passbook again when the reply is saved.
            findViewById(R.id.refresh).setOnClickListener(v -> {
                ((EbookAccount) EbookAccount.currentActivity).requestStatement("genPBAccountStmt");
                finish();
            });

            transactionAdapter = new AccountTranAdapter(currentActivity, transactions, currentActivity);
            ((ListView) findViewById(android.R.id.list)).setAdapter(transactionAdapter);
            // The adapter must exist before the first load, since reloadTransactions notifies it.
            reloadTransactions();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from notes or the filter makes this the front screen for dialogs again. An
        // expired session sends the user back to the splash.
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildParams(String requestType, JSONObject params) {
        // This screen never calls callService, so params pass through unchanged and handleResult
        // is empty.
        return params;
    }

    @Override
    public void handleResult(String requestType, JSONObject result) {
    }
}

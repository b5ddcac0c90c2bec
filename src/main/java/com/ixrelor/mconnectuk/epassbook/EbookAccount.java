/*
 * Lists the user's accounts and, when one is picked for a statement, fetches its transactions from
 * a remote service, caches them in the SQLite tables ACCOUNT_TRAN, ACCOUNT_TRAN_NOTES and
 * ACNO_SYNC_DATE, and then opens AccountTran. The flow is onActionRequested, then openStatement,
 * which opens the cache directly if a sync record exists and otherwise calls requestStatement.
 * buildParams fills the request and handleResult routes the reply, either writing a NO_ROW
 * placeholder or handing the data to StatementTask for saving on a background thread. The instance
 * fields accountNo, fromDate, uptoDate, lastTranDate, avlBalance and rows carry state between
 * these steps, and the static responseData carries the reply into the task. updateSyncRecord
 * relies on its caller having opened db, while the other database methods open and close it
 * themselves.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.account.AccountDetails;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EbookAccount extends MConnectBaseActivity implements ActionListener {

    /**
     * Set to this activity in onCreate and used as the Intent context and for runOnUiThread inside
     * StatementTask.
     */
    public static Activity currentActivity;
    TextView titleView;
    /**
     * fromDate and uptoDate hold dd-MM-yyyy text set by buildParams. lastTranDate and avlBalance
     * are cleared at the start of handleResult and refilled from the service reply before
     * updateSyncRecord writes them.
     */
    String accountNo = "", fromDate = "", uptoDate = "", lastTranDate = "", avlBalance = "";
    String statementDate;
    private DatabaseHelper db;
    List<AccountDetails> accounts = new ArrayList<AccountDetails>();
    ArrayList<HashMap<String, String>> accountDetails = new ArrayList<HashMap<String, String>>();
    /**
     * Shared result holder: each query overwrites it, so a value read from it is only valid until
     * the next db.execute in any method.
     */
    ArrayList<ContentValues> rows;

    /**
     * Written by handleResult just before StatementTask starts, then read by saveTransactions on
     * the background thread for its TXN_DTLS array.
     */
    private static JSONObject responseData;
    public static boolean reloadPending = false;

    Calendar calendar = Calendar.getInstance();
    /**
     * Formats the computed fromDate in buildParams, matching the dd-MM-yyyy form of statementDate.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Quotes a value for direct concatenation into SQL: sqlEscapeString wraps it in single quotes
     * and doubles any embedded quote. String.valueOf turns null into the text null, so a null is
     * stored as 'null' rather than SQL NULL.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Emits the value unquoted after checking it: the BigDecimal constructor throws
     * NumberFormatException for empty or non-numeric text, so "12" passes while "" or "12a" aborts
     * the caller's query before it is built. A null value throws as well.
     */
    private static String sqlNumber(String value) {
        new BigDecimal(value);
        return value;
    }

    /**
     * For each NO_ROW@@@ placeholder of the account, computes the calendar month around its
     * TRAN_DATE. If any other row has a TXN_VALUE_DATE in that month, it deletes the month's
     * placeholders, so a month keeps its marker only while it has no real rows. Any exception ends
     * the scan silently, and finally always closes db.
     */
    private void removeNoRowMarkers() {
        db.open();
        try {
            rows = db.execute("SELECT * FROM ACCOUNT_TRAN "+
                    "WHERE ACC_NUM = "+sqlText(accountNo)+" AND TXN_NARRATION LIKE 'NO_ROW@@@%'");
            for (int i = 0; i < rows.size(); i++) {
                String date = rows.get(i).getAsString("TRAN_DATE");
                // Same yyyyMMddHHmmss pattern insertNoRowAndOpen uses when writing the
                // placeholder's TRAN_DATE, so the parse round-trips.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                Date dt = df.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                // Only the day changes, so the time of day is kept. A placeholder at midnight
                // mid-month gives fd as the 1st and ld as the last day of that month, both ending
                // in 000000. fd and ld are then placed in the SQL unquoted, as numbers.
                c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));
                String fd = df.format(c.getTime());
                c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
                String ld = df.format(c.getTime());
                // Excludes rows whose narration equals this placeholder's, so the placeholder does
                // not count as evidence of real transactions in its own month.
                String querySQL = "SELECT * FROM ACCOUNT_TRAN "+
                        "WHERE ACC_NUM = "+sqlText(accountNo)+" AND TXN_VALUE_DATE BETWEEN "+
                        fd + " AND " + ld + " AND TXN_NARRATION <> "+sqlText(rows.get(i).getAsString("TXN_NARRATION"));
                ArrayList<ContentValues> list = db.execute(querySQL);
                // Deletes only when a real row was found; an empty month keeps its marker so it
                // still reads as already synced.
                if (list.size() > 0) {
                    querySQL = "DELETE FROM ACCOUNT_TRAN "+
                            "WHERE ACC_NUM = "+sqlText(accountNo)+" AND TXN_VALUE_DATE BETWEEN "+
                            fd + " AND " + ld + " AND TXN_NARRATION LIKE 'NO_ROW@@@%'";
                    db.execute(querySQL);
                }
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    // Stores a placeholder row for the requested date so the period counts as synced without transactions
    private void insertNoRowAndOpen() {
        try {
            db.open();
            // Runs while db is open because updateSyncRecord does not open it itself. This
            // advances SYNC_END_DATE to uptoDate even though the service returned nothing.
            updateSyncRecord();
            DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // uptoDate is dd-MM-yyyy, so startDate is midnight and both TRAN_DATE and the unquoted
            // TXN_VALUE_DATE take the yyyyMMdd000000 form that removeNoRowMarkers parses back.
            Date startDate = inputFormat.parse(uptoDate);
            String sql = "INSERT OR REPLACE INTO ACCOUNT_TRAN" +
                    "(ACC_NUM,TRAN_DATE,TXN_ID,TXN_DB_CR,TXN_AMT,BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE) VALUES " +
                    "("+sqlText(accountNo)+",'"+dateFormat.format(startDate)+"','0','0','0','0'," + sqlText("NO_ROW@@@[" + formatMonthYear(uptoDate) + "]") + ",0," + dateFormat.format(startDate) + ")";
            rows = db.execute(sql);
            // Closed before removeNoRowMarkers, which opens db on its own. The placeholder just
            // written is deleted again at once if its month already holds real rows.
            db.close();

            removeNoRowMarkers();
            Intent intent = new Intent(currentActivity, AccountTran.class);
            intent.putExtra("DATE", statementDate);
            intent.putExtra("AC_NO", accountNo);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Any ACNO_SYNC_DATE row for the account counts as already fetched, so the statement opens
     * from the local cache with no service call. Only an account with no sync record triggers a
     * fetch.
     */
    private void openStatement() {
        db.open();
        String querySQL = "SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM="+sqlText(accountNo);
        rows = db.execute(querySQL);
        db.close();
        if (rows.size() == 0) {
            requestStatement("genPBAccountStmt");
        } else {
            Intent intent = new Intent(currentActivity, AccountTran.class);
            intent.putExtra("AC_NO", accountNo);
            intent.putExtra("DATE", statementDate);
            startActivity(intent);
        }
    }

    /**
     * Requires db to be open. On update only the end date, last sync time, last transaction date
     * and balance change, so SYNC_START_DATE and SYNC_MAX_DATE keep the fromDate written by the
     * first insert. An empty lastTranDate falls back to fromDate, so the next buildParams resumes
     * from the request's start.
     */
    private void updateSyncRecord() {
        try {
            if (lastTranDate.equalsIgnoreCase(""))
                lastTranDate = fromDate;
            String querySQL = "SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM="+sqlText(accountNo);
            rows = db.execute(querySQL);
            if (rows.size() > 0) {
                querySQL = "UPDATE ACNO_SYNC_DATE SET "+
                        "SYNC_END_DATE = "+sqlText(uptoDate)+" , "+
                        "LAST_SYNC ="+sqlText(getCurrentDateTime())+", "+
                        "LAST_TRAN_DATE ="+sqlText(lastTranDate)+", "+
                        "LAST_AVL_BALANCE ="+sqlText(avlBalance)+" "+
                        "WHERE ACNUM="+sqlText(accountNo);
                db.execute(querySQL);
            } else {
                querySQL = "INSERT OR REPLACE INTO ACNO_SYNC_DATE" +
                        "(ACNUM,SYNC_START_DATE,SYNC_END_DATE,SYNC_MAX_DATE,LAST_SYNC,LAST_TRAN_DATE,LAST_AVL_BALANCE )  VALUES " +
                        "("+sqlText(accountNo)+","+sqlText(fromDate)+","+sqlText(uptoDate)+","+sqlText(fromDate)+","+sqlText(getCurrentDateTime())+","+sqlText(lastTranDate)+","+sqlText(avlBalance)+"    )";
                db.execute(querySQL);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always returns true, so a BALUPDATE run always reaches the statement screen in
     * onPostExecute.
     */
    public boolean syncBalance() {
        db.open();
        try {
            updateSyncRecord();
        } catch (Exception e) {

        }
        db.close();
        return true;
    }

    /**
     * Returns true only when the query succeeds with zero rows; if it throws, result stays false
     * and the caller treats the account as having cached data.
     */
    public boolean hasNoTransactions() {
        boolean result = false;
        try {
            db.open();
            String sql = "SELECT * FROM ACCOUNT_TRAN WHERE ACC_NUM="+sqlText(accountNo);
            rows = db.execute(sql);
            db.close();
            if (rows.size() > 0)
                result = false;
            else
                result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Writes each TXN_DTLS entry into ACCOUNT_TRAN and, if absent, ACCOUNT_TRAN_NOTES. It returns
     * true only when the array is non-empty and the loop ends without an outer exception. A failed
     * insert shows a dialog and breaks the loop, after which result is still set true. finally
     * always updates the sync record and then closes db.
     */
    public boolean saveTransactions() {
        boolean result = false;
        try {
            // Cleared so LAST_TRAN_DATE reflects only this reply; if no entry has TXN_DATE,
            // updateSyncRecord falls back to fromDate.
            lastTranDate = "";
            db.open();

            JSONArray transactions = (JSONArray) responseData.get("TXN_DTLS");
            responseData.containsKey("AVL_BAL");

            if (transactions != null && transactions.size() > 0) {

                for (Object item : transactions) {
                    JSONObject row = (JSONObject) item;
                    // TXN_DATE,
                    String txn_date = "";
                    // lastTranDate ends as the TXN_DATE of the last entry in array order that has
                    // one.
                    if (row.containsKey("TXN_DATE")) {
                        txn_date = String.valueOf(row.get("TXN_DATE"));
                        lastTranDate = txn_date;
                    } else
                        txn_date = "";

                    // TRAN_POSTED_DATE, when present, replaces txn_date for storage, while
                    // lastTranDate keeps TXN_DATE. The stored text is then reordered from
                    // DD-MM-YYYY to YYYYMMDD via substring(6), (3,5) and (0,2). A value shorter
                    // than 6 characters, including an empty one, throws and ends the whole loop
                    // through the outer catch with result false.
                    if (row.containsKey("TRAN_POSTED_DATE")) {
                        txn_date = String.valueOf(row.get("TRAN_POSTED_DATE"));
                    }
                    // TRAN_DATE_YYYYMMDD
                    String tranDatedbFormat =
                            txn_date.substring(6) + txn_date.substring(3, 5) + txn_date.substring(0, 2);

                    // TXN_ID,
                    String txn_id = "";
                    if (row.containsKey("TXN_ID"))
                        txn_id = String.valueOf(row.get("TXN_ID"));
                    else
                        txn_id = "";

                    // TRAN_TYPE,
                    String tran_type = "";
                    if (row.containsKey("TRAN_TYPE"))
                        tran_type = String.valueOf(row.get("TRAN_TYPE"));
                    else
                        tran_type = "";

                    // subType
                    String subType = "";
                    if (row.containsKey("TRAN_SUB_TYPE"))
                        subType = String.valueOf(row.get("TRAN_SUB_TYPE"));
                    else
                        subType = "";

                    // INSTRUMENT_NUM
                    String ref = "";
                    if (row.containsKey("INSTRUMENT_NUM"))
                        ref = String.valueOf(row.get("INSTRUMENT_NUM"));
                    else
                        ref = "";

                    // TXN_DB_CR,
                    String drcr = "";
                    // Codes are matched case-insensitively: D becomes Debit, C becomes Credit, and
                    // any other code is stored as an empty string.
                    if (row.containsKey("TXN_DB_CR")) {
                        drcr = String.valueOf(row.get("TXN_DB_CR"));
                        if (drcr.equalsIgnoreCase("D")) {
                            drcr = "Debit";
                        } else if (drcr.equalsIgnoreCase("C")) {
                            drcr = "Credit";
                        } else {
                            drcr = "";
                        }
                    } else
                        drcr = "";

                    // TXN_AMT,
                    String amount = "";
                    if (row.containsKey("TXN_AMT"))
                        amount = String.valueOf(row.get("TXN_AMT"));
                    else
                        amount = "";

                    // Strips grouping commas for TXN_AMT_REAL, so "1,234.50" becomes "1234.50",
                    // while TXN_AMT keeps the display text.
                    String realamount = amount.replace(",", "");


                    // BAL_AFTER_TXN,
                    String bal_after_txn = "";
                    if (row.containsKey("BAL_AFTER_TXN"))
                        bal_after_txn = String.valueOf(row.get("BAL_AFTER_TXN"));
                    else
                        bal_after_txn = "";

                    // TXN_NARRATION,
                    String txn_narration = "";
                    if (row.containsKey("TXN_NARRATION")) {
                        txn_narration = String.valueOf(row.get("TXN_NARRATION"));
                        // Apostrophes are dropped before storage, so a stored narration never
                        // contains a single quote.
                        txn_narration = txn_narration.replace("'","");
                    }
                    else
                        txn_narration = "";

                    // PART_TRAN_SL_NUM,
                    String part_tran_sl_num = "";
                    // This defaults to "0" because DTL_SL passes through sqlNumber. LAST_TXN_TIME
                    // has the same default for the same reason.
                    if (row.containsKey("PART_TRAN_SL_NUM"))
                        part_tran_sl_num = String.valueOf(row.get("PART_TRAN_SL_NUM"));
                    else
                        part_tran_sl_num = "0";

                    // LAST_TXN_TIME,
                    String lastTxnTime = "";
                    if (row.containsKey("LAST_TXN_TIME"))
                        lastTxnTime = String.valueOf(row.get("LAST_TXN_TIME"));
                    else
                        lastTxnTime = "0";

                    // TXN_VALUE_DATE
                    String txnValueDate = "";
                    // txnValueDate stays empty when the key is absent and is stored as quoted
                    // text.
                    if (row.containsKey("TXN_VALUE_DATE")) {
                        txnValueDate = String.valueOf(row.get("TXN_VALUE_DATE"));
                    }

                    try {
                        // Three values pass through sqlNumber. A non-numeric date, serial number
                        // or LAST_TXN_TIME throws into the catch below before any SQL for that
                        // entry runs.
                        String querySql = "INSERT OR REPLACE INTO ACCOUNT_TRAN(" +
                                "ACC_NUM,TRAN_DATE,TXN_ID,TXN_DB_CR,TXN_AMT,TXN_AMT_REAL," +
                                "TRAN_DATE_YYYYMMDD,BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE," +
                                "TRAN_TYPE,TRAN_SUB_TYPE,INSTRUMENT_NUM,TRAN_ORDERBY" +
                                ") VALUES (" +
                                sqlText(accountNo)+","+sqlText(txn_date)+","+sqlText(txn_id)+","+sqlText(drcr)+","+sqlText(amount)+","+sqlText(realamount)+","+
                                sqlNumber(tranDatedbFormat)+","+sqlText(bal_after_txn)+","+sqlText(txn_narration)+","+sqlNumber(part_tran_sl_num)+","+sqlText(txnValueDate)+","+
                                sqlText(tran_type)+","+sqlText(subType)+","+sqlText(ref)+","+sqlNumber(lastTxnTime)+
                                ")";

                        db.execute(querySql);
                        // A notes row is created only when none exists for the same account, date,
                        // transaction id and serial. This way a re-fetched transaction keeps the
                        // note and category already stored, and a new one starts with an empty
                        // note and 'Miscellaneous'.
                        String sql = "SELECT * FROM ACCOUNT_TRAN_NOTES WHERE  ACC_NUM = "+sqlText(accountNo)+" AND  TRAN_DATE = "+sqlText(txn_date)+" AND  TXN_ID = "+sqlText(txn_id)+" AND  DTL_SL = "+sqlNumber(part_tran_sl_num);
                        rows = db.execute(sql);
                        if (rows.size() == 0) {
                            String queryString = "INSERT OR REPLACE INTO ACCOUNT_TRAN_NOTES" +
                                    "(ACC_NUM,TRAN_DATE,TRAN_DATE_YYYYMMDD, TXN_ID,TXN_NOTES,TXN_CATEGORY," +
                                    "TXN_AMT, TXN_AMT_REAL, TXN_DB_CR,TRAN_TYPE,TRAN_SUB_TYPE,INSTRUMENT_NUM,TXN_VALUE_DATE,DTL_SL) VALUES " +
                                    "("+sqlText(accountNo)+","+sqlText(txn_date)+","+sqlNumber(tranDatedbFormat)+","+sqlText(txn_id)+",'','Miscellaneous'," +
                                    sqlText(amount)+","+sqlText(realamount)+","+sqlText(drcr)+","+sqlText(tran_type)+","+sqlText(subType)+","+sqlText(ref)+","+sqlText(txnValueDate)+","+sqlNumber(part_tran_sl_num)+")";
                            db.execute(queryString);
                        }
                    } catch (Exception exc) {
                        // The first failing entry stops processing of the rest, while entries
                        // already written stay in the tables.
                        showErrorDialog(exc.getLocalizedMessage());
                        break;
                    }

                }
                result = true;
            }
        } catch (Exception e) {

        } finally {
            try {
                // Runs while db is still open, even after a parse failure, so the sync record
                // advances on every attempt.
                updateSyncRecord();
            } catch (Exception e) {
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Only genPBAccountStmt triggers a call, passing getPassbookData and the method name to
     * callService; other names are ignored.
     */
    public void requestStatement(String methodName) {
        if (methodName.equalsIgnoreCase("genPBAccountStmt")) {
            callService("getPassbookData", methodName);
        }
    }


    /**
     * With a sync record, fromDate becomes its LAST_TRAN_DATE so the fetch resumes from the last
     * stored transaction. Without one, fromDate is computed from statementDate. In both cases
     * uptoDate is statementDate. If anything throws, the earlier fromDate and uptoDate are sent
     * unchanged.
     */
    @Override
    public JSONObject buildParams(String methodName, JSONObject params) {
        if (methodName.equalsIgnoreCase("genPBAccountStmt")) {
            try {
                // Check last sync date
                db.open();
                String query = "SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM="+sqlText(accountNo);
                rows = db.execute(query);
                db.close();
                if (rows.size() > 0) {

                    // ContentValues.get returns an Object, so a missing column value becomes the
                    // text null here.
                    String last_sync = String.valueOf(rows.get(0).get("LAST_TRAN_DATE"));
                    calendar = Calendar.getInstance();
                    fromDate = last_sync;
                } else {
                    // statementDate is dd-MM-yyyy. Calendar months count from 0, so setting the
                    // 1-based month and then subtracting 4 lands three months back. For example,
                    // month 06 sets index 6, minus 4 gives index 2, which formats as 03. The year
                    // is taken from statementDate.
                    String[] str = statementDate.split("-");
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(str[2]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(str[1]));
                    calendar.set(Calendar.DATE, Integer.parseInt(str[0]));
                    calendar.add(Calendar.MONTH, -4);
                    fromDate = dateFormat.format(calendar.getTime());
                }
                uptoDate = statementDate;
            } catch (Exception e) {

            }

            params.put("METHOD_NAME", methodName);
            // SORT_ORDER is always A, and the account, date range and method name come from the
            // fields set above.
            params.put("SORT_ORDER", "A");
            params.put("ACNT_NUM", accountNo);
            params.put("FROM_DATE", fromDate);
            params.put("UPTO_DATE", uptoDate);
        }
        return params;
    }

    /**
     * Routes the service reply. An error whose message is "Transaction Details not Available"
     * writes a placeholder. Any other error opens the cache if the account has rows and otherwise
     * shows the message. A success is saved through StatementTask. Exceptions anywhere, including
     * a non-String AVL_BAL cast, are swallowed.
     */
    @Override
    public void handleResult(String forMethod, JSONObject result) {
        try {
            requestInProgress = false;
            avlBalance = "";
            lastTranDate = "";
            if (forMethod.equals("genPBAccountStmt")) {
                String err = "";
                if (hasError()) {
                    // The message comparison ignores case, and only this exact text is treated as
                    // an empty period rather than a failure.
                    if (getMessage().equalsIgnoreCase(
                        "Transaction Details not Available")) {
                        insertNoRowAndOpen();
                    }
                    else if (!hasNoTransactions()) {
                        removeNoRowMarkers();
                        Intent intent = new Intent(currentActivity,
                                AccountTran.class);
                        intent.putExtra("AC_NO", accountNo);
                        intent.putExtra("DATE", statementDate);
                        startActivity(intent);
                    } else {
                        reloadPending = false;
                        err = getMessage();
                        showErrorDialog(err);
                    }
                } else {
                    // Stored in the static field before the task starts, because saveTransactions
                    // reads it from there instead of taking a parameter.
                    responseData = result;
                    if (result.containsKey("AVL_BAL"))
                        avlBalance = (String) result.get("AVL_BAL");
                    else
                        avlBalance = "";
                    if (result.containsKey("TXN_DTLS")) {
                        JSONArray transactions = (JSONArray) result
                                .get("TXN_DTLS");
                        if (transactions != null && transactions.size() > 0) {
                            // A present and non-empty TXN_DTLS saves transactions. A present but
                            // empty one shows an error. A missing key only refreshes the balance
                            // through BALUPDATE.
                            new StatementTask().execute("TRANSACTION");
                        } else {
                            err = "Account Details not found.";
                            showErrorDialog(err);
                        }
                    } else {
                        new StatementTask().execute("BALUPDATE");
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    private class StatementTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String type = params[0];
            boolean response = false;
            if (type.equalsIgnoreCase("TRANSACTION")) {
                response = saveTransactions();
                // Runs after the save so placeholders for months that now have real rows are
                // removed before the statement opens.
                removeNoRowMarkers();
            } else if (type.equalsIgnoreCase("BALUPDATE")) {
                response = syncBalance();
                removeNoRowMarkers();
            }
            return type+"@@@"+response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            String[] strings = result.split("@@@");
            boolean response = Boolean.parseBoolean(strings[1]);
            // Both TRANSACTION and BALUPDATE open AccountTran with DATE and AC_NO. A false result
            // shows a message only for TRANSACTION.
            if (response) {
                Intent intent;
                if (strings[0].equalsIgnoreCase("TRANSACTION")) {
                    intent = new Intent(currentActivity, AccountTran.class);
                } else  if (strings[0].equalsIgnoreCase("BALUPDATE")) {
                    intent = new Intent(currentActivity, AccountTran.class);
                } else {
                    return;
                }
                intent.putExtra("DATE", statementDate);
                intent.putExtra("AC_NO", accountNo);
                startActivity(intent);
            } else {
                if (strings[0].equalsIgnoreCase("TRANSACTION")) {
                    showErrorDialog("Transaction details not found!");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress indicator before doInBackground starts; onPostExecute hides it
            // again.
            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showProgress();

                }
            });

        }
    }

    /**
     * The value is taken as the account number for both actions; actions other than ACC_STMT and
     * EXPENSE_MANGE are ignored.
     */
    @Override
    public void onActionRequested(String action, String value) {
        if (action.equalsIgnoreCase("ACC_STMT")) {
            accountNo = value;
            openStatement();
        } else if (action.equalsIgnoreCase("EXPENSE_MANGE")) {
            accountNo = value;
            Intent intent = new Intent(currentActivity, EbookExpense.class);
            intent.putExtra("AC_NO", accountNo);
            startActivity(intent);
        }
    }

    /**
     * currentActivity and db are set here before the adapter is built, and every database method
     * depends on db. The DATE extra becomes statementDate, which drives buildParams and every
     * AccountTran launch. Any exception during setup is swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            db = new DatabaseHelper(getBaseContext());
            avlBalance = "";

            titleView = (TextView) findViewById(R.id.title);
            titleView.setTypeface(AppConfig.regularFont);
            titleView.setText(getIntent().getStringExtra("TYPE"));

            statementDate = getIntent().getStringExtra("DATE");
            accounts.clear();
            accountDetails = AppConfig.getAccountList();
            ListView accountView = (ListView) findViewById(android.R.id.list);
            accountView.setAdapter(new AccountListAdapter(currentActivity,
                    accountDetails, currentActivity));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadPending = false;
        // Points appContext at this activity on every resume and then restarts with a message if
        // the session is no longer valid.
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }
}

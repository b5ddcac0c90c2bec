/*
 * Loads the customer's saved favourites, keeps those that fit the TYPE extra, and turns each one
 * into a list row; the ActionListener callback then deletes a favourite or opens the matching
 * transfer or recharge screen. onCreate requests viewFavTxn and buildParams fills the request.
 * handleResult passes the reply to displayFavourites, which fills favouriteItems and sets a
 * FavouriteListAdapter. A delete goes through confirmDelete and delFavTxn, and on success this
 * activity restarts so the list reloads. Recharge favourites first request
 * billdesk1stlevelServices, and categoryCode and dbKey stay in fields until handleResult opens the
 * recharge screen.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.BobImpsP2A;
import com.ixrelor.mconnectuk.fundtransfer.BobImpsP2M;
import com.ixrelor.mconnectuk.fundtransfer.BobImpsP2P;
import com.ixrelor.mconnectuk.fundtransfer.BobImpsP2U;
import com.ixrelor.mconnectuk.fundtransfer.BobNeftTrf;
import com.ixrelor.mconnectuk.fundtransfer.BobOwnAccnt;
import com.ixrelor.mconnectuk.fundtransfer.BobWithinBank;
import com.ixrelor.mconnectuk.mcommerce.BobDTHRecharge;
import com.ixrelor.mconnectuk.mcommerce.BobMobRecharge;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Application Favourite List
 **/
public class BobFavouriteList extends MConnectBaseActivity implements ActionListener {
    /**
     * Static and assigned in onCreate; the dialogs' callers, onActionRequested, handleResult and
     * the list adapter use it as the context.
     */
    public static Activity activity = null;
    /**
     * Intent extras from onCreate; displayFavourites reads TYPE from them, so the intent must
     * carry that string.
     */
    Bundle extras = null;
    /**
     * Rows for the adapter, each a map with keys PI, DB, NN, SC and TT; it is rebuilt on every
     * viewFavTxn result.
     */
    ArrayList<HashMap<String, String>> favouriteItems = new ArrayList<>();
    /**
     * Set by the DELETE action before confirmDelete, and sent as NICK_NAME in the delFavTxn
     * request.
     */
    String nickName = "";
    /**
     * categoryCode and dbKey hold the recharge category and favourite key between
     * onActionRequested and the billdesk1stlevelServices result, because handleResult receives
     * neither of them.
     */
    String categoryCode = "";
    String dbKey = "";

    /**
     * Asks before deleting. The dialog is not cancelable, so the user must pick Yes, which sends
     * delFavTxn for the current nickName, or No, which only closes it. It is built inside
     * runOnUiThread, so it can be called from any thread.
     */
    public void confirmDelete() {
        try {
            final Activity self = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(self);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage("Do you want delete?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callService("getCustData", "delFavTxn");
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    styleDialogButtons(dialog, true, true);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Forwards only viewFavTxn and billdesk1stlevelServices to callService; any other action name
     * is ignored.
     */
    public void fetchFavourites(String nextAction) {
        // push known actions to service
        if (nextAction.equals("viewFavTxn") || nextAction.equals("billdesk1stlevelServices")) {
            callService("getCustData", nextAction);
        }
    }

    /**
     * Shows a message whose OK button finishes this screen and restarts it with the same intent,
     * so onCreate runs again and reloads the list without the deleted favourite.
     */
    public void showMessage(final String message) {
        try {
            final Activity self = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(self);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    styleDialogButtons(dialog, true, false);
                }
            });
        } catch (Exception e) {

        }

    }


    @Override
    public JSONObject buildParams(String key, JSONObject params) {
        // viewFavTxn and billdesk1stlevelServices leave the chain and get efields set to CUST_ID.
        // delFavTxn returns early without it, and unknown keys come back untouched.
        if (key.equalsIgnoreCase("viewFavTxn")) {

            params.put("METHOD_NAME", key);
            params.put("CUST_ID", AppState.customerId);

        } else if (key.equalsIgnoreCase("delFavTxn")) {

            params.put("METHOD_NAME", key);
            params.put("NICK_NAME", nickName);
            return params;

        } else if (key.equalsIgnoreCase("billdesk1stlevelServices")) {

            params.put("METHOD_NAME", key);
            params.put("CUST_ID", AppState.customerId);
            params.put("CATCODE", categoryCode);
            params.put("BILLS_TYPE", "3");
        } else {
            return params;
        }

        params.put("efields", "CUST_ID");
        return params;
    }

    @Override
    public void handleResult(String key, JSONObject result) {
        try {
            // requestInProgress is cleared on every result before any branch runs.
            requestInProgress = false;
            // Every key follows the same error rule: with AppState.secureMode on, the server
            // message appears in a dialog; otherwise the session counts as expired and the app
            // restarts.
            if (key.equals("viewFavTxn")) {
                if (!hasError())
                    displayFavourites(result);
                else if (AppState.secureMode)
                    showErrorDialog(getMessage());
                else
                    showErrorAndRestart("Session Expired! Please LOGIN again");
            } else if (key.equals("delFavTxn")) {
                if (!hasError())
                    showMessage("Deleted Successfully!");
                else if (AppState.secureMode)
                    showErrorDialog(getMessage());
                else
                    showErrorAndRestart("Session Expired! Please LOGIN again");
            } else if (key.equals("billdesk1stlevelServices")) {
                if (!hasError()) {
                    // Operator services are stored in AppState before the recharge screen opens.
                    // categoryCode picks the screen, so any value but MOBRECHARGE opens the DTH
                    // screen.
                    AppState.setOperatorServices(result);
                    Intent mTransferAcc;
                    if (categoryCode.equalsIgnoreCase("MOBRECHARGE"))
                        mTransferAcc = new Intent(activity, BobMobRecharge.class);
                    else
                        mTransferAcc = new Intent(activity, BobDTHRecharge.class);
                    // This is the dbKey field saved in onActionRequested, not a value from this
                    // result.
                    mTransferAcc.putExtra("DB", dbKey);
                    startActivity(mTransferAcc);

                } else if (AppState.secureMode)
                    showErrorDialog(getMessage());
                else
                    showErrorAndRestart("Session Expired! Please LOGIN again");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches a row action by its type, matched without regard to case; the key goes to the
     * target screen as the DB extra, and types not listed do nothing. For DELETE, the key becomes
     * the nick name to delete.
     */
    @Override
    public void onActionRequested(String actionType, String dbKey) {
        Intent mTransferAcc;
        if (actionType.equalsIgnoreCase("DELETE")) {
            this.nickName = dbKey;
            confirmDelete();
        } else if (actionType.equalsIgnoreCase("OWNACTRF")
                || actionType.equalsIgnoreCase("TRF2RD")
                || actionType.equalsIgnoreCase("TRF2LOAN")
                || actionType.equalsIgnoreCase("TRF2PPF")) {

            mTransferAcc = new Intent(activity, BobOwnAccnt.class);
            mTransferAcc.putExtra("DB", dbKey);
            // Own-account types also pass the action type as SC, so one screen serves OWNACTRF,
            // TRF2RD, TRF2LOAN and TRF2PPF.
            mTransferAcc.putExtra("SC", actionType);
            activity.startActivity(mTransferAcc);

        } else if (actionType.equalsIgnoreCase("TPACQTRF")) {
            mTransferAcc = new Intent(activity, BobWithinBank.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);

        } else if (actionType.equalsIgnoreCase("NEFTTRF")) {
            // NEFTTRF, UAEIBKTRF and ITTYIBKTRF all open BobNeftTrf with only the DB extra, so
            // these extras alone do not tell them apart.
            mTransferAcc = new Intent(activity, BobNeftTrf.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("UAEIBKTRF")) {
            mTransferAcc = new Intent(activity, BobNeftTrf.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("ITTYIBKTRF")) {
            mTransferAcc = new Intent(activity, BobNeftTrf.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("IMPSP2AQTRF")) {
            mTransferAcc = new Intent(activity, BobImpsP2A.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("IMPSP2MQTRF")) {
            mTransferAcc = new Intent(activity, BobImpsP2M.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("IMPSP2PQTRF")) {
            mTransferAcc = new Intent(activity, BobImpsP2P.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("IMPSP2UQTRF")) {
            mTransferAcc = new Intent(activity, BobImpsP2U.class);
            mTransferAcc.putExtra("DB", dbKey);
            activity.startActivity(mTransferAcc);
        } else if (actionType.equalsIgnoreCase("MOBRECHARGE") || actionType.equalsIgnoreCase("DTH")) {
            // A recharge needs operator data first, so the category and key are stored and the
            // service call is made; handleResult opens the screen later. Example: DTH sets
            // categoryCode to DTH, and the result then opens BobDTHRecharge with the stored key.
            categoryCode = actionType.equalsIgnoreCase("MOBRECHARGE") ? "MOBRECHARGE" : "DTH";
            this.dbKey = dbKey;
            fetchFavourites("billdesk1stlevelServices");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activity = this;
            extras = getIntent().getExtras();
            // The favourites request starts at once; nothing is shown until handleResult passes
            // the reply to displayFavourites.
            fetchFavourites("viewFavTxn");

        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // appContext is pointed at this screen on every resume, including a return from a transfer
        // or recharge screen, before the session check.
        appContext = activity;
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");

    }

    /**
     * Ends with showErrorAndFinish when the reply is null or empty, when FTL is missing or empty,
     * or when no entry fits the TYPE. Only FAV1 and FAV2 have filters, so any other TYPE keeps no
     * rows and ends with the same message.
     */
    public void displayFavourites(JSONObject response) {
        String favouriteType = extras.getString("TYPE");
        if (response == null || response.size() == 0) {
            showErrorAndFinish("No favourites registered under this category.");
            return;
        }
        JSONArray favList = ((JSONArray) response
                .get("FTL"));
        // Cleared first, so a repeated viewFavTxn result replaces the rows instead of adding
        // duplicates.
        favouriteItems.clear();
        String title = "";

        if (favList != null && favList.size() > 0) {

            if (favouriteType.equalsIgnoreCase("FAV1")) {
                for (Object fav : favList) {

                    // Each FTL entry is cast to JSONObject, so a non-map entry throws; handleResult's
                    // catch swallows it, and no list is shown.
                    JSONObject fund = (JSONObject) fav;
                    // Entries without SC, or with any other code, are skipped. Matching ignores
                    // case, but the row keeps SC as received.
                    if (fund.containsKey("SC") &&
                            (fund.get("SC").toString().equalsIgnoreCase("OWNACTRF")
                                    || fund.get("SC").toString().equalsIgnoreCase("TRF2RD")
                                    || fund.get("SC").toString().equalsIgnoreCase("TRF2LOAN")
                                    || fund.get("SC").toString().equalsIgnoreCase("TRF2PPF")
                                    || fund.get("SC").toString().equalsIgnoreCase("NEFTTRF")
                                    || fund.get("SC").toString().equalsIgnoreCase("UAEIBKTRF")
                                    || fund.get("SC").toString().equalsIgnoreCase("ITTYIBKTRF")
                                    || fund.get("SC").toString().equalsIgnoreCase("TPACQTRF") // WITHIN BANK

                                    || fund.get("SC").toString().equalsIgnoreCase("IMPSP2AQTRF")   // IMPS

                                    || fund.get("SC").toString().equalsIgnoreCase("IMPSP2MQTRF")   // IMPS
                            || fund.get("SC").toString().equalsIgnoreCase("IMPSP2PQTRF")   // IMPS
                            || fund.get("SC").toString().equalsIgnoreCase("IMPSP2UQTRF")   // IMPS

                            )

                            ) {
                        // Maps the code to a section title: TRF2LOAN gives Self Linked Accounts,
                        // ITTYIBKTRF gives Interbank Fund Transfer, and IMPSP2UQTRF gives IMPS
                        // Transfer to Aadhaar. The final empty string is never reached, because
                        // the filter above admits only these codes.
                        title = fund.get("SC").toString().equalsIgnoreCase("OWNACTRF") ? "Self Linked Accounts" :
                                (fund.get("SC").toString().equalsIgnoreCase("TRF2RD") ? "Self Linked Accounts" :
                                        (fund.get("SC").toString().equalsIgnoreCase("TRF2LOAN") ? "Self Linked Accounts" :
                                                (fund.get("SC").toString().equalsIgnoreCase("TRF2PPF") ? "Self Linked Accounts" :
                                                        (fund.get("SC").toString().equalsIgnoreCase("NEFTTRF") ? "Interbank Fund Transfer" :
                                                                (fund.get("SC").toString().equalsIgnoreCase("UAEIBKTRF") ? "Interbank Fund Transfer" :
                                                                        (fund.get("SC").toString().equalsIgnoreCase("ITTYIBKTRF") ? "Interbank Fund Transfer" :
                                                                                (fund.get("SC").toString().equalsIgnoreCase("TPACQTRF") ? "Third Party Within Bank" :
                                                                                        (fund.get("SC").toString().equalsIgnoreCase("IMPSP2AQTRF") ? "IMPS Transfer to Account" :
                                                                                                (fund.get("SC").toString().equalsIgnoreCase("IMPSP2MQTRF") ? "IMPS Transfer to Merchant" :
                                                                                                        (fund.get("SC").toString().equalsIgnoreCase("IMPSP2PQTRF") ? "IMPS Transfer to Mobile" :
                                                                                                                (fund.get("SC").toString().equalsIgnoreCase("IMPSP2UQTRF") ? "IMPS Transfer to Aadhaar" : "")))))))))));
                        HashMap<String, String> item = new HashMap<String, String>();
                        // PI, DB and NN must be present: toString on a missing value throws, and
                        // handleResult's catch then leaves the list unset.
                        item.put("PI", fund.get("PI").toString());
                        item.put("DB", fund.get("DB").toString());
                        item.put("NN", fund.get("NN").toString());
                        item.put("SC", fund.get("SC").toString());
                        item.put("TT", title);
                        favouriteItems.add(item);

                    }
                }

            } else if (favouriteType.equalsIgnoreCase("FAV2")) {
                for (Object fav : favList) {
                    JSONObject fund = (JSONObject) fav;
                    // FAV2 keeps only MOBRECHARGE and DTH entries, and its rows carry the same
                    // five keys as FAV1 rows.
                    if (fund.containsKey("SC") &&
                            (fund.get("SC").toString().equalsIgnoreCase("MOBRECHARGE") ||
                                    fund.get("SC").toString().equalsIgnoreCase("DTH"))) {
                        title = fund.get("SC").toString().equalsIgnoreCase("MOBRECHARGE") ? "Mobile Recharge" :
                                (fund.get("SC").toString().equalsIgnoreCase("DTH") ? "DTH Recharge" : "");
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("PI", fund.get("PI").toString());
                        item.put("DB", fund.get("DB").toString());
                        item.put("NN", fund.get("NN").toString());
                        item.put("SC", fund.get("SC").toString());
                        item.put("TT", title);
                        favouriteItems.add(item);

                    }
                }
            }

        } else {
            showErrorAndFinish("No favourites registered under this category.");
            return;
        }
        // The adapter receives activity both as its context and as its third argument. Views may
        // only be touched on the UI thread, so setting the adapter is posted there.
        if (favouriteItems.size() > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListView listView = (ListView) findViewById(android.R.id.list);
                    listView.setAdapter(new FavouriteListAdapter(activity, favouriteItems, activity));
                }
            });

        } else {
            showErrorAndFinish("No favourites registered under this category.");

        }
    }

}

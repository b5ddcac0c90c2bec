/*
 * The cards load only after the instruction dialog reports CLOSEINSTR; the reply becomes rows for
 * CardListAdapter, headed by a row counting registered cards. Card actions arrive in
 * onActionRequested, which stores the card's account, number and masked number in fields.
 * Registration goes through the shared MPIN prompt as mVisaCardReg; payment goes through a dialog
 * that fills AppConfig.confirmationRows and opens the confirmation for a result. handleResult
 * reacts to both requests by name, and acknowledging a registration's answer reloads the list.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mVisa: after the instructions, lists the customer's debit cards; a card is registered or
 * deregistered for mVisa with the MPIN, and a registered card pays a merchant, entered by its
 * mVisa merchant id, through FundTrfConfirmation (TYPE MVISA).
 */
public class BobmVisaList extends MConnectBaseActivity implements ActionListener {

    /**
     * Static handle used for appContext, for dialogs and the adapter, and as the context of the
     * confirmation Intent.
     */
    public static Activity currentActivity;
    ListView listView;
    TextView titleView;
    ArrayList<HashMap<String, String>> cardRows = new ArrayList<HashMap<String, String>>();
    /**
     * Set from the chosen card's data before a prompt or dialog opens; requestType is R or D.
     */
    String accountNumber = "", cardNumber = "", maskCardNumber = "", requestType = "";
    EditText mpinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            appContext = this;
            titleView = (TextView) findViewById(R.id.title);
            titleView.setTypeface(AppConfig.regularFont);
            listView = (ListView) findViewById(android.R.id.list);
            // No cards are requested here; the list stays empty until CLOSEINSTR arrives.
            new MVisaInstructionDialogFragment().show(getFragmentManager(), "");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * CLOSEINSTR loads the cards; PAYMENT, REGISTER and DEREGISTER carry
     * "ACCOUNT_NUMBER@@@CARD_NUMBER@@@CARD_NAME@@@MASK_CARD_NUMBER@@@CTYPE".
     */
    @Override
    public void onActionRequested(String action, String data) {
        if (action.equalsIgnoreCase("CLOSEINSTR")) {
            callService("getCustData", "getDebitCardList");
            return;
        }
        // Every action other than CLOSEINSTR needs data with at least four @@@-separated parts,
        // since values[3] is read; CARD_NAME and CTYPE are not used.
        String[] values = data.split("@@@");
        accountNumber = values[0];
        cardNumber = values[1];
        maskCardNumber = values[3];
        if (action.equalsIgnoreCase("PAYMENT")) {
            showPaymentDialog();
        } else if (action.equalsIgnoreCase("REGISTER") || action.equalsIgnoreCase("DEREGISTER")) {
            // REGISTER sends R and DEREGISTER sends D as REQ_TYPE; an unknown action still updates
            // the card fields but opens nothing.
            requestType = action.equalsIgnoreCase("REGISTER") ? "R" : "D";
            // The returned field is kept so buildParams reads the MPIN when the request is built.
            mpinInput = BobCardHotlistingList.showMpinDialog(this, "mVisaCardReg");
        }
    }

    /** Asks for the merchant's mVisa id and the amount, then opens the confirmation. */
    public void showPaymentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View paymentLayout = getLayoutInflater().inflate(R.layout.mvisa_payment, null);
        builder.setView(paymentLayout);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both values are trimmed; a blank merchant id is reported first, then an amount
                // that isGreaterThan rejects against "0".
                String merchantId = String.valueOf(((EditText) paymentLayout.findViewById(R.id.merchantId)).getText()).trim();
                String amount = String.valueOf(((EditText) paymentLayout.findViewById(R.id.amount)).getText()).trim();
                if (merchantId.length() == 0) {
                    showErrorDialog("Please enter Merchant ID");
                } else if (!isGreaterThan(amount, "0")) {
                    showErrorDialog("Please enter Amount");
                } else {
                    // Only input passing both checks reaches the confirmation.
                    openConfirmation(merchantId, amount);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        styleDialogButtons(dialog, true, true);
    }

    public void openConfirmation(String merchantId, String amount) {
        // The shared list is cleared first, so rows from an earlier confirmation do not remain;
        // the four rows keep this order as KEY/DESC pairs.
        AppConfig.confirmationRows.clear();
        String[][] rows = {{"Account Number", accountNumber}, {"Card Number", maskCardNumber},
                {"Merchant ID", merchantId}, {"Amount", amount}};
        for (String[] row : rows) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("KEY", row[0]);
            item.put("DESC", row[1]);
            AppConfig.confirmationRows.add(item);
        }
        Intent intent = new Intent(currentActivity, FundTrfConfirmation.class);
        intent.putExtra("TITLE", String.valueOf(titleView.getText()));
        intent.putExtra("TYPE", "MVISA");
        intent.putExtra("ACNT_NUMBER", accountNumber);
        intent.putExtra("AMOUNT", amount);
        // The confirmation lists the masked number but receives the full card number as CARD_SL.
        intent.putExtra("CARD_SL", cardNumber);
        intent.putExtra("MERCHANT_PAN", merchantId);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // appContext is pointed back here, as on resume, before anything else.
        appContext = currentActivity;
        if (requestCode == 1) {
            // The rows are cleared whatever the result; only RESULT_OK closes this screen too,
            // otherwise the list stays for another try.
            AppConfig.confirmationRows.clear();
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        if (method.equalsIgnoreCase("getDebitCardList")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("efields", "CUST_ID");
        } else if (method.equalsIgnoreCase("mVisaCardReg")) {
            params.put("METHOD_NAME", method);
            params.put("ACNT_NUMBER", accountNumber);
            params.put("CARD_NUMBER", cardNumber);
            // R or D from onActionRequested; TRAN_PIN is hashed as on the card hotlisting screen.
            params.put("REQ_TYPE", requestType);
            params.put("TRAN_PIN", HashUtils.hashConcatenated(HashUtils.hashWithSalts(
                    String.valueOf(mpinInput.getText()), AppConfig.customerId, AppConfig.passwordSalt),
                    AppConfig.randomSalt));
            params.put("efields", "ACNT_NUMBER");
        }
        return params;
    }

    @Override
    public void handleResult(String method, JSONObject response) {
        try {
            // Cleared first, whatever the outcome.
            requestInProgress = false;
            if (hasError()) {
                // Same split as the hotlisting screen: no secureMode restarts, a failed list
                // closes the screen, a failed registration shows the message and keeps the list.
                if (!AppConfig.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                } else if (method.equals("getDebitCardList")) {
                    showErrorAndFinish(getMessage());
                } else {
                    showErrorDialog(getMessage());
                }
            } else if (method.equals("getDebitCardList")) {
                cardRows.clear();
                // Counts cards whose CARD_TYPE is not U; e.g. types U, R, R give a COUNT of 2. A
                // missing CARD_TYPE becomes "null" and is counted.
                int registered = 0;
                for (Object item : (JSONArray) response.get("CARDLIST")) {
                    JSONObject card = (JSONObject) item;
                    HashMap<String, String> row = new HashMap<String, String>();
                    for (String key : new String[]{"ACCOUNT_NUMBER", "CARD_NUMBER", "CARD_NAME", "MASK_CARD_NUMBER", "CTYPE", "CARD_TYPE"}) {
                        row.put(key, String.valueOf(card.get(key)));
                    }
                    if (!row.get("CARD_TYPE").equalsIgnoreCase("U")) {
                        registered++;
                    }
                    cardRows.add(row);
                }
                // Checked before the count row is added, so empty means CARDLIST had no cards.
                if (cardRows.isEmpty()) {
                    showErrorAndFinish("Card details not available.");
                    return;
                }
                HashMap<String, String> head = new HashMap<String, String>();
                head.put("COUNT", String.valueOf(registered));
                // The count row goes in at index 0, ahead of the cards.
                cardRows.add(0, head);
                // The adapter is set on the UI thread, as views may only be changed there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        listView.setAdapter(new CardListAdapter(currentActivity, cardRows, currentActivity));
                    }
                });
            } else if (method.equals("mVisaCardReg")) {
                // A successful reply's MESSAGE goes to showMessage; error replies were handled
                // above.
                showMessage(String.valueOf(response.get("MESSAGE")));
            }
        } catch (Exception e) {
        }
    }

    /** The registration's answer; OK shows the cards again with their new state. */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(message);
                // Non-cancelable, so only OK closes it and the reload always follows.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloads through the same getDebitCardList path as the first load,
                        // rebuilding cardRows and the count.
                        callService("getCustData", "getDebitCardList");
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                styleDialogButtons(dialog, true, false);
            }
        });
    }
}

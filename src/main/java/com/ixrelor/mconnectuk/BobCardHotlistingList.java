/*
 * The card list is requested as soon as the screen is created; the reply becomes rows for
 * CardHotlistAdapter, headed by a marker row. A card's HOTLIST action arrives in performAction,
 * which keeps the card's account and number in fields and opens the MPIN prompt. The prompt sends
 * hotlistDebitCard, whose buildParams reads those fields and the MPIN field the prompt returned.
 * Every reply passes through handleResult, keyed by the request name. showMpinDialog is static and
 * shared with the mVisa screen.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the customer's debit cards; "select" on a card asks for the MPIN and blocks (hotlists) it.
 */
public class BobCardHotlistingList extends MConnectBaseActivity {

    /**
     * Static handle on the screen, used for appContext on resume and as both Activity arguments of
     * the adapter.
     */
    public static Activity currentActivity;
    ListView listView;
    /**
     * Row 0 is always the HEAD marker; card rows follow in CARDLIST order.
     */
    ArrayList<HashMap<String, String>> cardRows = new ArrayList<HashMap<String, String>>();
    /**
     * Set by performAction before the prompt opens and read when the hotlist request is built.
     */
    String accountNumber = "", cardNumber = "";
    EditText mpinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            appContext = this;
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setTypeface(AppConfig.regularFont);
            listView = (ListView) findViewById(android.R.id.list);
            // Loads the cards on creation; the reply arrives in handleResult under
            // getDebitCardList.
            callService("getCustData", "getDebitCardList");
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
     * "HOTLIST" with "ACCOUNT_NUMBER@@@CARD_NUMBER@@@CARD_NAME@@@MASK_CARD_NUMBER@@@CTYPE" asks for
     * the MPIN of that card's block.
     */
    public void performAction(String action, String data) {
        if (action.equalsIgnoreCase("HOTLIST")) {
            // Only the first two parts are used; data with fewer than two parts throws here,
            // before any prompt shows.
            String[] values = data.split("@@@");
            accountNumber = values[0];
            cardNumber = values[1];
            mpinInput = showMpinDialog(this, "hotlistDebitCard");
        }
    }

    /**
     * The MPIN prompt of the card screens: OK, or a fourth digit typed, sends the screen's request.
     * Returns the MPIN field, which the request reads.
     */
    static EditText showMpinDialog(final MConnectBaseActivity screen, final String requestType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(screen);
        View mpinLayout = screen.getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        builder.setView(mpinLayout);
        TextView mpinLabel = (TextView) mpinLayout.findViewById(R.id.lblmpin);
        final EditText mpinInput = (EditText) mpinLayout.findViewById(R.id.mpin);
        mpinLabel.setTypeface(AppConfig.boldFont);
        mpinInput.setTypeface(AppConfig.boldFont);
        // OK sends the request on the screen passed in, so that screen's buildParams for
        // requestType reads the returned field.
        builder.setPositiveButton(screen.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                screen.callService("getCustData", requestType);
            }
        });
        // Cancel only closes the dialog; nothing is sent.
        builder.setNegativeButton(screen.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog mpinDialog = builder.create();
        // Submits as soon as four digits are typed, as OK does.
        mpinInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires at exactly four characters, sends, then dismisses the dialog, so the
                // request goes once and OK is no longer reachable.
                if (mpinInput.getText().toString().length() == 4) {
                    screen.callService("getCustData", requestType);
                    mpinDialog.dismiss();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Resizes the dialog window when the keyboard opens, so the field stays visible.
        mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpinDialog.show();
        // Styled after show, once the dialog's buttons exist.
        screen.styleDialogButtons(mpinDialog, true, true);
        return mpinInput;
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        if (method.equalsIgnoreCase("getDebitCardList")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("efields", "CUST_ID");
        } else if (method.equalsIgnoreCase("hotlistDebitCard")) {
            params.put("METHOD_NAME", method);
            params.put("ACNT_NUMBER", accountNumber);
            params.put("CARD_NUMBER", cardNumber);
            // MPIN salted with the customer id and passwordSalt, then hashed again with the
            // session's randomSalt, the same form the login and after-login change screens send.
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
            // Cleared before any branch, so it ends whatever the outcome.
            requestInProgress = false;
            if (hasError()) {
                // Without secureMode the user is not logged in, so any error restarts to login; a
                // failed list closes the screen, which has nothing to show, while a failed hotlist
                // keeps the list and only shows the message.
                if (!AppConfig.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                } else if (method.equals("getDebitCardList")) {
                    showErrorAndFinish(getMessage());
                } else {
                    showErrorDialog(getMessage());
                }
            } else if (method.equals("getDebitCardList")) {
                // Rebuilt on each load with HEAD first; e.g. a two-card CARDLIST gives three rows.
                cardRows.clear();
                HashMap<String, String> head = new HashMap<String, String>();
                head.put("HEAD", "1");
                cardRows.add(head);
                for (Object item : (JSONArray) response.get("CARDLIST")) {
                    JSONObject card = (JSONObject) item;
                    HashMap<String, String> row = new HashMap<String, String>();
                    for (String key : new String[]{"ACCOUNT_NUMBER", "CARD_NUMBER", "CARD_NAME", "MASK_CARD_NUMBER", "CTYPE"}) {
                        // String.valueOf turns a missing key into the text "null" rather than
                        // failing.
                        row.put(key, String.valueOf(card.get(key)));
                    }
                    cardRows.add(row);
                }
                // Size 1 means only the HEAD row, i.e. CARDLIST was empty.
                if (cardRows.size() == 1) {
                    showErrorAndFinish("Card details not available.");
                    return;
                }
                // The adapter is set through runOnUiThread, as views may only be changed on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        listView.setAdapter(new CardHotlistAdapter(currentActivity, cardRows, currentActivity));
                    }
                });
            } else if (method.equals("hotlistDebitCard")) {
                // The bank's MESSAGE is shown, then the screen closes.
                showErrorAndFinish(String.valueOf(response.get("MESSAGE")));
            }
        } catch (Exception e) {
        }
    }
}

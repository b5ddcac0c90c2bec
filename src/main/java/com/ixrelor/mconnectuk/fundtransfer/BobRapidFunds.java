/*
 * Runs a transfer screen as a chain of server calls. Picking a source account requests its
 * balance, and the balance reply then requests the beneficiary codes for that account. Picking a
 * code requests that beneficiary's details, and the amount watcher multiplies the typed amount by
 * the detail's conversion rate. Replies are stored in AppState before the matching show method
 * reads them back, and the fields recordList and accountNumbers are reused at each step.
 * Proceeding validates the inputs, fills AppState.confirmationRows and opens the confirmation
 * screen with request code 2; its result clears those rows.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;

public class BobRapidFunds extends MConnectBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set to the instance in onCreate; every UI update posted from a server reply goes through its
     * runOnUiThread, and it is the context for the confirmation intent.
     */
    public static Activity activity;
    TextView titleView, availBalanceLabel, balanceView, accNumLabel, accNum, beneNameLabel, beneName, beneBankLabel, beneBank, conRateLabel, conRate, ifscLabel, ifsc, conAmtLabel, conAmt, rateValueA, rateValueB;
    EditText amountInput, remarksInput;
    MaterialBetterSpinner fromAccountSpinner, beneficiarySpinner;
    RelativeLayout detailLayout;
    Button proceedButton, cancelButton;
    /**
     * beneficiaryFullValue starts empty and is set from each details record, and is cleared
     * when a record does not carry BENEF_FULL_VALUE.
     */
    String availBalance, beneficiaryFullValue = "";
    /**
     * Holds the eligible source account numbers after onCreate, then is replaced by the
     * beneficiary codes each time showBeneficiaryCodes runs.
     */
    String[] accountNumbers;
    /**
     * Reused for the FRMAC, RFIVAL and RFIDTL lists in turn, so it only reflects whichever list
     * was read last.
     */
    JSONArray recordList;

    /**
     * method to show the available balance
     */
    public void showAvailableBalance(final JSONObject responseMap) {
        // A null reply or one without AvailBal falls to the else branch, which blanks both the
        // stored and the shown balance.
        if (responseMap != null && responseMap.containsKey("AvailBal")) {
            availBalance = (String) responseMap.get("AvailBal");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Formatting is skipped for an empty value, so an empty AvailBal is shown as
                    // "GBP " with nothing after it.
                    if (!availBalance.equalsIgnoreCase("")) {
                        availBalance = formatAmount(availBalance);
                    }
                    balanceView.setTypeface(AppState.boldFont);
                    balanceView.setText("GBP " + availBalance);
                    // Moves focus to the beneficiary picker, the next input in the flow.
                    beneficiarySpinner.requestFocus();
                }
            });
        } else {
            availBalance = "";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    balanceView.setText("");
                }
            });
        }
        // Runs after either branch, so the beneficiary codes for the chosen account are requested
        // even when no balance came back.
        requestData("getRFIVal");
    }

    /**
     * method to show beneficiary details
     */
    public void showBeneficiaryDetails() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the reply that handleResult stored just before posting this method, so the
                // stored value and this read must stay paired.
                JSONObject responseMap = (JSONObject) AppState.getRfiDetails();
                recordList = (JSONArray) responseMap.get("RFIDTL");
                if (recordList != null && recordList.size() > 0) {
                    // Only the first record is used: the loop copies its fields and then breaks,
                    // so any later records are ignored. A missing key leaves that view showing its
                    // previous text.
                    for (Object o : recordList) {
                        HashMap record = (JSONObject) o;
                        if (record.containsKey("NAME")) {
                            beneName.setText(record.get("NAME").toString().trim());
                        }
                        if (record.containsKey("BENEFACNUM")) {
                            accNum.setText(record.get("BENEFACNUM").toString().trim());
                        }
                        if (record.containsKey("IFSC")) {
                            ifsc.setText(record.get("IFSC").toString().trim());
                        }
                        if (record.containsKey("CONVERSIONRATE")) {
                            conRate.setText(record.get("CONVERSIONRATE").toString().trim());
                        }
                        if (record.containsKey("BENEF_FULL_VALUE")) {
                            beneficiaryFullValue = record.get("BENEF_FULL_VALUE").toString();
                        } else {
                            beneficiaryFullValue = "";
                        }
                        // Stops after the first record, as described above.
                        break;
                    }
                    // Calls the watcher directly so the converted amount is recomputed with the
                    // new rate without waiting for the user to edit the amount.
                    new AmountTextWatcher(amountInput).onTextChanged(amountInput.getText(), 0, 0, 0);
                    detailLayout.setVisibility(View.VISIBLE);

                } else {
                    // An empty or missing RFIDTL list leaves the detail panel in its current
                    // visibility and shows this message instead.
                    showErrorDialog("No Beneficiary linked to this account.");
                }
            }
        });
    }

    /**
     * method to populate the list of supported beneficiary codes
     */
    public void showBeneficiaryCodes() {
        // Sets an adapter and changes visibility, so it must run on the UI thread; handleResult
        // posts it there.
        JSONObject responseMap = (JSONObject) AppState.getRfiValue();
        recordList = (JSONArray) responseMap.get("RFIVAL");
        if (recordList != null && recordList.size() > 0) {
            // One entry per record, trimmed; for example two records with codes " A1" and "B2 "
            // give the choices "A1" and "B2".
            accountNumbers = new String[recordList.size()];
            int i = 0;
            for (Object o : recordList) {
                HashMap record = (JSONObject) o;
                accountNumbers[i] = record.get("BENEF_CODE").toString().trim();
                i++;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, accountNumbers);
            beneficiarySpinner.setAdapter(adapter);
            beneficiarySpinner.setVisibility(View.VISIBLE);
            // Hides any details from an earlier beneficiary until a code is picked again and
            // getRFIDtl replies.
            detailLayout.setVisibility(View.GONE);
        } else {
            showErrorDialog("No Beneficiary linked to this account.");
        }
    }

    /**
     * method to show the fund transfer confirmation screen
     */
    public void proceedTransfer() {
        // Checks run in screen order and stop at the first failure, so only one message is shown
        // per tap.
        if (!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblbenefrapid_10))) {
            return;
        }
        if (!validateSpinner(R.id.selectBenef, getResources().getString(R.string.lblbenefrapid_11))) {
            return;
        }
        // The amount is required with a minimum length of 1; the remarks check below passes false
        // with 0.
        if (!validateLength(R.id.amount, getResources().getString(R.string.lblbenefrapid_8), true, 1)) {
            return;
        }
        // Passes the displayed balance text and the typed amount to isAmountAtLeast; a false
        // result stops the transfer with this message.
        if (!isAmountAtLeast(String.valueOf(balanceView.getText()), String.valueOf(amountInput.getText()))) {
            showErrorDialog("Insufficient balance");
            return;
        }
        if (!validateLength(R.id.remarks, getResources().getString(R.string.lblbenefrapid_9), false, 0)) {
            return;
        }
        // confirmationRows is shared app state read by the confirmation screen, so it is cleared before
        // the rows for this transfer are added.
        AppState.confirmationRows.clear();
        addConfirmationDetails();

        // BENEFVAL carries the full value from the details reply, or an empty string when the
        // record had none.
        Intent intent = new Intent(activity, FundTrfConfirmation.class);
        intent.putExtra("TITLE", String.valueOf(titleView.getText()));
        intent.putExtra("TYPE", "RFITRF");
        intent.putExtra("BENEFVAL", beneficiaryFullValue);
        // Request code 2 is the one onActivityResult handles.
        startActivityForResult(intent, 2);
    }

    public void requestData(String type) {
        // Only these three request types reach the service; any other type is ignored. Each goes
        // to getCustData with the type passed along.
        if (type.equals("getAccountBalance") || type.equals("getRFIVal") || type.equals("getRFIDtl")) {
            callService("getCustData", type);
        }
    }

    @Override
    public JSONObject buildParams(String type, JSONObject params) {
        // The balance call sends the account as ACC_NUM and names that field in efields; the two
        // beneficiary calls send it as AC_NUM instead.
        if (type.equalsIgnoreCase("getAccountBalance")) {
            params.put("METHOD_NAME", type);
            params.put("ACC_NUM", String.valueOf(fromAccountSpinner.getText()));
            params.put("efields", "ACC_NUM");
        } else if (type.equalsIgnoreCase("getRFIVal")) {
            params.put("METHOD_NAME", type);
            params.put("AC_NUM", String.valueOf(fromAccountSpinner.getText()));
        } else if (type.equalsIgnoreCase("getRFIDtl")) {
            params.put("METHOD_NAME", type);
            params.put("AC_NUM", String.valueOf(fromAccountSpinner.getText()));
            // Uses the trimmed text of the selected code, so the picker must hold a choice when
            // getRFIDtl is sent.
            params.put("RFI_BENF", String.valueOf(beneficiarySpinner.getText()).trim());
        }
        // For any other type the params come back unchanged.
        return params;
    }

    @Override
    public void handleResult(String type, JSONObject result) {
        try {
            // Every reply first resets requestInProgress, before it is processed.
            requestInProgress = false;
            // Each type follows the same pattern: on success the reply is stored or shown. On a
            // server error, a session-expired restart happens when secureMode is off; otherwise
            // the server message is shown.
            if (type.equals("getAccountBalance")) {
                if (!hasServerError()) {
                    showAvailableBalance(result);
                } else {
                    if (!AppState.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                    showErrorDialog(getMessage());
                }
            } else if (type.equals("getRFIVal")) {
                if (!hasServerError()) {
                    // Stored before the UI post so showBeneficiaryCodes can read it from AppState.
                    AppState.setRfiValue(result);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBeneficiaryCodes();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed code lookup hides both the picker and the details, so no
                            // codes from an earlier account stay selectable.
                            beneficiarySpinner.setVisibility(View.GONE);
                            detailLayout.setVisibility(View.GONE);
                        }
                    });
                    if (!AppState.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                    showErrorDialog(getMessage());
                }
            } else if (type.equals("getRFIDtl")) {
                if (!hasServerError()) {
                    // Stored before the UI post so showBeneficiaryDetails can read it from
                    // AppState.
                    AppState.setRfiDetails(result);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBeneficiaryDetails();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the details are hidden here; the beneficiary picker stays
                            // available for another choice.
                            detailLayout.setVisibility(View.GONE);
                        }
                    });
                    if (!AppState.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                    showErrorDialog(getMessage());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        appContext = activity;
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful confirmation clears the shared rows and closes this screen; a
                    // cancel clears them but keeps this screen open for edits.
                    AppState.confirmationRows.clear();
                    finish();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    AppState.confirmationRows.clear();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int checkedId = buttonView.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The static activity and appContext are set first, because the listeners and reply
            // handlers registered below depend on them.
            activity = this;
            appContext = activity;
            Bundle extra = getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            availBalanceLabel = (TextView) findViewById(R.id.lblavlbalance);
            balanceView = (TextView) findViewById(R.id.avlbalance);
            beneNameLabel = (TextView) findViewById(R.id.lblbeneName);
            beneName = (TextView) findViewById(R.id.beneName);
            accNumLabel = (TextView) findViewById(R.id.lblaccNum);
            accNum = (TextView) findViewById(R.id.accNum);
            ifscLabel = (TextView) findViewById(R.id.lblifsc);
            ifsc = (TextView) findViewById(R.id.ifsc);
            beneBankLabel = (TextView) findViewById(R.id.lblbeneBank);
            beneBank = (TextView) findViewById(R.id.beneBank);
            conRateLabel = (TextView) findViewById(R.id.lblconRate);
            conRate = (TextView) findViewById(R.id.conRate);
            conAmtLabel = (TextView) findViewById(R.id.lblconAmt);
            conAmt = (TextView) findViewById(R.id.conAmt);
            rateValueA = (TextView) findViewById(R.id.conRateA);
            rateValueB = (TextView) findViewById(R.id.conRateB);
            amountInput = (EditText) findViewById(R.id.amount);
            remarksInput = (EditText) findViewById(R.id.remarks);
            // Applied to the remarks field only; the amount field gets the watcher at the end of
            // this method.
            applyAlphanumericFilter(remarksInput);
            fromAccountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
            beneficiarySpinner = (MaterialBetterSpinner) findViewById(R.id.selectBenef);
            beneficiarySpinner.setFocusable(true);
            // The picker and detail panel start hidden; the beneficiary-code and detail replies
            // make them visible.
            beneficiarySpinner.setVisibility(View.GONE);
            detailLayout = (RelativeLayout) findViewById(R.id.detailLayout);
            detailLayout.setVisibility(View.GONE);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);
            JSONObject responseMap = (JSONObject) AppState.getFromAccounts();
            recordList = (JSONArray) responseMap.get("FRMAC");
            // From Account
            if (recordList != null && recordList.size() > 0) {
                // A first pass counts eligible accounts so the array can be sized exactly before a
                // second pass fills it. For example, records with scheme types SBA, another type
                // and ODA give a count of 2, and the array holds the first and third account
                // numbers.
                int countAccount = 0;

                for (Object r : recordList) {
                    HashMap record = (JSONObject) r;
                    // Matches ignore case, so "sba" also qualifies.
                    if (record.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                            || record.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                            || record.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        countAccount++;
                    }
                }

                accountNumbers = new String[countAccount];
                int i = 0;
                for (Object r : recordList) {
                    HashMap record = (JSONObject) r;
                    if (record.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                            || record.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                            || record.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        accountNumbers[i] = record.get("AC_NO").toString();
                        i++;
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, accountNumbers);
                fromAccountSpinner.setAdapter(adapter);
            }

            fromAccountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starts the chain: balance, then beneficiary codes through
                    // showAvailableBalance.
                    requestData("getAccountBalance");
                }
            });

            beneficiarySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fetches details for the picked code, which in turn fills the detail panel
                    // and the converted amount.
                    requestData("getRFIDtl");
                }
            });

            //Button Handlers

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedTransfer();
                }
            });

            titleView.setTypeface(AppState.regularFont);
            availBalanceLabel.setTypeface(AppState.boldFont);
            balanceView.setTypeface(AppState.boldFont);
            accNum.setTypeface(AppState.boldFont);
            ifscLabel.setTypeface(AppState.boldFont);
            ifsc.setTypeface(AppState.boldFont);
            conAmtLabel.setTypeface(AppState.boldFont);
            conAmt.setTypeface(AppState.boldFont);
            rateValueA.setTypeface(AppState.boldFont);
            rateValueB.setTypeface(AppState.boldFont);
            amountInput.setTypeface(AppState.boldFont);
            remarksInput.setTypeface(AppState.boldFont);
            fromAccountSpinner.setTypeface(AppState.boldFont);
            beneficiarySpinner.setTypeface(AppState.boldFont);
            proceedButton.setTypeface(AppState.mediumFont);
            cancelButton.setTypeface(AppState.mediumFont);
            beneNameLabel.setTypeface(AppState.boldFont);
            beneName.setTypeface(AppState.boldFont);
            accNumLabel.setTypeface(AppState.boldFont);
            beneBankLabel.setTypeface(AppState.boldFont);
            beneBank.setTypeface(AppState.boldFont);
            conRateLabel.setTypeface(AppState.boldFont);
            conRate.setTypeface(AppState.boldFont);
            // Added last, after all views exist, since the watcher reads conRate, conAmt and
            // amountInput.
            amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        // Checked on every resume, including the return from the confirmation screen, and restarts
        // on an expired session.
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
            return;
        }
    }

    public void addConfirmationDetails() {
        // Appends nine label and value rows in a fixed order; each row is a new map with KEY
        // holding the label and DESC holding the value. Account, beneficiary code and beneficiary
        // account number are trimmed; the other values are copied as shown.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_6));
        item.put("DESC", String.valueOf(fromAccountSpinner.getText()).trim());
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_12));
        item.put("DESC", String.valueOf(beneficiarySpinner.getText()).trim());
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_1));
        item.put("DESC", String.valueOf(beneName.getText()));
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_7));
        item.put("DESC", String.valueOf(accNum.getText()).trim());
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_3));
        item.put("DESC", String.valueOf(ifsc.getText()));
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_5));
        item.put("DESC", String.valueOf(conRate.getText()));
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_16));
        item.put("DESC", String.valueOf(amountInput.getText()));
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_9));
        item.put("DESC", String.valueOf(remarksInput.getText()));
        AppState.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblbenefrapid_13));
        item.put("DESC", String.valueOf(conAmt.getText()));
        AppState.confirmationRows.add(item);
    }

    /**
     * Recomputes the converted amount as the conversion rate times the typed amount whenever the
     * amount text changes, and it is also called directly after new details arrive.
     */
    private class AmountTextWatcher implements TextWatcher {
        private View view;

        private AmountTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Only the amount field is handled; a watcher on any other view does nothing.
            switch (view.getId()) {
                case R.id.amount:
                    try {
                        // Without a rate the converted amount views are left as they are.
                        if (conRate.getText().toString() != null && !conRate.getText().toString().equals("")) {
                            conAmtLabel.setVisibility(View.VISIBLE);
                            conAmt.setVisibility(View.VISIBLE);
                            // The pattern keeps at most two decimals and adds no trailing zeros.
                            // For example, a rate of 1.5 and an amount of 2 show "3", while 95.123
                            // times 3 shows "285.37".
                            DecimalFormat df = new DecimalFormat("###.##");
                            double rate = Double.valueOf(conRate.getText().toString());
                            // An empty or non-numeric amount or rate throws a
                            // NumberFormatException, which is caught, leaving the converted amount
                            // at its last value.
                            double amount = rate * Double.valueOf(amountInput.getText().toString());
                            conAmt.setText(String.valueOf(df.format(amount)));
                        }
                    } catch (Exception e) {
                    }
                default:
                    break;
            }
        }
    }
}

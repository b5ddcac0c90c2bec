/*
 * Lets the user pick an eligible account, shows its balance, then listens for an audio tone
 * through SoundRecorder and turns the decoded text into a payment passed to FundTrfConfirmation.
 * onCreate fills the account spinner, and choosing an account calls requestBalance; handleResult
 * then hands the reply to showBalance. The fetched availableBalance is what unlocks the check
 * button, which swaps to the progress card and starts recording. The decode callback splits the
 * payload into fields and calls openConfirmation, which fills the shared
 * AppState.confirmationRows. Those rows are cleared again when request code 2 returns to
 * onActivityResult.
 */
package com.ixrelor.mconnectuk;

import org.json.simple.JSONArray;

import org.json.simple.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ralnoria.tone.SoundRecorder;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BobTonePay extends MConnectBaseActivity {
    Context context;
    Activity activity;
    /**
     * The decoded-payment fields start as empty strings, so the confirmation extras are never
     * null. availableBalance starts null, which the check button treats the same as empty.
     */
    String availableBalance, transactionId = "", referenceCode = "", amount = "", bin = "";

    SoundRecorder toneRecorder;

    TextView titleView, descView, balanceLabelView, balanceView;
    Button checkButton;

    MaterialBetterSpinner accountSpinner;
    CardView inputCard, progressCard;

    ImageView waveView;
    AnimationDrawable waveAnimation;

    /**
     * Runs the UI changes through activity.runOnUiThread. A reply without "AvailBal" resets
     * availableBalance to empty, which blocks the check button again.
     */
    public void showBalance(final JSONObject responseMap) {
        if (responseMap != null && responseMap.containsKey("AvailBal")) {
            availableBalance = (String) responseMap.get("AvailBal");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Formatting happens inside the runnable on the field itself, so an empty
                    // balance is shown as just "GBP ".
                    if (!availableBalance.equalsIgnoreCase("")) {
                        availableBalance = formatAmount(availableBalance);
                    }
                    balanceView.setTypeface(AppState.boldFont);
                    balanceView.setText("GBP " + availableBalance);
                }
            });
        } else {
            availableBalance = "";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    balanceView.setText("");
                }
            });
        }
    }

    /**
     * Only "getAccountBalance" is acted on; it is sent as callService("getCustData", methodName),
     * and any other name does nothing.
     */
    public void requestBalance(String methodName) {
        switch (methodName) {
            case "getAccountBalance":
                callService("getCustData", methodName);
                break;
        }
    }

    /**
     * A failure to start the wave animation is ignored so that recording still starts.
     */
    public void startToneRecording() {
        try {
            waveAnimation.start();
        } catch (Exception e) {
        }
        toneRecorder.startRecording(5, 7, false, 1000, 16);
    }

    @Override
    public JSONObject buildParams(String methodName, JSONObject params) {
        try {
            if (methodName.equalsIgnoreCase("getAccountBalance")) {
                params.put("METHOD_NAME", methodName);
                params.put("ACC_NUM", String.valueOf(accountSpinner.getText()));
                params.put("efields", "ACC_NUM");
            }
        } catch (Exception e) {
        }
        return params;
    }

    @Override
    public void handleResult(String methodName, JSONObject resultSet) {
        try {
            requestInProgress = false;
            // The if has no braces; the else below pairs with hasError(), not with this
            // method-name check.
            if (methodName.equals("getAccountBalance"))
                if (hasError()) {
                    // Outside secure mode an error is shown as an expired session and the app is
                    // restarted; in secure mode the server message is shown in a dialog instead.
                    if (!AppState.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else
                        showErrorDialog(getMessage());
                } else {
                    showBalance(resultSet);
                }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        appContext = activity;
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                AppState.confirmationRows.clear();
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                AppState.confirmationRows.clear();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step sits in one try with an empty catch, so any failure, such as a null
        // accounts object, silently skips the rest of the wiring.
        try {
            activity = BobTonePay.this;
            context = BobTonePay.this;

            titleView = findViewById(R.id.title);
            accountSpinner = findViewById(R.id.fromaccntSpinner);
            balanceLabelView = findViewById(R.id.lblavlbalance);
            balanceView = findViewById(R.id.avlbalance);

            inputCard = findViewById(R.id.card_view2);
            progressCard = findViewById(R.id.card_view3);

            checkButton = findViewById(R.id.checktone);
            inputCard.setVisibility(View.VISIBLE);
            progressCard.setVisibility(View.GONE);
            waveView = findViewById(R.id.tonewave);
            waveView.setBackgroundResource(R.drawable.tone_wave);

            waveAnimation = (AnimationDrawable) waveView.getBackground();

            descView = findViewById(R.id.lbltonepaydesc);

            descView.setTypeface(AppState.regularFont);
            titleView.setTypeface(AppState.regularFont);

            balanceLabelView.setTypeface(AppState.boldFont);
            balanceView.setTypeface(AppState.boldFont);

            JSONObject fromAccounts = (JSONObject) AppState.getFromAccounts();
            ArrayList sortList = (JSONArray) fromAccounts.get("FRMAC");

            // Two passes are made over the accounts: the first counts those with scheme type SBA,
            // CAA or ODA to size the array, and the second copies their AC_NO values in list
            // order. For accounts typed SBA, LOAN, CAA, the count is 2 and the spinner shows the
            // first and third numbers.
            if (sortList != null && sortList.size() > 0) {
                int count = 0;
                Iterator itList = sortList.iterator();
                while (itList.hasNext()) {
                    HashMap itMap = (JSONObject) itList.next();
                    if (itMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || itMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || itMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        count++;
                    }
                }
                String listItems[] = new String[count];
                count = 0;
                itList = sortList.iterator();
                while (itList.hasNext()) {
                    HashMap itMap = (JSONObject) itList.next();
                    if (itMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || itMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || itMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        listItems[count] = itMap.get("AC_NO").toString();
                        count++;
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, listItems);
                accountSpinner.setAdapter(adapter);
                // Auto-selection tests the size of the full account list, not the filtered one. It
                // happens only when exactly one account exists and it is eligible, and then the
                // balance is fetched at once.
                if (sortList.size() == 1 && listItems.length > 0) {
                    accountSpinner.setText(listItems[0]);
                    requestBalance("getAccountBalance");
                }
            }

            accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    requestBalance("getAccountBalance");
                }
            });

            // One recorder is created per screen and reused for every scan started by the check
            // button.
            toneRecorder = new SoundRecorder(context, AppState.statusMessage);

            toneRecorder.setOnDataFoundListener(new SoundRecorder.OnDataFoundListener() {
                @Override
                public void onDataFound(long data, int nVal1, short nVal2) {
                }

                @Override
                public void onDataFound(String decodedData, int nMethod, boolean bIsValid, short nErrorCheck) {
                    try {
                        waveAnimation.stop();
                    } catch (Exception e) {
                    }
                    // A null, empty or "Expired" result ends the scan through showInvalidData
                    // without touching the earlier parsed fields.
                    if (decodedData == null || decodedData.isEmpty() || decodedData.equalsIgnoreCase("Expired")) {
                        showInvalidData();
                        return;
                    }
                    try {
                        // The first 20 characters form the reference code, the rest is the amount
                        if (nMethod == 8) {
                            // The transaction id is the first 10 characters, so it is a prefix of
                            // the 20-character reference code. For a 26-character decode, the id
                            // is characters 0 to 9, the reference code is 0 to 19, and the amount
                            // is 20 to 25.
                            transactionId = decodedData.substring(0, 10);
                            referenceCode = decodedData.substring(0, 20);
                            amount = decodedData.substring(20, decodedData.length());
                        } else if (nMethod == 5) {
                            // Methods 5 and 6 also take the first two characters as the bin;
                            // method 8 does not set it.
                            bin = decodedData.substring(0, 2);
                            transactionId = decodedData.substring(0, 10);
                            referenceCode = decodedData.substring(0, 20);
                            amount = decodedData.substring(20, decodedData.length());
                        } else if (nMethod == 6) {
                            bin = decodedData.substring(0, 2);
                            transactionId = decodedData.substring(0, 10);
                            referenceCode = decodedData.substring(0, 20);
                            amount = decodedData.substring(20, decodedData.length());
                        } else {
                            // Any other method number returns silently, without opening the
                            // confirmation or showing an error.
                            return;
                        }
                        openConfirmation();
                    } catch (Exception e) {
                        // A payload shorter than 20 characters makes substring throw, and that
                        // throw lands here as invalid data.
                        showInvalidData();
                    }
                }

                @Override
                public void onProcessComplete(int i, Object o) {
                }

                @Override
                public void onErrorResponse(int i, Object o) {
                }
            });

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A scan is allowed only after showBalance has stored a non-empty balance for
                    // the chosen account.
                    if (availableBalance == null || availableBalance.equalsIgnoreCase("")) {
                        showErrorDialog("Please select your account.");
                        return;
                    }

                    inputCard.setVisibility(View.GONE);
                    progressCard.setVisibility(View.VISIBLE);
                    startToneRecording();
                }
            });

        } catch (Exception e) {
        }
    }

    /** Puts the input card back and reports tone data that could not be read. */
    private void showInvalidData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputCard.setVisibility(View.VISIBLE);
                progressCard.setVisibility(View.GONE);
                showErrorDialog("Invalid Transaction Data");
            }
        });
    }

    /**
     * Restores the input card whatever the outcome, so the screen is usable again after an error
     * or on return from confirmation.
     */
    public void openConfirmation() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputCard.setVisibility(View.VISIBLE);
                progressCard.setVisibility(View.GONE);

                // The displayed balance text, including its "GBP " prefix and formatting, is
                // compared with the decoded amount string.
                if (!isAmountAtLeast(String.valueOf(balanceView.getText()), amount)) {
                    showErrorDialog("Insufficient balance");
                } else {
                    Intent inTrfAcConfirm = new Intent(activity, FundTrfConfirmation.class);
                    // The shared rows are cleared before adding three rows in a fixed order:
                    // account, reference code, amount. The confirmation screen receives these
                    // along with the raw fields as extras.
                    AppState.confirmationRows.clear();
                    HashMap<String, String> itTemp = new HashMap<>();
                    itTemp.put("KEY", getResources().getString(R.string.lbltonepay_1));
                    itTemp.put("DESC", String.valueOf(accountSpinner.getText()).trim());
                    AppState.confirmationRows.add(itTemp);
                    itTemp = new HashMap<>();
                    itTemp.put("KEY", getResources().getString(R.string.lbltonepay_3));
                    itTemp.put("DESC", referenceCode);
                    AppState.confirmationRows.add(itTemp);
                    itTemp = new HashMap<>();
                    itTemp.put("KEY", getResources().getString(R.string.lbltonepay_4));
                    itTemp.put("DESC", amount);
                    AppState.confirmationRows.add(itTemp);

                    inTrfAcConfirm.putExtra("TITLE", String.valueOf(titleView.getText()));
                    // The TYPE extra marks this confirmation as a tone payment; the bin is sent
                    // even when empty, which is the case for method 8.
                    inTrfAcConfirm.putExtra("TYPE", "RALNORIA");
                    inTrfAcConfirm.putExtra("TID", transactionId);
                    inTrfAcConfirm.putExtra("REFCODE", referenceCode);
                    inTrfAcConfirm.putExtra("AMOUNTSTR", amount);
                    inTrfAcConfirm.putExtra("BIN", bin);

                    startActivityForResult(inTrfAcConfirm, 2);
                }
            }
        });
    }
}

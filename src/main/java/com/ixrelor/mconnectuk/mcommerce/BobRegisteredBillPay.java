/*
 * Screen for paying a registered biller from one of the customer's own accounts. Choosing an
 * account from a dialog fetches and shows its balance. The beneficiary button fetches the
 * registered billers and opens a list screen, and the biller picked there is turned into read-only
 * rows in dynamicLayout. Proceed validates the form, copies account, biller rows and amount into
 * AppState.confirmationRows and opens the confirmation screen. Service calls go through fetchData,
 * which passes a service name to callService; buildParams and handleResult branch on that same
 * name, and request codes 1 and 2 link the child screens to onActivityResult.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BobRegisteredBillPay extends MConnectBaseActivity {

    /**
     * Set in onCreate and used as the context for dialogs, intents and runOnUiThread, so every
     * method here needs onCreate to have run first.
     */
    public static Activity activity;
    /**
     * Both arrays are reallocated by buildDynamicFields for each chosen biller and are read by
     * index, up to fieldCount, in openConfirmation.
     */
    static TextView[] labels;
    static EditText[] inputs;
    TextView titleView;
    RelativeLayout dynamicLayout;
    TextView availableBalanceLabel;
    TextView availableBalanceView;
    EditText fromAccountField;
    Button selectBenefButton;
    Button proceedButton;
    Button cancelButton;
    EditText amountField;
    String availableBalance;
    String serviceCode = "";
    String authenticatorsDetails = "";
    String billerShortName = "";
    String billerAccountId = "";
    ArrayAdapter<String> accountAdapter;
    /**
     * Number of biller rows last built; zero means no beneficiary has been chosen yet, and
     * validateForm refuses to proceed in that case.
     */
    int fieldCount = 0;
    /**
     * Id of the row that the next row is placed below. The start value belongs to no row, so the
     * first row's BELOW rule names no sibling.
     */
    int nextViewId = 12346;
    int fieldIndex = 0;
    int lastFieldIndex = -1;
    int currentId = 0;
    int lastId = 0;

    /**
     * May be called off the UI thread, so the view work goes through runOnUiThread. The field is
     * written before posting, and each runnable reads it when it runs. A null result, or one
     * without "AvailBal", clears the display.
     */
    public void showAvailableBalance(JSONObject result) {
        Runnable runnable;
        if (result != null && result.containsKey("AvailBal")) {
            availableBalance = (String) result.get("AvailBal");

            runnable = new Runnable() {
                @Override
                public void run() {
                    // An empty balance skips formatAmount and shows just the "GBP " prefix.
                    if (!availableBalance.equalsIgnoreCase("")) {
                        availableBalance = formatAmount(availableBalance);
                    }

                    availableBalanceView.setTypeface(AppState.boldFont);
                    availableBalanceView.setText("GBP " + availableBalance);

                    amountField.requestFocus();
                }
            };
        } else {
            availableBalance = "";

            runnable = new Runnable() {
                @Override
                public void run() {
                    availableBalanceView.setText("");
                }
            };
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Fills the selection adapter from the "FRMAC" array of the stored from-accounts. A null or
     * empty array leaves the adapter empty, so the dialog has no rows.
     */
    public void setupAccountSelector() {
        this.accountAdapter = new ArrayAdapter<String>(activity, R.layout.dialogbox_selection);

        JSONArray fromAccounts = (JSONArray) ((JSONObject) AppState.getFromAccounts()).get("FRMAC");

        if (fromAccounts != null) {
            if (fromAccounts.size() > 0) {
                for (Object entry : fromAccounts) {
                    HashMap fromAccount = (JSONObject) entry;
                    if (!fromAccount.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") && !fromAccount.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")) {
                        if (fromAccount.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        }
                    }
                }

                // Only accounts whose SCHEME_TYPE is SBA, CAA or ODA, compared ignoring case, are
                // offered, each listed by its AC_NO.
                for (Object entry : fromAccounts) {
                    HashMap fromAccount = (JSONObject) entry;
                    if (fromAccount.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || fromAccount.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || fromAccount.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        this.accountAdapter.add(fromAccount.get("AC_NO").toString());
                    }
                }
            }
        }

        // Removing the key listener stops keyboard editing, so an account can only be set through
        // the dialog; the drawable shows a dropdown arrow.
        this.fromAccountField.setKeyListener(null);
        this.fromAccountField.setKeyListener(null);
        this.fromAccountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
        // Opens the dialog on finger-up and consumes that event. Other actions, or an exception
        // while opening, return false so the event passes on.
        this.fromAccountField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showAccountDialog();
                        return true;
                    }
                } catch (Exception ignored) {
                }
                return false;
            }
        });
    }

    /**
     * The account is written into fromAccountField before fetchData runs, and that order matters:
     * buildParams reads the account number for the balance request from that field.
     */
    public void showAccountDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BobRegisteredBillPay.activity);

        TextView title = new TextView(BobRegisteredBillPay.this);
        title.setText(getResources().getString(R.string.lblquickbillpay_1));
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 30, 10, 30);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTypeface(AppState.regularFont);
        alertDialog.setCustomTitle(title);

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setAdapter(this.accountAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String selected = BobRegisteredBillPay.this.accountAdapter.getItem(which);
                fromAccountField.setText(selected);
                fetchData("getAccountBalance");
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        // Styling runs after show because the dialog's message and button views only exist once it
        // is shown; styleDialog still checks each for null.
        styleDialog(dialog);
    }

    /**
     * names and values are parallel arrays, one row per name. An exception while building a row is
     * swallowed and the loop moves on to the next name.
     */
    public void buildDynamicFields(final String[] names, final String[] values) {
        try {
            this.fieldIndex = 0;
            this.fieldCount = names.length;
            this.fieldIndex = 0;
            this.labels = null;
            this.inputs = null;
            this.labels = new TextView[this.fieldCount];
            this.inputs = new EditText[this.fieldCount];

            RelativeLayout.LayoutParams rparams;
            LinearLayout.LayoutParams params;
            LinearLayout mainLay;
            TextInputLayout til;
            float scale = getResources().getDisplayMetrics().density;
            // 40dp converted to pixels and rounded; at density 2.0 this gives 80.5, cast to 80.
            int height = (int) (40 * scale + 0.5f);

            this.dynamicLayout.setVisibility(View.VISIBLE);
            // Clearing the old rows and resetting the counters keeps the rows from piling up when
            // a different biller is chosen.
            this.dynamicLayout.removeAllViews();
            this.nextViewId = 12346;
            this.lastFieldIndex = -1;
            this.currentId = 0;
            this.lastId = 0;

            for (int i = 0; i < this.fieldCount; i++) {
                try {
                    mainLay = new LinearLayout(getApplicationContext());
                    rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Each row is placed below the row added before it
                    rparams.addRule(RelativeLayout.BELOW, this.nextViewId);
                    mainLay.setLayoutParams(rparams);
                    rparams.setMargins(0, 10, 0, 0);

                    // With nextViewId at 12346, the first row gets id 12347 and sits below 12346.
                    // Then nextViewId becomes 12347, so the second row gets 12348 and sits below
                    // 12347.
                    this.currentId = this.nextViewId + 1;
                    this.lastId = this.nextViewId + 1;
                    mainLay.setId(this.currentId);
                    this.dynamicLayout.addView(mainLay);

                    this.lastFieldIndex++;

                    this.currentId = this.nextViewId + 2;
                    this.labels[this.lastFieldIndex] = new TextView(this);
                    this.labels[this.lastFieldIndex].setText(names[this.fieldIndex]);

                    inputs[this.lastFieldIndex] = new EditText(this);
                    this.currentId = this.nextViewId + 3;

                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    til = new TextInputLayout(BobRegisteredBillPay.this);
                    til.setLayoutParams(params);

                    this.inputs[this.lastFieldIndex].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    this.inputs[this.lastFieldIndex].setId(this.currentId);
                    // Only the first input takes focus.
                    if (this.lastFieldIndex == 0) {
                        this.inputs[this.lastFieldIndex].requestFocus();
                    }
                    this.inputs[this.lastFieldIndex].setHeight(height);
                    this.inputs[this.lastFieldIndex].setInputType(InputType.TYPE_CLASS_TEXT);
                    this.inputs[this.lastFieldIndex].setHint(names[this.fieldIndex]);
                    this.inputs[this.lastFieldIndex].setTypeface(AppState.boldFont);
                    this.inputs[this.lastFieldIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    // A null key listener makes the biller value read-only, so it is only shown
                    // and passed on to the confirmation rows.
                    this.inputs[this.lastFieldIndex].setKeyListener(null);
                    this.inputs[this.lastFieldIndex].setText(values[this.fieldIndex]);
                    til.addView(this.inputs[this.lastFieldIndex]);
                    mainLay.addView(til);

                    // Moves the anchor to the row just added so the next row stacks beneath it.
                    this.nextViewId = this.lastId;
                } catch (Exception ignored) {
                }
                // Incremented outside the inner try, so after a failed row the next pass still
                // reads the next name and value.
                this.fieldIndex++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks stop at the first failure, in this order: account chosen, amount entered, balance
     * sufficient, amount non-zero, beneficiary chosen.
     */
    public void validateForm() {
        if (!validateLength(R.id.fromaccntSpinner, getResources().getString(R.string.lblquickbillpay_1), Boolean.FALSE, 1)) {
            return;
        }

        if (!validateLength(R.id.amount, getResources().getString(R.string.lblquickbillpay_6), Boolean.TRUE, 1)) {
            return;
        }

        // The balance text passed here includes the "GBP " prefix set by showAvailableBalance; a
        // false result is reported as insufficient balance.
        if (!isAmountAtLeast(String.valueOf(this.availableBalanceView.getText()), String.valueOf(this.amountField.getText()))) {
            showErrorDialog("Insufficient balance");
        } else if (Double.parseDouble(String.valueOf(this.amountField.getText())) == 0) {
            showErrorDialog("Amount cannot not be zero.");
        } else if (fieldCount != 0) {
            openConfirmation();
        } else {
            showErrorDialog("Select Registered Bill Pay Beneficiary.");
        }
    }

    /**
     * Both known names go to callService under "getCustData", with the service name carried along
     * for buildParams and handleResult; any other name does nothing.
     */
    public void fetchData(String serviceName) {

        if (serviceName.equals("getAccountBalance")) {
            callService("getCustData", serviceName);
        } else if (serviceName.equals("billdeskViewServices")) {
            callService("getCustData", serviceName);
        }
    }

    /**
     * Applies the app's fonts and colour to the message and cancel button when they are present.
     */
    public void styleDialog(AlertDialog dialog) {
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(AppState.boldFont);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setTextColor(getResources().getColor(R.color.colorPrimary));
            negative.setTypeface(AppState.mediumFont);
        }
    }

    @Override
    public JSONObject buildParams(String serviceName, JSONObject param) {
        String fieldVlaue = "";
        String fields = "";
        if (serviceName.equalsIgnoreCase("getAccountBalance")) {
            param.put("METHOD_NAME", serviceName);
            fieldVlaue = String.valueOf(this.fromAccountField.getText());
            fields = "ACC_NUM";
        } else if (serviceName.equalsIgnoreCase("billdeskViewServices")) {
            param.put("METHOD_NAME", serviceName);
            fieldVlaue = AppState.customerId;
            fields = "CUST_ID";
        } else {
            return param;
        }

        param.put(fields, fieldVlaue);
        param.put("efields", fields);

        return param;
    }

    @Override
    public void handleResult(String serviceName, JSONObject result) {
        try {
            // requestInProgress is cleared before handling so the base class treats the request as finished
            // even if handling throws.
            this.requestInProgress = false;
            if (serviceName.equals("getAccountBalance")) {
                if (this.hasError()) {
                    if (!AppState.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        showErrorDialog(getMessage());
                    }
                } else {
                    showAvailableBalance(result);
                }
            } else if (serviceName.equals("billdeskViewServices")) {
                if (this.hasError()) {
                    if (!AppState.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        AppState.setRegisteredBillers(null);
                    }
                } else {
                    AppState.setRegisteredBillers(result);
                }

                // Reached after every outcome of the biller request, error or not, unless an
                // exception was thrown first; request code 1 routes the picked biller back to
                // onActivityResult.
                Intent intent = new Intent(activity, RegBillPayBeneficiaryList.class);
                startActivityForResult(intent, 1);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        BobRegisteredBillPay.this.appContext = activity;

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                billerAccountId = data.getStringExtra("BILLER_ACCOUNT_ID");
                serviceCode = data.getStringExtra("BILLS_SERVICE_CODE");
                billerShortName = data.getStringExtra("BILLER_SHORT_NAME");
                authenticatorsDetails = data.getStringExtra("BILLS_AUTHENTICATORS_DETAILS");

                // The values join the service name and authenticator details, and the labels add
                // "Biller Name" before the display label. For example, "Water" and "998" with
                // label "Account No" give names ["Biller Name", "Account No"] and values ["Water",
                // "998"]. A missing extra is concatenated as the text "null".
                String label = data.getStringExtra("BILLS_SERVICE_NAME") + "!" + data.getStringExtra("BILLS_AUTHENTICATORS_DETAILS");
                String labels = "Biller Name!" + data.getStringExtra("BILLS_DISPLAY_LABEL");

                buildDynamicFields(labels.split("!"), label.split("!"));

                amountField.requestFocus();
            }
        }

        // Request 2 is the confirmation screen; confirmationRows is cleared on both outcomes, and on
        // success this screen also closes.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                AppState.confirmationRows.clear();
                finish();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                AppState.confirmationRows.clear();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            BobRegisteredBillPay.activity = this;
            BobRegisteredBillPay.this.appContext = activity;

            getIntent().getExtras();

            this.titleView = (TextView) this.findViewById(R.id.title);
            this.dynamicLayout = (RelativeLayout) this.findViewById(R.id.dynamicLayout);
            this.availableBalanceLabel = (TextView) this.findViewById(R.id.lblavlbalance);
            this.availableBalanceView = (TextView) this.findViewById(R.id.avlbalance);
            this.amountField = (EditText) this.findViewById(R.id.amount);
            this.fromAccountField = (EditText) this.findViewById(R.id.fromaccntSpinner);

            setupAccountSelector();

            this.selectBenefButton = (Button) this.findViewById(R.id.selectRegBenef);
            this.proceedButton = (Button) this.findViewById(R.id.proceed);
            this.cancelButton = (Button) this.findViewById(R.id.cancel);

            this.titleView.setTypeface(AppState.regularFont);
            this.availableBalanceLabel.setTypeface(AppState.boldFont);

            this.amountField.setTypeface(AppState.boldFont);
            this.fromAccountField.setTypeface(AppState.boldFont);
            this.selectBenefButton.setTypeface(AppState.mediumFont);
            this.proceedButton.setTypeface(AppState.mediumFont);
            this.cancelButton.setTypeface(AppState.mediumFont);

            this.selectBenefButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchData("billdeskViewServices");
                }
            });

            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            this.proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateForm();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        BobRegisteredBillPay.this.appContext = activity;
        if (!this.isSessionValid()) {
            this.showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Rebuilds the shared rows from scratch so rows from an earlier attempt are not kept. The
     * biller ids and authenticator details saved in onActivityResult go along as extras, and
     * request code 2 matches the handling in onActivityResult.
     */
    public void openConfirmation() {
        // confirmationRows is shared application state holding the confirmation rows: account first, then
        // one row per biller field, then the amount.
        AppState.confirmationRows.clear();
        HashMap<String, String> param = null;

        param = new HashMap<String, String>();
        param.put("KEY", this.getResources().getString(R.string.lblquickbillpay_1));
        param.put("DESC", String.valueOf(this.fromAccountField.getText()).trim());
        AppState.confirmationRows.add(param);

        for (int i = 0; i < this.fieldCount; i++) {
            param = new HashMap<String, String>();
            param.put("KEY", String.valueOf(this.labels[i].getText()));
            param.put("DESC", String.valueOf(this.inputs[i].getText()));
            AppState.confirmationRows.add(param);
        }

        param = new HashMap<String, String>();
        param.put("KEY", this.getResources().getString(R.string.lblquickbillpay_6));
        param.put("DESC", String.valueOf(this.amountField.getText()));
        AppState.confirmationRows.add(param);

        Intent intent = new Intent(activity, BillPayConfirmation.class);
        intent.putExtra("TITLE", String.valueOf(this.titleView.getText()));
        intent.putExtra("TYPE", "BILLPAYUTIL");
        intent.putExtra("BILLER_ID", serviceCode);
        intent.putExtra("BILLER_SHORT_NAME", billerShortName);
        intent.putExtra("BILLER_ACCOUNT_ID", billerAccountId);
        intent.putExtra("AMOUNT", String.valueOf(this.amountField.getText()));
        intent.putExtra("AUTHENTICATORS_DETAILS", authenticatorsDetails);
        startActivityForResult(intent, 2);
    }
}

/*
 * Shows a read-only summary of a pending limit change, collects a four-digit MPIN in a dialog,
 * submits the change, reports the outcome and then closes with a result code. The launching
 * intent's extras carry the title and every value sent. The title decides between a debit card
 * limit request and a user service limit request. Either the dialog's OK button or typing the
 * fourth MPIN digit calls submitLimitChange, which hands the method name to callService.
 * buildParams fills the request for those method names from the extras and a salted MPIN hash, and
 * handleResult turns the reply into a dialog.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.simple.JSONObject;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

/**
 * Confirmation screen for a limit change; it lists AppConfig.confirmationRows, takes the MPIN in a dialog
 * and submits either a debit card limit change or a user service limit change built from the
 * launching intent's extras.
 */
public class MyLimitsConfirmation extends MConnectBaseActivity {

    /**
     * Static reference to the live screen; onCreate sets it, the list adapter receives it as both
     * context and activity, and onResume copies it into the inherited appContext.
     */
    public static Activity currentActivity;
    Button proceedButton, editButton;
    TextView title;
    /**
     * Replaced each time showMpinDialog runs; buildParams reads its digits, so a dialog must have
     * been shown before any submit.
     */
    EditText mpin;
    AlertDialog mpinDialog;
    /**
     * Set from the launching intent in onCreate; onCreate reads TITLE from it and buildParams
     * reads every limit value from it.
     */
    Bundle extras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            currentActivity = MyLimitsConfirmation.this;
            extras = this.getIntent().getExtras();

            title = (TextView) findViewById(R.id.title);
            // The title is stored uppercased, which is why the later checks against the card limit
            // label use equalsIgnoreCase.
            title.setText(extras.getString("TITLE").toUpperCase());

            proceedButton = (Button) findViewById(R.id.proceed);
            editButton = (Button) findViewById(R.id.edit);

            proceedButton.setTypeface(AppConfig.mediumFont);
            editButton.setTypeface(AppConfig.mediumFont);

            // Edit closes the screen with RESULT_CANCELED and an empty intent, sending nothing.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMpinDialog();
                }
            });

            // The rows shown are whatever AppConfig.confirmationRows holds when this screen is
            // created; this activity does not fill them.
            ListView lvInfo = (ListView) findViewById(android.R.id.list);
            ConfirmationPageAdapter adapter = new ConfirmationPageAdapter(
                    MyLimitsConfirmation.currentActivity,
                    AppConfig.confirmationRows,
                    MyLimitsConfirmation.currentActivity
            );

            lvInfo.setAdapter(adapter);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Points the inherited appContext at this screen before the session check, so an expired
        // session ends in the error-and-restart message.
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Reports RESULT_CANCELED, the same result the Edit button gives.
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Builds a new dialog and MPIN field on each call. The text watcher submits on its own at four
     * digits, while OK submits whatever has been typed, for example only three digits.
     */
    public void showMpinDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyLimitsConfirmation.this);
        View promptView = MyLimitsConfirmation.this.getLayoutInflater().inflate(R.layout.mpin_dialog, null);

        alertDialogBuilder.setView(promptView);
        TextView mpinTitle = (TextView) promptView.findViewById(R.id.lblmpin);

        mpin = (EditText) promptView.findViewById(R.id.mpin);
        mpinTitle.setTypeface(AppConfig.boldFont);
        mpin.setTypeface(AppConfig.boldFont);
        mpin.addTextChangedListener(new MpinTextWatcher(mpin));

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Because onCreate uppercased the title, the comparison must ignore case so that a
                // mixed-case label still matches.
                if (title.getText().toString().equalsIgnoreCase(getResources().getString(R.string
                        .lblcardlimit))) {
                    submitLimitChange("setdebitCardLimit");
                } else {
                    submitLimitChange("setUserSrvcLimits");
                }
            }
        });

        // Cancel only closes the dialog; nothing is submitted and the screen stays open.
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        mpinDialog = alertDialogBuilder.create();

        Window window = mpinDialog.getWindow();
        // Lets the soft keyboard resize the dialog window instead of covering the MPIN field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mpinDialog.show();

        // Called after show(), once the dialog's buttons have been created.
        styleDialogButtons(mpinDialog, true, true);
    }

    public void showAlertDialog(final String msg) {

        try {

            final Activity activity = this;
            // Posted to the UI thread so the method can be called from any thread, such as a
            // response callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                    alertDialogBuilder.setTitle(MyLimitsConfirmation.this.getResources().getString(R.string.app_name));
                    alertDialogBuilder.setMessage(msg);
                    // Not cancelable, so only OK closes it, and OK always finishes the screen with
                    // RESULT_OK.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    styleDialogButtons(alertDialog, true, false);
                }
            });
        } catch (Exception e) {
        }
    }

    public void showInfoDialog(final String msg) {

        try {
            final Activity activity = this;
            // Builds the same non-cancelable dialog as showAlertDialog. handleResult uses it for
            // service-limit server errors, yet its OK still finishes with RESULT_OK.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                    alertDialogBuilder.setTitle(MyLimitsConfirmation.this.getResources().getString(R.string.app_name));
                    alertDialogBuilder.setMessage(msg);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    styleDialogButtons(alertDialog, true, false);
                }
            });
        } catch (Exception e) {
        }
    }

    public void submitLimitChange(String method) {

        // Any other method name is ignored. A limit method is passed to callService as the second
        // argument, after "getCustData2".
        if (method.equals("setUserSrvcLimits") || method.equals("setdebitCardLimit")) {

            callService("getCustData2", method);
        }
    }

    @Override
    public JSONObject buildParams(String methodName, JSONObject params) {

        // Service limit request: the service code and five amounts are copied from the extras as
        // strings, unchanged.
        if (methodName.equals("setUserSrvcLimits")) {

            String serviceCode = extras.getString("SERVICE_CODE");
            String minAmt = extras.getString("MIN_AMOUNT");
            String maxAmt = extras.getString("MAX_AMOUNT");
            String maxAmtForDay = extras.getString("MAX_AMT_FOR_DAY");
            String parAmtForWeek = extras.getString("MAX_AMT_FOR_WEEK");
            String maxAmtForMonth = extras.getString("MAX_AMT_FOR_MON");

            params.put("METHOD_NAME", methodName);
            params.put("CUST_ID", AppConfig.customerId);
            // ROLE_CODE is sent as a single space, not left empty.
            params.put("ROLE_CODE", " ");
            params.put("SERVICE_CODE", serviceCode);
            params.put("MIN_AMOUNT", minAmt);
            params.put("MAX_AMOUNT", maxAmt);
            params.put("MAX_AMT_FOR_DAY", maxAmtForDay);
            params.put("MAX_AMT_FOR_WEEK", parAmtForWeek);
            params.put("MAX_AMT_FOR_MON", maxAmtForMonth);

            // TRAN_PIN never carries the raw MPIN. The digits are first hashed with the customer
            // id and password salt, and that hash is then combined with randomSalt through
            // hashConcatenated.
            params.put("TRAN_PIN", HashUtils.hashConcatenated(
                    HashUtils.hashWithSalts(String.valueOf(mpin.getText()), AppConfig.customerId,
                            AppConfig.passwordSalt),
                    AppConfig.randomSalt)
            );

        } else if (methodName.equalsIgnoreCase("setdebitCardLimit")) {

            // Card limit request, matched ignoring case, unlike the service branch. The extras
            // ATM, POS, ECOMMERCE and CONTACTLESS are renamed to the W...Mode115 keys.
            params.put("METHOD_NAME", methodName);
            params.put("PAN2", extras.getString("PAN2"));
            params.put("LASTFILETIME60", extras.getString("LASTFILETIME60"));
            params.put("ATMLIMIT121", extras.getString("ATMLIMIT121"));
            params.put("POSLIMIT122", extras.getString("POSLIMIT122"));
            params.put("WATMMode115", extras.getString("ATM"));
            params.put("WPOSMode115", extras.getString("POS"));
            params.put("WEcomMode115", extras.getString("ECOMMERCE"));
            params.put("WContactLess115", extras.getString("CONTACTLESS"));
            // REQTYPE is fixed to "L" for every card limit request.
            params.put("REQTYPE", "L");
            params.put("TRAN_PIN", HashUtils.hashConcatenated(
                    HashUtils.hashWithSalts(String.valueOf(mpin.getText()), AppConfig.customerId,
                            AppConfig.passwordSalt),
                    AppConfig.randomSalt)
            );
        } else {
            // Unknown method names return params untouched and skip the efields entry below.
            return params;
        }

        // Added only for the two limit methods, naming CUST_ID as the efields value.
        params.put("efields", "CUST_ID");
        return params;
    }

    @Override
    public void handleResult(String methodName, JSONObject resultMap) {

        try {

            // Clears requestInProgress before any dialog is shown for this response.
            requestInProgress = false;

            // msg is filled only on success; every error path returns before it is used.
            String msg = null;
            if (methodName.equals("setUserSrvcLimits")) {

                // Service-limit failure: in secure mode a server error goes to showInfoDialog and
                // other errors to showErrorDialog; outside secure mode the session is restarted.
                if (hasError()) {
                    if (AppConfig.secureMode) {
                        if (hasServerError()) {
                            showInfoDialog(getMessage());
                        } else {
                            showErrorDialog(getMessage());
                        }
                    } else {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    }

                    return;
                } else {
                    // The success text for service limits comes from the MESSAGE key.
                    msg = (String) resultMap.get("MESSAGE");
                }

                showAlertDialog(msg);

            } else if (methodName.equals("setdebitCardLimit")) {

                // Card-limit failure: in secure mode showErrorAndFinish is called; outside secure
                // mode the session is restarted.
                if (hasError()) {

                    if (AppConfig.secureMode) {
                        showErrorAndFinish(getMessage());
                    } else {
                        showErrorAndRestart("Session expired! please login again");
                    }
                    return;
                } else {
                    // The card-limit success text comes from RESP_MSG instead of MESSAGE.
                    msg = resultMap.get("RESP_MSG").toString();
                }

                showAlertDialog(msg);
            }

        } catch (Exception e) {
        }
    }

    // Masks each entered MPIN digit with a dot image and submits once four digits are entered
    private class MpinTextWatcher implements TextWatcher {

        /**
         * The field this watcher was created for; onTextChanged acts only when its id is
         * R.id.mpin.
         */
        private View view;

        private MpinTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int idx;
            switch (view.getId()) {
                case R.id.mpin:

                    // Detaching first stops the setText and append below from calling
                    // onTextChanged again; the listener is reattached once the masked text is in
                    // place.
                    mpin.removeTextChangedListener(this);

                    String mpinText = String.valueOf(mpin.getText());
                    mpin.setText("");

                    // Each character keeps its digit but is drawn as the lens image through an
                    // ImageSpan. The field therefore shows dots while getText() still returns the
                    // digits used for hashing. For example, "47" gets two spans, over index 0 and
                    // index 1.
                    SpannableString ss = new SpannableString(mpinText);
                    for (idx = 0; idx < mpinText.toCharArray().length; idx++) {

                        Drawable d = getResources().getDrawable(R.mipmap.ic_lens);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                        ss.setSpan(span, idx, idx + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    mpin.append(ss);

                    mpin.addTextChangedListener(this);

                    // Example: after the fourth digit the length is 4, so the request is submitted
                    // and the dialog is dismissed; with fewer digits the watcher keeps waiting.
                    if (mpin.getText().toString().length() == 4) {

                        if (title.getText().toString().equalsIgnoreCase(getResources().getString(R.string
                                .lblcardlimit))) {
                            submitLimitChange("setdebitCardLimit");
                        } else {
                            submitLimitChange("setUserSrvcLimits");
                        }
                        // Dismissed only after submitLimitChange returns, so the MPIN field is
                        // still readable when the request is built.
                        mpinDialog.dismiss();
                    }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}

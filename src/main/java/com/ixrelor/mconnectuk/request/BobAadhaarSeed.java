/*
 * Lets the user seed an Aadhaar number to one of their accounts, confirm it with a four-digit
 * MPIN, and see a receipt. onCreate lists the FRMAC accounts of type SBA, CAA or ODA. Proceed
 * validates the fields and opens the MPIN dialog. The fourth MPIN digit, or OK, calls
 * onValidateConfirmed, which turns logging off and calls callService with the target
 * validateService. buildParams reads the screen and the dialog's MPIN field, and handleResult
 * turns logging back on and shows an error or the receipt.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

public class BobAadhaarSeed extends MConnectBaseActivity {
	TextView titleView;
    MaterialBetterSpinner accountSpinner;
    /**
     * mpinInput is not in the activity layout: showMpinDialog sets it from each new dialog and
     * buildParams reads it, so the dialog must be shown before a validateService request is built.
     */
    EditText mpinInput, aadhaarNumberInput, confirmAadhaarInput;
    Button proceedButton, cancelButton;
    AlertDialog mpinDialog;
	/**
	 * Static, so it holds the last instance whose onCreate ran; onResume copies it into
	 * appContext.
	 */
	public static Activity currentActivity;
    private class AadhaarMpinWatcher implements TextWatcher {

        private View view;

        private AadhaarMpinWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submits as soon as a four-digit MPIN has been typed
            switch (view.getId()) {
                case R.id.mpin:
                    // The test is on the whole field, so four digits pasted at once submit just
                    // like four typed one by one.
                    if (mpinInput.getText().toString().length() == 4) {
                        onValidateConfirmed("validateService");
                        mpinDialog.dismiss();
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    /**
     * Only "validateService" does anything here; buildParams and handleResult test for that same
     * name, and logging stays off until handleResult sets it back.
     */
    public void onValidateConfirmed(String target) {
        if(target.equals("validateService"))
        {
            AppConfig.loggingEnabled = false;
            callService("getCustData",target);
        }
	}

    /**
     * Builds a fresh dialog on each call, replacing mpinDialog and mpinInput, so each attempt
     * starts empty. OK submits whatever was typed, even fewer than four digits, and Cancel only
     * closes the dialog.
     */
    public void showMpinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mpinlayout = getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        builder.setView(mpinlayout);

        TextView mpin = (TextView) mpinlayout.findViewById(R.id.lblmpin);
        mpinInput = (EditText) mpinlayout.findViewById(R.id.mpin);

        mpin.setTypeface(AppConfig.boldFont);
        mpinInput.setTypeface(AppConfig.boldFont);

        mpinInput.addTextChangedListener(new AadhaarMpinWatcher(mpinInput));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    onValidateConfirmed("validateService");
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        mpinDialog = builder.create();


        mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpinDialog.show();
        // Run after show() because an AlertDialog creates its buttons only when it is shown.
        styleDialogButtons(mpinDialog, true, true);
    }
    /**
     * For RefNo "A12~Done" the ID extra is "A12" and MESSAGE is "Done"; DATE is TranDate as sent
     * and TIME comes from the device clock. The values go into this activity's own intent, not
     * into the fragment's arguments.
     */
    public void showResultDialog(JSONObject vo)
    {
        // A missing TranDate only makes DATE null, but a missing RefNo throws on the next line,
        // outside the try, and handleResult's catch drops it with nothing shown.
        String tranDate = (String)vo.get("TranDate");
        // A RefNo without "~" leaves rrn with one element; rrn[1] then throws inside the try and
        // the user is told that the request was processed instead.
        String[] rrn = ((String)vo.get("RefNo")).split("~");
        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR);
        // TIME uses the 0-23 hour with unpadded fields, so 14:05:07 is written "14:5:7".
        hour = c.get(Calendar.HOUR_OF_DAY);
        try {
            DialogFragment receiptDialog = new com.ixrelor.mconnectuk.request.AadhaarSeedReceiptDialog();
            this.getIntent().putExtra("MESSAGE", rrn[1]);
            this.getIntent().putExtra("ID", rrn[0]);
            this.getIntent().putExtra("DATE", tranDate);
            this.getIntent().putExtra("TIME", hour+":"+minutes+":"+seconds);
            receiptDialog.show(this.getFragmentManager(), "");
        } catch (Exception ex) {
            showErrorAndFinish("Your request has been processed.");
        }
    }

    /**
     * Fills the request only for validateService; other targets get the object back unchanged. The
     * confirmation field is not sent, only compared in validateAndProceed. TRAN_PIN comes from two
     * HashUtils steps: the MPIN with the customer id and password salt, then that result with the
     * random salt.
     */
    @Override
    public JSONObject buildParams(String target, JSONObject requestParamsDTO) {
        if(target.equalsIgnoreCase("validateService"))
        {
            requestParamsDTO.put("METHOD_NAME", target);
            requestParamsDTO.put("SERVICE_CODE", "AADHAR");
            requestParamsDTO.put("ACNT_NUMBER", String.valueOf(accountSpinner.getText()));
            requestParamsDTO.put("AADHAR_NUMBER", String.valueOf(aadhaarNumberInput.getText()));
            requestParamsDTO.put("CONFIRM_REQ","1");
            String hashstr = HashUtils.hashWithSalts(String.valueOf(mpinInput.getText()), AppConfig.customerId, AppConfig.passwordSalt);
            hashstr = HashUtils.hashConcatenated(hashstr, AppConfig.randomSalt);
            requestParamsDTO.put("TRAN_PIN", hashstr);
            requestParamsDTO.put("efields", "SERVICE_CODE:ACNT_NUMBER");
        }
        return requestParamsDTO;
    }

    /**
     * On an error response, outside secure mode showErrorAndRestart gets a session-expired
     * message, while secure mode shows the server's message. Any exception inside, including one
     * from showResultDialog, is caught and ignored.
     */
    @Override
    public void handleResult(String target, JSONObject responseDTO) {
        try
        {
            // requestInProgress is cleared before any result is handled.
            requestInProgress = false;
            AppConfig.loggingEnabled = true;

        if(target.equals("validateService"))
        {
            if(hasError())
            {
                if (!AppConfig.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }else{
                    showErrorDialog(getMessage());
                }
            }
            else
            {
                showResultDialog(responseDTO);
            }
        }
        }catch(Exception e)
        {}
    }

    /**
     * Closes the screen whatever target or data the dismissal reports.
     */
    public void onDialogDismissed(String target, String data)
    {
        finish();
    }

    /**
     * All setup after super.onCreate is in one try with an empty catch, so a missing view, FRMAC
     * key or SCHEME_TYPE stops setup at that point without a message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            currentActivity = this;
            appContext = this;

            this.getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.accountSpinner);
            aadhaarNumberInput = (EditText) findViewById(R.id.aadhaarno);
            confirmAadhaarInput = (EditText) findViewById(R.id.confaadhaarno);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            accountSpinner.setTypeface(AppConfig.boldFont);
            aadhaarNumberInput.setTypeface(AppConfig.boldFont);
            confirmAadhaarInput.setTypeface(AppConfig.boldFont);

            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            JSONObject fromAccounts = (JSONObject) AppConfig.getFromAccounts();
            JSONArray val = (JSONArray)fromAccounts.get("FRMAC");

            // No FRMAC array, or an empty one, leaves the spinner with no adapter and nothing to
            // choose.
            if(null!=val && val.size() > 0) {
                int len=0;

                // Two passes: the first counts eligible rows to size the array, and the second
                // fills it in order. For types SBA, TDA and CAA the count is 2, and the array
                // holds the first and third AC_NO.
                for (Object item: val) {
                    HashMap list = (JSONObject) item;
                    if (list.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                            list.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                            list.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        len++;
                    }
                }
                String customerAccounts[] = new String[len];
                len=0;
                for (Object item: val) {
                    HashMap list = (JSONObject) item;
                    if (list.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                            list.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                            list.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        customerAccounts[len] = list.get("AC_NO").toString();
                        len++;
                    }
                }

                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_dropdown_item_1line, customerAccounts);
                accountSpinner.setAdapter(adapter);
                // Preselects only when the full list has exactly one row and that row is an
                // eligible type.
                if(val.size()==1 && len==1){
                    accountSpinner.setText(customerAccounts[0]);
                }

            }

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndProceed();
                }
            });
        }catch(Exception e)
        {}
    }
	@Override
	protected void onResume() {
		super.onResume();
		// appContext is pointed back at currentActivity each time the screen returns to the front,
		// before the session check.
		appContext = currentActivity;
		
		if(!isSessionValid())
        {
            showErrorAndRestart("Session Expired! Please LOGIN again");
            return;
        }
	}

    /**
     * Returns at the first failed check, in this order: account, Aadhaar number, confirmation,
     * then equality of the two. Both Aadhaar fields go through validateLength with true and 12.
     * Only when all pass does the MPIN dialog open.
     */
    public void validateAndProceed()
    {
        boolean Spinnerval = validateSpinner(R.id.accountSpinner,getResources().getString(R.string.lblaadhaarseeding_1));
        if(!Spinnerval)
            return;

        boolean aadhaarval = validateLength(R.id.aadhaarno, getResources().getString(R.string.lblaadhaarseeding_2),true,12);
        if(!aadhaarval)
            return;

        boolean confaadhaarval = validateLength(R.id.confaadhaarno,getResources().getString(R.string.lblaadhaarseeding_3),true,12);
        if(!confaadhaarval)
            return;

        // Ignoring case changes nothing for digits: "123456789012" against "123456789013" fails
        // and shows "Invalid" plus the Aadhaar label.
        if(!String.valueOf(confirmAadhaarInput.getText()).equalsIgnoreCase(String.valueOf(aadhaarNumberInput.getText())))
        {
            showErrorDialog("Invalid "+getResources().getString(R.string.lblaadhaarseeding_2));
            return;
        }

        showMpinDialog();
    }
 }

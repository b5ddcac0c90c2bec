/*
 * Lets the user request one cheque book for an account of type SBA, CAA or ODA, confirm it with a
 * four-digit MPIN, and see a receipt. Proceed checks only that an account is chosen, then opens
 * the MPIN dialog. The fourth digit, or OK, calls onValidateConfirmed, which disables logging and
 * calls callService with the target validateService. buildParams sends the account, one book and
 * address type "C" with the hashed MPIN; handleResult re-enables logging and shows an error or the
 * receipt, and onDialogDismissed closes the screen.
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
import android.widget.AdapterView;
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

public class BobChequeBookRequest extends MConnectBaseActivity {
	TextView titleView;
    MaterialBetterSpinner accountSpinner;
    /**
     * Set only inside showMpinDialog, from the dialog's layout; buildParams reads it, so it is
     * null until the dialog has been shown.
     */
    EditText mpinInput;
    Button proceedButton, cancelButton;
    AlertDialog mpinDialog;
	/**
	 * Static and shared by all instances; onCreate sets it and onResume copies it into appContext.
	 */
	public static Activity currentActivity;
    /**
     * Acts only for a view whose id is R.id.mpin; on any other view its switch matches nothing.
     */
    private class ChequeMpinWatcher implements TextWatcher {

        private View view;

        private ChequeMpinWatcher(View view) {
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
                    // Fires on each edit once the field holds exactly four characters, then
                    // dismisses the dialog so its OK button cannot submit the same MPIN again.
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
     * Ignores any target but "validateService"; logging is switched off before the call and stays
     * off until handleResult runs.
     */
    public void onValidateConfirmed(String target) {
        if(target.equals("validateService"))
        {
            AppConfig.loggingEnabled = false;
            callService("getCustData",target);
        }
	}

    /**
     * Each call inflates a new dialog and rebinds mpinInput to its field, so a reopened dialog
     * starts empty. OK submits the current text at any length, while Cancel just closes.
     */
    public void showMpinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mpinlayout = getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        builder.setView(mpinlayout);

        TextView mpin = (TextView) mpinlayout.findViewById(R.id.lblmpin);
        mpinInput = (EditText) mpinlayout.findViewById(R.id.mpin);

        mpin.setTypeface(AppConfig.boldFont);
        mpinInput.setTypeface(AppConfig.boldFont);

        mpinInput.addTextChangedListener(new ChequeMpinWatcher(mpinInput));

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


        // Resizing keeps the MPIN field above the soft keyboard.
        mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpinDialog.show();
        styleDialogButtons(mpinDialog, true, true);
    }
    /**
     * RefNo must hold "~": the part before becomes ID and the part after MESSAGE; otherwise rrn[1]
     * throws and the user is told that the request was processed instead of seeing a receipt.
     */
    public void showResultDialog(JSONObject vo)
    {
        // A null RefNo throws on the split below, before the try, so the fallback message is
        // skipped and handleResult's catch absorbs the exception.
        String tranDate = (String)vo.get("TranDate");
        String[] rrn = ((String)vo.get("RefNo")).split("~");
        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR);
        // HOUR_OF_DAY replaces the 12-hour value, so TIME runs 0-23; fields are not padded, so
        // 9:03:05 gives "9:3:5".
        hour = c.get(Calendar.HOUR_OF_DAY);
        try {
            DialogFragment receiptDialog = new com.ixrelor.mconnectuk.request.ChequeBookRequestReceiptDialog();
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
     * Only validateService is filled; other targets return the object as given. NO_OF_BOOKS is
     * always "1" and ADDR_TYPE always "C", so the screen offers no choice of either. TRAN_PIN
     * hashes the MPIN with the customer id and password salt, then hashes that again with the
     * random salt.
     */
    @Override
    public JSONObject buildParams(String target, JSONObject requestParamsDTO) {
        if(target.equalsIgnoreCase("validateService"))
        {
            requestParamsDTO.put("METHOD_NAME", target);
            requestParamsDTO.put("SERVICE_CODE", "CHQBKREQ");
            requestParamsDTO.put("ACNT_NUMBER", String.valueOf(accountSpinner.getText()));
            requestParamsDTO.put("NO_OF_BOOKS", "1");
            requestParamsDTO.put("ADDR_TYPE", "C");
            requestParamsDTO.put("CONFIRM_REQ","1");
            String hashstr = HashUtils.hashWithSalts(String.valueOf(mpinInput.getText()), AppConfig.customerId, AppConfig.passwordSalt);
            hashstr = HashUtils.hashConcatenated(hashstr, AppConfig.randomSalt);
            requestParamsDTO.put("TRAN_PIN", hashstr);
            requestParamsDTO.put("efields", "SERVICE_CODE:ACNT_NUMBER");
        }
        return requestParamsDTO;
    }

    @Override
    public void handleResult(String target, JSONObject responseDTO) {
        try
        {
            // Cleared first, so even an ignored target or a failing branch below leaves no request
            // marked in progress.
            requestInProgress = false;
            AppConfig.loggingEnabled = true;

        if(target.equals("validateService"))
        {
            // On an error response, secure mode shows the server's message; otherwise
            // showErrorAndRestart is called with a session-expired message.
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
     * Whichever dialog reports its dismissal here, the screen closes.
     */
    public void onDialogDismissed(String target, String data)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step runs in one try with an empty catch, so the first failure, such as a
        // null getFromAccounts result or an eligible row without AC_NO, silently leaves the rest
        // undone.
        try
        {
            currentActivity = this;
            appContext = this;

            this.getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            accountSpinner.setTypeface(AppConfig.boldFont);

            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            JSONObject fromAccounts = (JSONObject) AppConfig.getFromAccounts();
            JSONArray val = (JSONArray)fromAccounts.get("FRMAC");

            // No FRMAC array, or an empty one, leaves the spinner without any adapter.
            if(null!=val && val.size() > 0) {
                int len=0;

                // The first pass only counts matching rows so the array can be sized; the second
                // reuses len as the write index. With rows ODA, TDA, SBA, len becomes 2, and
                // customerAccounts then holds the first and third AC_NO.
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
                // Preselects when the full list has one row and it is eligible.
                if(val.size()==1 && len==1){
                    accountSpinner.setText(customerAccounts[0]);
                }

            }

            accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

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
		// On each return to the front, appContext is set back to currentActivity before the
		// session is checked.
		appContext = currentActivity;
		
		if(!isSessionValid())
        {
            showErrorAndRestart("Session Expired! Please LOGIN again");
            return;
        }
	}

    /**
     * The account spinner is the only field checked, with its label string passed for the error;
     * no other input is taken before the MPIN step.
     */
    public void validateAndProceed()
    {
        boolean Spinnerval = validateSpinner(R.id.fromaccntSpinner,getResources().getString(R.string.lblchequebookrequest_1));
        if(!Spinnerval)
            return;

        showMpinDialog();
    }
 }

/*
 * Registers a credit card for the logged-in customer. The user types the card number twice, and
 * each field is formatted into dash-separated groups of four as they type. A four-digit MPIN is
 * then entered in a dialog. The registerCreditCard request sends the number without dashes and a
 * salted hash of the MPIN. On success, a non-cancellable message leads to a validateCCReg request,
 * whose result opens BobCardPayment when cards are listed and then closes this screen. buildParams
 * and handleResult both branch on the method names that submitCardRequest passes to the base
 * class's callService.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class BobCardRegister extends MConnectBaseActivity implements ActionListener {

    /**
     * Static reference to the running instance. It is the Context for launching BobCardPayment,
     * and onResume restores it as appContext.
     */
    public static Activity cardRegisterActivity = null;
    TextView titleView;
    Button proceedButton, cancelButton;
    EditText cardNumberField, confirmCardField, mpinField;
    AlertDialog mpinDialog;
    /**
     * Scratch values used only inside the two card-number watchers while they swap the last two
     * characters.
     */
    char[] charBuffer;
    String formattedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // appContext, inherited from the base activity, is pointed at this screen here and
            // again in onResume each time the screen returns to the front.
            cardRegisterActivity = this;
            appContext = this;
            getIntent().getExtras();
            titleView = findViewById(R.id.title);
            cardNumberField = findViewById(R.id.cardregister);
            confirmCardField = findViewById(R.id.confirmcardregister);
            proceedButton = findViewById(R.id.proceed);
            cancelButton = findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            cardNumberField.setTypeface(AppConfig.boldFont);
            confirmCardField.setTypeface(AppConfig.boldFont);
            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRegistration();
                }
            });

            // Inserts a dash after every group of four digits while typing
            cardNumberField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                // Runs after each change. At lengths 5, 10, 15 and 20 the newest character sits
                // where a dash belongs, so a dash is appended and swapped with it: typing the
                // fifth digit of '12345' gives '12345-', then '1234-5'. If the character before
                // the appended dash is already a dash, as after deleting back to '1234-', nothing
                // changes, so backspacing does not reinsert a dash. The setText call re-enters
                // this method at length 6, 11, 16 or 21, which matches no case, so it does not
                // loop.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (cardNumberField.getText().length() == 5 || cardNumberField.getText().length() == 10 || cardNumberField.getText().length() == 15 || cardNumberField.getText().length() == 20) {
                        formattedText = cardNumberField.getText().toString() + "-";
                        char character = formattedText.charAt(formattedText.length() - 2);
                        if (character != '-') {
                            charBuffer = formattedText.toCharArray();
                            charBuffer[formattedText.length() - 2] = charBuffer[formattedText.length() - 1];
                            charBuffer[formattedText.length() - 1] = character;
                            formattedText = new String(charBuffer);
                            cardNumberField.setText(formattedText);
                            // Keeps the cursor after the last character so typing continues at the
                            // end of the reformatted text.
                            cardNumberField.setSelection(formattedText.length());
                            formattedText = null;
                        }
                    } else if (cardNumberField.getText().length() == 19) {
                        confirmCardField.requestFocus();
                    }
                }
            });

            confirmCardField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (confirmCardField.getText().length() == 5 || confirmCardField.getText().length() == 10 || confirmCardField.getText().length() == 15 || confirmCardField.getText().length() == 20) {
                        formattedText = confirmCardField.getText().toString() + "-";
                        char character = formattedText.charAt(formattedText.length() - 2);
                        if (character != '-') {
                            charBuffer = formattedText.toCharArray();
                            charBuffer[formattedText.length() - 2] = charBuffer[formattedText.length() - 1];
                            charBuffer[formattedText.length() - 1] = character;
                            formattedText = new String(charBuffer);

                            confirmCardField.setText(formattedText);
                            confirmCardField.setSelection(formattedText.length());
                            formattedText = null;
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points appContext at this activity before the session check, so an expired session is
        // caught whenever the screen comes back.
        appContext = cardRegisterActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Checks both fields with validateLength against 19 characters, the length of a dashed
     * 16-digit number, then requires the two entries to match, ignoring case. The first failure
     * stops the flow, and only a full pass opens the MPIN dialog.
     */
    public void submitRegistration() {
        if (!validateLength(R.id.cardregister, getResources().getString(R.string.lblcardregister_1), true, 19)) {
            return;
        }
        if (!validateLength(R.id.confirmcardregister, getResources().getString(R.string.lblcardregister_2), true, 19)) {
            return;
        }
        if (!String.valueOf(cardNumberField.getText()).equalsIgnoreCase(String.valueOf(confirmCardField.getText()))) {
            showErrorDialog("Invalid Card Number");
            return;
        }
        showMpinDialog();
    }

    /**
     * Only two method names pass; any other name returns without a request. registerCreditCard
     * switches AppConfig.loggingEnabled off for the call, and handleResult switches it back on
     * when a reply for any method arrives.
     */
    public void submitCardRequest(String method) {
        if (method.equals("registerCreditCard")) {
            AppConfig.loggingEnabled = false;
        } else if (!method.equals("validateCCReg")) {
            return;
        }
        callService("getCustData", method);
    }

    /**
     * Builds the MPIN prompt. The PIN can go out in two ways: MpinWatcher sends it as soon as four
     * characters are typed and dismisses the dialog, or the OK button sends whatever was typed.
     * Cancel has an empty handler, so it only closes the dialog.
     */
    public void showMpinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View itemLayout = getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        builder.setView(itemLayout);

        TextView titleView = itemLayout.findViewById(R.id.lblmpin);
        mpinField = itemLayout.findViewById(R.id.mpin);

        titleView.setTypeface(AppConfig.boldFont);
        mpinField.setTypeface(AppConfig.boldFont);
        mpinField.addTextChangedListener(new MpinWatcher(mpinField));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitCardRequest("registerCreditCard");
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mpinDialog = builder.create();
        // Resize mode shrinks the dialog window to fit above the soft keyboard so the MPIN field
        // stays visible.
        mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpinDialog.show();
        // Styling comes after show() because an AlertDialog's buttons are created only once it is
        // shown.
        styleDialogButtons(mpinDialog, true, true);
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        if (method.equalsIgnoreCase("registerCreditCard")) {
            // Dashes are stripped, so '1234-5678-9012-3456' is sent as '1234567890123456'.
            String cardNumber = String.valueOf(cardNumberField.getText()).replace("-", "");
            params.put("METHOD_NAME", method);
            params.put("CREDIT_CARD", cardNumber);
            // The typed MPIN is not sent as is. It goes through HashUtils.hashWithSalts with the
            // customer id and password salt, and that result goes through
            // HashUtils.hashConcatenated with AppConfig.randomSalt.
            params.put("TRAN_PIN", HashUtils.hashConcatenated(
                    HashUtils.hashWithSalts(
                            String.valueOf(mpinField.getText()),
                            AppConfig.customerId, AppConfig.passwordSalt), AppConfig.randomSalt));
        } else if (method.equalsIgnoreCase("validateCCReg")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
            // The efields entry names CUST_ID, the key added just above.
            params.put("efields", "CUST_ID");
        }
        return params;
    }

    @Override
    public void handleResult(String method, JSONObject result) {
        try {
            requestInProgress = false;
            AppConfig.loggingEnabled = true;
            if (method.equals("registerCreditCard")) {
                if (!hasError()) {
                    showMessage("Card has been registered Successfully!");
                    return;
                } else if (!AppConfig.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                    return;
                }
            } else if (method.equals("validateCCReg")) {
                if (!hasError()) {
                    // A missing COUNT, or any COUNT other than '0', counts as cards found: the
                    // list is stored when CCLIST is present and BobCardPayment opens. With COUNT
                    // '0' the payment screen is skipped. In both cases this screen finishes.
                    if (!result.containsKey("COUNT") || !result.get("COUNT").toString().equalsIgnoreCase("0")) {
                        if (result.containsKey("CCLIST")) {
                            AppConfig.setCreditCards(result);
                        }
                        startActivity(new Intent(cardRegisterActivity, BobCardPayment.class));
                    }
                    finish();
                    return;
                } else if (!AppConfig.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                    return;
                }
            } else {
                return;
            }
            showErrorDialog(getMessage());
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the dialog in runOnUiThread so it can be called from whichever thread delivers the
     * result. The dialog cannot be cancelled, so the user must press OK, which sends validateCCReg
     * to fetch the card list.
     */
    public void showMessage(final String message) {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitCardRequest("validateCCReg");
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
    public void onActionRequested(String action, String data) {
        if (action.equalsIgnoreCase("OPENPAYMENT")) {
            startActivity(new Intent(cardRegisterActivity, BobCardPayment.class));
        }
        finish();
    }

    // Submits automatically once four MPIN digits are entered
    private class MpinWatcher implements TextWatcher {
        /**
         * The field this watcher is attached to; its id must be R.id.mpin for the auto-submit to
         * fire.
         */
        private View view;

        private MpinWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only at exactly four characters, so a fifth character does not resend. The
            // request is sent before the dialog is dismissed.
            if (view.getId() == R.id.mpin && mpinField.getText().toString().length() == 4) {
                submitCardRequest("registerCreditCard");
                mpinDialog.dismiss();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

}

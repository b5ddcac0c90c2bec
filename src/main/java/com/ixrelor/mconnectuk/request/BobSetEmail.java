/*
 * Collects a new email address for the logged-in customer and passes it to a confirmation screen.
 * initViews fills the customer ID and name from AppConfig and the current email from the
 * "EMAIL_ID" extra, all read-only, and wires the buttons. Proceed runs validateAndProceed, which
 * calls startConfirmation once the input passes. That method fills the shared
 * AppConfig.confirmationRows list and starts FundTrfConfirmation with type "EMAILUPDT" under
 * request code 16. onActivityResult clears the list again when that screen returns OK or
 * cancelled, and finishes this screen only on OK.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import org.json.simple.JSONObject;

import java.util.HashMap;

public class BobSetEmail extends MConnectBaseActivity {

    TextView title;
    EditText newEmailId,existingEmailId;
    EditText customerId,customerName;
    Button proceedButton, cancelButton;

    /**
     * Holds the "EMAIL_ID" extra read in initViews; it is null when the starting intent has no
     * such extra.
     */
    String emailId = "";

    /**
     * Static, so it holds the most recently created instance; startConfirmation builds its intent
     * from it.
     */
    public static Activity activity;
    /**
     * Rows left from an earlier screen are removed first. Four KEY/DESC rows are then added in a
     * fixed order: customer ID, name, current email, new email. The same values also travel as
     * intent extras.
     */
    private void startConfirmation() {
        AppConfig.confirmationRows.clear();
        HashMap<String, String> payeemap = new HashMap<String, String>();
        payeemap.put("KEY",getResources().getString(R.string.lblemailupdation1));
        payeemap.put("DESC",customerId.getText()+"");
        AppConfig.confirmationRows.add(payeemap);
        HashMap<String, String> bnkmap = new HashMap<String, String>();
        bnkmap.put("KEY",getResources().getString(R.string.lblemailupdation2));
        // The name row shows the field set from AppConfig.customerName in initViews, so it
        // carries that value.
        bnkmap.put("DESC",customerName.getText().toString());
        AppConfig.confirmationRows.add(bnkmap);
        HashMap<String, String> smsmap = new HashMap<String, String>();
        smsmap.put("KEY",getResources().getString(R.string.lblemailupdation4));
        smsmap.put("DESC",existingEmailId.getText().toString());
        AppConfig.confirmationRows.add(smsmap);
        HashMap<String, String> amtmap = new HashMap<String, String>();
        amtmap.put("KEY",getResources().getString(R.string.lblemailupdation5));
        amtmap.put("DESC",newEmailId.getText().toString());
        AppConfig.confirmationRows.add(amtmap);
        // Started from the static activity reference, which onCreate sets to this instance.
        Intent confirmation = new Intent(activity,
                FundTrfConfirmation.class);
        confirmation.putExtra("TYPE", "EMAILUPDT");
        confirmation.putExtra("TITLE", title.getText().toString());
        confirmation.putExtra("CUSTOMER_ID", customerId.getText().toString());
        confirmation.putExtra("OLD_EMAIL_ID", existingEmailId.getText().toString());
        confirmation.putExtra("NEW_EMAIL_ID", newEmailId.getText()
                .toString());
        // Request code 16 is the value onActivityResult matches on.
        startActivityForResult(confirmation, 16);

    }


    private void initViews() {
        title = (TextView) findViewById(R.id.title);
        customerId = (EditText) findViewById(R.id.customerID);
        customerName = (EditText) findViewById(R.id.customerName);
        existingEmailId =(EditText) findViewById(R.id.existingemailID);
        newEmailId = (EditText) findViewById(R.id.newemailID);
        proceedButton = (Button) findViewById(R.id.proceed);
        cancelButton = (Button) findViewById(R.id.cancel);

        customerId.setText(AppConfig.customerId);
        customerName.setText(AppConfig.customerName);

        title.setTypeface(AppConfig.regularFont);
        proceedButton.setTypeface(AppConfig.mediumFont);
        cancelButton.setTypeface(AppConfig.mediumFont);

      customerId.setTypeface(AppConfig.boldFont);
        customerName.setTypeface(AppConfig.boldFont);
        existingEmailId.setTypeface(AppConfig.boldFont);


        // A null key listener stops typing in the ID, name and current email fields, so the new
        // email is the only editable one.
        customerId.setKeyListener(null);
        customerName.setKeyListener(null);
        existingEmailId.setKeyListener(null);

        emailId =getIntent().getStringExtra("EMAIL_ID");
        existingEmailId.setText(emailId);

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
    }

    private static boolean isValidEmail(final String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    private void validateAndProceed(){
        String emailMessage = "";

        if (newEmailId.getText().toString().equalsIgnoreCase("")) {

            emailMessage="Please enter new email ID";
        } else if (!isValidEmail(newEmailId.getText().toString())) {
            emailMessage="Please enter valid Email ID";

        } else if (existingEmailId.getText().toString().equalsIgnoreCase(
                newEmailId.getText().toString())) {
            emailMessage="Old email id and new email id cannot be same";

        } else {
            startConfirmation();
            return;
        }
        showErrorDialog(emailMessage);
    }

    @Override
    public void handleResult(String method, JSONObject res) {

    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews so that startConfirmation has a context for its intent. An
        // exception from initViews is caught and ignored, which leaves the screen with whatever
        // was set up before the exception.
        activity = this;
        try {

            initViews();

        } catch (Exception e) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other result code leaves the
        // rows in place and the screen open.
        if (requestCode == 16) {
            if (resultCode == -1) {
                AppConfig.confirmationRows.clear();
                finish();
            } else if (resultCode == 0) {
                AppConfig.confirmationRows.clear();
            }
        }
    }

}

/*
 * Shows the fund transfer menu. Five tappable rows each open a transfer screen directly, while the
 * beneficiary management button first loads the customer's beneficiaries and then opens the
 * beneficiary list. Requests go through requestBeneficiaryData to the getCustData service, and
 * buildParams adds the customer id. handleResult stores each result in AppState before starting
 * the next screen, and a purpose-code result is stored the same way before BobNeftTrf opens.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.beneficiary.BeneficiaryList;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

/**
 * Fund Transfer activity lists all transfer related activities
 */
public class BobFundTransfer extends MConnectBaseActivity {

    /**
     * Static and assigned in onCreate, so it refers to the most recently created instance; every
     * intent started here uses it as its context.
     */
    public static Activity activity;

    TextView titleView, withinBankTitleView, withinBankView1, withinBankView2,
            otherBankTitleView, otherBankView1, otherBankView2;
    RelativeLayout withinBankLayout1, withinBankLayout2, withinBankLayout3,
            otherBankLayout1, otherBankLayout2;

    Button benefManagementButton;

    /**
     * Builds the parameters for communication
     */
    @Override
    public JSONObject buildParams(String methodName, JSONObject response) {
        // getAllBeneficiary names CUST_ID in efields, while getPurposeCode sends CUST_ID without
        // it; any other method name returns the object unchanged.
        if (methodName.equalsIgnoreCase("getAllBeneficiary")) {
            response.put("METHOD_NAME", methodName);
            response.put("CUST_ID", AppState.customerId);
            response.put("efields", "CUST_ID");
        } else if (methodName.equalsIgnoreCase("getPurposeCode")) {
            response.put("METHOD_NAME", methodName);
            response.put("CUST_ID", AppState.customerId);
        }
        return response;
    }

    @Override
    public void handleResult(String serviceName, JSONObject response) {

        try {
            // Cleared before dispatch, on every result path.
            requestInProgress = false;

            if (serviceName.equals("getAllBeneficiary")) {
                if (!hasError()) {
                    AppState.setBeneficiaries(response);
                } else if (!AppState.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                    return;
                } else {
                    AppState.setBeneficiaries(null);
                }
                // Starts the beneficiary list whether or not the call succeeded, unless a restart
                // has been requested; after a failure it holds no earlier list.
                startActivity(new Intent(activity, BeneficiaryList.class));

            } else if (serviceName.equals("getPurposeCode")) {
                if (!hasError()) {
                    // Purpose codes are stored before BobNeftTrf starts; a failed load never opens
                    // it.
                    AppState.setPurposeCodes(response);
                    startActivity(new Intent(activity, BobNeftTrf.class));
                } else if (AppState.secureMode) {
                    showErrorDialog(getMessage());
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }
            }
        } catch (Exception e) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            appContext = this;

            titleView = (TextView) findViewById(R.id.title);
            withinBankTitleView = (TextView) findViewById(R.id.withinBankTitle);
            withinBankView1 = (TextView) findViewById(R.id.txtwithinBank1);
            withinBankView2 = (TextView) findViewById(R.id.txtwithinBank2);
            otherBankTitleView = (TextView) findViewById(R.id.otherBankTitle);
            otherBankView1 = (TextView) findViewById(R.id.txtotherBank1);
            otherBankView2 = (TextView) findViewById(R.id.txtotherBank2);

            titleView.setTypeface(AppState.regularFont);
            withinBankTitleView.setTypeface(AppState.regularFont);
            withinBankView1.setTypeface(AppState.boldFont);
            withinBankView2.setTypeface(AppState.boldFont);
            otherBankTitleView.setTypeface(AppState.regularFont);
            otherBankView1.setTypeface(AppState.boldFont);
            otherBankView2.setTypeface(AppState.boldFont);

            withinBankLayout1 = (RelativeLayout) findViewById(R.id.withinBankLayout1);
            withinBankLayout1.setClickable(true);
            withinBankLayout2 = (RelativeLayout) findViewById(R.id.withinBankLayout2);
            withinBankLayout2.setClickable(true);
            withinBankLayout3 = (RelativeLayout) findViewById(R.id.withinBankLayout3);
            withinBankLayout3.setClickable(true);
            otherBankLayout1 = (RelativeLayout) findViewById(R.id.otherBankLayout1);
            otherBankLayout1.setClickable(true);
            otherBankLayout2 = (RelativeLayout) findViewById(R.id.otherBankLayout2);
            otherBankLayout2.setClickable(true);

            // Each row opens its screen directly, with no service call and no data loaded here.
            withinBankLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, BobOwnAccnt.class));
                }
            });

            withinBankLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, BobWithinBank.class));
                }
            });

            withinBankLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, BobRapidFunds.class));
                }
            });

            otherBankLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, BobIMPSTransfer.class));
                }
            });
            otherBankLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, BobNeftTrf.class));
                }
            });

            benefManagementButton = (Button) findViewById(R.id.benefManagement);
            benefManagementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Beneficiary management goes through a service call; the list screen is
                    // started only from handleResult.
                    requestBeneficiaryData("getAllBeneficiary");
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points appContext back at this screen each time it returns to the foreground, then
        // checks that the session is still valid.
        appContext = activity;

        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    public void requestBeneficiaryData(String methodName) {
        // Only the two names handled by buildParams and handleResult are forwarded; any other name
        // is dropped without a request.
        if (methodName.equals("getAllBeneficiary") || methodName.equals("getPurposeCode"))
            callService("getCustData", methodName);
    }

}

/*
 * Shows a menu of service requests for the logged-in customer. Most rows open another screen
 * directly, while the interest certificate and email rows first call the backend through
 * sendRequest and open their screen from handleResult. The certificate path is a two-step chain:
 * customer details are fetched and stored in AppConfig, and if they contain accounts, the
 * financial-year list is fetched and handed to the certificate screen. buildParams supplies the
 * fields for each of the three backend calls.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.BobCardHotlistingList;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BobRequest extends MConnectBaseActivity {

    /**
     * Static handle to this screen, used as the Intent context in the listeners and set again as
     * appContext in onResume.
     */
    public static Activity requestActivity;
    TextView titleView,requestTitle, requestText1,requestText2, requestText3, requestText4, requestText5, requestText6, requestText7,requestText8,requestText9,requestText18;
    /**
     * Clickable rows; the layout ids are not in row order, since requestLayout9 is Form 26AS, 7 is
     * card hotlisting and 8 is FD/RD.
     */
    RelativeLayout chequeBookLayout, statusInquiryLayout, stopChequeLayout, aadhaarSeedLayout, accountStatementLayout, certificateLayout, form26asLayout, cardHotlistingLayout, fdRdLayout,emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestActivity = this;
            appContext = requestActivity;

            titleView=(TextView) findViewById(R.id.title);
            requestTitle=(TextView) findViewById(R.id.requestTitle);
            requestText1=(TextView) findViewById(R.id.txtrequest1);
            requestText2=(TextView) findViewById(R.id.txtrequest2);
            requestText3=(TextView) findViewById(R.id.txtrequest3);
            requestText4=(TextView) findViewById(R.id.txtrequest4);
            requestText5=(TextView) findViewById(R.id.txtrequest5);
            requestText6=(TextView) findViewById(R.id.txtrequest6);
            requestText7=(TextView) findViewById(R.id.txtrequest7);
            requestText8=(TextView) findViewById(R.id.txtrequest8);
            requestText9=(TextView) findViewById(R.id.txtrequest9);
            requestText18=(TextView) findViewById(R.id.txtrequest18);

            titleView.setTypeface(AppConfig.regularFont);
            requestTitle.setTypeface(AppConfig.regularFont);
            requestText1.setTypeface(AppConfig.boldFont);
            requestText2.setTypeface(AppConfig.boldFont);
            requestText3.setTypeface(AppConfig.boldFont);
            requestText4.setTypeface(AppConfig.boldFont);
            requestText5.setTypeface(AppConfig.boldFont);
            requestText6.setTypeface(AppConfig.boldFont);
            requestText7.setTypeface(AppConfig.boldFont);
            requestText8.setTypeface(AppConfig.boldFont);
            requestText9.setTypeface(AppConfig.boldFont);
            requestText18.setTypeface(AppConfig.boldFont);

            chequeBookLayout = (RelativeLayout) findViewById(R.id.requestLayout1);
            statusInquiryLayout = (RelativeLayout) findViewById(R.id.requestLayout2);
            stopChequeLayout = (RelativeLayout) findViewById(R.id.requestLayout3);
            aadhaarSeedLayout = (RelativeLayout) findViewById(R.id.requestLayout4);
            accountStatementLayout = (RelativeLayout) findViewById(R.id.requestLayout5);
            certificateLayout = (RelativeLayout) findViewById(R.id.requestLayout6);
            form26asLayout = (RelativeLayout) findViewById(R.id.requestLayout9);
            cardHotlistingLayout = (RelativeLayout) findViewById(R.id.requestLayout7);
            fdRdLayout = (RelativeLayout) findViewById(R.id.requestLayout8);
            emailLayout=(RelativeLayout) findViewById(R.id.requestLayout18);

            // Each of these rows starts its screen with an Intent that carries no extras.
            chequeBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobChequeBookRequest.class);
                    startActivity(intent);
                }
            });

            statusInquiryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobStatusInquiryCheque.class);
                    startActivity(intent);
                }
            });

            stopChequeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobStopCheque.class);
                    startActivity(intent);
                }
            });

            aadhaarSeedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobAadhaarSeed.class);
                    startActivity(intent);
                }
            });

            accountStatementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity,BobReqStmt.class);
                    startActivity(intent);
                }
            });

            // The certificate row opens no screen itself; it starts get360CustDetails, and
            // BobIntCertificate opens only after the follow-up getCertFinYrList request succeeds
            // in handleResult.
            certificateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sendRequest("get360CustDetails");
                    }catch (Exception e){
                        //Unused
                    }
                }

            });

            form26asLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobView26as.class);
                    startActivity(intent);
                }
            });

            cardHotlistingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobCardHotlistingList.class);
                    startActivity(intent);
                }
            });

            fdRdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requestActivity, BobFdRdInfoList.class);
                    startActivity(intent);
                }
            });

            // The email row first fetches the stored address, which handleResult passes to
            // BobSetEmail.
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest("getCustEMailID");
                }
            });
        }catch (Exception e){
            //Unused
        }
    }

    @Override
    public JSONObject buildParams(String method_name, JSONObject requestParams) {
        if (method_name.equalsIgnoreCase("get360CustDetails")) {
            requestParams.put("METHOD_NAME", method_name);
            requestParams.put("CUST_ID", AppConfig.customerId);
            requestParams.put("efields", "CUST_ID");
        } else if(method_name.equalsIgnoreCase("getCertFinYrList")){
            requestParams.put("METHOD_NAME", method_name);
        } else if(method_name.equalsIgnoreCase("getCustEMailID")){
            requestParams.put("METHOD_NAME", method_name);
            requestParams.put("CUST_ID", AppConfig.customerId);
        }
        return requestParams;
    }

    @Override
    public void handleResult(String transaction, JSONObject response) {
        try {
            // Cleared before any branch runs, so it is reset even for an unrecognised transaction
            // or when a branch throws.
            requestInProgress = false;
            if (transaction.equals("get360CustDetails")) {
                if (!hasError()) {
                    // Customer details are stored before the account check, so they are kept even
                    // when no accounts are found.
                    AppConfig.setCustomerDetails(response);
                    JSONArray accountList = (JSONArray) response.get("ACCOUNTS");
                    // An empty ACCOUNTS array ends the chain with a dialog; the financial-year
                    // request is sent only when at least one account exists.
                    if (accountList.size() > 0) {
                        sendRequest("getCertFinYrList");
                    } else {
                        showErrorDialog("Account details not found.");
                    }
                } else {
                    // The same error pattern appears in all three branches: outside secure mode
                    // the user must log in again, and in secure mode the server message is shown
                    // while this menu stays open.
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        showErrorDialog(getMessage());
                    }
                }
            }else if(transaction.equals("getCertFinYrList")){
                if(!hasError()){
                    Intent intent = new Intent(requestActivity, BobIntCertificate.class);
                    // The reply's MESSAGE is forwarded as text under the FIN_YEAR extra.
                    intent.putExtra("FIN_YEAR",String.valueOf(response.get("MESSAGE")));
                    startActivity(intent);
                }else{
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        showErrorDialog(getMessage());
                    }
                }
            }else if (transaction.equals("getCustEMailID")) {
                if(!hasError()){
                    String emailId = "";
                    // A missing EMAIL_ID key leaves an empty string, so BobSetEmail always
                    // receives the extra.
                    if(response.containsKey("EMAIL_ID")){
                        emailId = response.get("EMAIL_ID").toString();
                    }
                    Intent intent = new Intent(requestActivity,BobSetEmail.class);
                    intent.putExtra("EMAIL_ID",emailId);
                    startActivity(intent);
                }else{
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session expired! please login again");
                    } else {
                        showErrorDialog(getMessage());
                    }
                }
            }
        }catch (Exception e){
            //Unused
        }
    }

    /**
     * Accepts only the three transactions this screen handles and sends each under the getCustData
     * ack; any other name is ignored without a call.
     */
    public void sendRequest(String transName){
        if (transName.equals("get360CustDetails") || transName.equals("getCertFinYrList") || transName.equals("getCustEMailID")){
            callService("getCustData",transName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims appContext for this screen on returning from a child screen, then checks the
        // session.
        appContext = requestActivity;
        boolean sessionStatus = isSessionValid();
        if (!sessionStatus) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }
}

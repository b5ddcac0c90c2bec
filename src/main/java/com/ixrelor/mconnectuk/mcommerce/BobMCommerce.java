/*
 * Acts as the menu for recharge, bill payment, card payment and beneficiary management. Each tile
 * either opens a screen directly or sends a named request through callService, and handleResult
 * stores the reply in AppConfig and picks the next activity. The two recharge tiles set
 * serviceCategory before their shared billdesk1stlevelServices request; it is read when the
 * request is built and again when the result chooses between mobile and DTH recharge. The
 * beneficiary button starts a two-step chain, getAllBeneficiary then billdeskViewServices, which
 * ends in MobDthBeneficiaryList. Errors restart the session when AppConfig.secureMode is off;
 * otherwise they show a dialog or fall back to null data.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class BobMCommerce extends MConnectBaseActivity implements ActionListener {

    /**
     * Static handle to this instance. It is the Context for every Intent built here, and onResume
     * restores it as appContext.
     */
    public static Activity commerceActivity = null;
    TextView titleView, rechargeTitleView, rechargeText1, rechargeText2, billPayTitleView,
            billPayText1, billPayText2, billPayText3;
    RelativeLayout rechargeLayoutOne, rechargeLayoutTwo, billPayLayoutOne, billPayLayoutTwo,
            billPayLayoutThree, billPayLayoutFour;
    Button benefManagementButton;
    /**
     * Category code sent as CATCODE. Only the recharge tiles set it, to MOBRECHARGE or DTH, and it
     * keeps its last value between requests.
     */
    String serviceCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            commerceActivity = this;
            appContext = this;

            titleView = findViewById(R.id.title);
            rechargeTitleView = findViewById(R.id.rechargeTitle);
            rechargeText1 = findViewById(R.id.txtrecharge1);
            rechargeText2 = findViewById(R.id.txtrecharge2);
            billPayTitleView = findViewById(R.id.billPayTitle);
            billPayText1 = findViewById(R.id.txtbillPay1);
            billPayText2 = findViewById(R.id.txtbillPay2);
            billPayText3 = findViewById(R.id.txtbillPay3);

            titleView.setTypeface(AppConfig.regularFont);
            rechargeTitleView.setTypeface(AppConfig.regularFont);
            rechargeText1.setTypeface(AppConfig.boldFont);
            rechargeText2.setTypeface(AppConfig.boldFont);
            billPayTitleView.setTypeface(AppConfig.regularFont);
            billPayText1.setTypeface(AppConfig.boldFont);
            billPayText2.setTypeface(AppConfig.boldFont);
            billPayText3.setTypeface(AppConfig.boldFont);

            rechargeLayoutOne = findViewById(R.id.rechargeLayout1);
            rechargeLayoutTwo = findViewById(R.id.rechargeLayout2);
            billPayLayoutOne = findViewById(R.id.billPayLayout1);
            billPayLayoutTwo = findViewById(R.id.billPayLayout2);
            billPayLayoutThree = findViewById(R.id.billPayLayout3);
            billPayLayoutFour = findViewById(R.id.billPayLayout4);
            benefManagementButton = findViewById(R.id.benefManagement);

            // Both recharge tiles send the same request and differ only in the category set just
            // before it, which buildParams and handleResult both read.
            rechargeLayoutOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceCategory = "MOBRECHARGE";
                    requestService("billdesk1stlevelServices");
                }
            });
            rechargeLayoutTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceCategory = "DTH";
                    requestService("billdesk1stlevelServices");
                }
            });
            // Registered bills open straight away, without a request.
            billPayLayoutOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(commerceActivity, BobRegisteredBillPay.class));
                }
            });
            // The quick-pay tile and the fourth bill-pay tile fetch their biller data first; their
            // screens open from handleResult.
            billPayLayoutTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestService("billdeskInstaPayServices");
                }
            });
            // Card payment first checks card registration with validateCCReg, and the result
            // decides which screen or dialog follows.
            billPayLayoutThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestService("validateCCReg");
                }
            });
            billPayLayoutFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestService("billdeskBBPayServices");
                }
            });
            // Starts the beneficiary chain; handleResult sends the second request itself.
            benefManagementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestService("getAllBeneficiary");
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points appContext at this activity on each return to the front, before the session
        // check.
        appContext = commerceActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Sends a request only for the six method names that handleResult handles; any other name is
     * ignored.
     */
    public void requestService(String method) {
        if (method.equals("getAllBeneficiary") || method.equals("billdesk1stlevelServices") ||
                method.equals("billdeskInstaPayServices") || method.equals("billdeskBBPayServices") ||
                method.equals("validateCCReg") || method.equals("billdeskViewServices")) {
            callService("getCustData", method);
        }
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        if (method.equalsIgnoreCase("getAllBeneficiary")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
        } else if (method.equalsIgnoreCase("billdesk1stlevelServices")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
            // CATCODE comes from the tile last tapped, for example 'DTH' after the second recharge
            // tile.
            params.put("CATCODE", serviceCategory);
            // BILLS_TYPE is fixed at '3' for both recharge categories.
            params.put("BILLS_TYPE", "3");
        } else if (method.equalsIgnoreCase("billdeskInstaPayServices") || method.equalsIgnoreCase("billdeskBBPayServices")) {
            params.put("METHOD_NAME", method);
            return params;
        } else if (method.equalsIgnoreCase("validateCCReg") || method.equalsIgnoreCase("billdeskViewServices")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
        } else {
            return params;
        }
        // Reached by getAllBeneficiary, billdesk1stlevelServices, validateCCReg and
        // billdeskViewServices.
        params.put("efields", "CUST_ID");
        return params;
    }

    @Override
    public void handleResult(String method, JSONObject result) {
        try {
            requestInProgress = false;
            // First step of the beneficiary chain. Each outcome is followed by a request for
            // billdeskViewServices: success stores the beneficiaries, and a secure-mode error
            // stores null.
            if (method.equals("getAllBeneficiary")) {
                if (!hasError()) {
                    AppConfig.setBeneficiaries(result);
                } else if (!AppConfig.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    AppConfig.setBeneficiaries(null);
                }
                requestService("billdeskViewServices");
            } else {
                Intent commerceIntent = null;
                if (method.equals("billdeskViewServices")) {
                    if (!hasError()) {
                        AppConfig.setRegisteredBillers(result);
                    } else if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        AppConfig.setRegisteredBillers(null);
                    }
                    // The beneficiary list opens even after an error. If the session has expired,
                    // only the restart is requested and the list is not launched.
                    commerceIntent = new Intent(commerceActivity, MobDthBeneficiaryList.class);
                } else if (method.equals("billdesk1stlevelServices")) {
                    if (!hasError()) {
                        AppConfig.setOperatorServices(result);
                        // Example: after the DTH tile, serviceCategory is 'DTH', so BobDTHRecharge
                        // opens. Any value other than MOBRECHARGE, compared without case, leads
                        // there too.
                        if (serviceCategory.equalsIgnoreCase("MOBRECHARGE")) {
                            commerceIntent = new Intent(commerceActivity, BobMobRecharge.class);
                        } else {
                            commerceIntent = new Intent(commerceActivity, BobDTHRecharge.class);
                        }
                    } else if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        showErrorDialog(getMessage());
                        return;
                    }
                } else if (method.equals("billdeskInstaPayServices")) {
                    if (!hasError()) {
                        AppConfig.setBillerCategories(result);
                        Intent quickBillIntent = new Intent(commerceActivity, BobQuickBillPay.class);
                        startActivity(quickBillIntent);
                        return;
                    } else if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        showErrorDialog(getMessage());
                        return;
                    }
                } else if (method.equals("billdeskBBPayServices")) {
                    if (!hasError()) {
                        // Success stores the BBPS services before BobBharatBillPay opens, so they
                        // are in AppConfig when that screen starts.
                        AppConfig.setBbpsServices(result);
                        commerceIntent = new Intent(commerceActivity, BobBharatBillPay.class);
                    } else if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        showErrorDialog(getMessage());
                        return;
                    }
                } else if (method.equals("validateCCReg")) {
                    if (!hasError()) {
                        // COUNT '0' opens BobCardRegister. A missing or non-zero COUNT, such as
                        // '1', stores the list when CCLIST is present and shows
                        // CardInstructionDialog instead, with no screen change.
                        if (!result.containsKey("COUNT") || !result.get("COUNT").toString().equalsIgnoreCase("0")) {
                            if (result.containsKey("CCLIST")) {
                                AppConfig.setCreditCards(result);
                            }
                            showNoCardDialog();
                            return;
                        }
                        commerceIntent = new Intent(commerceActivity, BobCardRegister.class);
                    } else if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    } else {
                        showErrorDialog(getMessage());
                        return;
                    }
                } else {
                    return;
                }
                // Reached only by branches that set commerceIntent; every other branch returns
                // first.
                startActivity(commerceIntent);
            }
        } catch (Exception e) {
        }
    }

    public void showNoCardDialog() {
        // Uses the framework fragment manager and an empty tag; failures to show the dialog are
        // caught.
        try {
            new CardInstructionDialog().show(getFragmentManager(), "");
        } catch (Exception e) {
        }
    }

    @Override
    public void onActionRequested(String action, String data) {
        if (action.equalsIgnoreCase("OPENPAYMENT")) {
            startActivity(new Intent(commerceActivity, BobCardPayment.class));
        }
    }
}

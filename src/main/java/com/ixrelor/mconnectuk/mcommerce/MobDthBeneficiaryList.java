/*
 * Shows the customer's saved mobile-recharge and DTH-recharge beneficiaries and registered
 * bill-pay billers in one list, and lets the user add or delete them. On each resume,
 * loadBeneficiaries rebuilds the rows from results stored in AppConfig and hands them to a
 * BeneficiaryListAdapter, and row actions come back through onActionRequested. A delete first asks
 * for the MPIN, and only a successful "validateBranchPin" response sends the delete chosen by
 * pendingAction. The success dialog's OK fetches all beneficiaries again, and that response
 * restarts the activity so the list is rebuilt. Requests pass through sendRequest, buildParams
 * fills each one and handleResult acts on the response, all keyed by the same service IDs and
 * sharing the fields set before each request.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.beneficiary.BeneficiaryAdd;
import com.ixrelor.mconnectuk.beneficiary.BeneficiaryDetails;
import com.ixrelor.mconnectuk.beneficiary.BillPayBeneficiaryDetails;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.AppConfig;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class MobDthBeneficiaryList extends MConnectBaseActivity implements ActionListener {
    /**
     * Replaced each time showMpinDialog runs, and read by buildParams when hashing the PIN, so the
     * dialog must have been shown before "validateBranchPin" is sent.
     */
    EditText mpinEditText;
    ImageView fabOverlay;

    FloatingActionsMenu addMenu;
    FloatingActionButton mobRechargeButton;
    FloatingActionButton dthRechargeButton;
    FloatingActionButton registeredBillPayButton;

    boolean menuExpanded;

    TextView addMenuLabel;
    ListView listView;

    String[] beneficiaryDeleteArgs;
    /**
     * Rows given to the adapter. There are header rows holding only "HEAD", item rows tagged with
     * "BENEF_TYPE", and, when anything else is present, one trailing "DUMMY" row.
     * loadBeneficiaries clears and refills this list, and the menu listener reads its size.
     */
    ArrayList<HashMap<String, String>> beneficiaryRows = new ArrayList<>();

    /**
     * Set by the floating buttons before a request is sent, sent as CATCODE, and checked in
     * handleResult. Any value other than "MOBRECHARGE" takes the DTH branch there.
     */
    String categoryCode = "";
    /**
     * Last action passed to onActionRequested. After a successful PIN check it decides which
     * delete request, if any, is sent.
     */
    String pendingAction = "";
    /**
     * Both set from fields 5 and 3 of a "REG_BILLPAY_DELETE" action's data. billerAccountId is
     * also used to drop the deleted biller from the stored list once the delete succeeds.
     */
    String billId = "";
    String billerAccountId = "";

    /**
     * Static handle set in onCreate. It is used as the context for the add screens' intents and
     * the adapter, and copied back into appContext on resume.
     */
    public static Activity currentActivity;

    /**
     * Kept so the MPIN text watcher can dismiss the dialog after it sends the request itself.
     */
    AlertDialog mpinDialog;

    /**
     * Routes "validateBranchPin" through callService with "getCustData2", and the other five known
     * IDs with "getCustData". Any other ID sends nothing and gives no error.
     */
    public void sendRequest(String serviceID) {
        if (serviceID.equals("validateBranchPin")) {
            callService("getCustData2", serviceID);
        } else if (serviceID.equals("actDeactDelTransferType") || serviceID.equals("billdeskDeleteServices") ||
                    serviceID.equals("getAllBeneficiary") || serviceID.equals("billdesk1stlevelServices") ||
                        serviceID.equals("billdeskMainServices")) {
            callService("getCustData", serviceID);
        }
    }

    /**
     * Posts the dialog to the UI thread, so a result callback can call this from any thread. The
     * dialog can't be cancelled, so only OK closes it. OK always sends "getAllBeneficiary", whose
     * response restarts this screen, so the list shown afterwards reflects the deletion.
     * Exceptions thrown while posting are swallowed.
     */
    public void showMessageDialog(String successMessage) {
        try {
            final Activity activity = this;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder finalBuilder = new AlertDialog.Builder(activity);
                    finalBuilder.setTitle(getResources().getString(R.string.app_name));
                    finalBuilder.setMessage(successMessage);
                    finalBuilder.setCancelable(false);
                    finalBuilder.setPositiveButton("OK", (dialog, which) -> {
                        sendRequest("getAllBeneficiary");
                    });
                    AlertDialog finalAlertDialog = finalBuilder.create();
                    finalAlertDialog.show();
                    // Styled after show(), because an AlertDialog's buttons are created only once
                    // it is shown.
                    styleDialogButtons(finalAlertDialog, true, false);
                }
            });
        } catch(Exception ignored){}
    }

    /**
     * Builds a new MPIN dialog on every delete request and replaces mpinEditText and mpinDialog.
     * OK sends "validateBranchPin". Cancel sends nothing, so pendingAction keeps its value until
     * the next row action. The text watcher can also send the request before either button is
     * pressed.
     */
    public void showMpinDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MobDthBeneficiaryList.this);
        View mView = getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        mBuilder.setView(mView);

        TextView lblMpin = mView.findViewById(R.id.lblmpin);
        mpinEditText = mView.findViewById(R.id.mpin);
        lblMpin.setTypeface(AppConfig.boldFont);
        mpinEditText.setTypeface(AppConfig.boldFont);

        mpinEditText.addTextChangedListener(new MpinTextWatcher(mpinEditText));
        mBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            sendRequest("validateBranchPin");
        });
        mBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

        });
        mpinDialog = mBuilder.create();
        // ADJUST_RESIZE resizes the dialog's window when the soft keyboard opens, rather than
        // letting the keyboard cover the PIN field.
        mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpinDialog.show();
        styleDialogButtons(mpinDialog, true, true);
    }

    /**
     * Adds METHOD_NAME and the fields each service needs to the given params, then returns the
     * same object. For an unknown ID, params is returned unchanged.
     */
    @Override
    public JSONObject buildParams(String serviceID, JSONObject params) {
        if (serviceID.equalsIgnoreCase("validateBranchPin")) {
            // The typed PIN is not put into params. It is hashed with the customer ID and the
            // password salt, and that result is hashed again with the random salt. Only the final
            // value is sent as HASHED_TPINPWD.
            String hashedPin = HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(mpinEditText.getText()), AppConfig.customerId, AppConfig.passwordSalt), AppConfig.randomSalt);
            params.put("METHOD_NAME", serviceID);
            params.put("HASHED_TPINPWD", hashedPin);
        } else if (serviceID.equals("actDeactDelTransferType")) {
            params.put("METHOD_NAME", serviceID);
            // These rely on a preceding "BEF_DELETE" action having filled beneficiaryDeleteArgs.
            params.put("BEN_CODE",beneficiaryDeleteArgs[0]);
            params.put("BEN_CODE_SL",beneficiaryDeleteArgs[1]);
            params.put("ACT_DEACT_DEL", "3");;
        } else if (serviceID.equals("billdeskDeleteServices")) {
            params.put("METHOD_NAME", serviceID);
            // Both values come from the last "REG_BILLPAY_DELETE" action.
            params.put("BILLID", billId);
            params.put("BILLER_ACCOUNT_ID", billerAccountId);
        } else if (serviceID.equalsIgnoreCase("getAllBeneficiary")) {
            params.put("METHOD_NAME", serviceID);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("efields", "CUST_ID");
        } else if (serviceID.equalsIgnoreCase("billdesk1stlevelServices")) {
            params.put("METHOD_NAME", serviceID);
            params.put("CUST_ID", AppConfig.customerId);
            // categoryCode is whatever the last-clicked floating button set, either "MOBRECHARGE"
            // or "DTH".
            params.put("CATCODE", categoryCode);
            params.put("BILLS_TYPE", "3");
            params.put("efields", "CUST_ID");
        } else if (serviceID.equalsIgnoreCase("billdeskMainServices")) {
            params.put("METHOD_NAME", serviceID);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("BILLS_TYPE", "1");
            params.put("efields", "CUST_ID");
        }
        return params;
    }

    /**
     * Every branch follows one pattern on failure. If hasError() reports a failure, a non-secure
     * mode restarts with a session-expired message, and secure mode shows the server's message and
     * stops. Any exception in this method is swallowed.
     */
    @Override
    public void handleResult(String serviceId, JSONObject resultMap) {
        try {
            // Cleared first, so the flag is reset even when a branch returns early on an error.
            requestInProgress = false;
            if (serviceId.equals("validateBranchPin")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                    showErrorDialog(getMessage());
                    return;
                }

                // A successful PIN check only continues a delete. If pendingAction holds any other
                // action, such as a detail view opened after the dialog appeared, nothing more is
                // sent.
                if (pendingAction.equalsIgnoreCase("BEF_DELETE")) {
                    sendRequest("actDeactDelTransferType");
                } else if (pendingAction.equalsIgnoreCase("REG_BILLPAY_DELETE")) {
                    sendRequest("billdeskDeleteServices");
                }
            } else if (serviceId.equals("actDeactDelTransferType")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }

                    showErrorDialog(getMessage());
                    return;
                }
                String successMessage = "Beneficiary deleted successfully.";
                // showMessageDialog's OK leads to "getAllBeneficiary", which restarts the screen
                // with fresh data.
                showMessageDialog(successMessage);
            } else if (serviceId.equals("billdeskDeleteServices")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }

                    showErrorDialog(getMessage());
                    return;
                }
                // The stored registered-biller list is not fetched again, so the deleted biller
                // is dropped from it here.
                ((JSONArray) ((JSONObject) AppConfig.getRegisteredBillers()).get("REGLIST")).removeIf(
                        biller -> billerAccountId.equals(String.valueOf(((JSONObject) biller).get("BILLER_ACCOUNT_ID"))));
                String successMessage = "Deleted successfully.";
                showMessageDialog(successMessage);
            } else if (serviceId.equals("getAllBeneficiary")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        AppConfig.setBeneficiaries(null);
                    }
                } else {
                    AppConfig.setBeneficiaries(resultMap);
                }
                // Finishing and relaunching with the same intent recreates the screen, and its
                // onResume rebuilds the list from the newly stored result.
                finish();
                startActivity(getIntent());
            } else if (serviceId.equals("billdesk1stlevelServices")) {
                Intent beneficiaryAdd;
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                    showErrorDialog(getMessage());
                    return;
                }
                // Stored in AppConfig before BeneficiaryAdd is launched.
                AppConfig.setOperatorServices(resultMap);
                // Only the two recharge buttons send this request. "MOBRECHARGE" opens the add
                // screen with TYPE "MOBILE", and "DTH", like any other value, opens it with TYPE
                // "DTH".
                if (categoryCode.equalsIgnoreCase("MOBRECHARGE")){
                    beneficiaryAdd = new Intent(MobDthBeneficiaryList.currentActivity, BeneficiaryAdd.class);
                    beneficiaryAdd.putExtra("TYPE","MOBILE");
                    beneficiaryAdd.putExtra("NAME", getResources().getString(R.string.lblbeneflist_11));
                } else {
                    beneficiaryAdd = new Intent(MobDthBeneficiaryList.currentActivity, BeneficiaryAdd.class);
                    beneficiaryAdd.putExtra("TYPE","DTH");
                    beneficiaryAdd.putExtra("NAME", getResources().getString(R.string.lblbeneflist_12));
                }
                startActivity(beneficiaryAdd);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (serviceId.equals("billdeskMainServices")) {
                Intent registerBillPayBenef;
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                    showErrorDialog(getMessage());
                    return;
                }
                // The categories are stored before the bill-pay registration screen opens.
                AppConfig.setBillerCategories(resultMap);
                registerBillPayBenef = new Intent(MobDthBeneficiaryList.currentActivity, BobRegisterBillPayBenef.class);
                startActivity(registerBillPayBenef);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the action before branching, so a later PIN result acts on the most recent action.
     * Each action's data uses its own separator and field positions, and data with too few fields
     * throws here.
     */
    @Override
    public void onActionRequested(String action, String data) {
        Intent showDetails;
        pendingAction = action;

        if (action.equalsIgnoreCase("BEF_DETAIL")) {
            // Needs three "~" fields. For example "3~8~42" gives POS "3", TRANSFER_TYPE "8" and ID
            // "42".
            String[] accData = data.split("~");
            showDetails = new Intent(this, BeneficiaryDetails.class);
            showDetails.putExtra("POS",accData[0]);
            showDetails.putExtra("TRANSFER_TYPE", accData[1]);
            showDetails.putExtra("ID", accData[2]);
            startActivity(showDetails);
        } else if (action.equalsIgnoreCase("BEF_DELETE")) {
            beneficiaryDeleteArgs = data.split("@@@");
            // Nothing is deleted yet. The delete is sent only after the PIN check succeeds.
            showMpinDialog();
        } else if (action.equalsIgnoreCase("REG_BILLPAY_VIEW")) {
            // Needs at least eight "~" fields. For fields f0 to f7, LABEL becomes "Nick
            // Name!Biller Name!f7" and DETAILS becomes "f1!f2!f4", so the detail screen pairs
            // labels and values by their "!" positions.
            String[] dataValues = data.split("~");
            showDetails = new Intent(this, BillPayBeneficiaryDetails.class);
            showDetails.putExtra("LABEL", "Nick Name!Biller Name!" + dataValues[7]);
            showDetails.putExtra("DETAILS", dataValues[1] + "!" + dataValues[2] + "!" + dataValues[4]);

            startActivity(showDetails);
        } else if (action.equalsIgnoreCase("REG_BILLPAY_DELETE")) {
            // Needs at least six "~" fields. Field 5 is the bill ID and field 3 the biller account
            // ID.
            String[] billsData = data.split("~");
            billId = billsData[5];
            billerAccountId = billsData[3];
            showMpinDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Set before any view lookup, so the static handle and appContext are in place even if
            // a later step throws into the swallowed catch.
            currentActivity = MobDthBeneficiaryList.this;
            appContext = this;

            addMenuLabel = super.findViewById(R.id.lbladdtionmenu);
            addMenuLabel.setTypeface(AppConfig.boldFont);

            listView = super.findViewById(android.R.id.list);
            fabOverlay = super.findViewById(R.id.fablayout);
            addMenu = super.findViewById(R.id.addtionmenu);
            mobRechargeButton = super.findViewById(R.id.mobRecharge);
            dthRechargeButton = super.findViewById(R.id.dthRecharge);
            registeredBillPayButton = super.findViewById(R.id.registeredbillPay);

            mobRechargeButton.setIcon(R.mipmap.ic_benef_7);
            dthRechargeButton.setIcon(R.mipmap.ic_benef_8);
            registeredBillPayButton.setIcon(R.mipmap.ic_benef_2);

            // The overlay follows the menu's state. The label is toggled only when beneficiaryRows
            // has at most one row. Because a non-empty list always holds a header, an item and the
            // DUMMY row (three or more), this happens only when the list is empty.
            addMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuCollapsed() {
                    fabOverlay.setVisibility(View.GONE);
                    menuExpanded = false;
                    if (beneficiaryRows.size() <= 1) {
                        addMenuLabel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onMenuExpanded() {
                    fabOverlay.setVisibility(View.VISIBLE);
                    menuExpanded = true;
                    if (beneficiaryRows.size() <= 1) {
                        addMenuLabel.setVisibility(View.GONE);
                    }
                }
            });


            // Each floating button collapses the menu and sets categoryCode before sending its
            // request. The response, not the click, opens the add screen.
            mobRechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMenu.collapse();
                    categoryCode = "MOBRECHARGE";
                    sendRequest("billdesk1stlevelServices");
                }
            });

            dthRechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMenu.collapse();
                    categoryCode = "DTH";
                    sendRequest("billdesk1stlevelServices");
                }
            });

            // Uses "billdeskMainServices" rather than the first-level request, so the "REGBILLPAY"
            // category code is never sent.
            registeredBillPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMenu.collapse();
                    categoryCode = "REGBILLPAY";
                    sendRequest("billdeskMainServices");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reloads on every resume, so coming back from an add or detail screen shows the current
     * stored lists. If the session is not valid, nothing is loaded and the session-expired restart
     * runs instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext = currentActivity;
        if (isSessionValid()) {
            loadBeneficiaries();
        } else {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Builds rows from two stored results. BENEFICIARY_LIST is scanned twice: first for transfer
     * type "8" under a "MOBILE RECHARGE" header, then for type "9" under "DTH RECHARGE". Then
     * every REGLIST entry goes under "REGISTER BILL PAYMENT". Other types are skipped. For types
     * [9, 8, 9] the rows are: mobile header, the 8, DTH header, the first 9, the second 9. Any
     * exception ends the load silently.
     */
    public void loadBeneficiaries() {
        try {
            // The label is shown by default and hidden later only if any row is built.
            addMenuLabel.setVisibility(View.VISIBLE);
            JSONObject beneficiaryResultDataMap;
            beneficiaryRows.clear();
            beneficiaryResultDataMap = (JSONObject) AppConfig.getBeneficiaries();
            if (beneficiaryResultDataMap != null) {
                HashMap<String, String> beneficiaryData;
                JSONArray beneficiaries = (JSONArray) beneficiaryResultDataMap.get("BENEFICIARY_LIST");
                int rowIndex = 0;
                if (beneficiaries != null && beneficiaries.size() > 0) {
                    for (Object beneficiary : beneficiaries) {
                        beneficiaryData = new HashMap<>();
                        beneficiaryData.clear();
                        String beneficiaryList = ((JSONObject) beneficiary).get("BENMASTDTL_TRANSFER_TYPE").toString();
                        if (beneficiaryList.equalsIgnoreCase("8")) {
                            // rowIndex counts matching entries, so a section header is added just
                            // once, before its first item, and a section with no matches gets no
                            // header.
                            if (rowIndex == 0) {
                                HashMap<String, String> headerData = new HashMap<>();
                                headerData.clear();
                                headerData.put("HEAD", "MOBILE RECHARGE");
                                beneficiaryRows.add(headerData);
                            }
                            rowIndex++;
                            // Only keys present in the server entry are copied, so an absent field
                            // is missing from the row map rather than stored as an empty string.
                            beneficiaryData.put("BENEF_TYPE", "MOBILE_DTH");
                            if (((JSONObject) beneficiary).containsKey("BENMASTDTL_TRANSFER_TYPE")) {
                                beneficiaryData.put("BENMASTDTL_TRANSFER_TYPE", ((JSONObject) beneficiary).get("BENMASTDTL_TRANSFER_TYPE").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFICIARY_NAME")) {
                                beneficiaryData.put("BENEFICIARY_NAME", ((JSONObject) beneficiary).get("BENEFICIARY_NAME").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_MOBILE_NUM")) {
                                beneficiaryData.put("BENEFIARY_MOBILE_NUM", ((JSONObject) beneficiary).get("BENEFIARY_MOBILE_NUM").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFICIARY_ID")) {
                                beneficiaryData.put("BENEFICIARY_ID", ((JSONObject) beneficiary).get("BENEFICIARY_ID").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_OPERATOR_ID")) {
                                beneficiaryData.put("BENEFIARY_OPERATOR_ID", ((JSONObject) beneficiary).get("BENEFIARY_OPERATOR_ID").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_CIRCLE_ID")) {
                                beneficiaryData.put("BENEFIARY_CIRCLE_ID", ((JSONObject) beneficiary).get("BENEFIARY_CIRCLE_ID").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_SUBSCRIBER_ID")) {
                                beneficiaryData.put("BENEFIARY_SUBSCRIBER_ID", ((JSONObject) beneficiary).get("BENEFIARY_SUBSCRIBER_ID").toString());
                            }
                            beneficiaryRows.add(beneficiaryData);
                        }
                    }
                }
                // Reset so the DTH section gets its own header check.
                rowIndex = 0;
                JSONArray beneficiaries2 = (JSONArray) beneficiaryResultDataMap.get("BENEFICIARY_LIST");
                if (beneficiaries2 != null && beneficiaries2.size() > 0) {
                    for (Object beneficiary : beneficiaries2) {
                        beneficiaryData = new HashMap<>();
                        beneficiaryData.clear();
                        String beneficiaryList = ((JSONObject) beneficiary).get("BENMASTDTL_TRANSFER_TYPE").toString();
                        if (beneficiaryList.equalsIgnoreCase("9")) {
                            if (rowIndex == 0) {
                                HashMap<String, String> headerData = new HashMap<>();
                                headerData.clear();
                                headerData.put("HEAD", "DTH RECHARGE");
                                beneficiaryRows.add(headerData);
                            }
                            rowIndex++;
                            beneficiaryData.put("BENEF_TYPE", "MOBILE_DTH");

                            if (((JSONObject) beneficiary).containsKey("BENMASTDTL_TRANSFER_TYPE")) {
                                beneficiaryData.put("BENMASTDTL_TRANSFER_TYPE", ((JSONObject) beneficiary).get("BENMASTDTL_TRANSFER_TYPE").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFICIARY_NAME")) {
                                beneficiaryData.put("BENEFICIARY_NAME", ((JSONObject) beneficiary).get("BENEFICIARY_NAME").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_MOBILE_NUM")) {
                                beneficiaryData.put("BENEFIARY_MOBILE_NUM", ((JSONObject) beneficiary).get("BENEFIARY_MOBILE_NUM").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFICIARY_ID")) {
                                beneficiaryData.put("BENEFICIARY_ID", ((JSONObject) beneficiary).get("BENEFICIARY_ID").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_OPERATOR_ID")) {
                                beneficiaryData.put("BENEFIARY_OPERATOR_ID", ((JSONObject) beneficiary).get("BENEFIARY_OPERATOR_ID").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_CIRCLE_ID")) {
                                beneficiaryData.put("BENEFIARY_CIRCLE_ID", ((JSONObject) beneficiary).get("BENEFIARY_CIRCLE_ID").toString());
                            }
                            if (((JSONObject) beneficiary).containsKey("BENEFIARY_SUBSCRIBER_ID")) {
                                beneficiaryData.put("BENEFIARY_SUBSCRIBER_ID", ((JSONObject) beneficiary).get("BENEFIARY_SUBSCRIBER_ID").toString());
                            }
                            beneficiaryRows.add(beneficiaryData);
                        }
                    }
                }
            }
            // Reads the same stored biller object that handleResult prunes after a bill-pay
            // delete, so a deleted biller disappears without a new fetch.
            beneficiaryResultDataMap = (JSONObject) AppConfig.getRegisteredBillers();
            if (beneficiaryResultDataMap != null) {
                JSONArray billPayBeneficiaries = (JSONArray) beneficiaryResultDataMap.get("REGLIST");
                JSONObject beneficiary;
                int rowIndex = 0;
                if (billPayBeneficiaries != null && billPayBeneficiaries.size() > 0) {
                    for (Object billpayBeneficiary : billPayBeneficiaries) {
                        // Registered billers are not filtered by type. Every REGLIST entry gets a
                        // row.
                        if (rowIndex == 0) {
                            HashMap<String, String> headerData = new HashMap<>();
                            headerData.clear();
                            headerData.put("HEAD", "REGISTER BILL PAYMENT");

                            beneficiaryRows.add(headerData);
                        }
                        rowIndex++;
                        HashMap<String, String> billpayBenefData = new HashMap<>();
                        billpayBenefData.clear();
                        beneficiary = (JSONObject) billpayBeneficiary;

                        billpayBenefData.put("BENEF_TYPE", "REGISTER_BILLPAY");

                        if (beneficiary.containsKey("BILLER_SHORT_NAME")) {
                            billpayBenefData.put("BILLER_SHORT_NAME", beneficiary.get("BILLER_SHORT_NAME").toString());
                        }

                        if (beneficiary.containsKey("BILLS_SERVICE_NAME")) {
                            billpayBenefData.put("BILLS_SERVICE_NAME", beneficiary.get("BILLS_SERVICE_NAME").toString());
                        }

                        if (beneficiary.containsKey("BILLER_ACCOUNT_ID")) {
                            billpayBenefData.put("BILLER_ACCOUNT_ID", beneficiary.get("BILLER_ACCOUNT_ID").toString());
                        }
                        if (beneficiary.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                            billpayBenefData.put("BILLS_AUTHENTICATORS_DETAILS", beneficiary.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                        }
                        if (beneficiary.containsKey("BILLS_SERVICE_CODE")) {
                            billpayBenefData.put("BILLS_SERVICE_CODE", beneficiary.get("BILLS_SERVICE_CODE").toString());
                        }
                        if (beneficiary.containsKey("BILLER_STATUS")) {
                            billpayBenefData.put("BILLER_STATUS", beneficiary.get("BILLER_STATUS").toString());
                        }
                        if (beneficiary.containsKey("BILLS_DISPLAY_LABEL")) {
                            billpayBenefData.put("BILLS_DISPLAY_LABEL", beneficiary.get("BILLS_DISPLAY_LABEL").toString());
                        }
                        beneficiaryRows.add(billpayBenefData);
                    }
                }
            }

            BeneficiaryListAdapter adapter;

            // When any row exists, the label is hidden and a "DUMMY" row is appended after all
            // sections. An empty list gets no DUMMY row, and both branches build the adapter the
            // same way.
            if (beneficiaryRows.size() > 0) {
                addMenuLabel.setVisibility(View.GONE);
                HashMap<String, String> dummyAddData = new HashMap<>();
                dummyAddData.clear();
                dummyAddData.put("DUMMY", "1");
                beneficiaryRows.add(dummyAddData);

                // The activity is passed both as the context and as the adapter's third argument.
                adapter = new BeneficiaryListAdapter(MobDthBeneficiaryList.currentActivity, beneficiaryRows, MobDthBeneficiaryList.currentActivity);
            } else {
                adapter = new BeneficiaryListAdapter(MobDthBeneficiaryList.currentActivity, beneficiaryRows, MobDthBeneficiaryList.currentActivity);
            }

            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    // Submits the MPIN automatically once four digits have been entered
    private class MpinTextWatcher implements TextWatcher {
        /**
         * The EditText this watcher is attached to; onTextChanged acts only when its ID is
         * R.id.mpin.
         */
        private View view;

        private MpinTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs after every edit. Only a length of exactly four sends the request, and the
            // dialog is then dismissed so no further digit can be typed. Text that jumps from
            // under four to over four characters in one edit, such as a paste, never triggers the
            // request.
            if (view.getId() == R.id.mpin) {
                String mpin = mpinEditText.getText().toString();
                if (mpin.length() == 4) {
                    sendRequest("validateBranchPin");
                    mpinDialog.dismiss();
                }
            }
        }
    }
}

/*
 * Shows the customer's beneficiaries in a list and lets them add or delete one. On resume it
 * checks the session and rebuilds the list from the beneficiary JSON held in AppConfig, keeping
 * only rows with one of five transfer-type codes. Deleting runs a chain of server calls: the MPIN
 * dialog sends validateBranchPin, its success sends actDeactDelTransferType, and that success
 * shows a message whose OK sends getAllBeneficiary. That last result is stored in AppConfig and
 * the activity restarts itself so the list is rebuilt. pendingBenefCodes and mpinField carry state
 * between these steps, so they must be set before the calls that read them.
 */
package com.ixrelor.mconnectuk.beneficiary;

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

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import androidx.appcompat.app.AlertDialog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Receives row actions through onActionRequested and server replies through handleResult, both
 * keyed by string names.
 */
public class BeneficiaryList extends MConnectBaseActivity implements ActionListener {
    /**
     * Set from a BEF_DELETE action's data split on "@@@"; buildParams sends index 0 as BEN_CODE
     * and index 1 as BEN_CODE_SL, so the data needs at least two parts.
     */
    String[] pendingBenefCodes;
    /**
     * Both are replaced each time showMpinDialog runs; buildParams reads mpinField's current text
     * when hashing the PIN.
     */
    AlertDialog mpinDialog;
    EditText mpinField;

    // Submits the MPIN automatically once four digits have been entered
    private class MpinTextWatcher implements TextWatcher {
        private View view;

        private MpinTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        }

        public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
            // Fires on each edit; when the field holds exactly four characters the PIN is
            // submitted and the dialog closed without waiting for OK.
            if (view.getId() == R.id.mpin && mpinField.getText().toString().length() == 4) {
                dispatchServerCall("validateBranchPin");
                mpinDialog.dismiss();
            }
        }
    }


    /**
     * Static handle set in onCreate, used as the context for intents and the adapter and copied
     * into appContext on resume.
     */
    public static Activity currentActivity;
    ListView listView;
    /**
     * Adapter rows, rebuilt by loadBeneficiaryList and ended with a DUMMY placeholder row once a
     * non-empty array is loaded, so a size of one or less means no real beneficiaries.
     */
    ArrayList<HashMap<String, String>> beneficiaries = new ArrayList<>();
    boolean menuOpen;

    FloatingActionsMenu addMenu;
    FloatingActionButton thirdPartyButton, rfiButton, neftImpsButton;
    ImageView overlayView; TextView addMenuLabel;

    /**
     * Routes each step to a service group: validateBranchPin goes through getCustData2, the delete
     * and list calls through getCustData; any other name sends nothing.
     */
    public void dispatchServerCall(String methodName) {
        if (methodName.equals("validateBranchPin")) {
            callService("getCustData2", methodName);
        } else if (methodName.equals("actDeactDelTransferType") || methodName.equals("getAllBeneficiary")) {
            callService("getCustData", methodName);
        }

    }
    /**
     * Built inside runOnUiThread so it can be called from any thread; the dialog cannot be
     * cancelled, so OK is the only way out, and it refreshes the list with getAllBeneficiary.
     */
    public void showMessageDialog(final String message) {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(activity);
                    alertdialogbuilder.setTitle(getResources().getString(R.string.app_name));
                    alertdialogbuilder.setMessage(message);
                    alertdialogbuilder.setCancelable(false);
                    alertdialogbuilder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int j) {
                            dispatchServerCall("getAllBeneficiary");
                        }
                    });
                    AlertDialog alertdialog = alertdialogbuilder.create();
                    alertdialog.show();
                    styleDialogButtons(alertdialog, true, false);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Both the four-character watcher and the OK button submit the PIN; Cancel sends nothing and
     * leaves pendingBenefCodes as they were.
     */
    public void showMpinDialog() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        alertdialogbuilder.setView(view);
        TextView lblMpin = (TextView) view.findViewById(R.id.lblmpin);
        mpinField = (EditText) view.findViewById(R.id.mpin);
        lblMpin.setTypeface(AppConfig.boldFont);
        mpinField.setTypeface(AppConfig.boldFont);
        mpinField.addTextChangedListener(new MpinTextWatcher(mpinField));
        alertdialogbuilder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dispatchServerCall("validateBranchPin");
            }
        });
        alertdialogbuilder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
            }
        });
        mpinDialog = alertdialogbuilder.create();
        // Resizes the dialog's window when the keyboard opens so the PIN field stays in view.
        mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpinDialog.show();
        styleDialogButtons(mpinDialog, true, true);
    }
    @Override
    public JSONObject buildParams(String methodName, JSONObject params) {
        if (methodName.equalsIgnoreCase("validateBranchPin")) {
            // The raw PIN is never put in params: it is hashed with the customer id and password
            // salt, and that result is hashed again with the random salt.
            String hashedTPINPwd = HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(mpinField.getText()), AppConfig.customerId, AppConfig.passwordSalt), AppConfig.randomSalt);
            params.put("METHOD_NAME", methodName);
            params.put("HASHED_TPINPWD", hashedTPINPwd);
        } else if (methodName.equals("actDeactDelTransferType")) {
            params.put("METHOD_NAME", methodName);
            params.put("BEN_CODE", pendingBenefCodes[0]);
            params.put("BEN_CODE_SL", pendingBenefCodes[1]);
            // The fixed code "3" is the only action value this screen sends with the pending
            // beneficiary codes.
            params.put("ACT_DEACT_DEL", "3");
        } else if (methodName.equalsIgnoreCase("getAllBeneficiary")) {
            params.put("METHOD_NAME", methodName);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("efields", "CUST_ID");
        }
        return params;
    }

    @Override
    public void handleResult(String methodName, final JSONObject result) {
        try {
            // Cleared first so a new request can start whatever branch follows.
            requestInProgress = false;
            String message = "";
            if (methodName.equals("validateBranchPin")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        message = "Session Expired! Please LOGIN again";
                        showErrorAndRestart(message);
                    } else {
                        showErrorDialog(getMessage());
                    }
                } else {
                    // Deletion is sent only after the PIN check succeeds, using the codes stored
                    // when the delete was requested.
                    dispatchServerCall("actDeactDelTransferType");
                }
            } else if (methodName.equals("actDeactDelTransferType")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        message = "Session Expired! Please LOGIN again";
                        showErrorAndRestart(message);
                    } else {
                        showErrorDialog(getMessage());
                    }
                } else {
                    showMessageDialog("Beneficiary deleted successfully.");
                }
            } else if (methodName.equals("getAllBeneficiary")) {
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        message = "Session Expired! Please LOGIN again";
                        showErrorAndRestart(message);
                    } else {
                        AppConfig.setBeneficiaries(null);
                    }
                } else {
                    AppConfig.setBeneficiaries(result);
                }
                // Runs on success and on error alike; recreating the activity makes onResume
                // reload the list from whatever AppConfig now holds.
                finish();
                startActivity(getIntent());
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void onActionRequested(String action, String data) {
        // BEF_DETAIL data is "pos~type~id"; for example "2~11~B01" opens details with POS "2",
        // TRANSFER_TYPE "11" and ID "B01", so three parts are required.
        if (action.equalsIgnoreCase("BEF_DETAIL")) {
            String sd[] = data.split("~");
            Intent intent = new Intent(this, BeneficiaryDetails.class);
            intent.putExtra("POS", sd[0]);
            intent.putExtra("TRANSFER_TYPE", sd[1]);
            intent.putExtra("ID", sd[2]);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("BEF_DELETE")) {
            // For example "B01@@@1" gives BEN_CODE "B01" and BEN_CODE_SL "1" once the PIN is
            // validated.
            pendingBenefCodes = data.split("@@@");
            showMpinDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookups and listener wiring share one try block whose exceptions are swallowed,
        // so a failure part-way leaves the remaining buttons unwired.
        try {
            currentActivity = this;
            appContext = this;
            addMenuLabel = findViewById(R.id.lbladdtionmenu);
            addMenuLabel.setTypeface(AppConfig.boldFont);
            listView = findViewById(android.R.id.list);

            overlayView = findViewById(R.id.fablayout);
            addMenu = (FloatingActionsMenu) findViewById(R.id.addtionmenu);
            thirdPartyButton = (FloatingActionButton) findViewById(R.id.thirdParty);
            rfiButton = (FloatingActionButton) findViewById(R.id.rfi);
            neftImpsButton = (FloatingActionButton) findViewById(R.id.neftimpsP2a);
            thirdPartyButton.setIcon(R.mipmap.ic_benef_1);
            rfiButton.setIcon(R.mipmap.ic_benef_2);
            neftImpsButton.setIcon(R.mipmap.ic_benef_2);

            // The overlay shows while the menu is expanded; the add-menu label is toggled only
            // when the list has no real beneficiaries, since otherwise loadBeneficiaryList keeps
            // it hidden.
            addMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuCollapsed() {
                    overlayView.setVisibility(View.GONE);
                    menuOpen = false;
                    if(beneficiaries.size() <= 1) { addMenuLabel.setVisibility(View.VISIBLE); }
                }

                @Override
                public void onMenuExpanded() {
                    overlayView.setVisibility(View.VISIBLE);
                    menuOpen = true;
                    if(beneficiaries.size() <= 1) { addMenuLabel.setVisibility(View.GONE); }
                }
            });

            thirdPartyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing first hides the overlay before the add screen opens, so it is not
                    // left showing on return.
                    addMenu.collapse();
                    Intent intent = new Intent(currentActivity, BeneficiaryAdd.class);
                    // TYPE and NAME tell the add screen which kind of beneficiary to create; this
                    // button sends TPARTY.
                    intent.putExtra("TYPE", "TPARTY");
                    intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_6));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            rfiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMenu.collapse();
                    // This option only shows a notice and opens no screen.
                    showErrorDialog("Coming Soon");
                }
            });
            neftImpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMenu.collapse();
                    Intent intent = new Intent(currentActivity, BeneficiaryAdd.class);
                    // Same flow as the third-party button but with TYPE NEFT and its own title.
                    intent.putExtra("TYPE", "NEFT");
                    intent.putExtra("NAME", getResources().getString(R.string.lblibk));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores appContext to this screen on return, since other activities may have replaced
        // it after onCreate.
        appContext = currentActivity;
        // An expired session sends the user back to login instead of loading the list.
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        } else {
            loadBeneficiaryList();
        }
    }

    public void loadBeneficiaryList() {
        try {
            // The label starts visible and is hidden only after a non-empty list has been bound.
            addMenuLabel.setVisibility(View.VISIBLE);
            JSONObject beneficiaryMap = (JSONObject) AppConfig.getBeneficiaries();
            if (beneficiaryMap != null) {
                JSONArray benefArray = (JSONArray) beneficiaryMap.get("BENEFICIARY_LIST");
                // A missing or empty array leaves the current adapter and rows untouched and the
                // label visible.
                if (benefArray != null && benefArray.size() > 0) {
                    beneficiaries.clear();
                    Iterator iterator = benefArray.iterator();
                    while (iterator.hasNext()) {
                        // A fresh map per row, so rows added to beneficiaries never share storage.
                        HashMap map = new HashMap<String, String>();
                        map.clear();
                        JSONObject mfs = (JSONObject) iterator.next();

                        // Only rows whose transfer type equals, ignoring case, 11, 3, 7, 7M or 7A
                        // are kept; all others are skipped.
                        if (mfs.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("11")
                                || mfs.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("3")
                                ||mfs.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7")
                                || mfs.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7M")
                                || mfs.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7A")) {
                            // Each field is copied as a string only when present, so a row may
                            // lack keys and the adapter must handle that.
                            if (mfs.containsKey("BENMASTDTL_TRANSFER_TYPE")) {
                                map.put("BENMASTDTL_TRANSFER_TYPE", mfs.get("BENMASTDTL_TRANSFER_TYPE").toString());
                            }
                            if (mfs.containsKey("BANK_NAME")) {
                                map.put("BANK_NAME", mfs.get("BANK_NAME").toString());
                            }
                            if (mfs.containsKey("BENEFICIARY_NAME")) {
                                map.put("BENEFICIARY_NAME", mfs.get("BENEFICIARY_NAME").toString());
                            }
                            if (mfs.containsKey("BENEFICIARY_ACNT")) {
                                map.put("BENEFICIARY_ACNT", mfs.get("BENEFICIARY_ACNT").toString());
                            }
                            if (mfs.containsKey("BENEFICIARY_ID")) {
                                map.put("BENEFICIARY_ID", mfs.get("BENEFICIARY_ID").toString());
                            }
                            if (mfs.containsKey("BENEFICIARY_IFSC")) {
                                map.put("BENEFICIARY_IFSC", mfs.get("BENEFICIARY_IFSC").toString());
                            }
                            if (mfs.containsKey("BRANCH_NAME")) {
                                map.put("BRANCH_NAME", mfs.get("BRANCH_NAME").toString());
                            }
                            if (mfs.containsKey("BENEFIARY_ACCOUNT_TYPE")) {
                                map.put("BENEFIARY_ACCOUNT_TYPE", mfs.get("BENEFIARY_ACCOUNT_TYPE").toString());
                            }
                            beneficiaries.add(map);
                        }
                    }
                    // Trailing placeholder row for the list adapter
                    HashMap<String, String> mp = new HashMap<>();
                    mp.clear();
                    // Added even when the filter kept nothing, so a size of one then means an
                    // empty list, matching the size check in the menu listener.
                    mp.put("DUMMY", "1");
                    beneficiaries.add(mp);
                    BeneficiaryListAdapter beneficiaryListAdapter = new BeneficiaryListAdapter(currentActivity, beneficiaries, currentActivity);
                    listView.setAdapter(beneficiaryListAdapter);
                    addMenuLabel.setVisibility(View.GONE);
                }
            } else {
                // With no stored data the adapter is bound to whatever beneficiaries already
                // holds, which is empty on a first load.
                BeneficiaryListAdapter beneficiaryListAdapter = new BeneficiaryListAdapter(currentActivity, beneficiaries, currentActivity);
                listView.setAdapter(beneficiaryListAdapter);
            }
        } catch (Exception ex) {

        }
    }
}

/*
 * Lists the customer's LINKED accounts grouped by scheme, and links or delinks one of them after
 * an MPIN check. onCreate reads the cached beneficiary list from AppConfig into schemeRows and
 * otherAccounts, then gives schemeRows to the adapter. A row action arrives through
 * onActionRequested, which records the account fields and opens the MPIN dialog. The PIN then
 * triggers a LinkCustAc or DelinkCustAc call built by buildParams. handleResult then runs
 * getOperativeAccounts and getLinkDelinkedAcList in turn, caches both replies and restarts this
 * screen so the list is rebuilt.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OperativeAcLink extends MConnectBaseActivity implements ActionListener {

    ListView listView;
    Button delinkViewButton;
    /**
     * Display rows in order. A map holding only HEAD marks a scheme heading, and each map after it
     * holds ACNO, STATUS, SCHEME_TYPE, REF_NUM, ACC_CURR and SCHEME_CODE of one LINKED account.
     */
    ArrayList<HashMap<String, String>> schemeRows = new ArrayList<>();
    /**
     * Beneficiaries whose STATUS is not LINKED, with only ACNO filled. Here it only decides
     * whether the delinked-accounts button is shown.
     */
    ArrayList<HashMap<String, String>> otherAccounts = new ArrayList<>();
    /**
     * Target of the pending request, set by onActionRequested and read by buildParams. linkStatus
     * LINKED picks DelinkCustAc, and any other value picks LinkCustAc.
     */
    String acntNum = "", schemeType = "", schemeCode = "", accCurr = "", linkStatus = "";

    EditText mpinField;
    /**
     * Created anew by each showMpinDialog call. buildParams reads the PIN from mpinField, so a
     * link or delink request needs that dialog to have been shown first.
     */
    AlertDialog mpinDialog;

    /**
     * True only when the launching intent carries SHOW_INST equal to "1". The refresh restart
     * passes "0", so the instruction dialog does not show again.
     */
    boolean showInst = false;
    Bundle intentExtras = null;

    /**
     * Static handle that ViewDelinkAc uses to call back into this instance; set in onCreate.
     */
    public static Activity currentActivity;
    @Override
    public void onResume() {
        super.onResume();
        // Points the shared appContext back at this screen when it returns to the front, e.g. from
        // ViewDelinkAc, before the session check.
        appContext = currentActivity;
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            appContext = this;
            intentExtras = currentActivity.getIntent().getExtras();
            if (intentExtras != null) {
                if (intentExtras.containsKey("SHOW_INST")) {
                    if (intentExtras.get("SHOW_INST").equals("1")) {
                        showInst = true;
                    }
                }
            }
            TextView title = (TextView) this
                    .findViewById(R.id.title);
            listView = (ListView) this.findViewById(android.R.id.list);

            delinkViewButton = (Button) this.findViewById(R.id.delinkaccview);
            delinkViewButton.setVisibility(View.GONE);
            delinkViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, ViewDelinkAc.class);
                    startActivity(intent);
                }
            });
            // These eight calls fix the order of the groups on screen. A scheme with no LINKED
            // accounts adds neither a heading nor rows.
            schemeRows.clear();
            loadBeneficiaries("SBA", "SAVINGS");
            loadBeneficiaries("CAA", "CURRENT");
            loadBeneficiaries("ODA", "OVER DRAFT");
            loadBeneficiaries("CCA", "CASH CREDIT");
            loadBeneficiaries("TDA", "TERM DEPOSIT");
            loadBeneficiaries("RD", "RECURRING DEPOSIT");
            loadBeneficiaries("LAA", "LOAN");
            loadBeneficiaries("PPF", "PPF");

            // There are three outcomes. With linked rows the list is shown. With only other
            // accounts there is an empty list plus the button. With neither, the screen closes
            // with a message.
            if(schemeRows.size() > 0) {
                BaseAdapter adapter = new OperativeAcLinkAdapter(currentActivity, schemeRows, currentActivity);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (otherAccounts.size() > 0) {
                    delinkViewButton.setVisibility(View.VISIBLE);
                }
                if (showInst) {
                    DelinkAccInstructionDialog newFragment = new DelinkAccInstructionDialog();
                    newFragment.show(getFragmentManager(), "");
                }
            } else {
                if(otherAccounts.size() > 0) {
                    delinkViewButton.setVisibility(View.VISIBLE);
                    if (showInst) {
                        DelinkAccInstructionDialog newFragment = new DelinkAccInstructionDialog();
                        newFragment.show(getFragmentManager(), "");
                    }
                } else
                    showErrorAndFinish("Account Details not available.");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Masks the MPIN as it is typed and submits it on its own. The stored view lets the watcher
     * act only on the mpin field.
     */
    private class MpinTextWatcher implements TextWatcher {
        private View view;
        private MpinTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // Masks each entered digit with a lens image and submits once four digits are entered
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.mpin) {
                // The listener is removed while the text is rewritten, because setText and append
                // would otherwise fire onTextChanged again and recurse.
                mpinField.removeTextChangedListener(this);
                String pin = String.valueOf(mpinField.getText());
                mpinField.setText("");
                // The digits stay in the field and each only gets an ImageSpan drawing the lens
                // icon, so buildParams still reads the real PIN.
                SpannableString ss = new SpannableString(pin);
                char[] array = pin.toCharArray();
                for (int i = 0; i < array.length; i++) {
                    Drawable d = getResources().getDrawable(R.mipmap.ic_lens);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    ss.setSpan(span, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                mpinField.append(ss);
                mpinField.addTextChangedListener(this);

                // At exactly four characters the request goes out and the dialog closes. For
                // example, the fourth digit of 1234 sends LinkCustAc when linkStatus is not
                // LINKED.
                int mpinLen = mpinField.getText().toString().length();
                if(mpinLen==4) {
                    if(linkStatus.equalsIgnoreCase("LINKED"))
                        callCustService("DelinkCustAc");
                    else
                        callCustService("LinkCustAc");
                    mpinDialog.dismiss();
                }
            }
        }
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Shows the server's reply to a link or delink in a dialog that cannot be cancelled. Its only
     * way out is OK, which starts the refresh with getOperativeAccounts.
     */
    public void showErrorDialog5(final String message) {
        try {
            final Activity owner = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.app_name);

                    Builder builder = new Builder(owner);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(false);

                    //Button Text setting

                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callCustService("getOperativeAccounts");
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

    /**
     * The PIN can be sent either by the watcher on the fourth digit or by OK, and both choose the
     * method from linkStatus. Cancel leaves the account fields set until the next
     * onActionRequested.
     */
    public void showMpinDialog() {
        //DEFINING CUSTOM DIALOG
        Builder builder = new Builder(OperativeAcLink.this);
        View dialogView = getLayoutInflater().inflate(R.layout.mpin_dialog, null);
        builder.setView(dialogView);

        TextView lblmpin = (TextView) dialogView.findViewById(R.id.lblmpin);
        //Typeface
        lblmpin.setTypeface(AppConfig.boldFont);
        //Set EditText Field properties
        mpinField = (EditText) dialogView.findViewById(R.id.mpin);
        mpinField.setTypeface(AppConfig.boldFont);

        mpinField.addTextChangedListener(new MpinTextWatcher(mpinField));

        //Button Text setting
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(linkStatus.equalsIgnoreCase("LINKED"))
                            callCustService("DelinkCustAc");
                        else
                            callCustService( "LinkCustAc");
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
        styleDialogButtons(mpinDialog, true, true);
    }

    /**
     * Appends to schemeRows one heading plus every LINKED beneficiary whose SCHEME_TYPE matches
     * scheme, case-insensitively. It also rebuilds otherAccounts from all non-LINKED rows whatever
     * their scheme. As a result, after the eight calls otherAccounts holds each such row once. An
     * exception, such as no cached list, keeps the rows added so far.
     */
    public void loadBeneficiaries(String scheme, String schemeName) {
        try {
            otherAccounts.clear();
            JSONObject linkedAccounts = (JSONObject) AppConfig.getLinkedAccounts();
            JSONArray benefiList = (JSONArray) linkedAccounts.get("BENEFICIARY_LIST");
            if (null != benefiList && benefiList.size() > 0) {
                Iterator it = benefiList.iterator();
                int c = 0;
                while (it.hasNext()) {
                    final HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.clear();
                    JSONObject row = (JSONObject) it.next();
                    hashMap.clear();
                    if (row.containsKey("REF_NUM"))
                        AppConfig.refNum = row.get("REF_NUM").toString();
                    if (row.containsKey("STATUS") &&
                            String.valueOf(row.get("STATUS")).equalsIgnoreCase("LINKED")) {
                        if (row.containsKey("SCHEME_TYPE") &&
                                String.valueOf(row.get("SCHEME_TYPE")).equalsIgnoreCase(scheme)) {
                            // c counts matches in this call, so the heading goes in once, before
                            // the first match. For example, two LINKED SBA rows give
                            // {HEAD=SAVINGS} followed by the two account maps.
                            if (c == 0) {
                                final HashMap<String, String> hashMap2 = new HashMap<>();
                                hashMap2.clear();
                                hashMap2.put("HEAD", schemeName);
                                schemeRows.add(hashMap2);
                            }
                            if (row.containsKey("ACNO"))
                                hashMap.put("ACNO", row.get("ACNO").toString());
                            else
                                hashMap.put("ACNO", "");
                            if (row.containsKey("STATUS"))
                                hashMap.put("STATUS", row.get("STATUS").toString());
                            else
                                hashMap.put("STATUS", "");
                            if (row.containsKey("SCHEME_TYPE"))
                                hashMap.put("SCHEME_TYPE", row.get("SCHEME_TYPE").toString());
                            else
                                hashMap.put("SCHEME_TYPE", "");
                            if (row.containsKey("REF_NUM"))
                                hashMap.put("REF_NUM", row.get("REF_NUM").toString());
                            else
                                hashMap.put("REF_NUM", "");
                            if (row.containsKey("ACC_CURR"))
                                hashMap.put("ACC_CURR", row.get("ACC_CURR").toString());
                            else
                                hashMap.put("ACC_CURR", "");
                            if (row.containsKey("SCHEME_CODE"))
                                hashMap.put("SCHEME_CODE", row.get("SCHEME_CODE").toString());
                            else
                                hashMap.put("SCHEME_CODE", "");
                            schemeRows.add(hashMap);
                            c++;
                        }
                    } else {
                        // Non-LINKED rows of every scheme land here, including rows with no STATUS
                        // at all.
                        if (row.containsKey("ACNO"))
                            hashMap.put("ACNO", row.get("ACNO").toString());
                        else
                            hashMap.put("ACNO", "");
                        otherAccounts.add(hashMap);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the four method names that buildParams and handleResult handle are sent to callService
     * under getCustData. Any other name is ignored.
     */
    public void callCustService(String methodName) {
        if(methodName.equals("DelinkCustAc") ||
            methodName.equals("LinkCustAc") ||
            methodName.equals("getLinkDelinkedAcList") ||
            methodName.equals("getOperativeAccounts") )
            callService("getCustData", methodName);
    }

    @Override
    public void onActionRequested(String csrcTyp, String replyAccNo){
        try {
            String[] values = replyAccNo.split("@@@");
            acntNum = values[0];
            schemeType = values[1];
            schemeCode = values[2];
            accCurr = values[3];
            linkStatus = csrcTyp;
            showMpinDialog();
        } catch(Exception e){}
    }

    @Override
    public JSONObject buildParams(String methodName, JSONObject params){
        if(methodName.equalsIgnoreCase("DelinkCustAc") || methodName.equalsIgnoreCase("LinkCustAc")){
            params.put("METHOD_NAME", methodName);
            // The PIN is hashed with the customer id and password salt, and that hash is hashed
            // again with randomSalt. Only the final hash goes into TRAN_PIN.
            String mPinHash = HashUtils.hashWithSalts(String.valueOf(mpinField.getText()), AppConfig.customerId, AppConfig.passwordSalt);
            params.put("TRAN_PIN", HashUtils.hashConcatenated(mPinHash, AppConfig.randomSalt));
            params.put("ACNT_NUM", acntNum);
            params.put("SCHEME_TYPE", schemeType);
            params.put("SCHEME_CODE", schemeCode);
            params.put("ACC_CURR", accCurr);
        } else if(methodName.equalsIgnoreCase("getLinkDelinkedAcList")){
            params.put("METHOD_NAME", methodName);
            params.put("REF_NUM", AppConfig.refNum);
        } else if(methodName.equals("getOperativeAccounts")) {
            params.put("METHOD_NAME", methodName);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("efields", "CUST_ID");
        }
        return params;
    }

    @Override
    public void handleResult(String methodName, JSONObject response){
        try {
            if (methodName.equals("DelinkCustAc") || methodName.equalsIgnoreCase("LinkCustAc")) {
                // hasError() being true leads to the error path. In secure mode its message is
                // shown, otherwise the session is treated as expired. The false branch carries the
                // actual result.
                if (hasError()) {
                    if (AppConfig.secureMode)
                        showErrorDialog(getMessage());
                    else
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    showErrorDialog5((String) response.get("errorMessage"));
                }
            }  else if (methodName.equals("getOperativeAccounts")) {
                if (hasError()){
                    if (AppConfig.secureMode) {
                        // In secure mode a failed account fetch clears the cached from-accounts
                        // before the message is shown.
                        AppConfig.setFromAccounts(null);
                        showErrorDialog(getMessage());
                    } else
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    AppConfig.setFromAccounts(response);
                    callCustService("getLinkDelinkedAcList");
                }
            }  else if (methodName.equals("getLinkDelinkedAcList")) {
                if (hasError()) {
                    if (AppConfig.secureMode)
                        showErrorDialog(getMessage());
                    else
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    AppConfig.setLinkedAccounts(response);
                    // A fresh instance started with SHOW_INST "0", together with finishing this
                    // one, makes onCreate rebuild the list from the response just cached.
                    Intent intent = new Intent(currentActivity, OperativeAcLink.class);
                    intent.putExtra("SHOW_INST", "0");
                    startActivity(intent);
                    finish();
                }
            }
        } catch(Exception e){}
    }

}

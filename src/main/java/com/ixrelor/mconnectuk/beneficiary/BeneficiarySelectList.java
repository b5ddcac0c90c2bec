/*
 * Lets the user pick a saved payee for one transfer or recharge type and returns it to the calling
 * screen as result extras. The TYPE extra read in onCreate picks the refresh event and the
 * add-screen settings. onResume normally redraws from the beneficiary JSON cached in AppConfig,
 * but after the add menu has opened BeneficiaryAdd it calls fetchBeneficiaries. buildParams fills
 * that getCustData request, and handleResult hands the response to onDataReceived, which caches it
 * and redraws on the UI thread. onActionRequested turns the chosen row's "~"-joined values into
 * named extras, sets RESULT_OK and finishes.
 */
package com.ixrelor.mconnectuk.beneficiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class BeneficiarySelectList extends MConnectBaseActivity implements ActionListener {


    /**
     * Static reference to the latest instance. It is used as the adapters' activity and to reach
     * the UI thread in onDataReceived, and it is copied into appContext on resume.
     */
    public static Activity currentActivity;
    ListView listView;
    EditText searchField;
    ImageView searchIcon;
    TextView addMenuLabel;
    String type;
    /**
     * Set when the add menu opens BeneficiaryAdd, so the next onResume refetches from the server
     * instead of redrawing the cache; onResume clears it before fetching.
     */
    boolean reloadNeeded = false;


    FloatingActionsMenu addMenu;


    /**
     * The full list shown when no search is active, with the add-marker row last. Search filters
     * into a separate list and never changes this one.
     */
    List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();


    Bundle extras = null;


    /**
     * Rebuilds the list from the cached AppConfig JSON. The add label is shown first and hidden
     * only after a non-empty BENEFICIARY_LIST has been turned into rows. An empty or missing list,
     * or any exception (absorbed by the catch), therefore leaves the label visible and sets no new
     * adapter.
     */
    public void loadBeneficiaries() {

        try {

            addMenuLabel.setVisibility(View.VISIBLE);

            JSONObject result = (JSONObject) AppConfig.getBeneficiaries();
            JSONArray beneficiaryList = (JSONArray) result.get("BENEFICIARY_LIST");
            if (beneficiaryList != null && beneficiaryList.size() > 0) {
                beneficiaries.clear();
                Beneficiary beneficiary;
                for (int i = 0; i < beneficiaryList.size(); i++) {
                    // Each key is copied only when present, so a record lacking a key leaves that
                    // field null.
                    HashMap<String, Object> asset = (JSONObject) beneficiaryList.get(i);
                    beneficiary = new Beneficiary();
                    if (asset.containsKey("BENMASTDTL_TRANSFER_TYPE"))
                        beneficiary.setTransferType(asset.get("BENMASTDTL_TRANSFER_TYPE").toString());
                    if (asset.containsKey("BANK_NAME"))
                        beneficiary.setBankName(asset.get("BANK_NAME").toString());
                    if (asset.containsKey("BENEFICIARY_NAME"))
                        beneficiary.setName(asset.get("BENEFICIARY_NAME").toString());
                    if (asset.containsKey("BENEFICIARY_ACNT"))
                        beneficiary.setAccountNumber(asset.get("BENEFICIARY_ACNT").toString());
                    if (asset.containsKey("BENEFICIARY_ID")) {
                        // id and serial number are joined with "@@@"
                        String benfId[] = asset.get("BENEFICIARY_ID").toString().split("@@@");
                        // For example, "1045@@@3" gives id 1045 and serial 3. A value without
                        // "@@@" has no index 1, so the exception ends the whole load through the
                        // outer catch; the list is left part-built and no new adapter is set.
                        beneficiary.setBeneficiaryId(benfId[0]);
                        beneficiary.setSerialNumber(benfId[1]);
                    }
                    if (asset.containsKey("BENEFICIARY_IFSC"))
                        beneficiary.setIfsc(asset.get("BENEFICIARY_IFSC").toString());
                    if (asset.containsKey("BRANCH_NAME"))
                        beneficiary.setBranchName(asset.get("BRANCH_NAME").toString());
                    if (asset.containsKey("BENEFIARY_ACCOUNT_TYPE"))
                        beneficiary.setAccountType(asset.get("BENEFIARY_ACCOUNT_TYPE").toString());
                    if (asset.containsKey("BENEFIARY_PAYEE_MMID_TYPE"))
                        beneficiary.setPayeeMmidType(asset.get("BENEFIARY_PAYEE_MMID_TYPE").toString());
                    if (asset.containsKey("BENEFIARY_PAYEE_MOB_NUM"))
                        beneficiary.setPayeeMobile(asset.get("BENEFIARY_PAYEE_MOB_NUM").toString());
                    if (asset.containsKey("BENEFIARY_PAYEE_MMID"))
                        beneficiary.setPayeeMmid(asset.get("BENEFIARY_PAYEE_MMID").toString());
                    if (asset.containsKey("BENEFIARY_PAYEE_AADHAR_NUM"))
                        beneficiary.setAadharNumber(asset.get("BENEFIARY_PAYEE_AADHAR_NUM").toString());
                    if (asset.containsKey("BENEFIARY_MOBILE_NUM"))
                        beneficiary.setMobileNumber(asset.get("BENEFIARY_MOBILE_NUM").toString());
                    if (asset.containsKey("BENEFIARY_OPERATOR_ID"))
                        beneficiary.setOperatorId(asset.get("BENEFIARY_OPERATOR_ID").toString());
                    if (asset.containsKey("BENEFIARY_CIRCLE_ID"))
                        beneficiary.setCircleId(asset.get("BENEFIARY_CIRCLE_ID").toString());
                    if (asset.containsKey("BENEFIARY_SUBSCRIBER_ID"))
                        beneficiary.setSubscriberId(asset.get("BENEFIARY_SUBSCRIBER_ID").toString());
                    if (asset.containsKey("BENMASTDTL_ADDRESS1"))
                        beneficiary.setAddress1(asset.get("BENMASTDTL_ADDRESS1").toString());
                    if (asset.containsKey("BENMASTDTL_ADDRESS2"))
                        beneficiary.setAddress2(asset.get("BENMASTDTL_ADDRESS2").toString());
                    beneficiaries.add(beneficiary);
                }
                // marker row appended after the beneficiaries
                beneficiary = new Beneficiary();
                // Only addMarker is set on this row, so its id, name and bank are null. The size
                // check in onMenuExpanded counts this row, so a size of 1 means there are no real
                // payees.
                beneficiary.setAddMarker("1");
                beneficiaries.add(beneficiary);
                BeneficiarySelectAdapter adapter = new BeneficiarySelectAdapter(currentActivity, beneficiaries);
                listView.setAdapter(adapter);
                // The label is hidden only on this path, once at least one real payee is listed.
                addMenuLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the seven listed events reach the service. Any other value, including the empty event
     * onResume builds for an unknown TYPE, makes no call and leaves the list unrefreshed.
     */
    public void fetchBeneficiaries(String event) {


        if (event.equals("getTPBeneficiary") || event.equals("getNeftBeneficiary") || event.equals("getImpsBeneficiary")|| event.equals("getImpsMMIDBeneficiary")|| event.equals("getImpsAadharBeneficiary")|| event.equals("getMOBRechargeBeneficiary")|| event.equals("getDTHRechargeBeneficiary")) {


            // buildParams and handleResult test the same seven event names, so a new event must be
            // added to all three lists.
            callService( "getCustData",event);




        }
    }

    /**
     * Adds the method name, the customer id from AppConfig and the efields entry to the given map,
     * then returns that same map. For any other event the map is returned as passed in.
     */
    @Override
    public JSONObject buildParams(String event,JSONObject requestMap) {
        if (event.equals("getTPBeneficiary") || event.equals("getNeftBeneficiary") || event.equals("getImpsBeneficiary")|| event.equals("getImpsMMIDBeneficiary")|| event.equals("getImpsAadharBeneficiary")|| event.equals("getMOBRechargeBeneficiary")|| event.equals("getDTHRechargeBeneficiary")) {

            requestMap.put("METHOD_NAME", event);
            requestMap.put("CUST_ID", AppConfig.customerId);
            requestMap.put("efields", "CUST_ID");
        }
        return requestMap;
    }


    /**
     * On an error, the session-expired restart happens only when AppConfig.secureMode is false;
     * with secureMode on, the error is dropped and the list stays as it was. A successful response
     * goes to onDataReceived.
     */
    @Override
    public void handleResult(String event,JSONObject response) {


        if (event.equals("getTPBeneficiary") || event.equals("getNeftBeneficiary")  || event.equals("getImpsBeneficiary")|| event.equals("getImpsMMIDBeneficiary")|| event.equals("getImpsAadharBeneficiary")|| event.equals("getMOBRechargeBeneficiary")|| event.equals("getDTHRechargeBeneficiary")) {

            if (hasError()) {
                if (!AppConfig.secureMode) showErrorAndRestart("Session Expired! Please LOGIN again");
            }
            else  onDataReceived(response);


        }
    }


    /**
     * values holds one row's fields joined by "~". Split with limit -1 keeps trailing empty
     * fields, so "123~~" gives three entries ("123", "", ""). Each branch reads fixed positions,
     * so values must carry at least as many fields as its branch reads, or the index throws with
     * no catch here.
     */
    @Override
    public void onActionRequested(String type, String values) {

        String params[] = values.split("~", -1);

        // Types are matched case-insensitively. An unmatched type still returns RESULT_OK with an
        // intent that carries no extras.
        Intent intent = new Intent();
        if (type.equalsIgnoreCase("TPTRF")) {
            intent.putExtra("ACC_NUM", params[0]);
            intent.putExtra("NAME", params[1]);
            intent.putExtra("ID", params[2]);
            intent.putExtra("SL", params[3]);
        } else if (type.equalsIgnoreCase("NEFT")) {
            intent.putExtra("ACC_NUM", params[0]);
            intent.putExtra("IFSC", params[1]);
            intent.putExtra("NAME", params[2]);
            intent.putExtra("ID", params[3]);
            intent.putExtra("SL", params[4]);
            intent.putExtra("BANK", params[5]);
            intent.putExtra("ADD1", params[6]);
            intent.putExtra("ADD2", params[7]);
        } else if (type.equalsIgnoreCase("P2A")) {
            intent.putExtra("ACC_NUM", params[0]);
            intent.putExtra("IFSC", params[1]);
            intent.putExtra("NAME", params[2]);
            intent.putExtra("BANK", params[3]);
            intent.putExtra("BRANCH", params[4]);
            intent.putExtra("ID", params[5]);
            intent.putExtra("SL", params[6]);
        } else if (type.equalsIgnoreCase("P2PM")) {
            intent.putExtra("TYPE", params[0]);
            intent.putExtra("MOBILE", params[1]);
            intent.putExtra("MMID", params[2]);
            intent.putExtra("NAME", params[3]);
            intent.putExtra("ID", params[4]);
            intent.putExtra("SL", params[5]);
        } else if (type.equalsIgnoreCase("P2U")) {
            intent.putExtra("AADHAR", params[0]);
            intent.putExtra("NAME", params[1]);
            intent.putExtra("ID", params[2]);
            intent.putExtra("SL", params[3]);
        } else if (type.equalsIgnoreCase("MOBRECHARGE")) {
            intent.putExtra("OPERATOR", params[0]);
            intent.putExtra("CIRCLE", params[1]);
            intent.putExtra("MOBILE", params[2]);
            intent.putExtra("ID", params[3]);
            intent.putExtra("SL", params[4]);
        } else if (type.equalsIgnoreCase("DTH")) {
            intent.putExtra("OPERATOR", params[0]);
            intent.putExtra("SUBSCRIBER", params[1]);
            intent.putExtra("ID", params[2]);
            intent.putExtra("SL", params[3]);
        }

        // The result goes to the screen that started this one for a result, and finish closes the
        // picker at once.
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * All setup runs inside one try. A failure such as a missing extras bundle silently skips the
     * rest, including the menu and search listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


            currentActivity = this;

            appContext = this;

            addMenuLabel = (TextView) findViewById(R.id.lbladdtionmenu);
            addMenu = (FloatingActionsMenu) findViewById(R.id.addtionmenu);



            addMenuLabel.setTypeface(AppConfig.boldFont);

            extras = getIntent().getExtras();
            type = extras.getString("TYPE");

            addMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {

                    // A size of 1 or less means only the marker row, or nothing at all, is listed.
                    if (beneficiaries.size() <= 1) addMenuLabel.setVisibility(View.GONE);
                    // Set before BeneficiaryAdd opens so that, on returning here, the list is
                    // fetched from the server again.
                    reloadNeeded = true;
                    Intent intent = new Intent(getApplicationContext(), BeneficiaryAdd.class);


                    if (type.equalsIgnoreCase("TPARTY")) {
                        intent.putExtra("TYPE", "TPARTY");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_6));
                    }
                    else if (type.equalsIgnoreCase("NEFT")) {
                        intent.putExtra("TYPE", "NEFT");
                        intent.putExtra("NAME", getResources().getString(R.string.lblibk));
                    }
                    else if (type.equalsIgnoreCase("P2A")) {
                        // P2A opens the add screen with TYPE "NEFT" but its own title, and
                        // MOBRECHARGE below sends "MOBILE".
                        intent.putExtra("TYPE", "NEFT");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_7));
                    }
                    else if (type.equalsIgnoreCase("P2P")) {
                        intent.putExtra("TYPE", "P2P");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_8));
                    }
                    else if (type.equalsIgnoreCase("P2U")) {
                        intent.putExtra("TYPE", "P2U");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_9));
                    }
                    else if (type.equalsIgnoreCase("P2M")) {
                        intent.putExtra("TYPE", "P2M");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_10));
                    }
                    else if (type.equalsIgnoreCase("MOBRECHARGE")) {
                        intent.putExtra("TYPE", "MOBILE");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_11));
                    }
                    else if (type.equalsIgnoreCase("DTH")) {
                        intent.putExtra("TYPE", "DTH");
                        intent.putExtra("NAME", getResources().getString(R.string.lblbeneflist_12));
                    }
                    startActivity(intent);
                    // Collapsing right after the launch makes the menu act as a single add button.
                    addMenu.collapse();



                }

                @Override
                public void onMenuCollapsed() {

                }
            });
            searchIcon = (ImageView) findViewById(R.id.imgsearch);
            searchField = (EditText) findViewById(R.id.search);
            listView = (ListView) findViewById(android.R.id.list);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clearing the text first fires afterTextChanged with an empty string, which
                    // restores the full list before the field is hidden or shown.
                    searchField.setText("");
                    searchField.setVisibility(searchField.isShown() ? View.GONE : View.VISIBLE);

                }
            });
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {

                    try {
                        String searchString = searchField.getText().toString().toLowerCase();
                        // Fewer than three characters shows the full list. From three characters
                        // on, a case-insensitive substring match runs over the joined id, name and
                        // bank name.
                        if (searchString.length() >= 3) {

                            Beneficiary beneficiary;
                            List<Beneficiary> searchResults = new ArrayList<Beneficiary>();
                            String currentName = "";
                            for (int i = 0; i < beneficiaries.size(); i++) {
                                beneficiary = beneficiaries.get(i);
                                // For id 1045 the text starts with "1045 ", so typing "104"
                                // matches that payee.
                                currentName = (beneficiary.getBeneficiaryId() + " " + beneficiary.getName() + " " + beneficiary.getBankName()).toLowerCase();


                                if (currentName.indexOf(searchString) > -1) searchResults.add(beneficiary);
                            }
                            // The filtered list has no marker row appended, and beneficiaries
                            // itself is left untouched.
                            listView.setAdapter(new BeneficiarySelectAdapter(currentActivity, searchResults));

                        } else {
                            listView.setAdapter(new BeneficiarySelectAdapter(currentActivity, beneficiaries));
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }
            });


        } catch (Exception e) {

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Points the inherited appContext back at this screen each time it comes to the front.
        appContext = currentActivity;
        if (!this.isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        } else if (reloadNeeded) {

            // Cleared before fetching, so later resumes redraw from the cache unless the add menu
            // is opened again.
            reloadNeeded = false;
            String event = "";
            if (type.equalsIgnoreCase("TPARTY")) {
                event = "getTPBeneficiary";
            }
            else if (type.equalsIgnoreCase("NEFT")) {
                event = "getNeftBeneficiary";
            }
            else if (type.equalsIgnoreCase("P2A")) {
                event = "getImpsBeneficiary";
            }
            else if (type.equalsIgnoreCase("P2P")) {
                event = "getImpsMMIDBeneficiary";
            }
            else if (type.equalsIgnoreCase("P2U")) {
                event = "getImpsAadharBeneficiary";
            }
            else if (type.equalsIgnoreCase("P2M")) {
                // P2M uses the same event as P2P.
                event = "getImpsMMIDBeneficiary";
            }
            else if (type.equalsIgnoreCase("MOBRECHARGE")) {
                event = "getMOBRechargeBeneficiary";
            }
            else if (type.equalsIgnoreCase("DTH")) {
                event = "getDTHRechargeBeneficiary";
            }
            fetchBeneficiaries(event);


        } else {


            // Without a pending reload, including the first resume after onCreate, the list is
            // drawn from the cached JSON with no service call.
            loadBeneficiaries();

        }
    }


    /**
     * Caches the response in AppConfig first, because loadBeneficiaries reads from there rather
     * than from the response. The redraw is posted to the UI thread because it changes views.
     */
    public void onDataReceived(JSONObject response) {

        AppConfig.setBeneficiaries(response);

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBeneficiaries();

            }
        });

    }
}

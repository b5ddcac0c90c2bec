/*
 * Lets the user pick a beneficiary bank and returns its name and BIC code to the screen that
 * started it. On start it requests the city list, and showCities fills the city spinner and
 * preselects the first city. After that, typing three or more characters in the search box
 * requests the bank list for the selected city, and entering a 14-character sort code requests a
 * sort-code validation. Both results pass through showBankList into the list view. A row chosen
 * there reaches onActionRequested, which sets RESULT_OK with the bank details and closes the
 * screen; the search text, selected city and sort code live in fields that buildParams reads when
 * each request is sent.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class BobBenefBankList extends MConnectBaseActivity implements ActionListener {

    /**
     * Static and assigned in onCreate, so it refers to the most recently created instance; the
     * runnables and the bank list adapter reach the screen through it.
     */
    public static Activity activity;

    /**
     * Backing list of the bank adapter; showBankList replaces its contents on the UI thread rather
     * than assigning a new list.
     */
    ArrayList<HashMap<String, String>> bankRows = new ArrayList<HashMap<String, String>>();
    MaterialBetterSpinner citySpinner;
    EditText searchEdit, ifscEdit;
    ListView bankListView;
    /**
     * Starts empty, becomes the first city when the city list arrives and the tapped city
     * afterwards; buildParams sends it as CITY.
     */
    String selectedCity = "";
    /**
     * Holds the search box text in lower case.
     */
    String searchText = "";
    /**
     * Keeps the last city response so the runnable posted by showCities can read it after the
     * method returns.
     */
    JSONObject cityData;

    /**
     * Requests customer data for the given call type
     *
     * @param callType request value
     */
    public void requestCustData(String callType) {
        // Only these three call types are forwarded, all through the getCustData service; any
        // other value is ignored without a request.
        if (callType.equals("getITTYTrfCity")
                || callType.equals("getITTYTrfBank")
                || callType.equals("validateSortCode")) {
            callService("getCustData", callType);
        }
    }

    /**
     * Shows the CITY LIST Data in Spinner
     * and requests the city coordinates
     *
     * @param response response object
     */
    public void showCities(JSONObject response) {
        cityData = response;
        // A response without CITYLIST leaves the spinner with the single empty placeholder item
        // set in onCreate.
        if (response.containsKey("CITYLIST")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject cityData = BobBenefBankList.this.cityData;
                    ArrayList responseArray = (JSONArray) cityData.get("CITYLIST");

                    // An empty or missing list changes nothing, so selectedCity keeps its previous
                    // value.
                    if (responseArray != null && responseArray.size() > 0) {
                        int cityCount = 0;
                        // Sized to the whole list; only the filled slots go to the adapter, so
                        // entries without MAP_CITY are left out, e.g. 5 items with 4 cities give 4.
                        String[] benefItems = new String[responseArray.size()];
                        String firstItem = "";

                        for (Iterator i = responseArray.iterator(); i.hasNext(); ) {
                            HashMap item = (JSONObject) i.next();

                            if (item.containsKey("MAP_CITY")) {
                                benefItems[cityCount] = item.get("MAP_CITY").toString();
                                // firstItem is the first entry that actually has MAP_CITY, which
                                // need not be the first list element.
                                if (cityCount == 0) firstItem = item.get("MAP_CITY").toString();

                                cityCount++;
                            }
                        }

                        ArrayAdapter<String> benefListAdapter = new ArrayAdapter<String>(
                                activity, android.R.layout.simple_dropdown_item_1line,
                                Arrays.copyOf(benefItems, cityCount));

                        citySpinner.setAdapter(benefListAdapter);
                        // Preselects the first city so a bank search can run before the user
                        // touches the spinner; the spinner's displayed text is not set here.
                        selectedCity = firstItem;

                        requestCustData("getCordinates");
                    }
                }
            });
        }
    }

    /**
     * Implements buildParams() to pass request
     * parameters to Webservices accordingly
     */
    @Override
    public JSONObject buildParams(String actionMethod, JSONObject paramResponse) {
        // The incoming object is filled in place and returned.
        JSONObject response = paramResponse;

        if (actionMethod.equalsIgnoreCase("getITTYTrfCity")) {
            response.put("METHOD_NAME", actionMethod);
        } else if (actionMethod.equalsIgnoreCase("getITTYTrfBank")
                || actionMethod.equalsIgnoreCase("validateSortCode")) {
            response.put("METHOD_NAME", actionMethod);
            // A sort-code validation sends the same CITY and BANK_NAME fields as a bank search,
            // plus SORT_CODE.
            response.put("CITY", selectedCity);
            // The search text was lowercased when typed and is uppercased here, so typing "Bar" is
            // stored as "bar" and sent as "BAR".
            response.put("BANK_NAME", searchText.toUpperCase());
            if (actionMethod.equalsIgnoreCase("validateSortCode")) {
                response.put("SORT_CODE", ifscEdit.getText().toString());
            }
        }
        return response;
    }

    /**
     * Implements handleResult() to continue actions
     * based on response from service
     */
    @Override
    public void handleResult(String serviceName, JSONObject response) {
        // Every service follows the same pattern: success shows the data, a failure in secure mode
        // shows the server message, and any other failure is treated as an expired session.
        // Exceptions are swallowed, so a malformed response leaves the screen unchanged.
        try {
            if (serviceName.equals("getITTYTrfCity")) {
                if (!hasError()) {
                    showCities(response);
                } else if (AppState.secureMode) {
                    showErrorDialog(getMessage());
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }
            } else if (serviceName.equals("getITTYTrfBank")) {
                if (!hasError()) {
                    showBankList(response);
                } else if (AppState.secureMode) {
                    showErrorDialog(getMessage());
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }
            } else if (serviceName.equals("validateSortCode")) {
                if (!hasError()) {
                    // Validation results go to the same list as search results, so this response
                    // is also read for a BANKLIST array.
                    showBankList(response);
                } else if (AppState.secureMode) {
                    showErrorDialog(getMessage());
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public void onActionRequested(String methodName, String params) {
        try {
            // Expects "name@@@code". With no separator, bankDetails[1] throws, the catch swallows
            // it, and the screen stays open without a result.
            String[] bankDetails = params.split("@@@");

            // Serves only as the result data; its BANK_NAME and BIC_CODE extras carry the chosen
            // row back to the activity that started this one.
            Intent returnIntent = new Intent(BobBenefBankList.this, BobNeftTrf.class);
            returnIntent.putExtra("BANK_NAME", bankDetails[0]);
            returnIntent.putExtra("BIC_CODE", bankDetails[1]);
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) { }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Implementation for onCreate() to
     * Initialize the activity...
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // activity must be set before the runOnUiThread call below, which goes through it.
            activity = this;
            appContext = this;

            TextView titleLabel = (TextView) findViewById(R.id.title);
            citySpinner = (MaterialBetterSpinner) findViewById(R.id.city);
            searchEdit = (EditText) findViewById(R.id.search);
            ifscEdit = (EditText) findViewById(R.id.ifsc);
            ifscEdit.setTypeface(AppState.boldFont);
            ifscEdit.addTextChangedListener(new IfscTextWatcher(ifscEdit));
            bankListView = (ListView) findViewById(android.R.id.list);
            citySpinner.setTypeface(AppState.boldFont);

            // onCreate runs on the UI thread, so runOnUiThread executes the city request
            // immediately, before the placeholder adapter and the listeners below are set.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestCustData("getITTYTrfCity");
                }
            });

            // A single empty entry gives the spinner an adapter until showCities replaces it.
            String[] notesItems = {""};

            ArrayAdapter<String> notesListAdapter = new ArrayAdapter<String>(
                    BobBenefBankList.this, android.R.layout.simple_dropdown_item_1line,
                    notesItems);

            citySpinner.setAdapter(notesListAdapter);

            citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the spinner's displayed text rather than the position, so the value is
                    // whatever the dropdown wrote into the field.
                    selectedCity = String.valueOf(citySpinner.getText());
                }
            });

            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        searchText = searchEdit.getText().toString().toLowerCase();

                        // Each edit that leaves three or more characters sends a new request, so
                        // typing "barc" searches for "bar" and then for "barc". Shorter text sends
                        // nothing and keeps the current list.
                        if (searchText.length() >= 3) {
                            requestCustData("getITTYTrfBank");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) { }
    }

    /**
     * Implementation for onResume() to
     * Resume the activity and check the session...
     */
    @Override
    public void onResume() {
        super.onResume();
        // Points appContext back at this screen each time it returns to the foreground, then
        // checks that the session is still valid.
        appContext = activity;
        if (!isSessionValid()) showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    /**
     * Parses Bank List and Display
     *
     * @param response response object
     */
    public void showBankList(JSONObject response) {

        // Rows are built on the calling thread, and only the swap into the adapter is posted to
        // the UI thread.
        ArrayList respArr = (JSONArray) response.get("BANKLIST");

        if (respArr != null && respArr.size() > 0) {
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            for (Iterator i = respArr.iterator(); i.hasNext(); ) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.clear();

                JSONObject item = (JSONObject) i.next();
                map.clear();

                // Missing keys become empty strings, so every row has both BK_NAME and BIC_CODE.
                if (item.containsKey("BK_NAME"))
                    map.put("BK_NAME", item.get("BK_NAME").toString());
                else map.put("BK_NAME", "");

                if (item.containsKey("BIC_CODE"))
                    map.put("BIC_CODE", item.get("BIC_CODE").toString());
                else map.put("BIC_CODE", "");

                rows.add(map);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing bankRows and building a new adapter over it discards the previous
                    // results completely.
                    bankRows.clear();
                    bankRows.addAll(rows);
                    BankListAdapter adapter = new BankListAdapter(
                            BobBenefBankList.activity, bankRows,
                            BobBenefBankList.activity);
                    bankListView.setAdapter(adapter);
                }
            });
        } else {
            // An empty or missing BANKLIST is reported through showErrorAndFinish instead of
            // clearing the list.
            showErrorAndFinish("Account Details not available.");
        }
    }

    /**
     * Validates the sort code once 14 characters are entered
     */
    private class IfscTextWatcher implements TextWatcher {
        /**
         * Lets the watcher check which field it is attached to; onCreate attaches it only to the
         * sort-code field.
         */
        private View view;

        private IfscTextWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Fires only on the change that makes the length exactly 14. A 15th character sends
            // nothing, and deleting back down to 14 sends the request again.
            if (view.getId() == R.id.ifsc
                    && ifscEdit.getText().toString().length() == 14) {
                requestCustData("validateSortCode");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    }
}

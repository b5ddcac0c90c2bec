/*
 * Builds the home content and wires each button either to open its screen at once or to fetch data
 * first. For a fetch, the click stores the destination Intent in target and calls callService. The
 * request name comes back to buildRequestParams for its fields and to handleResponse, which keeps
 * the reply in AppConfig (or the HOLIDAY table) and only then starts target. Logout and EXIT
 * arrive through onActionRequested, and the doLogout reply clears the session state and restarts
 * at the splash.
 */
package com.ixrelor.mconnectuk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.account.TransactionHist;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.BaseHostFragment;
import com.ixrelor.mconnectuk.epassbook.EbookHoliday;
import com.ixrelor.mconnectuk.epassbook.SpendAnalyzer;
import com.ixrelor.mconnectuk.fundtransfer.BobFundTransfer;
import com.ixrelor.mconnectuk.mcommerce.BobMCommerce;
import com.ixrelor.mconnectuk.mysetup.BobMySetup;
import com.ixrelor.mconnectuk.request.BobPassbookLanding;
import com.ixrelor.mconnectuk.request.BobPremium;
import com.ixrelor.mconnectuk.request.BobRequest;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The home's content: one entry per area of the app, and logout. It is the home screen's listener,
 * so Back on the home (LOGOUT) asks to log out and EXIT closes it.
 */
public class HomeFragment extends BaseHostFragment implements ActionListener {

    private View rootView;
    /** The screen that the request was sent for; it reads the reply where handleResponse stores it. */
    private Intent target;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((BobHomeMenuPage) context).setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the shared context field before any button can call a service.
        context = getActivity();
        rootView = inflater.inflate(R.layout.home_main, container, false);
        TextView welcome = (TextView) rootView.findViewById(R.id.homewelcome);
        welcome.setTypeface(AppConfig.regularFont);
        welcome.setText("Welcome " + AppConfig.customerName);
        // true means get360CustDetails is fetched first and false opens the screen straight away;
        // a String names the request itself.
        openOnClick(R.id.homeaccounts, BobAccount.class, true);
        openOnClick(R.id.homehistory, TransactionHist.class, "getTransactionHistNew");
        openOnClick(R.id.homepassbook, BobPassbookLanding.class, true);
        openOnClick(R.id.homespendanalyzer, SpendAnalyzer.class, "getCategoryTxnSummary");
        openOnClick(R.id.homeholidays, EbookHoliday.class, "getHolidayList");
        openOnClick(R.id.homefundtransfer, BobFundTransfer.class, false);
        openOnClick(R.id.homemcommerce, BobMCommerce.class, false);
        openOnClick(R.id.homefavourites, BobFavourite.class, false);
        openOnClick(R.id.homerequests, BobRequest.class, false);
        openOnClick(R.id.homepremium, BobPremium.class, false);
        openOnClick(R.id.hometonepay, BobTonePay.class, false);
        openOnClick(R.id.homecalculators, BobCalculator.class, false);
        openOnClick(R.id.homemysetup, BobMySetup.class, false);
        openOnClick(R.id.homealerts, AlertActivity.class, false);
        Button logout = (Button) rootView.findViewById(R.id.homelogout);
        logout.setTypeface(AppConfig.mediumFont);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionRequested("LOGOUT", "");
            }
        });
        return rootView;
    }

    /** With needsAccounts, the customer's accounts are fetched first (get360CustDetails). */
    private void openOnClick(int buttonId, Class<?> screen, boolean needsAccounts) {
        // Both overloads end here, so every button gets the same typeface and click behaviour;
        // null means no request.
        openOnClick(buttonId, screen, needsAccounts ? "get360CustDetails" : null);
    }

    /**
     * With a request, its reply is fetched first and the screen gets today's date (DATE,
     * dd-MM-yyyy), the passbook's statement date.
     */
    private void openOnClick(int buttonId, final Class<?> screen, final String request) {
        Button button = (Button) rootView.findViewById(buttonId);
        button.setTypeface(AppConfig.mediumFont);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request != null) {
                    // The Intent is stored rather than started, because the screen may open only
                    // after the reply; a second click before the reply replaces it, so the last
                    // chosen screen opens.
                    target = new Intent(getActivity(), screen);
                    // A new formatter is made per click, using the device's default time zone and
                    // locale.
                    target.putExtra("DATE", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
                    // The request name travels as the second argument; buildRequestParams and
                    // handleResponse both key on it.
                    callService("getCustData", request);
                } else {
                    startActivity(new Intent(getActivity(), screen));
                }
            }
        });
    }

    @Override
    public void onActionRequested(String action, String data) {
        // Matching ignores case, so "logout" or "Exit" act the same; any other action is ignored.
        if (action.equalsIgnoreCase("LOGOUT")) {
            showLogoutDialog("Do you want to logout?");
        } else if (action.equalsIgnoreCase("EXIT")) {
            getActivity().finish();
        }
    }

    @Override
    public JSONObject buildRequestParams(String requestType, JSONObject params) {
        // Every request carries its name; getCategoryTxnSummary and getHolidayList add nothing
        // beyond it and what params already held.
        params.put("METHOD_NAME", requestType);
        if (requestType.equals("get360CustDetails")) {
            params.put("CUST_ID", AppConfig.customerId);
            params.put("efields", "CUST_ID");
        } else if (requestType.equals("getTransactionHistNew")) {
            // The first page ("0") of the whole history: every filter field empty.
            params.put("TXN_NUM", "0");
            for (String field : new String[]{"TABLE_NAME", "ACCOUNT_NUMBER", "SERVICE_CODE", "FROM_DATE", "TO_DATE",
                    "FROM_AMT", "TO_AMT", "STATUS", "FB_STATUS"}) {
                params.put(field, "");
            }
        }
        return params;
    }

    /** The bank's holidays (HOLIDAYS, rows of the table's columns) replace those stored in HOLIDAY. */
    private void storeHolidays(JSONObject response) {
        // open returns the helper itself, so the chained call leaves db ready for queries.
        DatabaseHelper db = new DatabaseHelper(getActivity()).open();
        // The old rows go before the inserts, so the table holds exactly the latest reply's
        // holidays and none twice.
        db.query("DELETE FROM HOLIDAY");
        for (Object row : (JSONArray) response.get("HOLIDAYS")) {
            JSONObject holiday = (JSONObject) row;
            // String.valueOf stores a missing column as the text "null"; the reply must still
            // carry a HOLIDAYS array for the loop to run.
            db.query("INSERT INTO HOLIDAY(HOL_SL,HOL_DATE,HOL_DESCN,HOL_GLOBAL,HOL_KEY,STATE_NAME) VALUES (?,?,?,?,?,?)",
                    new String[]{String.valueOf(holiday.get("HOL_SL")), String.valueOf(holiday.get("HOL_DATE")),
                            String.valueOf(holiday.get("HOL_DESCN")), String.valueOf(holiday.get("HOL_GLOBAL")),
                            String.valueOf(holiday.get("HOL_KEY")), String.valueOf(holiday.get("STATE_NAME"))});
        }
        db.close();
    }

    @Override
    public void handleResponse(String requestType, final JSONObject response) {
        if (requestType.equals("doLogout")) {
            // Logged out here whatever the bank answered; the app starts again at the splash.
            AppConfig.secureMode = false;
            AppConfig.loginToken = "";
            AppConfig.mobilePin = "";
            AppConfig.calendar = null;
            AppConfig.setFromAccounts(null);
            Intent intent = new Intent(getActivity(), BobSplashActivity.class);
            // Both flags together drop every screen of the logged-in session, so Back cannot
            // return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else if (hasLastMessage()) {
            if (AppConfig.secureMode) {
                showMessage(getLastMessage());
            } else {
                showMessageAndRestart(getLastMessage());
            }
        } else {
            if (requestType.equals("get360CustDetails")) {
                AppConfig.setCustomerDetails(response);
            } else if (requestType.equals("getTransactionHistNew")) {
                AppConfig.setTransactionHistory(response);
            } else if (requestType.equals("getCategoryTxnSummary")) {
                AppConfig.setCategorySummary(response);
            } else if (requestType.equals("getHolidayList")) {
                storeHolidays(response);
            }
            // Opens the screen stored by the last fetching click, now that its data is in place.
            getActivity().startActivity(target);
        }
    }
}

/*
 * Shows a three-row deposit menu (FD, RD, VIEW) and a link to interest rates, and turns the user's
 * choice into a service call or an info dialog. onActionRequested maps PRODUCT_TYPE FD or RD to an
 * info dialog, VIEW to getDepositAcList, and OPENFD or OPENRD to the matching scheme-type request.
 * requestDepositData passes those three targets to callService. buildParams sends the customer id
 * for each, and handleResult stores the response in AppConfig and opens BobOpenFD, BobOpenRD or
 * DepositReceiptHist.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.account.DepositReceiptHist;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.AppConfig;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BobFdRdInfoList extends MConnectBaseActivity implements ActionListener {
	TextView titleView;
	public static Activity currentActivity;
	/**
	 * Each row is a map with a single HEAD key; onCreate clears and refills it, so rows do not
	 * pile up.
	 */
	ArrayList<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();

	@Override
	public JSONObject buildParams(String target, JSONObject requestParamsDTO) {
		// All three targets send the same fields, only CUST_ID beyond the method name; other
		// targets pass through unchanged.
		if(target.equalsIgnoreCase("getFDSchemeType") ||
				target.equalsIgnoreCase("getRDSchemeType")
		|| target.equalsIgnoreCase("getDepositAcList")){
			requestParamsDTO.put("METHOD_NAME", target);
			requestParamsDTO.put("CUST_ID",AppConfig.customerId);
			requestParamsDTO.put("efields","CUST_ID");
		}
		return requestParamsDTO;
	}

	@Override
	public void handleResult(String target, JSONObject responseDTO) {
		try
		{
			// Cleared for every target, even when the response turns out to be an error.
			requestInProgress = false;

            if(target.equals("getFDSchemeType")){
                // All three branches handle errors the same way: outside secure mode
                // showErrorAndRestart gets a session-expired message, in secure mode the server's
                // message is shown, and return skips storing and navigation.
                if(hasError())
                {
                    if(!AppConfig.secureMode){
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    }else{
                        showErrorDialog(getMessage());
                    }

                    return;
                }
				// The response is saved before the next screen starts; the same setSchemeTypes
				// call serves both FD and RD.
				AppConfig.setSchemeTypes(responseDTO);
                Intent intent = new Intent(currentActivity, BobOpenFD.class);
                startActivity(intent);
            }
			else if(target.equals("getRDSchemeType")){
                if(hasError())
                {
                    if(!AppConfig.secureMode){
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    }else{
                        showErrorDialog(getMessage());
                    }
                    return;
                }
				AppConfig.setSchemeTypes(responseDTO);
				Intent intent = new Intent(currentActivity, BobOpenRD.class);
				startActivity(intent);
			}
			else if(target.equals("getDepositAcList")){
                if(hasError())
                {
                    if(!AppConfig.secureMode){
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    }else{
                        showErrorDialog(getMessage());
                    }
                    return;
                }
				// Deposit accounts are stored in AppConfig before DepositReceiptHist is opened.
				AppConfig.setDepositAccounts(responseDTO);
				Intent intent = new Intent(currentActivity, DepositReceiptHist.class);
				startActivity(intent);
			}
		}catch(Exception e)
		{}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			currentActivity = this;
			titleView = (TextView) findViewById(R.id.title);
			titleView.setTypeface(AppConfig.regularFont);
			// One row each for FD, RD and VIEW.
			productList.clear();
			HashMap<String, String> serviceMap = new HashMap<String, String>();
			serviceMap.put("HEAD", "FD");
			productList.add(serviceMap);

			HashMap<String, String> serviceMap1 = new HashMap<String, String>();
			serviceMap1.put("HEAD", "RD");
			productList.add(serviceMap1);

			HashMap<String, String> serviceMap2 = new HashMap<String, String>();
			serviceMap2.put("HEAD", "VIEW");
			productList.add(serviceMap2);

			ListView listView = (ListView) findViewById(android.R.id.list);
			// The adapter gets this activity twice, as the context and as the third argument.
			FdRdProductAdapter pLAdapter = new FdRdProductAdapter(currentActivity,
					productList, currentActivity);
			listView.setAdapter(pLAdapter);
			final RelativeLayout checkintrates_cont = (RelativeLayout) findViewById(R.id.checkintrate);
			TextView checkintrates=(TextView) findViewById(R.id.txtcheckintrate);
			checkintrates.setTypeface(AppConfig.boldFont);
			// Tapping the rates row opens WebViewScreen with the page address in the URL extra.
			checkintrates_cont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(currentActivity, WebViewScreen.class);
					intent.putExtra("URL","https://www.finance.example/exchange-interest-rates.htm");
					startActivity(intent);
				}
			});
		}catch(Exception e)
		{}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate does not set appContext; this does, and onResume follows onCreate on every
		// start, so it is set before any tap.
		appContext = currentActivity;

		if(!isSessionValid())
		{
            showErrorAndRestart("Session Expired! Please LOGIN again");
			return;
        }
	}

	/**
	 * actionType is matched ignoring case. A PRODUCT_TYPE whose data is not FD, RD or VIEW reaches
	 * the last branch, matches neither OPENFD nor OPENRD, and does nothing.
	 */
	@Override
	public void onActionRequested(String actionType, String data) {
		if (actionType.equalsIgnoreCase("PRODUCT_TYPE")
				&& data.equalsIgnoreCase("FD")) {
			DialogFragment infoDialog = new com.ixrelor.mconnectuk.request.FdOpenInfoDialog();
			infoDialog.show(this.getFragmentManager(), "");
		} else if (actionType.equalsIgnoreCase("PRODUCT_TYPE")
				&& data.equalsIgnoreCase("RD")) {
			DialogFragment infoDialog = new com.ixrelor.mconnectuk.request.RdOpenInfoDialog();
			infoDialog.show(this.getFragmentManager(), "");
		}
		else if (actionType.equalsIgnoreCase("PRODUCT_TYPE")
				&& data.equalsIgnoreCase("VIEW")) {
			requestDepositData("getDepositAcList");
		}
		else {
			if(actionType.equalsIgnoreCase("OPENFD"))
				requestDepositData("getFDSchemeType");
			else if(actionType.equalsIgnoreCase("OPENRD"))
				requestDepositData("getRDSchemeType");
		}
	}

	/**
	 * Forwards only the three known targets to callService with "getCustData"; any other string is
	 * ignored.
	 */
	public void requestDepositData(String suffic){
		if(suffic.equals("getFDSchemeType") ||
		suffic.equals("getRDSchemeType")
		|| suffic.equals("getDepositAcList")){
		callService("getCustData", suffic);
		}
	}
}

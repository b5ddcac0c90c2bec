/*
 * Lists the customer's registered bill-pay billers. Each time the screen comes to the front it
 * checks the session, turns the "REGLIST" array of the billers JSON kept in AppState into row maps
 * plus a trailing "DUMMY" row, and shows them through RegBillPayBeneficiaryAdapter. Requests go
 * out by name through sendRequest, take their parameters from buildParams, and return under the
 * same name to handleResult. A successful delete ends in a dialog whose OK button refetches the
 * billers. A row action returns that row's fields to the calling activity and closes the screen.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class RegBillPayBeneficiaryList extends MConnectBaseActivity implements ActionListener {
	/**
	 * Static handle to the most recently created instance. It is the context for the adapter and
	 * the registration intent, and it is put back into appContext on every resume.
	 */
	public static Activity currentActivity;
	ListView listView;
	FloatingActionsMenu addMenu;
	TextView additionMenuLabel, additionLabel;
	RelativeLayout blankLayout;
	ArrayList<HashMap<String, String>> beneficiaryRows = new ArrayList<HashMap<String, String>>();

	/**
	 * Chooses the service channel from the method name: "validateBranchPin" goes through
	 * "getCustData2", three other names go through "getCustData", and any other name sends
	 * nothing.
	 */
	public void sendRequest(String mName) {
		if (mName.equals("validateBranchPin")) {
			callService("getCustData2", mName);
		} else if (mName.equals("actDeactDelTransferType") || mName.equals("billdeskViewServices") || mName.equals("billdeskMainServices")) {
			callService("getCustData", mName);
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is its only exit, and OK refetches the registered
	 * billers so the list is rebuilt.
	 */
	public void showMessageDialog(final String mMessage) {
		try {
			final Activity activity = this;
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(mMessage);
					builder.setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendRequest("billdeskViewServices");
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
	 * Only two request names get parameters here. Both send METHOD_NAME, CUST_ID and efields
	 * "CUST_ID", and the request whose result becomes the biller categories also adds BILLS_TYPE
	 * "1". Every other name, including the delete and branch-PIN requests, returns mParams
	 * unchanged.
	 */
	@Override
	public JSONObject buildParams(String mName, JSONObject mParams) {
		if (mName.equalsIgnoreCase("billdeskViewServices")) {
			mParams.put("METHOD_NAME", mName);
			mParams.put("CUST_ID", AppState.customerId);
		} else if (mName.equalsIgnoreCase("billdeskMainServices")) {
			mParams.put("METHOD_NAME", mName);
			mParams.put("CUST_ID", AppState.customerId);
			mParams.put("BILLS_TYPE", "1");
		} else {
			return mParams;
		}
		mParams.put("efields", "CUST_ID");
		return mParams;
	}

	@Override
	public void handleResult(String mName, final JSONObject mBuffer) {
		try {
			requestInProgress = false;
			// A valid branch PIN leads straight to the delete request, and a successful delete
			// leads to the confirmation dialog.
			if (mName.equals("validateBranchPin")) {
				if (!hasError()) {
					sendRequest("actDeactDelTransferType");
					return;
				} else if (!AppState.secureMode) {
					showErrorAndRestart("Session Expired! Please LOGIN again");
					return;
				}
			} else if (mName.equals("actDeactDelTransferType")) {
				if (!hasError()) {
					showMessageDialog("Beneficiary deleted successfully.");
					return;
				} else if (!AppState.secureMode) {
					showErrorAndRestart("Session Expired! Please LOGIN again");
					return;
				}
			} else if (mName.equals("billdeskViewServices")) {
				// A billers fetch always rebuilds the list and never reaches the error dialog
				// below. On error in secure mode, the stored billers are cleared to null, which
				// the rebuild shows as the blank screen. Outside secure mode, the restart message
				// is shown and the rebuild still runs.
				if (hasError()) {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					} else {
						AppState.setRegisteredBillers(null);
					}
				} else {
					AppState.setRegisteredBillers(mBuffer);
				}
				// The list is rebuilt in place from the value just stored, keeping the caller's
				// result channel.
				runOnUiThread(new Runnable() {
					public void run() {
						beneficiaryRows.clear();
						loadBeneficiaries();
					}
				});
				return;
			} else if (mName.equals("billdeskMainServices")) {
				if (!hasError()) {
					AppState.setBillerCategories(mBuffer);
					Intent intent = new Intent(currentActivity, BobRegisterBillPayBenef.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					return;
				} else if (!AppState.secureMode) {
					showErrorAndRestart("Session Expired! Please LOGIN again");
					return;
				}
			} else {
				return;
			}
			// Reached only when one of the other three requests fails while secure mode is on.
			showErrorDialog(getMessage());
		} catch (Exception e) {
		}
	}

	@Override
	public void onActionRequested(String mViewType, String mMessage) {

		// Expects "<position>~" and then at least six fields joined by "@@@", in the order read
		// below; fewer fields throw ArrayIndexOutOfBoundsException.
		String[] msgArr = mMessage.substring(mMessage.indexOf("~") + 1).split("@@@");

		// mViewType is not read, so any action code produces the same six extras with RESULT_OK
		// and closes this screen.
		Intent intent = new Intent();
		intent.putExtra("BILLER_ACCOUNT_ID", msgArr[0]);
		intent.putExtra("BILLS_SERVICE_CODE", msgArr[1]);
		intent.putExtra("BILLS_SERVICE_NAME", msgArr[2]);
		intent.putExtra("BILLS_DISPLAY_LABEL", msgArr[3]);
		intent.putExtra("BILLS_AUTHENTICATORS_DETAILS", msgArr[4]);
		intent.putExtra("BILLER_SHORT_NAME", msgArr[5]);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentActivity = this;
			appContext = this;
			blankLayout = (RelativeLayout) findViewById(R.id.blankScreen);
			additionMenuLabel = (TextView) findViewById(R.id.lbladdtionmenu);
			blankLayout.setVisibility(View.GONE);
			additionMenuLabel.setVisibility(View.GONE);
			additionMenuLabel.setTypeface(AppState.boldFont);
			// additionMenuLabel and additionLabel are looked up by the same id, so they refer to
			// one view and every visibility change affects both.
			additionLabel = (TextView) findViewById(R.id.lbladdtionmenu);
			additionLabel.setTypeface(AppState.boldFont);
			listView = (ListView) findViewById(android.R.id.list);
			addMenu = (FloatingActionsMenu) findViewById(R.id.addtionmenu);
			// Collapsing the menu, not expanding it, fetches the biller categories; that result
			// then opens the registration screen.
			addMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
				@Override
				public void onMenuExpanded() {

				}

				@Override
				public void onMenuCollapsed() {
					sendRequest("billdeskMainServices");
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the front points appContext back at this screen. An invalid session
		// restarts the app instead of loading the list.
		appContext = currentActivity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
			return;
		}
		loadBeneficiaries();
	}

	/**
	 * With two REGLIST entries, the list gets three rows, the last being the "DUMMY" placeholder,
	 * and the blank screen is hidden. An empty or missing REGLIST gives only the placeholder row
	 * and shows the blank screen. With no stored billers, the blank screen is shown and
	 * beneficiaryRows is left as it is; the refresh in handleResult has just emptied it.
	 */
	public void loadBeneficiaries() {
		try {
			RegBillPayBeneficiaryAdapter adapter;
			additionLabel.setVisibility(View.VISIBLE);
			HashMap map = (JSONObject) AppState.getRegisteredBillers();
			if (map != null) {
				ArrayList list = (JSONArray) map.get("REGLIST");
				beneficiaryRows.clear();
				if ((list != null) && (list.size() > 0)) {
					// Only keys present in an entry are copied, each through toString; a missing
					// key is simply absent from the row map.
					for (Object li : list) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.clear();
						map = (JSONObject) li;
						if (map.containsKey("BILLER_SHORT_NAME")) {
							data.put("BILLER_SHORT_NAME", map.get("BILLER_SHORT_NAME").toString());
						}
						if (map.containsKey("BILLS_SERVICE_NAME")) {
							data.put("BILLS_SERVICE_NAME", map.get("BILLS_SERVICE_NAME").toString());
						}
						if (map.containsKey("BILLER_ACCOUNT_ID")) {
							data.put("BILLER_ACCOUNT_ID", map.get("BILLER_ACCOUNT_ID").toString());
						}
						if (map.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
							data.put("BILLS_AUTHENTICATORS_DETAILS", map.get("BILLS_AUTHENTICATORS_DETAILS").toString());
						}
						if (map.containsKey("BILLS_SERVICE_CODE")) {
							data.put("BILLS_SERVICE_CODE", map.get("BILLS_SERVICE_CODE").toString());
						}
						if (map.containsKey("BILLER_STATUS")) {
							data.put("BILLER_STATUS", map.get("BILLER_STATUS").toString());
						}
						if (map.containsKey("BILLS_DISPLAY_LABEL")) {
							data.put("BILLS_DISPLAY_LABEL", map.get("BILLS_DISPLAY_LABEL").toString());
						}
						beneficiaryRows.add(data);
					}
				}
				if (beneficiaryRows.size() > 0) {
					additionLabel.setVisibility(View.GONE);
					blankLayout.setVisibility(View.GONE);
					additionMenuLabel.setVisibility(View.GONE);
				} else {
					blankLayout.setVisibility(View.VISIBLE);
					additionMenuLabel.setVisibility(View.VISIBLE);
				}

				// placeholder row at the end of the list
				HashMap<String, String> data = new HashMap<String, String>();
				data.clear();
				data.put("DUMMY", "1");
				beneficiaryRows.add(data);
				adapter = new RegBillPayBeneficiaryAdapter(currentActivity, beneficiaryRows, currentActivity);
			} else {
				blankLayout.setVisibility(View.VISIBLE);
				additionMenuLabel.setVisibility(View.VISIBLE);
				adapter = new RegBillPayBeneficiaryAdapter(currentActivity, beneficiaryRows, currentActivity);
			}
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}
	}
}

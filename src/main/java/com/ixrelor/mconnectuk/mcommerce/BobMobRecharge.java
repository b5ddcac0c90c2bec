/*
 * Drives a one-screen recharge: setup reads the debit accounts and operators from AppState into
 * lists, wires tap-only pickers for both, and replays a favourite's DB extra. buildParams and
 * handleResult pair the balance and beneficiary requests with their replies. validateAndConfirm
 * builds the AppState confirmation rows in a fixed order and opens BillPayConfirmation as request
 * 2, while a beneficiary pick returns as request 1. Subclasses change behaviour only through
 * rechargeType, which isMobile tests throughout.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.beneficiary.BeneficiarySelectList;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mobile recharge: source account, operator, mobile number and amount, then BillPayConfirmation
 * with TYPE MOBRECHARGE. The operators are the SERVLIST of the billdesk1stlevelServices reply that
 * the opener keeps in AppState's OperatorServices slot. A favourite opens it with the extra DB,
 * "number@@@operator@@@amount" (a mobile one adds "@@@payment id", e.g. PREPAID), which fills
 * the form.
 */
public class BobMobRecharge extends MConnectBaseActivity {

	/**
	 * Static handle to the open form, used as the context of new intents and restored as
	 * appContext.
	 */
	public static Activity currentActivity;
	TextView titleView, balanceLabel, balanceView;
	EditText accountInput, operatorInput, numberInput, amountInput;
	Button selectBenefButton, proceedButton, cancelButton;
	ArrayList<String> accounts = new ArrayList<String>();
	ArrayList<HashMap<String, String>> operators = new ArrayList<HashMap<String, String>>();
	/**
	 * Set only by selectOperator and sent as BILLER_ID; it stays empty until an operator matches.
	 */
	String operatorCode = "";
	/**
	 * Only a favourite's DB extra with a fourth field sets it; otherwise it is sent empty.
	 */
	String paymentId = "";

	/** The SERVICE_CODE of the confirmation; BobDTHRecharge answers "DTH". */
	public String rechargeType() {
		return "MOBRECHARGE";
	}

	/**
	 * True unless a subclass returns another type, so DTH takes every non-mobile branch.
	 */
	boolean isMobile() {
		return rechargeType().equals("MOBRECHARGE");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentActivity = this;
			appContext = this;
			titleView = findViewById(R.id.title);
			balanceLabel = findViewById(R.id.lblavlbalance);
			balanceView = findViewById(R.id.avlbalance);
			accountInput = findViewById(R.id.fromaccntSpinner);
			operatorInput = findViewById(R.id.operatorSpinner);
			numberInput = findViewById(R.id.mobileNumber);
			amountInput = findViewById(R.id.amount);
			selectBenefButton = findViewById(R.id.selectBenef);
			proceedButton = findViewById(R.id.proceed);
			cancelButton = findViewById(R.id.cancel);

			// Title and hints follow isMobile, so one screen serves both recharge kinds.
			titleView.setText(getResources().getString(isMobile() ? R.string.lblbeneflist_11 : R.string.lblbeneflist_12));
			operatorInput.setHint(getResources().getString(isMobile() ? R.string.lblMobRecharge_5 : R.string.lbldth_3));
			numberInput.setHint(getResources().getString(isMobile() ? R.string.lblMobRecharge_3 : R.string.lbldth_5));
			titleView.setTypeface(AppState.regularFont);
			balanceLabel.setTypeface(AppState.boldFont);
			accountInput.setTypeface(AppState.boldFont);
			operatorInput.setTypeface(AppState.boldFont);
			numberInput.setTypeface(AppState.boldFont);
			amountInput.setTypeface(AppState.boldFont);
			selectBenefButton.setTypeface(AppState.mediumFont);
			proceedButton.setTypeface(AppState.mediumFont);
			cancelButton.setTypeface(AppState.mediumFont);

			// Only savings, current and overdraft accounts are offered, as on the bill-pay screens.
			for (Object item : (JSONArray) ((JSONObject) AppState.getFromAccounts()).get("FRMAC")) {
				String scheme = ((JSONObject) item).get("SCHEME_TYPE").toString();
				if (scheme.equalsIgnoreCase("SBA") || scheme.equalsIgnoreCase("CAA") || scheme.equalsIgnoreCase("ODA")) {
					accounts.add(((JSONObject) item).get("AC_NO").toString());
				}
			}
			// Each SERVLIST entry keeps only its name and code; the name is shown and the code is
			// sent.
			for (Object item : (JSONArray) ((JSONObject) AppState.getOperatorServices()).get("SERVLIST")) {
				HashMap<String, String> operator = new HashMap<String, String>();
				operator.put("BILLS_SERVICE_NAME", ((JSONObject) item).get("BILLS_SERVICE_NAME").toString());
				operator.put("BILLS_SERVICE_CODE", ((JSONObject) item).get("BILLS_SERVICE_CODE").toString());
				operators.add(operator);
			}

			// Picking an account writes it into the field and fetches its balance.
			setPicker(accountInput, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicker(R.string.lblquickbillpay_1, accounts, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							accountInput.setText(accounts.get(which));
							requestService("getAccountBalance");
						}
					});
				}
			});
			setPicker(operatorInput, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Names are built in the same order as operators, so the picked index maps
					// back to its code.
					ArrayList<String> names = new ArrayList<String>();
					for (HashMap<String, String> operator : operators) {
						names.add(operator.get("BILLS_SERVICE_NAME"));
					}
					showPicker(isMobile() ? R.string.lblMobRecharge_5 : R.string.lbldth_3, names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectOperator(operators.get(which).get("BILLS_SERVICE_CODE"));
						}
					});
				}
			});

			selectBenefButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reply opens BeneficiarySelectList as request 1, with rechargeType as its
					// TYPE.
					requestService(isMobile() ? "getMOBRechargeBeneficiary" : "getDTHRechargeBeneficiary");
				}
			});
			proceedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					validateAndConfirm();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("DB")) {
				// Split without a limit, so trailing empty fields are dropped; db[1] may be the
				// operator's code or its name, and selectOperator accepts either.
				String[] db = extras.getString("DB").split("@@@");
				numberInput.setText(db[0]);
				selectOperator(db[1]);
				amountInput.setText(db[2]);
				// For example "123@@@OP1@@@10" leaves paymentId empty, while "123@@@OP1@@@10@@@P1"
				// sets it to P1.
				paymentId = db.length > 3 ? db[3] : "";
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens set appContext while this one is hidden, so it is restored here.
		appContext = currentActivity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/** The field takes no typing; a tap opens its list. */
	void setPicker(EditText field, final View.OnClickListener onTap) {
		// A null key listener blocks typing; the arrow icon marks the field as a list.
		field.setKeyListener(null);
		field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
		field.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on the finger lift and returns true there, so the field's own tap
				// handling doesn't also run; other events pass on to it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTap.onClick(v);
					return true;
				}
				return false;
			}
		});
	}

	void showPicker(int title, ArrayList<String> items, DialogInterface.OnClickListener onPick) {
		// A pick calls onPick with the item's index and closes the dialog; CANCEL only closes it.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(title))
				.setAdapter(new ArrayAdapter<String>(this, R.layout.dialogbox_selection, items), onPick)
				.setNegativeButton("CANCEL", null)
				.create();
		dialog.show();
		styleDialogButtons(dialog, false, true);
	}

	/** An operator given by its code or its name (a saved beneficiary may hold either). */
	void selectOperator(String operator) {
		// Scans every operator without stopping and ignores case, so "op1" finds code OP1 and the
		// last of several matches wins; no match leaves operatorCode and the field as they were.
		for (HashMap<String, String> item : operators) {
			if (operator.equalsIgnoreCase(item.get("BILLS_SERVICE_CODE")) || operator.equalsIgnoreCase(item.get("BILLS_SERVICE_NAME"))) {
				operatorCode = item.get("BILLS_SERVICE_CODE");
				operatorInput.setText(item.get("BILLS_SERVICE_NAME"));
			}
		}
	}

	public void requestService(String method) {
		// Only these three methods reach the server; any other name is ignored.
		if (method.equals("getAccountBalance") || method.equals("getMOBRechargeBeneficiary") || method.equals("getDTHRechargeBeneficiary")) {
			callService("getCustData", method);
		}
	}

	@Override
	public JSONObject buildParams(String method, JSONObject params) {
		params.put("METHOD_NAME", method);
		// The balance request sends the picked account; both beneficiary requests send the
		// customer id.
		if (method.equals("getAccountBalance")) {
			params.put("ACC_NUM", String.valueOf(accountInput.getText()));
			params.put("efields", "ACC_NUM");
		} else {
			params.put("CUST_ID", AppState.customerId);
			params.put("efields", "CUST_ID");
		}
		return params;
	}

	@Override
	public void handleResult(String method, final JSONObject result) {
		try {
			requestInProgress = false;
			// Any error, whatever the method, ends here: outside secure mode it sends the user
			// back to login, otherwise it shows the server's message.
			if (hasError()) {
				if (!AppState.secureMode) {
					showErrorAndRestart("Session Expired! Please LOGIN again");
				} else {
					showErrorDialog(getMessage());
				}
			} else if (method.equals("getAccountBalance")) {
				// Posted to the UI thread for the view changes; focus then moves on to the number.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						balanceView.setText("GBP " + formatAmount(String.valueOf(result.get("AvailBal"))));
						numberInput.requestFocus();
					}
				});
			} else {
				// The picker shows the list kept in the Beneficiaries slot.
				AppState.setBeneficiaries(result);
				Intent intent = new Intent(currentActivity, BeneficiarySelectList.class);
				// TYPE is rechargeType, either MOBRECHARGE or DTH.
				intent.putExtra("TYPE", rechargeType());
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
		}
	}

	public void validateAndConfirm() {
		// Kept in one variable so the check and the confirmation row use the same label.
		String numberLabel = getResources().getString(isMobile() ? R.string.lblMobRecharge_3 : R.string.lbldth_5);
		// Fields are checked in screen order and the first failure stops the flow; only the
		// number's rule depends on isMobile (10 for mobile, 1 for DTH).
		if (!validateLength(R.id.fromaccntSpinner, getResources().getString(R.string.lblquickbillpay_1), false, 1)
				|| !validateLength(R.id.operatorSpinner, getResources().getString(isMobile() ? R.string.lblMobRecharge_5 : R.string.lbldth_3), false, 1)
				|| !validateLength(R.id.mobileNumber, numberLabel, true, isMobile() ? 10 : 1)
				|| !validateLength(R.id.amount, getResources().getString(R.string.lblquickbillpay_6), true, 1)) {
			return;
		}
		// The balance is the screen text set by the last balance reply.
		if (!isAmountAtLeast(String.valueOf(balanceView.getText()), String.valueOf(amountInput.getText()))) {
			showErrorDialog("Insufficient balance");
			return;
		}
		// Runs after the balance test; parseDouble reads the raw text, so "0.00" is refused here.
		if (Double.parseDouble(String.valueOf(amountInput.getText())) == 0) {
			showErrorDialog("Amount cannot not be zero.");
			return;
		}
		// BillPayConfirmation sends row 0 as the account, row 2 as the number and row 3 as the
		// amount; row 1 is shown only.
		AppState.confirmationRows.clear();
		addRow(getResources().getString(R.string.lblquickbillpay_1), accountInput);
		addRow(getResources().getString(isMobile() ? R.string.lblMobRecharge_5 : R.string.lbldth_3), operatorInput);
		addRow(numberLabel, numberInput);
		addRow(getResources().getString(R.string.lblquickbillpay_6), amountInput);

		Intent intent = new Intent(currentActivity, BillPayConfirmation.class);
		intent.putExtra("TITLE", String.valueOf(titleView.getText()));
		intent.putExtra("TYPE", rechargeType());
		// The operator's code, not the name shown on screen.
		intent.putExtra("BILLER_ID", operatorCode);
		intent.putExtra("PAYMENT_ID", paymentId);
		// This form offers no favourite, so overwrite is "N" and the nickname and data block are
		// empty.
		intent.putExtra("OVER_WRITE", "N");
		intent.putExtra("NICK_NAME", "");
		intent.putExtra("DATA_BLOCK", "");
		// Request 2; onActivityResult clears the rows and closes this form on RESULT_OK.
		startActivityForResult(intent, 2);
	}

	void addRow(String key, EditText field) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("KEY", key);
		// Values are trimmed before they go into the row.
		row.put("DESC", String.valueOf(field.getText()).trim());
		AppState.confirmationRows.add(row);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		appContext = currentActivity;
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A missing OPERATOR becomes the text "null" through String.valueOf, so selectOperator
			// leaves the operator unchanged unless one has that name.
			selectOperator(String.valueOf(data.getStringExtra("OPERATOR")));
			// Mobile picks carry MOBILE, DTH picks carry SUBSCRIBER.
			numberInput.setText(data.getStringExtra(isMobile() ? "MOBILE" : "SUBSCRIBER"));
			amountInput.requestFocus();
		} else if (requestCode == 2) {
			// Rows are cleared on any return, so a retry rebuilds them.
			AppState.confirmationRows.clear();
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}
}

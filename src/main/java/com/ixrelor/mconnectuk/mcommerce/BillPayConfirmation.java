/*
 * Shows a bill-payment or recharge confirmation screen, asks for a four-digit MPIN and sends one
 * of four payment services, chosen by the TYPE extra. Proceed opens the MPIN dialog. Pressing OK
 * or typing the fourth digit calls submitForService, which passes the service name to the base
 * class callService. buildParams fills the request from the launching intent's extras, from fixed
 * rows of AppConfig.confirmationRows and from a salted hash of the MPIN. handleResult branches on
 * the same service names to show a message dialog or open the receipt screen, and the outcome
 * reaches the caller through setResult before finish.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class BillPayConfirmation extends MConnectBaseActivity {
	/**
	 * Static reference set in onCreate. It is used as the dialog context, as the adapter's
	 * context, and as the base class appContext on resume and on activity results.
	 */
	public static Activity currentActivity;
	/**
	 * Replaced each time the MPIN dialog is shown. buildParams reads its text for the transaction
	 * PIN, so a dialog must have been shown before any service is submitted.
	 */
	EditText mpinField;
	Button proceedButton, editButton;
	TextView titleView;
	/**
	 * Intent extras captured in onCreate. buildParams reads biller, amount and payment fields from
	 * it for each service.
	 */
	Bundle extras = null;
	/**
	 * Holds the TYPE extra. MOBRECHARGE, DTH, QUICKBILLPAY, BHARATHBILLPAY and BILLPAYUTIL each
	 * select a service, compared without case; any other value submits nothing.
	 */
	String billType = "";
	/**
	 * Latest MPIN dialog, kept so MpinWatcher can dismiss it after submitting on its own.
	 */
	AlertDialog dialog;

	@Override
	public void onBackPressed() {
		// Reports RESULT_CANCELED to the launching activity when the user backs out.
		super.onBackPressed();
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentActivity = this;
			extras = this.getIntent().getExtras();
			titleView = (TextView) findViewById(R.id.title);
			// TITLE is upper-cased for display. The BBPS receipt later reuses this shown text as
			// its own title.
			titleView.setText(extras.getString("TITLE").toUpperCase());
			billType = extras.getString("TYPE");
			proceedButton = (Button) findViewById(R.id.proceed);
			editButton = (Button) findViewById(R.id.edit);
			proceedButton.setTypeface(AppConfig.mediumFont);
			editButton.setTypeface(AppConfig.mediumFont);
			// Edit closes the screen with RESULT_CANCELED, the same result as Back.
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent();
					setResult(RESULT_CANCELED, resultIntent);
					finish();
				}
			});
			// Proceed only opens the MPIN dialog; nothing is sent until a PIN is entered.
			proceedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMpinDialog();
				}
			});
			ListView list = (ListView) findViewById(android.R.id.list);
			// The confirmation rows come from AppConfig.confirmationRows, the same list buildParams reads
			// by index.
			list.setAdapter(new ConfirmationPageAdapter(currentActivity,
					AppConfig.confirmationRows, currentActivity));
			ImageView title = (ImageView) findViewById(R.id.imgtitle);
			// For BHARATHBILLPAY the title text is shrunk to size 14 and the header image is made
			// visible.
			if (billType.equalsIgnoreCase("BHARATHBILLPAY")) {
				titleView.setTextSize(14);
				title.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appContext = currentActivity;
		// Each resume rechecks the session. An expired session shows the message and restarts
		// through the base class.
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		appContext = currentActivity;
		// Request code 2 is the receipt started on BHARATHBILLPAY success in handleResult.
		// Whatever the receipt returns, this screen then closes with RESULT_OK.
		if (requestCode == 2) {
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	public void submitForService(String serviceName) {

		// Accepts only the four known service names; any other name returns without calling the
		// service. For validateRechargeService, AppConfig.networkEnabled is cleared before the
		// call, and handleResult sets it back to true. The three billdesk names pass through with
		// no extra step, and every accepted call goes to callService with the getCustData argument
		// and the service name.
		if (serviceName.equals("validateRechargeService")) {
			AppConfig.networkEnabled = false;
		} else if (serviceName.equals("billdeskInstaPay")
				|| serviceName.equals("billdeskBBPSInstaPay")
				|| serviceName.equals("billdeskPayBills")) {

		} else
			return;

		super.callService("getCustData", serviceName);
	}

	/**
	 * Show mpin dialog.
	 */
	public void showMpinDialog() {
		// Builds a fresh dialog on each call and replaces mpinField and dialog, so the field in
		// the latest dialog is the one buildParams hashes.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BillPayConfirmation.this);
		View mpinDialog = getLayoutInflater().inflate(
				R.layout.mpin_dialog, null);
		builder.setView(mpinDialog);
		TextView lbl = (TextView) mpinDialog.findViewById(R.id.lblmpin);
		mpinField = (EditText) mpinDialog.findViewById(R.id.mpin);
		lbl.setTypeface(AppConfig.boldFont);
		mpinField.setTypeface(AppConfig.boldFont);
		// The watcher submits on its own once four characters are entered.
		mpinField.addTextChangedListener(new MpinWatcher(mpinField));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int whichButton) {

						// OK maps billType to a service the same way MpinWatcher does. An unknown
						// type sends nothing, and the dialog still closes.
						if (billType.equalsIgnoreCase("MOBRECHARGE")
								|| billType.equalsIgnoreCase("DTH")) {
							submitForService("validateRechargeService");
						} else if (billType.equalsIgnoreCase("QUICKBILLPAY")) {
							submitForService("billdeskInstaPay");
						} else if (billType.equalsIgnoreCase("BHARATHBILLPAY")) {
							submitForService("billdeskBBPSInstaPay");
						} else if (billType.equalsIgnoreCase("BILLPAYUTIL")) {
							submitForService("billdeskPayBills");
						}

					}
				});
		// Cancel only closes the dialog; the confirmation screen stays open.
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int whichButton) {
					}
				});
		dialog = builder.create();
		// Resize mode keeps the MPIN field visible above the soft keyboard.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
		// Called after show because AlertDialog buttons are only available once the dialog has
		// been created.
		styleDialogButtons(dialog, true, true);
	}

	/**
	 * The Class MpinWatcher.
	 */
	private class MpinWatcher implements TextWatcher {
		/**
		 * The view this watcher was attached to; onTextChanged acts only when it is the mpin
		 * field.
		 */
		private View view;

		private MpinWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (view.getId() == R.id.mpin) {
				// Fires when the text length is exactly 4, for example on typing the fourth digit;
				// a fifth character gives length 5 and sends nothing. The service is chosen from
				// billType as the OK button does, and the dialog is dismissed whatever the type.
				if (mpinField.getText().toString().length() == 4) {
					if (billType.equalsIgnoreCase("MOBRECHARGE")
							|| billType.equalsIgnoreCase("DTH")) {
						submitForService("validateRechargeService");
					} else if (billType.equalsIgnoreCase("QUICKBILLPAY")) {
						submitForService("billdeskInstaPay");
					} else if (billType.equalsIgnoreCase("BHARATHBILLPAY")) {
						submitForService("billdeskBBPSInstaPay");
					} else if(billType.equalsIgnoreCase("BILLPAYUTIL")){
						submitForService("billdeskPayBills");
					}
					dialog.dismiss();
				}
			}
		}
	}

	public void showResultDialog(final String resultmsg) {
		try {
			final Activity activity = this;
			// Posts a non-cancelable dialog through runOnUiThread, so callers need not be on the
			// UI thread. Its only button closes this screen with RESULT_OK.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							activity);
					alert.setTitle(getResources().getString(
							R.string.app_name));
					alert.setMessage(resultmsg);
					alert.setCancelable(false);
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									Intent resultIntent = new Intent();
									setResult(RESULT_OK, resultIntent);
									finish();
								}
							});
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
					styleDialogButtons(alertDialog, true, false);
				}
			});
		} catch (Exception e) {
		}
	}

	public void showErrorDialog(JSONObject result) {
		// Takes the text from errorMessage when that key exists, otherwise from MESSAGE; for
		// example, a result holding only MESSAGE shows that text. Unlike showResultDialog, this
		// dialog has no title.
		final String resultmsg = !result.containsKey("errorMessage") ? (String) result
				.get("MESSAGE") : (String) result.get("errorMessage");
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							currentActivity);
					alert.setMessage(resultmsg);
					alert.setCancelable(false);
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									Intent resultIntent = new Intent();
									setResult(RESULT_OK, resultIntent);
									finish();
								}
							});
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
					styleDialogButtons(alertDialog, true, false);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void handleResult(String serviceName, JSONObject result) {
		try {
			// Clears the in-flight flag and re-enables network use before any branch runs, undoing
			// what submitForService set for validateRechargeService.
			requestInProgress = false;
			AppConfig.networkEnabled = true;
			if (serviceName.equals("validateRechargeService")) {
				// All four services handle errors the same way. In secure mode a server error goes
				// to showResultDialog and any other error to showErrorDialog, both with
				// getMessage. Outside secure mode the user is sent back to login.
				if (hasError()) {
					if (AppConfig.secureMode) {
						if (hasServerError()) {
							showResultDialog(getMessage());
						} else {
							showErrorDialog(getMessage());
						}
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				} else {
					// A successful recharge shows the server's text through showErrorDialog, whose
					// OK button closes with RESULT_OK.
					showErrorDialog(result);
				}
			} else if (serviceName.equals("billdeskInstaPay")) {
				if (hasError()) {
					if (AppConfig.secureMode) {
						if (hasServerError()) {
							showResultDialog(getMessage());
						} else {
							showErrorDialog(getMessage());
						}
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				} else {
					showErrorDialog(result);
				}
			} else if (serviceName.equals("billdeskBBPSInstaPay")) {
				if (hasError()) {
					if (AppConfig.secureMode) {
						if (hasServerError()) {
							showResultDialog(getMessage());
						} else {
							showErrorDialog(getMessage());
						}
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				} else {
					try {
						// MESSAGE is split on '~'. The part before the first '~' is sent as LABEL
						// and the next part as VALUES, so "X~Y~Z" sends X and Y and drops Z. With
						// no '~', reading messageArr[1] throws, and the catch closes with
						// RESULT_CANCELED.
						String message = (String) result.get("MESSAGE");
						String[] messageArr = message.split("~");
						String labels = messageArr[0];
						String values = messageArr[1];
						Intent bbpsIntent = new Intent(currentActivity,
								BharatBillPayReceipt.class);
						bbpsIntent.putExtra("TITLE", titleView.getText()
								.toString());
						bbpsIntent.putExtra("LABEL", labels);
						bbpsIntent.putExtra("VALUES", values);
						// Request code 2 is matched in onActivityResult.
						startActivityForResult(bbpsIntent, 2);
					} catch (Exception e) {
						Intent resultIntent = new Intent();
						setResult(RESULT_CANCELED, resultIntent);
						finish();
					}
				}
			}  else if (serviceName.equals("billdeskPayBills")) {
				if (hasError()) {
					if (AppConfig.secureMode) {
						if (hasServerError()) {
							showResultDialog(getMessage());
						} else {
							showErrorDialog(getMessage());
						}
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				} else {
					showErrorDialog(result);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public JSONObject buildParams(String serviceName, JSONObject params) {
		// Adds request fields for the given service to params and returns the same object. A name
		// outside the four leaves params unchanged.
		if (serviceName.equals("validateRechargeService")) {
			// Colon-separated list of key names sent in efields for the recharge request: amount,
			// biller and service code.
			String effields1 = "AMOUNT:BILLER_ID:SERVICE_CODE";
			params.put("METHOD_NAME", serviceName);
			// Overwritten below for MOBRECHARGE and DTH. For any other type the method returns
			// with only METHOD_NAME and SERVICE_CODE set.
			params.put("SERVICE_CODE", billType);
			String paymentId ="";
			String billerid = "";
			if (billType.equalsIgnoreCase("MOBRECHARGE")) {
				paymentId = extras.getString("PAYMENT_ID");
				billerid = extras.getString("BILLER_ID");

				params.put("METHOD_NAME", "validateRechargeService");
				params.put("CONFIRM_REQ", "1");
				// Reads fixed rows of AppConfig.confirmationRows: row 0 is sent as the account, row 2 as
				// the mobile number and row 3 as the amount. The list needs at least four rows,
				// and reordering the confirmation rows changes what is sent.
				params.put("ACNT_NUMBER", AppConfig.confirmationRows.get(0).get("DESC"));
				params.put("MOBILE_NUM", AppConfig.confirmationRows.get(2).get("DESC"));
				params.put("AMOUNT", AppConfig.confirmationRows.get(3).get("DESC"));
				params.put("BILLER_ID", billerid);
				params.put("BILLER_CAT", "MOBRECHARGE");
				params.put("SERVICE_CODE", "MOBRECHARGE");
			} else if (billType.equalsIgnoreCase("DTH")) {
				paymentId = extras.getString("PAYMENT_ID");
				billerid = extras.getString("BILLER_ID");
				params.put("METHOD_NAME", "validateRechargeService");
				params.put("CONFIRM_REQ", "1");
				params.put("ACNT_NUMBER", AppConfig.confirmationRows.get(0).get("DESC"));
				params.put("MOBILE_NUM", AppConfig.confirmationRows.get(2).get("DESC"));
				params.put("AMOUNT", AppConfig.confirmationRows.get(3).get("DESC"));
				params.put("BILLER_ID", billerid);
				params.put("BILLER_CAT", "DTH");
				params.put("SERVICE_CODE", "DTH");
			} else {
				return params;
			}
			params.put("INPUTCOUNT", "1");
			params.put("TYPE_OF_PAY", "I");
			params.put("PAYMENT_ID", paymentId);
			// Unlike the billdesk branches, OVER_WRITE, NICK_NAME and DATA_BLOCK come from the
			// launching extras rather than being sent empty.
			params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
			params.put("NICK_NAME", extras.getString("NICK_NAME"));
			params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
			// The MPIN is hashed with the customer id and password salt, and that hash is hashed
			// again together with AppConfig.randomSalt. Only the second value is sent as TRAN_PIN,
			// and every branch builds TRAN_PIN this way.
			String tranPin = HashUtils.hashWithSalts(
					mpinField.getText()+"", AppConfig.customerId, AppConfig.passwordSalt);
			String tranPinValue = HashUtils.hashConcatenated(tranPin,
					AppConfig.randomSalt);
			params.put("TRAN_PIN", tranPinValue);

			params.put("efields", effields1);
		} else if (serviceName.equals("billdeskInstaPay")) {
			String billerid = extras.getString("BILLER_ID");
			String authenticators = extras.getString("AUTHENTICATORS_DETAILS");
			String amount = extras.getString("AMOUNT");
			String billerShortName = extras.getString("BILLER_SHORT_NAME");
			String billerAccountId = extras.getString("BILLER_ACCOUNT_ID");
			String billsDueDate = extras.getString("BILLS_DUE_DATE");
			String billsNumber = extras.getString("BILLS_NUMBER");
			String billId = extras.getString("BILL_ID");
			String paymentId = extras.getString("PAYMENT_ID");
			params.put("METHOD_NAME", serviceName);
			params.put("SERVICE_CODE", "INSTAPAY");
			String effields = "BILLER_ID:BILLS_NUMBER:BILLS_PAYMENTAMOUNT:DEBIT_ACC_NUM";
			params.put("BILLER_ID", billerid);
			params.put("BILLER_SHORT_NAME", billerShortName);
			params.put("BILLER_ACCOUNT_ID", billerAccountId);
			params.put("BILLS_DUE_DATE", billsDueDate);
			params.put("BILLS_NUMBER", billsNumber);
			params.put("BILL_ID", billId);
			params.put("PAYMENT_ID", paymentId);
			params.put("BILLS_PAYMENTAMOUNT", amount);
			// The debit account is row 0 of the confirmation rows, as in the recharge branch.
			params.put("DEBIT_ACC_NUM", AppConfig.confirmationRows.get(0).get("DESC"));
			// AUTHENTICATORS_DETAILS
			String[] autheticatorsArr = authenticators.split("\\|");
			int index = 0;
			for (String auth : autheticatorsArr) {
				index++;
				params.put("FIELD" + index, auth);
			}
			params.put("BILLS_PAYMENT_TYPE", "PNY");
			params.put("TYPE_OF_PAY", "I");
			params.put("INPUTCOUNT", "" + index);
			params.put("OVER_WRITE", "");
			params.put("NICK_NAME", "");
			params.put("DATA_BLOCK", "");

			String tranPin = HashUtils.hashWithSalts(
					mpinField.getText()+"", AppConfig.customerId, AppConfig.passwordSalt);
			String tranPinValue = HashUtils.hashConcatenated(tranPin,
					AppConfig.randomSalt);
			params.put("TRAN_PIN", tranPinValue);

			params.put("efields", effields);

		} else if (serviceName.equals("billdeskBBPSInstaPay")) {
			String billerid = extras.getString("BILLER_ID");
			String authenticators = extras.getString("AUTHENTICATORS_DETAILS");
			String amount = extras.getString("AMOUNT");
			String billerShortName = extras.getString("BILLER_SHORT_NAME");
			String billerAccountId = extras.getString("BILLER_ACCOUNT_ID");
			String billsDueDate = extras.getString("BILLS_DUE_DATE");
			String billsNumber = extras.getString("BILLS_NUMBER");
			String billId = extras.getString("BILL_ID");
			String paymentId = extras.getString("PAYMENT_ID");
			// Only the BBPS request carries DEVICEIP, and it is listed first in efields.
			String Deviceip = extras.getString("DEVICEIP");
			params.put("METHOD_NAME", serviceName);
			params.put("SERVICE_CODE", "BBPSIPAY");
			String effields = "DEVICEIP:BILLER_ID:BILLER_ACCOUNT_ID:BILLS_NUMBER:BILLS_PAYMENTAMOUNT:DEBIT_ACC_NUM";
			params.put("BILLER_ID", billerid);
			params.put("BILLER_SHORT_NAME", billerShortName);
			params.put("BILLER_ACCOUNT_ID", billerAccountId);
			params.put("BILLS_DUE_DATE", billsDueDate);
			params.put("BILLS_NUMBER", billsNumber);
			params.put("BILL_ID", billId);
			params.put("PAYMENT_ID", paymentId);
			params.put("DEVICEIP", Deviceip);
			params.put("BILLS_PAYMENTAMOUNT", amount);
			params.put("DEBIT_ACC_NUM", AppConfig.confirmationRows.get(0).get("DESC"));
			// AUTHENTICATORS_DETAILS
			String[] autheticatorsArr = authenticators.split("\\|");
			int index = 0;
			for (String auth : autheticatorsArr) {
				index++;
				params.put("FIELD" + index, auth);
			}
			params.put("BILLS_PAYMENT_TYPE", "PNY");
			params.put("TYPE_OF_PAY", "I");
			params.put("INPUTCOUNT", "" + index);
			params.put("OVER_WRITE", "");
			params.put("NICK_NAME", "");
			params.put("DATA_BLOCK", "");

			String tranPin = HashUtils.hashWithSalts(
					mpinField.getText()+"", AppConfig.customerId, AppConfig.passwordSalt);
			String tranPinValue = HashUtils.hashConcatenated(tranPin,
					AppConfig.randomSalt);
			params.put("TRAN_PIN", tranPinValue);

			params.put("efields", effields);
		} else if (serviceName.equals("billdeskPayBills")) {
			String billerid = extras.getString("BILLER_ID");
			String billerShortName = extras.getString("BILLER_SHORT_NAME");
			String billerAccountId = extras.getString("BILLER_ACCOUNT_ID");
			String amount = extras.getString("AMOUNT");
			String authenticators = extras.getString("AUTHENTICATORS_DETAILS");
			params.put("METHOD_NAME", serviceName);
			params.put("SERVICE_CODE", "BILLPAYUTIL");
			String effields = "BILLER_ID:BILLER_ACCOUNT_ID:BILLS_PAYMENTAMOUNT:DEBIT_ACC_NUM";
			params.put("BILLER_ID", billerid);
			params.put("BILLER_SHORT_NAME", billerShortName);
			params.put("BILLER_ACCOUNT_ID", billerAccountId);
			params.put("BILLS_PAYMENTAMOUNT", amount);
			params.put("DEBIT_ACC_NUM", AppConfig.confirmationRows.get(0).get("DESC"));
			// AUTHENTICATORS_DETAILS
			String[] autheticatorsArr = authenticators.split("!");
			int index = 0;
			for (String auth : autheticatorsArr) {
				index++;
				params.put("FIELD" + index, auth);
			}
			params.put("BILLS_PAYMENT_TYPE", "PNY");
			params.put("TYPE_OF_PAY", "I");
			params.put("INPUTCOUNT", "" + index);
			String tranPin = HashUtils.hashWithSalts(
					mpinField.getText()+"", AppConfig.customerId,
					AppConfig.passwordSalt);
			String tranPinValue = HashUtils.hashConcatenated(tranPin,
					AppConfig.randomSalt);
			params.put("TRAN_PIN", tranPinValue);

			params.put("efields", effields);
		}
		return params;
	}
}

/*
 * Shows the beneficiary details gathered on the add screen, asks for a 4-digit PIN, then runs
 * three service calls in a chain before reporting the result to the calling screen. Proceed opens
 * the PIN dialog, and PIN entry calls requestData("validateBranchPin"). Each successful
 * handleResult step then starts the next call: addTransferType and then getAllBeneficiary. The
 * last step shows a dialog whose OK button returns RESULT_OK. The shared
 * AppConfig.confirmationRows list feeds both the on-screen list and the request fields, and
 * transferType (from the TYPE extra) decides which fields are sent and which title the final
 * dialog shows.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class BeneficiaryAddConfirmation extends MConnectBaseActivity {

	/**
	 * Set in onCreate. It is used as the adapter's context and is assigned to the inherited
	 * appContext in onResume.
	 */
	public static Activity currentActivity;
	Button proceedButton;
	Button editButton;
	TextView titleView;
	/**
	 * Assigned only in showMpinDialog, so buildParams reads the PIN from whichever PIN dialog was
	 * opened last.
	 */
	EditText mpinField;
	AlertDialog mpinDialog;
	
	Bundle extras = null;
	/**
	 * Compared case-insensitively against TPARTY, NEFT, P2P, P2M, P2U, MOBILE and DTH. Any other
	 * value sends only the common addTransferType fields and gives the final dialog an empty
	 * title.
	 */
	String transferType = "";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		// Reports cancellation to the caller, the same result the edit button gives.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentActivity = this;

			extras = getIntent().getExtras();
			titleView = findViewById(R.id.title);
			// If the extras or the TITLE extra is missing, toUpperCase throws and the catch ends
			// onCreate early, so the buttons and the list are never set up.
			titleView.setText(extras.getString("TITLE").toUpperCase());

			transferType = extras.getString("TYPE");

			proceedButton = (Button) findViewById(R.id.proceed);
			editButton = (Button) findViewById(R.id.edit);
			proceedButton.setTypeface(AppConfig.mediumFont);
			editButton.setTypeface(AppConfig.mediumFont);
			// Edit returns RESULT_CANCELED without making any service call.
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			// Proceed only opens the PIN dialog; no request is sent until a PIN is entered.
			proceedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMpinDialog();
				}
			});

			ListView confirmationDetailsList = findViewById(android.R.id.list);
			// The adapter shows the same list that buildParams later reads by index, so the
			// displayed rows and the submitted fields come from one source.
			confirmationDetailsList.setAdapter(new ConfirmationDetailsAdapter(
					currentActivity, AppConfig.confirmationRows, currentActivity));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the inherited appContext at this screen before the session check runs.
		appContext = currentActivity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/**
	 * Maps each method to a service: validateBranchPin goes through getCustData2, the other two
	 * through getCustData, and any other name is ignored.
	 */
	public void requestData(String methodName) {
		if (methodName.equals("validateBranchPin")) {
			callService("getCustData2", methodName);
		} else if (methodName.equals("addTransferType")
				|| methodName.equals("getAllBeneficiary")) {
			callService("getCustData", methodName);
		}
	}

	@Override
	public JSONObject buildParams(String methodName, JSONObject parameters) {
		if (methodName.equalsIgnoreCase("validateBranchPin")) {
			// The MPIN is hashed with the customer and transaction salts, then with the reference number
			String transactionPin = String.valueOf(mpinField.getText());
			// The typed PIN goes through two hashing steps, and only the final value is put in the
			// request as HASHED_TPINPWD.
			transactionPin = HashUtils.hashWithSalts(transactionPin, AppConfig.customerId, AppConfig.passwordSalt);
			transactionPin = HashUtils.hashConcatenated(transactionPin, AppConfig.randomSalt);
			parameters.put("METHOD_NAME", methodName);
			parameters.put("HASHED_TPINPWD", transactionPin);
		} else if (methodName.equals("addTransferType")) {
			parameters.put("METHOD_NAME", methodName);
			parameters.put("CUST_ID", AppConfig.customerId);
			parameters.put("efields", "CUST_ID");
			// Row positions in AppConfig.confirmationRows are fixed by the add screen: row 0 is the
			// beneficiary code and row 1 the name, which is sent both as BEN_NAME and
			// ACCOUNT_NAME.
			parameters.put("BEN_CODE", AppConfig.confirmationRows.get(0).get("DESC"));
			parameters.put("BEN_NAME", AppConfig.confirmationRows.get(1).get("DESC"));
			parameters.put("ACCOUNT_NAME",AppConfig.confirmationRows.get(1).get("DESC"));
			// The index needed depends on the type. For example, NEFT reads rows 2 to 6 (account,
			// two address lines, IFSC, bank name), so its list needs at least 7 rows or get throws
			// IndexOutOfBoundsException.
			if (transferType.equalsIgnoreCase("TPARTY")) {
				parameters.put("TRANSFER_TYPE", "3");
				parameters.put("ACCOUNT_NUMBER", AppConfig.confirmationRows.get(2).get("DESC"));
			} else if (transferType.equalsIgnoreCase("NEFT")) {
				parameters.put("TRANSFER_TYPE", "11");
				parameters.put("ACCOUNT_NUMBER", AppConfig.confirmationRows.get(2).get("DESC"));
				parameters.put("ACCOUNT_TYPE", "");
				parameters.put("IFSC", AppConfig.confirmationRows.get(5).get("DESC"));
				parameters.put("ADDRESS1", AppConfig.confirmationRows.get(3).get("DESC"));
				parameters.put("ADDRESS2", AppConfig.confirmationRows.get(4).get("DESC"));
				parameters.put("BANK_NAME", AppConfig.confirmationRows.get(6).get("DESC"));
			} else if (transferType.equalsIgnoreCase("P2P")
					|| transferType.equalsIgnoreCase("P2M")) {
				// P2P and P2M both send transfer type 7M and differ only in MMID_TYPE (PERSON or
				// MERCHANT).
				parameters.put("TRANSFER_TYPE", "7M");
				parameters.put("MOB_NUM", AppConfig.confirmationRows.get(2).get("DESC"));
				parameters.put("MMID", AppConfig.confirmationRows.get(3).get("DESC"));
				parameters.put("MMID_TYPE",
						transferType.equalsIgnoreCase("P2P") ? "PERSON"
								: "MERCHANT");
			} else if (transferType.equalsIgnoreCase("P2U")) {
				parameters.put("TRANSFER_TYPE", "7A");
				parameters.put("AADHAR_NUM", AppConfig.confirmationRows.get(2).get("DESC"));
			} else if (transferType.equalsIgnoreCase("MOBILE")) {
				parameters.put("TRANSFER_TYPE", "8");
				parameters.put("ACCOUNT_NUMBER", AppConfig.confirmationRows.get(2).get("DESC"));
				parameters.put("ACCOUNT_TYPE", AppConfig.confirmationRows.get(3).get("DESC"));
				parameters.put("MOB_NUM", AppConfig.confirmationRows.get(4).get("DESC"));
			} else if (transferType.equalsIgnoreCase("DTH")) {
				parameters.put("TRANSFER_TYPE", "9");
				parameters.put("ACCOUNT_NUMBER", AppConfig.confirmationRows.get(2).get("DESC"));
				parameters.put("AADHAR_NUM", AppConfig.confirmationRows.get(3).get("DESC"));
			}
		} else if (methodName.equalsIgnoreCase("getAllBeneficiary")) {
			parameters.put("METHOD_NAME", methodName);
			parameters.put("CUST_ID", AppConfig.customerId);
			parameters.put("efields", "CUST_ID");
		}
		return parameters;
	}

	@Override
	public void handleResult(String methodName, JSONObject parameters) {
		try {
			// Cleared first, so the flag is reset on every path, including the early returns on
			// error.
			requestInProgress = false;
			if (methodName.equals("validateBranchPin")) {
				// When secureMode is false, every error restarts with the session message. When it
				// is true, a server error goes to showMessageDialog, which closes the screen with
				// RESULT_CANCELED, and other errors use showErrorDialog and stay on this screen.
				if (hasError()) {
					if (AppConfig.secureMode) {
						if (hasServerError()) {
							showMessageDialog(getMessage());
						} else {
							showErrorDialog(getMessage());
						}
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
					return;
				}
				// PIN accepted: register the beneficiary
				requestData("addTransferType");
			} else if (methodName.equals("addTransferType")) {
				if (hasError()) {
					if (AppConfig.secureMode) {
						showErrorDialog(getMessage());
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
					return;
				}
				// Beneficiary registered: reload the beneficiary list
				requestData("getAllBeneficiary");
			} else if (methodName.equals("getAllBeneficiary")) {
				// An error leaves the stored beneficiary list unchanged, yet execution still
				// continues to the success dialog below. When secureMode is false the restart is
				// shown before it.
				if (hasError()) {
					if (!AppConfig.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				} else {
					AppConfig.setBeneficiaries(parameters);
				}

				// Turns transferType into the dialog title; for example, NEFT gives "Interbank
				// Fund Transfer".
				String type = "";
				if (transferType.equalsIgnoreCase("TPARTY")) {
					type = "Third Party with bank";
				} else if (transferType.equalsIgnoreCase("NEFT")) {
					type = "Interbank Fund Transfer";
				} else if (transferType.equalsIgnoreCase("P2P")) {
					type = "IMPS P2P";
				} else if (transferType.equalsIgnoreCase("P2M")) {
					type = "IMPS P2M";
				} else if (transferType.equalsIgnoreCase("P2U")) {
					type = "IMPS P2U";
				} else if (transferType.equalsIgnoreCase("MOBILE")) {
					type = "Mobile Recharge";
				} else if (transferType.equalsIgnoreCase("DTH")) {
					type = "DTH Recharge";
				}

				showResultDialog(type, "Beneficiary added successfully.");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the dialog inside runOnUiThread. It is not cancelable, so OK is the only way out, and
	 * OK closes the screen with RESULT_OK.
	 */
	public void showResultDialog(final String title, final String message) {
		try {
			final BeneficiaryAddConfirmation activity = this;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							activity);
					dialogBuilder.setTitle(title);
					dialogBuilder.setMessage(message);
					dialogBuilder.setCancelable(false);
					dialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							});

					final AlertDialog dialog = dialogBuilder.create();
					dialog.show();
					styleDialogButtons(dialog, true, false);
				}
			});
		} catch (Exception e) {
		}
	}

	public void showMpinDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Inflates a new layout on each call, which replaces mpinField with the new dialog's
		// field.
		View dlayout = this.getLayoutInflater().inflate(R.layout.mpin_dialog, null);
		dialogBuilder.setView(dlayout);
		TextView lblmpin = dlayout.findViewById(R.id.lblmpin);
		mpinField = dlayout.findViewById(R.id.mpin);

		lblmpin.setTypeface(AppConfig.boldFont);
		mpinField.setTypeface(AppConfig.boldFont);

		// The watcher submits as soon as four characters are typed; the OK button below submits
		// whatever has been typed so far.
		TextWatcher mpinTextWatcher = new MpinTextWatcher(mpinField);
		mpinField.addTextChangedListener(mpinTextWatcher);

		dialogBuilder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				requestData("validateBranchPin");
			}
		});

		// The empty handler still closes the dialog, because AlertDialog buttons dismiss it by
		// default; no request is sent.
		dialogBuilder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		mpinDialog = dialogBuilder.create();
		// Resizes the window when the soft keyboard opens, so the PIN field stays visible.
		mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mpinDialog.show();
		styleDialogButtons(mpinDialog, true, true);
	}

	/**
	 * Titled with the app name and not cancelable; OK returns RESULT_CANCELED to the caller.
	 */
	public void showMessageDialog(final String message){
		try {
			final BeneficiaryAddConfirmation activity = this;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
					dialogBuilder.setTitle(getResources().getString(R.string.app_name));
					dialogBuilder.setMessage(message);
					dialogBuilder.setCancelable(false);
					dialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent();
									// This dialog reports a server error from the PIN check, so
									// nothing was added and the caller gets RESULT_CANCELED.
									setResult(RESULT_CANCELED, intent);
									finish();
								}
							});

					final AlertDialog dialog = dialogBuilder.create();
					dialog.show();
					styleDialogButtons(dialog, true, false);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the view it was attached to so onTextChanged can check that the change came from the
	 * PIN field.
	 */
	private class MpinTextWatcher implements TextWatcher {
		private View view;

		private MpinTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (view.getId() == R.id.mpin) {
				// For example, typing the fourth digit makes the length 4, which sends
				// validateBranchPin and dismisses the dialog, so no fifth digit can be typed into
				// it.
				if (mpinField.getText().toString().length() == 4) {
					requestData("validateBranchPin");
					mpinDialog.dismiss();
				}
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}
}

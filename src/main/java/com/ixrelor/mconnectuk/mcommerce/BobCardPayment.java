/*
 * Activity that pays a card from an eligible account or deregisters that card. onCreate fills the
 * account spinner from AppState's from-accounts, shows the first card from AppState's card list,
 * and wires buttons that swap between the main layout and the payment card. Choosing an account
 * calls requestService, and the overridden buildParams and handleResult supply the request fields
 * for each method name and take the reply. Proceeding validates the form, fills
 * AppState.confirmationRows and opens the confirmation screen with request code 2;
 * onActivityResult clears the rows. Deregistering asks for an MPIN in a dialog, and buildParams
 * hashes it before it is sent.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * Screen for paying a card from an eligible account or deregistering it. The list of rows for the
 * confirmation screen is passed through AppState.confirmationRows rather than the Intent.
 */
public class BobCardPayment extends MConnectBaseActivity {
	/**
	 * availableBalance holds the formatted balance from the last reply, or "" when that reply had
	 * none; cardSerial is the SL of the first listed card and is sent as CARD_SL.
	 */
	String availableBalance, cardSerial;
	TextView titleView, balanceLabel, balanceView, cardNumberLabel, cardNumberView;
	EditText amountField, remarksField, mpinField;
	MaterialBetterSpinner accountSpinner;
	Button deregisterButton, makePaymentButton, proceedButton, cancelButton;
	LinearLayout mainLayout;
	CardView paymentCard;
	/**
	 * Kept so the MPIN watcher can dismiss the dialog once four digits are typed.
	 */
	AlertDialog mpinDialog;
	/**
	 * Static so the UI-thread runnables and later callbacks can reach this screen and reset
	 * appContext to it.
	 */
	public static Activity currentActivity;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Points the shared appContext back at this screen on return from the confirmation screen.
		appContext = currentActivity;
		switch(requestCode) {
			case 2:
				// Success clears the shared rows and closes this screen; cancel only clears the
				// rows, so the user stays on the form.
				if(resultCode == RESULT_OK) {
					AppState.confirmationRows.clear();
					finish();
				}
				if(resultCode == RESULT_CANCELED) AppState.confirmationRows.clear();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception at any step ends setup with no message, and listeners after that step are
		// never attached.
		try {
			currentActivity = this;
			appContext = this;
			getIntent().getExtras();
			titleView = (TextView) findViewById(R.id.title);
			mainLayout = (LinearLayout) findViewById(R.id.layout1);
			CardView cardView1 = (CardView) findViewById(R.id.card_view1);
			paymentCard = (CardView) findViewById(R.id.card_view2);
			paymentCard.setVisibility(View.GONE);
			balanceLabel = (TextView) findViewById(R.id.lblavlbalance);
			balanceView = (TextView) findViewById(R.id.avlbalance);
			cardNumberLabel = (TextView) findViewById(R.id.lblcardNumber);
			cardNumberView = (TextView) findViewById(R.id.cardNumber);
			amountField = (EditText) findViewById(R.id.amount);
			remarksField = (EditText) findViewById(R.id.remarks);
			applyAlphanumericFilter(remarksField);
			accountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
			deregisterButton = (Button) findViewById(R.id.deregister);
			makePaymentButton = (Button) findViewById(R.id.makepayment);
			proceedButton = (Button) findViewById(R.id.proceed);
			cancelButton = (Button) findViewById(R.id.cancel);
			titleView.setTypeface(AppState.regularFont);
			balanceLabel.setTypeface(AppState.boldFont);
			amountField.setTypeface(AppState.boldFont);
			remarksField.setTypeface(AppState.boldFont);
			accountSpinner.setTypeface(AppState.boldFont);
			cardNumberLabel.setTypeface(AppState.boldFont);
			cardNumberView.setTypeface(AppState.boldFont);
			proceedButton.setTypeface(AppState.mediumFont);
			cancelButton.setTypeface(AppState.mediumFont);
			deregisterButton.setTypeface(AppState.mediumFont);
			makePaymentButton.setTypeface(AppState.mediumFont);
			mainLayout.setVisibility(View.VISIBLE);
			paymentCard.setVisibility(View.GONE);

			JSONObject frmac = (JSONObject) AppState.getFromAccounts();
			JSONArray accountList = (JSONArray) frmac.get("FRMAC");
			// Two passes: the first counts SBA, CAA and ODA accounts (case-insensitive) to size
			// the array, and the second fills it. For example, SBA, TDA, ODA gives ind 2 and
			// accounts holds the first and third AC_NO. An item without SCHEME_TYPE throws and
			// ends setup through the outer catch.
			if(accountList != null && accountList.size() > 0) {
				int ind = 0;
				for(Object item : accountList) {
					HashMap map = (JSONObject) item;
					if (map.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || map.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || map.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) ind++;
				}
				String[] accounts = new String[ind];
				ind = 0;
				for(Object item : accountList) {
					HashMap map = (JSONObject) item;
					if (map.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || map.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || map.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
						accounts[ind] = map.get("AC_NO").toString();
						ind++;
					}
				}
				ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, accounts);
				accountSpinner.setAdapter(accountAdapter);
				// only preselect when the single account is an eligible one
				if(accountList.size() == 1 && accounts.length > 0) {
					accountSpinner.setText(accounts[0]);
					// Fetches the balance at once for the preselected account, because no item
					// click will come.
					requestService("getAccountBalance");
				}
			}

			JSONObject mBank = (JSONObject) AppState.getCreditCards();
			JSONArray ccList = (JSONArray) mBank.get("CCLIST");
			if(ccList != null && ccList.size() > 0) {
				// The break after the first item means only the first card is shown and used for
				// payment and deregistration.
				for(Object item : ccList) {
					HashMap map = (JSONObject) item;
					cardNumberView.setText(map.get("CC").toString());
					cardSerial = map.get("SL").toString();
					break;
				}
			}

			// Each selection starts a new balance request for the chosen account.
			accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					requestService("getAccountBalance");
				}
			});

			// Cancel and Make Payment switch between the two panels; neither clears what was
			// typed.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainLayout.setVisibility(View.VISIBLE);
					paymentCard.setVisibility(View.GONE);
				}
			});

			proceedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					proceedPayment();
				}
			});

			makePaymentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainLayout.setVisibility(View.GONE);
					paymentCard.setVisibility(View.VISIBLE);
				}
			});

			deregisterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeregisterDialog();
				}
			});
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appContext = currentActivity;
		//check for Session
		if(!isSessionValid()) showErrorAndRestart("Session Expired! Please LOGIN again");
	}

	/**
	 * Both supported names go to the same "getCustData" service. Any other name sends nothing.
	 */
	public void requestService(String methodName) {
		if(methodName.equals("getAccountBalance")) callService("getCustData", methodName);
		else if(methodName.equals("deregisterCreditCard")) callService("getCustData", methodName);
	}

	/**
	 * Runs its view updates through runOnUiThread, so it works whether or not the caller is on the
	 * UI thread. A reply without AvailBal blanks both the field and the shown balance.
	 */
	public void showAvailableBalance(final JSONObject resultList) {
		if (resultList != null && resultList.containsKey("AvailBal")) {
			availableBalance = (String) resultList.get("AvailBal");
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// formatAmount is skipped for an empty value, which then shows as "GBP "
					// alone.
					if(!availableBalance.equalsIgnoreCase("")) availableBalance = formatAmount(availableBalance);
					balanceView.setTypeface(AppState.boldFont);
					balanceView.setText("GBP " + availableBalance);
					amountField.requestFocus();
				}
			});
		} else {
			availableBalance = "";
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					balanceView.setText("");
				}
			});
		}
	}

	@Override
	public JSONObject buildParams(String methodName, JSONObject params) {
		if(methodName.equalsIgnoreCase("getAccountBalance")) {
			params.put("METHOD_NAME", methodName);
			// Sends the account text as it appears in the spinner.
			params.put("ACC_NUM", String.valueOf(accountSpinner.getText()));
			params.put("efields", "ACC_NUM");
		}
		else if(methodName.equalsIgnoreCase("deregisterCreditCard")) {
			params.put("METHOD_NAME", methodName);
			params.put("CARD_SL", cardSerial);
			// mpinField exists only after showDeregisterDialog has run. The MPIN is hashed with
			// the customer id and password salt, then that hash is hashed again with the random
			// salt. The two steps must keep this order.
			String tranPin = HashUtils.hashWithSalts(String.valueOf(mpinField.getText()), AppState.customerId, AppState.passwordSalt);
			tranPin = HashUtils.hashConcatenated(tranPin, AppState.randomSalt);
			params.put("TRAN_PIN", tranPin);
		}
		return params;
	}

	@Override
	public void handleResult(String methodName, JSONObject data) {
		//load data into layout
		try {
			// Cleared before branching so that another request can start even if the handling
			// below throws.
			requestInProgress = false;
			if (methodName.equals("getAccountBalance")) {
				if (!hasError()) {
					showAvailableBalance(data);
				} else {
					// Without secure mode an error is treated as session expiry and the app
					// restarts. Otherwise the server's message is shown and the user stays here.
					if (!AppState.secureMode) showErrorAndRestart("Session Expired! Please LOGIN again");
					else showErrorDialog(getMessage());
				}
			} else if(methodName.equals("deregisterCreditCard")) {
				if (!hasError()) {
					showErrorAndFinish("Card has been deregistered Successfully!");
				} else {
					if (!AppState.secureMode) showErrorAndRestart("Session Expired! Please LOGIN again");
					else showErrorDialog(getMessage());
				}
			}
		} catch(Exception e) {}
	}

	public void proceedPayment() {
		boolean error = false;
		// Checks stop at the first failure, in this order: account chosen, then amount present.
		if(!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblcardlesscash_1))) return;
		if(!validateLength(R.id.amount, getResources().getString(R.string.lblcardlesscash_3), true, 1)) return;
		// Passes the balance label text, which has the "GBP " prefix, together with the typed
		// amount. A false result blocks the payment.
		error = !isAmountAtLeast(String.valueOf(balanceView.getText()), String.valueOf(amountField.getText()));
		if(error) showErrorDialog("Insufficient balance");
		else {
			// Cleared first so that rows from an earlier attempt are not shown again. The four
			// rows keep this order: account, card, amount, remarks.
			AppState.confirmationRows.clear();
			HashMap<String, String> fromAccount = new HashMap<>();
			fromAccount.put("KEY", getResources().getString(R.string.lblcardpayment_1));
			fromAccount.put("DESC", String.valueOf(accountSpinner.getText()).trim());
			AppState.confirmationRows.add(fromAccount);
			HashMap<String, String> cardNumber = new HashMap<>();
			cardNumber.put("KEY", getResources().getString(R.string.lblcardpayment_3));
			cardNumber.put("DESC", String.valueOf(cardNumberView.getText()));
			AppState.confirmationRows.add(cardNumber);
			HashMap<String, String> amount = new HashMap<>();
			amount.put("KEY", getResources().getString(R.string.lblcardpayment_4));
			amount.put("DESC", String.valueOf(amountField.getText()));
			AppState.confirmationRows.add(amount);
			HashMap<String, String> remarks = new HashMap<>();
			remarks.put("KEY", getResources().getString(R.string.lblcardpayment_5));
			remarks.put("DESC", String.valueOf(remarksField.getText()));
			AppState.confirmationRows.add(remarks);
			// TYPE and CARD_SL go in the Intent; the row list reaches the confirmation screen only
			// through AppState.
			Intent confirm = new Intent(currentActivity, FundTrfConfirmation.class);
			confirm.putExtra("TITLE", String.valueOf(titleView.getText()));
			confirm.putExtra("TYPE", "CCPAYTRF");
			confirm.putExtra("CARD_SL", cardSerial);
			// Request code 2 must match the case in onActivityResult, which clears confirmationRows and
			// closes this screen on success.
			startActivityForResult(confirm, 2);
		}
	}

	/**
	 * The request can be sent two ways: OK, or the watcher firing when the fourth digit is typed.
	 * Each call builds a new dialog and rebinds mpinField.
	 */
	public void showDeregisterDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.mpin_dialog, null);
		dialogBuilder.setView(dialogView);
		TextView mpinLabel = (TextView) dialogView.findViewById(R.id.lblmpin);
		mpinField = (EditText) dialogView.findViewById(R.id.mpin);
		mpinLabel.setTypeface(AppState.boldFont);
		mpinField.setTypeface(AppState.boldFont);
		mpinField.addTextChangedListener(new MpinTextWatcher(mpinField));
		dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				requestService("deregisterCreditCard");
			}
		});
		dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		mpinDialog = dialogBuilder.create();
		// Resizes the window so the soft keyboard does not cover the MPIN field.
		mpinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mpinDialog.show();
		// Styled after show(), because an AlertDialog's buttons are only created when it is shown.
		styleDialogButtons(mpinDialog, true, true);
	}

	/**
	 * Watches the MPIN field and submits the deregistration without OK being pressed.
	 */
	private class MpinTextWatcher implements TextWatcher {
		private View view;
		private MpinTextWatcher(View view) {
			this.view = view;
		}
		public void beforeTextChanged(CharSequence charSequence, int start, int before, int count){}

		public void onTextChanged(CharSequence charSequence, int start, int before, int count){
			switch(view.getId()) {
				case R.id.mpin:
					// Fires only when the length is exactly four. A fifth digit does not resend,
					// and the dismiss closes the dialog before OK can be pressed.
					if(mpinField.getText().toString().length() == 4) {
						requestService("deregisterCreditCard");
						mpinDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}

		public void afterTextChanged(Editable editable){}
	}
}

/*
 * Runs a screen for a transfer to another account in the same bank. The user picks a source
 * account, enters or selects a 14-character target account, an amount and remarks, and can save
 * the target as a favourite under a nickname. Each server call goes through requestData to the
 * base class's callService; buildParams fills the request and handleResult sends the reply to a
 * show method or the next screen. The form views, the prefilled flag and the extras bundle are
 * shared between these callbacks. A valid form adds summary rows to AppState.confirmationRows and
 * opens the confirmation screen with request code 2, after a server nickname check when the
 * favourite switch is on.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.beneficiary.BeneficiarySelectList;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

public class BobWithinBank extends MConnectBaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Static reference to the most recently created instance; the show methods post their UI work
	 * through it and it is reassigned to appContext on create, resume and activity result.
	 */
	public static Activity activity;
	TextView title, avlBalanceLabel, avlBalance, accNameLabel, accName;
	EditText ourAccNumber, amount;
	EditText remarks;
	LinearLayout favLayout;
	ImageView favIcon;
	TextView favLabel;
	SwitchCompat favSwitch;
	TextInputLayout nickNameLayout;
	EditText nickName;
	MaterialBetterSpinner fromAccSpinner;
	Button selectBenefButton;
	Button proceedButton;
	Button cancelButton;
	String availBal, custName;

	/**
	 * True only while the form is being filled from the "DB" extra; showAvailBalance then copies
	 * the saved target, amount and remarks into the form.
	 */
	boolean prefilled = false;
	Bundle extras = null;

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Only the favourite switch is registered with this listener; both branches clear the
		// nickname so a name typed before toggling is never carried over.
		switch (compoundButton.getId()) {
			case R.id.fav:
				if (b) {
					nickName.setText("");
					favIcon.setBackgroundResource(R.drawable.star2);
					nickNameLayout.setVisibility(View.VISIBLE);
				} else {
					nickName.setText("");
					favIcon.setBackgroundResource(R.drawable.star1);
					nickNameLayout.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is swallowed here, so a failure part-way leaves later
		// listeners and fonts unset.
		try {
			activity = BobWithinBank.this;
			appContext = activity;
			extras = getIntent().getExtras();
			title = findViewById(R.id.title);
			avlBalanceLabel = findViewById(R.id.lblavlbalance);
			avlBalance = findViewById(R.id.avlbalance);
			accNameLabel = findViewById(R.id.lblaccName);
			accName = findViewById(R.id.accName);
			accNameLabel.setVisibility(View.GONE);
			accName.setVisibility(View.GONE);
			ourAccNumber = findViewById(R.id.ouraccNum);
			amount = findViewById(R.id.amount);
			remarks = findViewById(R.id.remarks);
			applyAlphanumericFilter(remarks);
			favLabel = findViewById(R.id.lblfav);
			favLayout = findViewById(R.id.favLayout);
			favIcon = findViewById(R.id.imgfav);
			favSwitch = findViewById(R.id.fav);
			nickNameLayout = findViewById(R.id.nickNameLayout);
			nickName = findViewById(R.id.nickName);
			favSwitch.setOnCheckedChangeListener(this);

			fromAccSpinner = findViewById(R.id.fromaccntSpinner);
			selectBenefButton = findViewById(R.id.selectBenef);
			proceedButton = findViewById(R.id.proceed);
			cancelButton = findViewById(R.id.cancel);

			// Collect the SBA, CAA and ODA accounts for the source account spinner
			JSONObject fromAccounts = (JSONObject) AppState.getFromAccounts();
			JSONArray accntList = (JSONArray) fromAccounts.get("FRMAC");

			if (accntList != null && accntList.size() > 0) {

				int listsize = 0;
				// Two passes over the same list: the first counts the eligible accounts to size
				// the array exactly, the second fills it in the same order, so k can never pass
				// listsize.
				for (Object entry : accntList) {
					HashMap item = (JSONObject) entry;
					if (item.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
							item.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
							item.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
						listsize++;
					}
				}

				String[] accntListArray = new String[listsize];
				int k = 0;
				for (Object entry : accntList) {
					HashMap item = (JSONObject) entry;
					if (item.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
							item.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
							item.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
						accntListArray[k++] = item.get("AC_NO").toString();
					}
				}

				ArrayAdapter<String> accntAdapter = new ArrayAdapter<>(this,
						android.R.layout.simple_dropdown_item_1line, accntListArray);

				fromAccSpinner.setAdapter(accntAdapter);

				// A single eligible account is auto-selected and its balance fetched without a
				// spinner click.
				if (listsize == 1) {
					fromAccSpinner.setText(accntListArray[0]);
					requestData("getAccountBalance");
				}
			}

			// Choosing an account by hand turns off prefill mode, so the balance reply does not
			// overwrite what the user has typed.
			fromAccSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					prefilled = false;
					requestData("getAccountBalance");
				}
			});

			// The watcher fires on every change, including text set by code from the beneficiary
			// list or prefill.
			ourAccNumber.addTextChangedListener(new AccountNumberWatcher(ourAccNumber));

			selectBenefButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestData("getTPBeneficiary");
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			proceedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitTransfer();
				}
			});

			// Tapping anywhere on the favourite row flips the switch, which in turn runs
			// onCheckedChanged.
			favLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!favSwitch.isChecked()) {
						favSwitch.setChecked(true);
					} else {
						favSwitch.setChecked(false);
					}
				}
			});

			// Extras come from an earlier saved transfer; the "DB" string holds fields joined by
			// "@@@" in the order from account, to account, name, amount, remarks, as built in
			// submitTransfer.
			if (extras != null) {
				String detailIn = extras.getString("DB");
				String[] details = detailIn.split("@@@");
				fromAccSpinner.setText(details[0]);

				// Set before the balance request so the reply fills in the remaining saved fields.
				prefilled = true;
				requestData("getAccountBalance");

				EditText fromAccNum = findViewById(R.id.fromacc);
				fromAccNum.setVisibility(View.VISIBLE);
				fromAccNum.setText(details[0]);
				// A null key listener stops typing into the field while its text stays shown.
				fromAccNum.setKeyListener(null);

				// In prefill mode the source and target are fixed: the spinner is swapped for the
				// read-only text field and the favourite and beneficiary controls are hidden.
				fromAccSpinner.setVisibility(View.GONE);
				favIcon.setVisibility(View.GONE);
				favLabel.setVisibility(View.GONE);
				favSwitch.setVisibility(View.GONE);
				nickNameLayout.setVisibility(View.GONE);
				selectBenefButton.setVisibility(View.GONE);
				ourAccNumber.setKeyListener(null);
			}

			title.setTypeface(AppState.regularFont);
			avlBalanceLabel.setTypeface(AppState.boldFont);
			avlBalance.setTypeface(AppState.boldFont);
			accNameLabel.setTypeface(AppState.boldFont);
			accName.setTypeface(AppState.boldFont);
			ourAccNumber.setTypeface(AppState.boldFont);
			amount.setTypeface(AppState.boldFont);
			remarks.setTypeface(AppState.boldFont);
			favLabel.setTypeface(AppState.boldFont);
			nickName.setTypeface(AppState.boldFont);
			fromAccSpinner.setTypeface(AppState.boldFont);
			selectBenefButton.setTypeface(AppState.mediumFont);
			proceedButton.setTypeface(AppState.mediumFont);
			cancelButton.setTypeface(AppState.mediumFont);

		} catch (Exception ignored) {
		}
	}

	@Override
	protected void	onResume() {
		super.onResume();
		// Pointed back at this screen on every resume, since the session check and later replies
		// use it.
		appContext = activity;
		if(!isSessionValid()){
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	private class AccountNumberWatcher implements TextWatcher {

		private View view;

		private AccountNumberWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence c, int i, int j, int k) {
			switch (view.getId()) {
				case R.id.ouraccNum:
					// A lookup is sent only when the text is exactly 14 characters; any other
					// length, including 15 from an extra keystroke, hides the name instead.
					if (ourAccNumber.getText().toString().length() == 14) {
						requestData("validateTpAc");
					} else {
						accNameLabel.setVisibility(View.GONE);
						accName.setVisibility(View.GONE);
					}
					break;
			}
		}

	}

	/**
	 * Called with the validateTpAc reply, or with null after a failed lookup; the UI work is
	 * posted to the UI thread so it works whichever thread delivers the reply.
	 */
	public void showCustName(final JSONObject responseMap) {
		if (responseMap != null && responseMap.containsKey("CUST_NAME")) {
			custName = (String) responseMap.get("CUST_NAME");

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accNameLabel.setVisibility(View.VISIBLE);
					accName.setVisibility(View.VISIBLE);

					accName.setText(custName);
					amount.requestFocus();
				}
			});

		} else {
			// Clearing custName and the name view makes a later validateLength on accName fail
			// until a valid account is looked up.
			custName = "";
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accName.setText("");
					accNameLabel.setVisibility(View.GONE);
					accName.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Stores the balance, formats it unless empty and shows it with a "GBP " prefix; a reply
	 * without AvailBal blanks the display.
	 */
	public void showAvailBalance(final JSONObject responseMap) {
		if (responseMap != null && responseMap.containsKey("AvailBal")) {
			availBal = (String) responseMap.get("AvailBal");

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(!availBal.equalsIgnoreCase(""))
						availBal = formatAmount(availBal);
					avlBalance.setTypeface(AppState.boldFont);
					avlBalance.setText("GBP " + availBal);
					ourAccNumber.requestFocus();

					// Split with limit -1 so trailing empty fields are kept: "A@@@B@@@N@@@10@@@"
					// gives five parts with an empty remarks at index 4, where a plain split would
					// give four and index 4 would throw.
					if(prefilled){
						String detailIn = extras.getString("DB");
						String[] details = detailIn.split("@@@", -1);
						ourAccNumber.setText(details[1]);
						amount.setText(details[3]);
						remarks.setText(details[4]);
					}
				}
			});

		} else {
			availBal = "";
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					avlBalance.setText("");
				}
			});
		}
	}

	/**
	 * Saves the beneficiary reply in AppState for the list screen to read and waits for a pick
	 * under request code 1.
	 */
	public void openBeneficiaryList(final JSONObject responseMap) {
		AppState.setBeneficiaries(responseMap);
		Intent intent = new Intent(activity, BeneficiarySelectList.class);
		intent.putExtra("TYPE", "TPARTY");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reset here because the child screen may have changed it while it was in front.
		appContext = activity;

		// Request code 1 is the beneficiary list and 2 the confirmation screen.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {

				String accNum = data.getStringExtra("ACC_NUM");
				String NAME = data.getStringExtra("NAME");
				data.getStringExtra("ID");
				data.getStringExtra("SL");

				// Setting the account number runs the watcher, so a 14-character pick is looked up
				// again on the server.
				ourAccNumber.setText(accNum);
				accName.setText(NAME);
				amount.requestFocus();
			}

		}else if (requestCode == 2){
			if (resultCode == RESULT_OK) {
				// Rows are cleared both on success and on cancel, since saveSummary only appends
				// and a retry would otherwise show duplicate rows.
				AppState.confirmationRows.clear();
				finish();
			}
			if (resultCode == RESULT_CANCELED) {
				AppState.confirmationRows.clear();
			}
		}
	}

	// Validates the form and moves on to the confirmation screen
	public void submitTransfer() {

		// Checks run in this order and the first failure returns; each check's message is handled
		// by the base class.
		if (!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblwithinbank_1))) {
			return;
		}
		if (!validateLength(R.id.ouraccNum, getResources().getString(R.string.lblwithinbank_3), true, 14)) {
			return;
		}
		if (!validateLength(R.id.accName, getResources().getString(R.string.lblwithinbank_3), false, 0))
			return;
		if (!validateLength(R.id.amount, getResources().getString(R.string.lblwithinbank_5), true, 1)) {
			return;
		}
		if (!validateLength(R.id.remarks, getResources().getString(R.string.lblwithinbank_6), false, 0)) {
			return;
		}

		// The balance is compared as shown on screen, including the "GBP " prefix set by
		// showAvailBalance.
		if (!isAmountAtLeast(String.valueOf(avlBalance.getText()), String.valueOf(amount.getText()))) {
			showErrorDialog("Insufficient balance");
			return;
		}

		// Comparison is case-insensitive on the raw texts, so the same number in both fields is
		// rejected.
		if (String.valueOf(fromAccSpinner.getText()).equalsIgnoreCase(String.valueOf(ourAccNumber.getText()))) {

			showErrorDialog("To Account and From Account cannot be same");

		} else if (favSwitch.isChecked() && String.valueOf(nickName.getText()).equalsIgnoreCase("")) {

			showErrorDialog("Nick name cannot be blank");

		} else {

			// Cleared before either path so saveSummary starts from an empty list.
			AppState.confirmationRows.clear();
			// With the switch on, the summary and navigation happen later in handleResult once the
			// nickname check returns.
			if (favSwitch.isChecked())
				requestData("validateFavNickName");
			else {
				saveSummary();

				// In this branch the switch is off, so the data block stays empty.
				String dataBlock = "";
				if (favSwitch.isChecked())
					dataBlock = fromAccSpinner.getText() + "@@@" + ourAccNumber.getText() + "@@@" + accName.getText() + "@@@" + amount.getText() + "@@@" + remarks.getText();

				Intent intent = new Intent(activity, FundTrfConfirmation.class);
				intent.putExtra("TITLE", String.valueOf(title.getText()));
				intent.putExtra("TYPE", "TPACQTRF");
				// "N" here; the confirm dialog sends "Y" after the user agrees to replace an
				// existing nickname.
				intent.putExtra("OVER_WRITE", "N");
				intent.putExtra("NICK_NAME", String.valueOf(nickName.getText()));
				intent.putExtra("DATA_BLOCK", dataBlock);

				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Only these four method names reach the server, all through the "getCustData" service; any
	 * other name is ignored.
	 */
	public void requestData(String method) {
		if (method.equals("getAccountBalance") || method.equals("validateTpAc") ||
				method.equals("getTPBeneficiary") || method.equals("validateFavNickName"))
			callService("getCustData", method);
	}

	@Override
	public JSONObject buildParams(String method, JSONObject params) {
		// Each branch adds METHOD_NAME and its own keys; efields lists, colon-separated, key names
		// set in the same params, and the nickname check sets none.
		if (method.equalsIgnoreCase("getAccountBalance")) {
			params.put("METHOD_NAME", method);
			params.put("ACC_NUM", String.valueOf(fromAccSpinner.getText()));
			params.put("efields", "ACC_NUM");
		} else if (method.equalsIgnoreCase("validateTpAc")) {
			params.put("METHOD_NAME", method);
			params.put("CUST_ID", AppState.customerId);
			params.put("AC_NO", String.valueOf(ourAccNumber.getText()));
			params.put("efields", "AC_NO:CUST_ID");
		} else if (method.equalsIgnoreCase("getTPBeneficiary")) {
			params.put("METHOD_NAME", method);
			params.put("CUST_ID", AppState.customerId);
			params.put("efields", "CUST_ID");
		} else if (method.equalsIgnoreCase("validateFavNickName")) {
			params.put("METHOD_NAME", method);
			params.put("NICK_NAME", String.valueOf(nickName.getText()));
		}
		return params;
	}

	@Override
	public void handleResult(String method, JSONObject response) {
		try {
			// requestInProgress is cleared at the start of each reply.
			requestInProgress = false;

			if (method.equals("getAccountBalance")) {
				if (!hasError()) {
					showAvailBalance(response);
				} else {
					// In every branch an error shows the server message in secure mode, and
					// otherwise ends the session through showErrorAndRestart and returns.
					if (AppState.secureMode) {
						showErrorDialog(getMessage());
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
				}
			} else if (method.equals("validateTpAc")) {
				if (!hasError()) {
					showCustName(response);
				} else {
					// A failed lookup clears the name, so no earlier account's name stays.
					showCustName(null);
					if (AppState.secureMode) {
						showErrorDialog(getMessage());
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
				}
			} else if (method.equals("getTPBeneficiary")) {

				// Cleared first so the list screen never shows beneficiaries from an earlier call;
				// on an error in secure mode the list opens with nothing stored.
				AppState.setBeneficiaries(null);

				if (!hasError()) {
					openBeneficiaryList(response);
				} else {
					if (AppState.secureMode) {
						Intent intent = new Intent(activity, BeneficiarySelectList.class);
						intent.putExtra("TYPE", "TPARTY");
						startActivityForResult(intent, 1);
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
				}
			} else if (method.equals("validateFavNickName")) {

				// Same steps as the non-favourite path in submitTransfer, but here the switch is
				// on, so the data block carries the five form fields for saving the favourite.
				if (!hasError()) {
					saveSummary();

					String dataBlock = "";
					if (favSwitch.isChecked())
						dataBlock = fromAccSpinner.getText() + "@@@" + ourAccNumber.getText() + "@@@" + accName.getText() + "@@@" + amount.getText() + "@@@" + remarks.getText();

					Intent intent = new Intent(activity, FundTrfConfirmation.class);
					intent.putExtra("TITLE", String.valueOf(title.getText()));
					intent.putExtra("TYPE", "TPACQTRF");
					intent.putExtra("OVER_WRITE", "N");
					intent.putExtra("NICK_NAME", String.valueOf(nickName.getText()));
					intent.putExtra("DATA_BLOCK", dataBlock);
					startActivityForResult(intent, 2);
				} else {
					if (AppState.secureMode) {
						// A nickname error asks the user whether to go on rather than only
						// reporting it.
						showConfirmDialog(getMessage());
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Shows the server message in a dialog that cannot be dismissed by tapping outside; "Yes"
	 * builds the summary and opens confirmation with OVER_WRITE "Y", "No" leaves the form
	 * unchanged.
	 */
	public void showConfirmDialog(String msg) {
		try {
			final BobWithinBank self = this;
			final String fMsg = msg;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(self);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(fMsg);
					builder.setCancelable(false);
					DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

							saveSummary();

							String dataBlock = "";
							if (favSwitch.isChecked())
								dataBlock = fromAccSpinner.getText() + "@@@" + ourAccNumber.getText() + "@@@" + accName.getText() + "@@@" + amount.getText() + "@@@" + remarks.getText();

							Intent intent = new Intent(activity, FundTrfConfirmation.class);
							intent.putExtra("TITLE", String.valueOf(title.getText()));
							intent.putExtra("TYPE", "TPACQTRF");
							intent.putExtra("OVER_WRITE", "Y");
							intent.putExtra("NICK_NAME", String.valueOf(nickName.getText()));
							intent.putExtra("DATA_BLOCK", dataBlock);
							startActivityForResult(intent, 2);
						}
					};
					builder.setPositiveButton("Yes", ocl);

					DialogInterface.OnClickListener ncl = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) { }
					};
					builder.setNegativeButton("No", ncl);
					final AlertDialog myDialog = builder.create();
					myDialog.show();
					styleDialogButtons(myDialog, true, true);
				}
			});

		} catch (Exception e) {	}
	}

	// Stores the transfer details as KEY/DESC rows for the confirmation screen
	public void saveSummary(){

		// Adds five rows in display order: from account, to account, name, amount, remarks; only
		// the two account numbers are trimmed.
		HashMap<String,String> summary = new HashMap<>();
		summary.put("KEY",getResources().getString(R.string.lblwithinbank_1));
		summary.put("DESC",String.valueOf(fromAccSpinner.getText()).trim());
		AppState.confirmationRows.add(summary);

		summary = new HashMap<>();
		summary.put("KEY",getResources().getString(R.string.lblwithinbank_3));
		summary.put("DESC",String.valueOf(ourAccNumber.getText()).trim());
		AppState.confirmationRows.add(summary);

		summary = new HashMap<>();
		summary.put("KEY",getResources().getString(R.string.lblwithinbank_4));
		summary.put("DESC",String.valueOf(accName.getText()));
		AppState.confirmationRows.add(summary);

		summary = new HashMap<>();
		summary.put("KEY",getResources().getString(R.string.lblwithinbank_5));
		summary.put("DESC",String.valueOf(amount.getText()));
		AppState.confirmationRows.add(summary);

		summary = new HashMap<>();
		summary.put("KEY",getResources().getString(R.string.lblwithinbank_6));
		summary.put("DESC",String.valueOf(remarks.getText()));
		AppState.confirmationRows.add(summary);

	}
}

/*
 * Runs the shared flow of every transfer form: subclasses fill type, benefType, benefRequest and
 * payeeLabels, then this setup wires the views and handlers. Service calls go through callService,
 * with buildParams choosing the request fields and handleResult routing each reply to the balance
 * line, the beneficiary list or the nickname step. payee and payeeLabels are read side by side by
 * index, so a subclass must give payee at least as many values as labels.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * What the transfer forms share (own account, NEFT and the four IMPS kinds), in the steps of
 * BobWithinBank: the from account and its balance, the payee (a saved beneficiary, request 1),
 * amount, remarks and the favourite, then the confirmation rows in AppState.confirmationRows and
 * FundTrfConfirmation with the form's TYPE (request 2). Opened from the favourites with a DB extra
 * (the "@@@"-joined rows of an earlier transfer), the form replays it.
 */
public abstract class TransferForm extends MConnectBaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Static handle to the open form, used as the context of new intents and restored as
	 * appContext on resume and on results; a newer form replaces it.
	 */
	public static Activity activity;
	TextView titleView, balanceView, payeeView;
	MaterialBetterSpinner fromAccSpinner, toAccSpinner;
	EditText amount, remarks, nickName;
	LinearLayout favLayout;
	ImageView favIcon;
	SwitchCompat favSwitch;
	Button selectBenefButton, proceedButton, cancelButton;
	/**
	 * Extras of the opening intent; the DB and SC keys mark a replayed favourite.
	 */
	Bundle extras;

	/** Set by each form before super.onCreate: its TYPE, beneficiary TYPE and list request. */
	String type, benefType, benefRequest;
	/** Labels of the payee rows, which go between the from account and the amount. */
	int[] payeeLabels;
	/** The payee rows' values; null until a payee is chosen. */
	String[] payee;
	/**
	 * Optional line shown before the payee rows; null leaves it out.
	 */
	String payeeName;

	/** Takes the beneficiary picked in BeneficiarySelectList. */
	abstract void setPayee(Intent data);

	/** The form's own extras for the confirmation. */
	void putExtras(Intent intent) {
	}

	/** The FRMAC accounts (AppState.getFromAccounts()) of the given scheme types. */
	public static String[] accounts(String... schemeTypes) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray accntList = (JSONArray) ((JSONObject) AppState.getFromAccounts()).get("FRMAC");
		for (Object entry : accntList) {
			HashMap item = (JSONObject) entry;
			// The entry's scheme is upper-cased before the lookup, so the types passed in must be
			// upper case; for example "sba" in the data matches "SBA".
			if (Arrays.asList(schemeTypes).contains(item.get("SCHEME_TYPE").toString().toUpperCase())) {
				list.add(item.get("AC_NO").toString());
			}
		}
		return list.toArray(new String[0]);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Each toggle clears the nickname, so turning the favourite off and on again starts blank.
		nickName.setText("");
		favIcon.setBackgroundResource(b ? R.drawable.star2 : R.drawable.star1);
		nickName.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_form);
		try {
			activity = this;
			appContext = this;
			extras = getIntent().getExtras();
			titleView = findViewById(R.id.title);
			balanceView = findViewById(R.id.avlbalance);
			payeeView = findViewById(R.id.payee);
			fromAccSpinner = findViewById(R.id.fromaccntSpinner);
			toAccSpinner = findViewById(R.id.toaccntSpinner);
			amount = findViewById(R.id.amount);
			remarks = findViewById(R.id.remarks);
			applyAlphanumericFilter(remarks);
			favLayout = findViewById(R.id.favLayout);
			favIcon = findViewById(R.id.imgfav);
			favSwitch = findViewById(R.id.fav);
			nickName = findViewById(R.id.nickName);
			selectBenefButton = findViewById(R.id.selectBenef);
			proceedButton = findViewById(R.id.proceed);
			cancelButton = findViewById(R.id.cancel);
			favSwitch.setOnCheckedChangeListener(this);

			// Only SBA, CAA and ODA accounts can be debited.
			fromAccSpinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, accounts("SBA", "CAA", "ODA")));
			fromAccSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Each pick fetches the balance of the new from account; buildParams reads the
					// spinner text.
					callService("getCustData", "getAccountBalance");
				}
			});
			selectBenefButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// benefRequest is the subclass's list request; its reply opens
					// BeneficiarySelectList as request 1.
					callService("getCustData", benefRequest);
				}
			});
			favLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the row flips the switch, which in turn calls onCheckedChanged.
					favSwitch.setChecked(!favSwitch.isChecked());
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

			// A favourite is replayed as stored: from account, payee, amount and remarks.
			if (extras != null && extras.containsKey("DB")) {
				// The -1 limit keeps trailing empty fields, so empty remarks still fill the last
				// slot; for example "acc@@@x@@@y@@@100@@@" gives acc, payee {x, y}, amount 100 and
				// remarks "".
				String[] details = extras.getString("DB").split("@@@", -1);
				fromAccSpinner.setText(details[0]);
				fromAccSpinner.setEnabled(false);
				// Everything between the first field and the last two is payee, so it must hold a
				// value for every entry of payeeLabels.
				payee = Arrays.copyOfRange(details, 1, details.length - 2);
				amount.setText(details[details.length - 2]);
				remarks.setText(details[details.length - 1]);
				showPayee();
				// A replayed favourite can't be saved again or given a new beneficiary.
				favLayout.setVisibility(View.GONE);
				selectBenefButton.setVisibility(View.GONE);
				// Setting the text above fires no item click, so the balance is fetched here.
				callService("getCustData", "getAccountBalance");
			}

			titleView.setTypeface(AppState.regularFont);
			balanceView.setTypeface(AppState.boldFont);
			payeeView.setTypeface(AppState.boldFont);
			fromAccSpinner.setTypeface(AppState.boldFont);
			amount.setTypeface(AppState.boldFont);
			remarks.setTypeface(AppState.boldFont);
			nickName.setTypeface(AppState.boldFont);
			selectBenefButton.setTypeface(AppState.mediumFont);
			proceedButton.setTypeface(AppState.mediumFont);
			cancelButton.setTypeface(AppState.mediumFont);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may have set appContext; this form takes it back on return.
		appContext = activity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/** Shows the payee rows as "label: value" lines, after the name when there is one. */
	void showPayee() {
		// Starts with the name if there is one, then puts each row on its own line, e.g.
		// "Name\nLabel: 123", with no leading break when there is no name.
		StringBuilder text = new StringBuilder(payeeName == null ? "" : payeeName);
		for (int i = 0; i < payeeLabels.length; i++) {
			text.append(text.length() > 0 ? "\n" : "").append(getResources().getString(payeeLabels[i]))
					.append(": ").append(payee[i]);
		}
		payeeView.setText(text);
	}

	/** Own account transfers add their same-account check here. */
	boolean validatePayee() {
		// Only a beneficiary pick or a favourite replay sets payee.
		if (payee == null) {
			showErrorDialog("Please select Beneficiary");
			return false;
		}
		return true;
	}

	public void submitTransfer() {
		// Checks run in screen order and stop at the first failure: from account, payee, amount,
		// balance, remarks, nickname.
		if (!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblwithinbank_1))) {
			return;
		}
		if (!validatePayee()) {
			return;
		}
		if (!validateLength(R.id.amount, getResources().getString(R.string.lblwithinbank_5), true, 1)) {
			return;
		}
		// The balance is read from the screen text set by the last getAccountBalance reply.
		if (!isAmountAtLeast(String.valueOf(balanceView.getText()), String.valueOf(amount.getText()))) {
			showErrorDialog("Insufficient balance");
			return;
		}
		if (!validateLength(R.id.remarks, getResources().getString(R.string.lblwithinbank_6), false, 0)) {
			return;
		}
		if (favSwitch.isChecked() && String.valueOf(nickName.getText()).trim().equals("")) {
			showErrorDialog("Nick name cannot be blank");
			return;
		}
		// Rows are rebuilt in screen order (from account, payee rows, amount, remarks);
		// openConfirmation joins their DESC values in this order into the favourite's data block,
		// which the DB replay splits back the same way.
		AppState.confirmationRows.clear();
		addRow(R.string.lblwithinbank_1, String.valueOf(fromAccSpinner.getText()).trim());
		for (int i = 0; i < payeeLabels.length; i++) {
			addRow(payeeLabels[i], payee[i]);
		}
		addRow(R.string.lblwithinbank_5, String.valueOf(amount.getText()));
		addRow(R.string.lblwithinbank_6, String.valueOf(remarks.getText()));
		// With favourite on, the nickname is checked by the server first.
		if (favSwitch.isChecked()) {
			// The reply decides the next step: no error opens the confirmation, while an error
			// offers the overwrite prompt.
			callService("getCustData", "validateFavNickName");
		} else {
			openConfirmation("N");
		}
	}

	/**
	 * KEY is the label text and DESC the value, the two keys the confirmation rows use.
	 */
	void addRow(int label, String value) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("KEY", getResources().getString(label));
		row.put("DESC", value);
		AppState.confirmationRows.add(row);
	}

	/** The data block of a favourite holds the confirmation rows, "@@@"-joined. */
	public void openConfirmation(String overWrite) {
		// Stays empty without the favourite, so DATA_BLOCK is ""; rows acc, x, 100 and rent give
		// "acc@@@x@@@100@@@rent".
		StringBuilder dataBlock = new StringBuilder();
		if (favSwitch.isChecked()) {
			for (HashMap<String, String> row : AppState.confirmationRows) {
				dataBlock.append(dataBlock.length() > 0 ? "@@@" : "").append(row.get("DESC"));
			}
		}
		Intent intent = new Intent(activity, FundTrfConfirmation.class);
		intent.putExtra("TITLE", String.valueOf(titleView.getText()));
		intent.putExtra("TYPE", type);
		intent.putExtra("OVER_WRITE", overWrite);
		intent.putExtra("NICK_NAME", String.valueOf(nickName.getText()));
		intent.putExtra("DATA_BLOCK", dataBlock.toString());
		putExtras(intent);
		// Request 2; onActivityResult clears the rows when it returns and closes the form on
		// RESULT_OK.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		appContext = activity;
		// Request 1 is the beneficiary list; setPayee fills payee before showPayee reads it, and a
		// cancelled pick changes nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setPayee(data);
			showPayee();
			amount.requestFocus();
		} else if (requestCode == 2) {
			// Rows are cleared on any return, so a retry rebuilds them in submitTransfer.
			AppState.confirmationRows.clear();
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public JSONObject buildParams(String method, JSONObject params) {
		params.put("METHOD_NAME", method);
		// Every method other than these two is a beneficiary list request, which is keyed by
		// customer id.
		if (method.equalsIgnoreCase("getAccountBalance")) {
			params.put("ACC_NUM", String.valueOf(fromAccSpinner.getText()));
			params.put("efields", "ACC_NUM");
		} else if (method.equalsIgnoreCase("validateFavNickName")) {
			params.put("NICK_NAME", String.valueOf(nickName.getText()));
		} else {
			params.put("CUST_ID", AppState.customerId);
			params.put("efields", "CUST_ID");
		}
		return params;
	}

	@Override
	public void handleResult(final String method, final JSONObject response) {
		try {
			requestInProgress = false;
			// A failed nickname check in secure mode is not treated as an error here; it goes on
			// to the UI branch, which turns it into the overwrite prompt.
			if (hasError() && !(method.equals("validateFavNickName") && AppState.secureMode)) {
				// Outside secure mode any error sends the user back to login.
				if (AppState.secureMode) {
					showErrorDialog(getMessage());
				} else {
					showErrorAndRestart("Session Expired! Please LOGIN again");
				}
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (method.equals("getAccountBalance")) {
						String availBal = String.valueOf(response.get("AvailBal"));
						// Shown with a GBP prefix; submitTransfer later reads this same text for
						// its balance check.
						balanceView.setText("GBP " + formatAmount(availBal));
					} else if (method.equals("validateFavNickName")) {
						if (hasError()) {
							showOverwriteDialog(getMessage());
						} else {
							openConfirmation("N");
						}
					} else {
						// Any other method is a beneficiary list: the reply is kept in AppState,
						// then the list opens with benefType as TYPE and its pick comes back as
						// request 1.
						AppState.setBeneficiaries(response);
						Intent intent = new Intent(activity, BeneficiarySelectList.class);
						intent.putExtra("TYPE", benefType);
						startActivityForResult(intent, 1);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/** The server's nickname message as a Yes/No prompt: Yes goes on and overwrites. */
	public void showOverwriteDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setCancelable(false);
		// Yes reopens the confirmation with OVER_WRITE "Y"; No only closes the dialog and leaves
		// the form as filled.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				openConfirmation("Y");
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		styleDialogButtons(dialog, true, true);
	}
}

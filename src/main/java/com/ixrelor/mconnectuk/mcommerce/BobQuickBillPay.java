/*
 * Runs a quick bill payment screen: the user picks a debit account, a biller category, a biller,
 * fills in that biller's own input fields, enters an amount and goes on to BillPayConfirmation.
 * Each server call starts in requestService and goes through callService. The overridden
 * buildParams fills the request for each operation, and handleResult applies the reply on the UI
 * thread. Replies chain in this order: billdesk1stlevelServices lists billers,
 * billdeskindservicedetails defines the fields, and billdeskInstaPayFetch returns the due details.
 * Shared state connects the steps: the static lists and view arrays, plus the flags detailsLoaded
 * and payRequested. A new category or biller clears what the later steps had set.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Reads its from-accounts, biller categories and biller lists from AppState. Hands the
 * confirmation rows to the next screen through AppState.confirmationRows.
 */
public class BobQuickBillPay extends MConnectBaseActivity {

	TextView titleView, balanceLabel, balanceView;
	EditText amountInput, accountInput, categoryInput, billerInput;
	Button selectBeneficiaryButton, proceedButton, cancelButton;
	/**
	 * Static and rebuilt by buildInputFields for the chosen biller. A category or biller change
	 * sets them back to null, and the proceed button does nothing while inputFields is null.
	 */
	static ImageView[] iconViews;
	static TextView[] valueLabels;
	static EditText[] inputFields, infoFields;
	ArrayAdapter<String> accountAdapter;

	/**
	 * serviceList holds the SERVICEHEADER records and fieldList the SERVICEREG records of the last
	 * billdeskindservicedetails reply; both are cleared before each refill.
	 */
	public static ArrayList<HashMap<String, String>> serviceList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> fieldList = new ArrayList<HashMap<String, String>>();
	/**
	 * Rebuilt each time its dialog opens, in the same order as the dialog's adapter, so the tapped
	 * position indexes both.
	 */
	public static ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> billerList = new ArrayList<HashMap<String, String>>();

	RelativeLayout dynamicContainer;

	/**
	 * Filled from serviceList by buildInputFields, one slot per service header record, all indexed
	 * alike.
	 */
	String[] serviceNames;
	String[] serviceMinAmounts;
	String[] serviceCodes;
	String[] serviceNicknames;
	String[] serviceAddresses;
	/**
	 * One slot per biller field, indexed like inputFields. validRegexes holds a match pattern for
	 * types 1 to 3 and a "~"-separated option list for selection fields.
	 */
	String[] inputTypes;
	String[] validRegexes;
	String[] fieldLabels;
	String[] fieldNames;
	String[] fieldRemarks;

	/**
	 * An empty code means nothing is chosen yet; buildParams sends these codes with the biller
	 * list and field definition requests.
	 */
	String categoryCode = "";
	String billerCode = "";
	String authDetails = "";
	String availableBalance, minAmount;

	/**
	 * Reset on each category or biller change and passed unchanged as extras to the confirmation
	 * screen; the due-detail fields are set from the fetch reply.
	 */
	String billerShortName = "";
	String billerAccountId = "";
	String dueDate = "";
	String billNumber = "";
	String billId = "";
	String paymentId = "";
	/**
	 * Each holds "Y" or the empty string; validateAndPay treats anything but "Y" as not allowed.
	 */
	String partialPayAllowed = "";
	String payWithoutBillAllowed = "";
	String billAmount = "0";

	/**
	 * detailsLoaded turns true once a fetch reply with due items is applied. payRequested marks a
	 * proceed tap still waiting on that fetch, so the reply goes straight on to validateAndPay.
	 */
	boolean detailsLoaded = false, payRequested = false;

	/**
	 * nextViewId and lastId chain the ids of the rows buildInputFields adds, so each row is placed
	 * below the one before; lastFieldIndex counts the rows built.
	 */
	int serviceCount = 0, inputCount = 0, nextViewId = 12346, fieldIndex = 0, lastFieldIndex = -1, currentId = 0, lastId = 0;

	/**
	 * Static handle used for runOnUiThread, dialog builders and intents, including from the reply
	 * handlers.
	 */
	public static Activity activity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// appContext is set here and again in onResume and onActivityResult, so it points at
			// this screen whenever this screen is in front.
			activity = this;
			appContext = activity;

			getIntent().getExtras();

			titleView = findViewById(R.id.title);
			dynamicContainer = findViewById(R.id.dynamicLayout);
			balanceLabel = findViewById(R.id.lblavlbalance);
			balanceView = findViewById(R.id.avlbalance);

			amountInput = findViewById(R.id.amount);
			accountInput = findViewById(R.id.fromaccntSpinner);
			categoryInput = findViewById(R.id.categorySpinner);
			billerInput = findViewById(R.id.billerSpinner);

			// Has to come after accountInput is found, because it attaches the account picker to
			// that field.
			setupAccountList();

			// Removing the key listener makes the field read-only, so a tap opens the picker
			// dialog instead of the keyboard.
			categoryInput.setKeyListener(null);
			categoryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
			categoryInput.setTag(lastFieldIndex);
			categoryInput.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showCategoryDialog();
							return true;
						}
					} catch (Exception e) {
					}
					return false;
				}
			});

			// Stays hidden until a biller list reply arrives for the chosen category.
			billerInput.setVisibility(View.GONE);
			billerInput.setKeyListener(null);
			billerInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
			billerInput.setTag(lastFieldIndex);
			billerInput.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showBillerDialog();
							return true;
						}
					} catch (Exception e) {
					}
					return false;
				}
			});

			selectBeneficiaryButton = findViewById(R.id.selectRegBenef);
			proceedButton = findViewById(R.id.proceed);
			cancelButton = findViewById(R.id.cancel);

			titleView.setTypeface(AppState.regularFont);
			balanceLabel.setTypeface(AppState.boldFont);
			amountInput.setTypeface(AppState.boldFont);
			accountInput.setTypeface(AppState.boldFont);
			categoryInput.setTypeface(AppState.boldFont);
			billerInput.setTypeface(AppState.boldFont);
			selectBeneficiaryButton.setTypeface(AppState.mediumFont);
			proceedButton.setTypeface(AppState.mediumFont);
			cancelButton.setTypeface(AppState.mediumFont);

			selectBeneficiaryButton.setVisibility(View.GONE);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// On the first tap the due details are not loaded yet, so it runs the fetch with
			// payRequested set and the reply handler then pays. Once the details are in, it
			// validates and pays straight away.
			proceedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The biller's fields are built when its details arrive; until then nothing is
					// fetched or paid.
					if (inputFields == null) {
						return;
					}
					payRequested = true;
					if (!detailsLoaded) {
						requestService("billdeskInstaPayFetch");
					} else {
						validateAndPay();
					}

				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * The three lookup operations are sent as they are. The fetch is sent only after every
	 * free-text field matches its pattern.
	 */
	public void requestService(final String operation) {
		if (operation.equals("getAccountBalance") || operation.equals("billdesk1stlevelServices") || operation.equals("billdeskindservicedetails")) {
			callService("getCustData", operation);
		} else if (operation.equals("billdeskInstaPayFetch")) {
			boolean isValid = true;
			// Only input types 1, 2 and 3 are checked; selection fields (type 4) take their value
			// from a fixed option list.
			for (int i = 0; i < inputCount; i++) {
				if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")) {
					// Turns each doubled backslash into one, so a pattern stored as \\d{10} is
					// compiled as \d{10}.
					String regexStr = validRegexes[i].replace("\\\\", "\\");
					Pattern pattern = Pattern.compile(regexStr);
					String finalval = inputFields[i].getText().toString();

					if (!pattern.matcher(finalval).matches()) {
						showErrorDialog("Please check " + fieldLabels[i]);
						isValid = false;
						// Stops at the first failing field, so only one error dialog shows and the
						// fetch is not sent; the tap on proceed is dropped, so a later fetch does
						// not pay.
						payRequested = false;
						return;
					}
				}
			}

			if (isValid) {
				callService("getCustData", operation);
			}
		}
	}

	@Override
	public JSONObject buildParams(final String operation, final JSONObject params) {
		if (operation.equalsIgnoreCase("getAccountBalance")) {
			params.put("METHOD_NAME", operation);
			params.put("ACC_NUM", String.valueOf(accountInput.getText()));
			params.put("efields", "ACC_NUM");
		} else if (operation.equalsIgnoreCase("billdesk1stlevelServices")) {
			params.put("METHOD_NAME", operation);
			params.put("CUST_ID", AppState.customerId);
			params.put("CATCODE", categoryCode);
			params.put("BILLS_TYPE", "2");
			params.put("efields", "CUST_ID");
		} else if (operation.equalsIgnoreCase("billdeskindservicedetails")) {
			params.put("METHOD_NAME", operation);
			params.put("CUST_ID", AppState.customerId);
			params.put("SERVCODE", billerCode);
			params.put("SERVICEMODE", "1");
			params.put("efields", "CUST_ID");
		} else if (operation.equalsIgnoreCase("billdeskInstaPayFetch")) {
			params.put("METHOD_NAME", operation);
			params.put("BILLID", billerCode);

			// Joins the field values in field order with "~" between them. A field whose type is
			// outside 1 to 4 leaves its slot empty, so two fields "A" and "B" give "A~B".
			String fData = "";
			for (int i = 0; i < inputCount; i++) {
				if (i > 0) {
					fData = fData + "~";
				}

				if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3") || inputTypes[i].equalsIgnoreCase("4")) {
					fData = fData + String.valueOf(inputFields[i].getText()).trim();
				}
			}

			// Pad the authenticator list to at least three separators
			for (int i = inputCount; i < 3; i++) {
				fData = fData + "~";
			}

			params.put("AUTH_DTLS", fData);
		}

		return params;
	}

	@Override
	public void handleResult(final String operation, final JSONObject result) {
		String msg = "";
		try {
			// Every result path clears requestInProgress before branching, including the error paths.
			requestInProgress = false;
			if (operation.equals("getAccountBalance")) {
				if (!hasError()) {
					showAvailableBalance(result);
				} else {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					msg = getMessage();
					showErrorDialog(msg);
				}
			} else if (operation.equals("billdesk1stlevelServices")) {
				if (!hasError()) {
					// Saved in AppState so that showBillerDialog can build its list from it when
					// the now-visible biller field is tapped.
					AppState.setBillerServices(result);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							billerInput.setVisibility(View.VISIBLE);
						}
					});
				} else {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					msg = getMessage();
					showErrorDialog(msg);
				}
			} else if (operation.equals("billdeskindservicedetails")) {
				if (!hasError()) {
					// Cleared first so that records of a previously chosen biller never mix with
					// the new ones.
					serviceList.clear();
					fieldList.clear();

					JSONObject tmplist = result;

					// A missing list or key throws here; the outer catch then drops the whole
					// reply without a message.
					ArrayList serviceHeaderList = (JSONArray) tmplist.get("SERVICEHEADER");
					if (serviceHeaderList.size() > 0) {
						for (Iterator itrHeader = serviceHeaderList.iterator(); itrHeader.hasNext(); ) {
							HashMap serviceHeaderItem = (JSONObject) itrHeader.next();

							HashMap<String, String> serviceRecord = new HashMap<String, String>();
							serviceRecord.clear();

							serviceRecord.put("BILLS_PAY_ADDRESS1", serviceHeaderItem.get("BILLS_PAY_ADDRESS1").toString());
							serviceRecord.put("BILLS_DUE_DAYS_BEFORE", serviceHeaderItem.get("BILLS_DUE_DAYS_BEFORE").toString());
							serviceRecord.put("BILLS_PAY_MIN_AMOUNT", serviceHeaderItem.get("BILLS_PAY_MIN_AMOUNT").toString());
							serviceRecord.put("BILLS_NICK_NAME", serviceHeaderItem.get("BILLS_NICK_NAME").toString());
							serviceRecord.put("BILLS_TYPE", serviceHeaderItem.get("BILLS_TYPE").toString());
							serviceRecord.put("BILLS_SERVICE_NAME", serviceHeaderItem.get("BILLS_SERVICE_NAME").toString());
							serviceRecord.put("BILLS_PAY_TO", serviceHeaderItem.get("BILLS_PAY_TO").toString());
							serviceRecord.put("BILLS_SERVICE_CODE", serviceHeaderItem.get("BILLS_SERVICE_CODE").toString());

							serviceList.add(serviceRecord);
						}
					}

					ArrayList serviceRegList = (JSONArray) tmplist.get("SERVICEREG");
					if (serviceRegList.size() > 0) {
						for (Iterator itrReg = serviceRegList.iterator(); itrReg.hasNext(); ) {
							HashMap serviceRegItem = (JSONObject) itrReg.next();

							HashMap<String, String> fieldRecord = new HashMap<String, String>();
							fieldRecord.clear();

							fieldRecord.put("BILLS_FIELD_NAME", serviceRegItem.get("BILLS_FIELD_NAME").toString());
							fieldRecord.put("BILLS_DISPLAY_LABEL", serviceRegItem.get("BILLS_DISPLAY_LABEL").toString());
							fieldRecord.put("BILLS_VALID_REGEX", serviceRegItem.get("BILLS_VALID_REGEX").toString());
							fieldRecord.put("BILLS_INPUT_TYPE", serviceRegItem.get("BILLS_INPUT_TYPE").toString());
							// Remarks are optional; an absent key is stored as an empty string, so
							// buildInputFields can always trim it.
							fieldRecord.put("BILLS_REMARKS", serviceRegItem.containsKey("BILLS_REMARKS") ? serviceRegItem.get("BILLS_REMARKS").toString() : "");

							fieldList.add(fieldRecord);
						}
					}
					// buildInputFields creates views, so it has to run on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							buildInputFields();
						}
					});
				} else {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					msg = getMessage();
					showErrorDialog(msg);
				}
			} else if (operation.equals("billdeskInstaPayFetch")) {
				if (!hasError()) {
					// Stored in AppState first and read back inside the runnable, which runs later
					// on the UI thread.
					AppState.setFetchedBill(result);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ArrayList dueList = (JSONArray) ((JSONObject) AppState.getFetchedBill()).get("DUELIST");
							// Each due item overwrites the same fields, so with several items the
							// last one's values stay in effect.
							if (dueList != null && dueList.size() > 0) {
								for (Iterator itrdues = dueList.iterator(); itrdues.hasNext(); ) {
									HashMap dueitem = (JSONObject) itrdues.next();

									authDetails = dueitem.get("BILLS_AUTHENTICATORS_DETAILS").toString();
									if (dueitem.containsKey("BILLS_DUE_DATE")) {
										dueDate = dueitem.get("BILLS_DUE_DATE").toString();
									} else {
										dueDate = "";
									}
									if (dueitem.containsKey("BILLS_NUMBER")) {
										billNumber = dueitem.get("BILLS_NUMBER").toString();
									} else {
										billNumber = "";
									}
									if (dueitem.containsKey("BILL_ID")) {
										billId = dueitem.get("BILL_ID").toString();
									} else {
										billId = "";
									}
									if (dueitem.containsKey("BILLS_AMOUNT") && !dueitem.get("BILLS_AMOUNT").toString().equalsIgnoreCase("")) {
										// The amount box is prefilled only when no payment is
										// pending, so an amount typed before tapping proceed is
										// kept; billAmount still takes the bill's figure either
										// way.
										if (!payRequested) {
											amountInput.setText(dueitem.get("BILLS_AMOUNT").toString());
										}
										billAmount = dueitem.get("BILLS_AMOUNT").toString();
									} else {
										if (!payRequested) {
											amountInput.setText("");
										}
										billAmount = "0";
									}
									if (dueitem.containsKey("BILLS_PAY_MIN_AMOUNT") && !dueitem.get("BILLS_PAY_MIN_AMOUNT").toString().equalsIgnoreCase("")) {
										minAmount = dueitem.get("BILLS_PAY_MIN_AMOUNT").toString();
									} else {
										minAmount = "0";
									}

									// With no bill number, both the pay-without-bill and
									// partial-pay flags are taken from the reply. With a bill
									// number, proceed is made visible and only partial pay is
									// read; payWithoutBillAllowed keeps its earlier value.
									if (!dueitem.containsKey("BILLS_NUMBER") || dueitem.get("BILLS_NUMBER").toString().equalsIgnoreCase("")) {
										if (dueitem.containsKey("PAYWITHOUTBILL") && dueitem.get("PAYWITHOUTBILL").toString().equalsIgnoreCase("Y")) {
											payWithoutBillAllowed = dueitem.get("PAYWITHOUTBILL").toString();
										} else {
											payWithoutBillAllowed = "";
										}

										if (dueitem.containsKey("PARTIALPAY") && dueitem.get("PARTIALPAY").toString().equalsIgnoreCase("Y")) {
											partialPayAllowed = dueitem.get("PARTIALPAY").toString();
										} else {
											partialPayAllowed = "";
										}

									} else {
										proceedButton.setVisibility(View.VISIBLE);
										if (dueitem.containsKey("PARTIALPAY") && dueitem.get("PARTIALPAY").toString().equalsIgnoreCase("Y")) {
											partialPayAllowed = dueitem.get("PARTIALPAY").toString();
										} else {
											partialPayAllowed = "";
										}
									}
								}

								// Set only when DUELIST has items; an empty or absent list leaves
								// detailsLoaded false, so the next proceed tap fetches again.
								detailsLoaded = true;

								if (payRequested) {
									validateAndPay();
								}
							}
						}
					});
				} else {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					msg = getMessage();
					showErrorDialog(msg);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the rows in this order: account, category, biller, one row per biller field, then
	 * amount. It then starts the confirmation screen with the bill details as extras.
	 */
	public void openConfirmation() {
		// confirmationRows is shared through AppState with the confirmation screen and is rebuilt from
		// scratch on each confirmation.
		AppState.confirmationRows.clear();

		HashMap<String, String> item0 = new HashMap<String, String>();
		item0.put("KEY", getResources().getString(R.string.lblquickbillpay_1));
		item0.put("DESC", String.valueOf(accountInput.getText()).trim());
		AppState.confirmationRows.add(item0);

		HashMap<String, String> item1 = new HashMap<String, String>();
		item1.put("KEY", getResources().getString(R.string.lblquickbillpay_3));
		item1.put("DESC", String.valueOf(categoryInput.getText()).trim());
		AppState.confirmationRows.add(item1);

		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("KEY", getResources().getString(R.string.lblquickbillpay_4));
		item2.put("DESC", String.valueOf(billerInput.getText()));
		AppState.confirmationRows.add(item2);

		for (int i = 0; i < inputCount; i++) {
			HashMap<String, String> itemdynamic = new HashMap<String, String>();
			itemdynamic.put("KEY", fieldLabels[i]);

			// A field with a type outside 1 to 4 still gets a row, but with a KEY and no DESC.
			if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3") || inputTypes[i].equalsIgnoreCase("4")) {
				itemdynamic.put("DESC", String.valueOf(inputFields[i].getText()));
			}

			AppState.confirmationRows.add(itemdynamic);
		}

		HashMap<String, String> item3 = new HashMap<String, String>();
		item3.put("KEY", getResources().getString(R.string.lblquickbillpay_6));
		item3.put("DESC", String.valueOf(amountInput.getText()));
		AppState.confirmationRows.add(item3);

		Intent confirmView = new Intent(activity, BillPayConfirmation.class);
		confirmView.putExtra("TITLE", String.valueOf(titleView.getText()));
		confirmView.putExtra("TYPE", "QUICKBILLPAY");
		confirmView.putExtra("BILLER_ID", billerCode);
		confirmView.putExtra("AUTHENTICATORS_DETAILS", authDetails);
		confirmView.putExtra("AMOUNT", String.valueOf(amountInput.getText()));
		confirmView.putExtra("BILLER_SHORT_NAME", billerShortName);
		confirmView.putExtra("BILLER_ACCOUNT_ID", billerAccountId);
		confirmView.putExtra("BILLS_DUE_DATE", dueDate);
		confirmView.putExtra("BILLS_NUMBER", billNumber);
		confirmView.putExtra("BILL_ID", billId);
		confirmView.putExtra("PAYMENT_ID", paymentId);
		// Request code 2 is the one onActivityResult acts on.
		startActivityForResult(confirmView, 2);
	}

	public void showCategoryDialog() {
		// Cleared and refilled with the adapter below, so adapter position and list index stay in
		// step.
		categoryList.clear();

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialogbox_selection);
		// The category list is read from the AppState BillerCategories slot, which must already hold a
		// result containing CATLIST.
		JSONObject tmplist = (JSONObject) AppState.getBillerCategories();

		ArrayList catList = (JSONArray) tmplist.get("CATLIST");
		if (catList != null && catList.size() > 0) {
			for (Iterator itr = catList.iterator(); itr.hasNext(); ) {
				HashMap catrec = (JSONObject) itr.next();
				arrayAdapter.add(catrec.get("CAT_NAME").toString());

				HashMap<String, String> catrecord = new HashMap<String, String>();
				catrecord.clear();
				catrecord.put("CAT_CODE", catrec.get("CAT_CODE").toString());
				catrecord.put("CAT_NAME", catrec.get("CAT_NAME").toString());

				categoryList.add(catrecord);
			}
		}

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.lblquickbillpay_3));
		title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		title.setPadding(10, 30, 10, 30);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		title.setTypeface(AppState.regularFont);
		builderSingle.setCustomTitle(title);
		builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String selectedItem = arrayAdapter.getItem(which);
				categoryInput.setText(selectedItem);

				// Choosing the category already selected changes only the text; otherwise
				// everything tied to the old category is cleared, from the biller down to the
				// amount.
				if (!categoryCode.equalsIgnoreCase(categoryList.get(which).get("CAT_CODE"))) {
					billerList.clear();
					billerInput.setText("");
					billerInput.setVisibility(View.GONE);

					// With inputFields null, proceed does nothing until the new biller's fields
					// are built.
					valueLabels = null;
					inputFields = null;
					infoFields = null;
					iconViews = null;

					categoryCode = categoryList.get(which).get("CAT_CODE");
					billerCode = "";
					authDetails = "";
					billerShortName = "";
					billerAccountId = "";
					dueDate = "";
					billNumber = "";
					billId = "";
					paymentId = "";
					partialPayAllowed = "";
					payWithoutBillAllowed = "";
					minAmount = "";
					billAmount = "0";
					amountInput.setText("");
					detailsLoaded = false;
					payRequested = false;

					dynamicContainer.setVisibility(View.GONE);
					dynamicContainer.removeAllViews();

					valueLabels = null;
					inputFields = null;
					infoFields = null;
					iconViews = null;

					// Loads the billers of the new category; the biller field becomes visible
					// again when the reply arrives.
					requestService("billdesk1stlevelServices");
				}
			}
		});

		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		styleDialog(alertDialog);
	}

	/**
	 * Uses the adapter built once in setupAccountList. Each pick, even of the same account,
	 * fetches that account's balance again.
	 */
	public void showAccountDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.lblquickbillpay_1));
		title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		title.setPadding(10, 30, 10, 30);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		title.setTypeface(AppState.regularFont);
		builderSingle.setCustomTitle(title);
		builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(accountAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String selectedItem = accountAdapter.getItem(which);
				accountInput.setText(selectedItem);

				requestService("getAccountBalance");
			}
		});

		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		styleDialog(alertDialog);
	}

	public void showBillerDialog() {
		billerList.clear();

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialogbox_selection);
		// Reads the reply saved by the billdesk1stlevelServices branch of handleResult; the biller
		// field is hidden until that reply is saved.
		JSONObject tmplist = (JSONObject) AppState.getBillerServices();

		ArrayList servList = (JSONArray) tmplist.get("SERVLIST");
		if (servList != null && servList.size() > 0) {
			for (Iterator itr = servList.iterator(); itr.hasNext(); ) {
				HashMap recitem = (JSONObject) itr.next();
				arrayAdapter.add(recitem.get("BILLS_SERVICE_NAME").toString());

				HashMap<String, String> recitemrecord = new HashMap<String, String>();
				recitemrecord.clear();
				recitemrecord.put("BILLS_SERVICE_NAME", recitem.get("BILLS_SERVICE_NAME").toString());
				recitemrecord.put("BILLS_SERVICE_CODE", recitem.get("BILLS_SERVICE_CODE").toString());

				billerList.add(recitemrecord);
			}
		}

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.lblquickbillpay_4));
		title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		title.setPadding(10, 30, 10, 30);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		title.setTypeface(AppState.regularFont);
		builderSingle.setCustomTitle(title);
		builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String selectedItem = arrayAdapter.getItem(which);
				billerInput.setText(selectedItem);

				// Picking the biller already selected changes only the text. A different biller
				// drops the old fields and due details before its own field definitions are
				// requested.
				if (!billerCode.equalsIgnoreCase(billerList.get(which).get("BILLS_SERVICE_CODE"))) {
					dynamicContainer.setVisibility(View.GONE);
					dynamicContainer.removeAllViews();

					valueLabels = null;
					inputFields = null;
					infoFields = null;
					iconViews = null;

					billerCode = "";
					authDetails = "";
					billerShortName = "";
					billerAccountId = "";
					dueDate = "";
					billNumber = "";
					billId = "";
					paymentId = "";
					partialPayAllowed = "";
					payWithoutBillAllowed = "";
					minAmount = "";
					billAmount = "0";
					amountInput.setText("");
					detailsLoaded = false;

					// Set after the reset because buildParams reads billerCode when it builds the
					// billdeskindservicedetails request.
					billerCode = billerList.get(which).get("BILLS_SERVICE_CODE");

					requestService("billdeskindservicedetails");
				}
			}
		});

		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		styleDialog(alertDialog);
	}

	/**
	 * Copies serviceList into the service arrays. It then sizes all per-field arrays to fieldList
	 * and adds one row to dynamicContainer per field, clearing the container first so a rebuild
	 * replaces the old rows.
	 */
	public void buildInputFields() {
		try {
			serviceCount = serviceList.size();

			fieldIndex = 0;
			serviceNames = new String[serviceCount];
			serviceMinAmounts = new String[serviceCount];
			serviceCodes = new String[serviceCount];
			serviceNicknames = new String[serviceCount];
			serviceAddresses = new String[serviceCount];

			for (int i = 0; i < serviceList.size(); i++) {
				serviceNames[fieldIndex] = serviceList.get(i).get("BILLS_SERVICE_NAME").toString().trim();
				serviceMinAmounts[fieldIndex] = serviceList.get(i).get("BILLS_PAY_MIN_AMOUNT").toString().trim();
				serviceCodes[fieldIndex] = serviceList.get(i).get("BILLS_SERVICE_CODE").toString().trim();
				serviceNicknames[fieldIndex] = serviceList.get(i).get("BILLS_NICK_NAME").toString().trim();
				serviceAddresses[fieldIndex] = serviceList.get(i).get("BILLS_PAY_ADDRESS1").toString().trim();

				fieldIndex++;
			}

			inputCount = fieldList.size();

			fieldIndex = 0;
			inputFields = null;
			valueLabels = new TextView[inputCount];
			inputFields = new EditText[inputCount];
			infoFields = new EditText[inputCount];
			iconViews = new ImageView[inputCount];

			inputTypes = null;
			validRegexes = null;
			fieldLabels = null;
			fieldNames = null;
			fieldRemarks = null;

			inputTypes = new String[inputCount];
			validRegexes = new String[inputCount];
			fieldLabels = new String[inputCount];
			fieldNames = new String[inputCount];
			fieldRemarks = new String[inputCount];

			// Converts 40 dp to pixels with rounding; at density 2.0 that is 80.5, cut to 80.
			int MY_HEIGHT = (int) ((40 * getResources().getDisplayMetrics().density) + 0.5f);

			dynamicContainer.setVisibility(View.VISIBLE);
			dynamicContainer.removeAllViews();

			// Reset so that each rebuild numbers its rows from the same starting id.
			nextViewId = 12346;
			lastFieldIndex = -1;
			currentId = 0;
			lastId = 0;

			for (int i = 0; i < fieldList.size(); i++) {
				inputTypes[fieldIndex] = fieldList.get(i).get("BILLS_INPUT_TYPE").toString().trim();
				validRegexes[fieldIndex] = fieldList.get(i).get("BILLS_VALID_REGEX").toString().trim();
				fieldLabels[fieldIndex] = fieldList.get(i).get("BILLS_DISPLAY_LABEL").toString().trim();
				fieldNames[fieldIndex] = fieldList.get(i).get("BILLS_FIELD_NAME").toString().trim();
				fieldRemarks[fieldIndex] = fieldList.get(i).get("BILLS_REMARKS").toString().trim();

				try {
					final LinearLayout mainlayout = new LinearLayout(getApplicationContext());
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Each row is placed below the id held in nextViewId and takes nextViewId + 1
					// as its own id. The first row gets 12347 and the second is placed below 12347
					// and gets 12348, and so on.
					layoutParams.addRule(RelativeLayout.BELOW, nextViewId);
					mainlayout.setLayoutParams(layoutParams);
					layoutParams.setMargins(0, 10, 0, 0);

					currentId = nextViewId + 1;
					lastId = nextViewId + 1;
					mainlayout.setId(currentId);

					dynamicContainer.addView(mainlayout);

					// Goes up once per field whatever its type, so lastFieldIndex always equals
					// fieldIndex. Fields of a type outside 1 to 4 get an empty row and leave their
					// inputFields slot null.
					lastFieldIndex = lastFieldIndex + 1;

					currentId = nextViewId + 2;
					if (inputTypes[fieldIndex].equalsIgnoreCase("1") || inputTypes[fieldIndex].equalsIgnoreCase("2") || inputTypes[fieldIndex].equalsIgnoreCase("3") || inputTypes[fieldIndex].equalsIgnoreCase("4")) {
						inputFields[lastFieldIndex] = new EditText(this);

						currentId = nextViewId + 3;

						LinearLayout.LayoutParams edLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						TextInputLayout textInputLayout = new TextInputLayout(this);
						textInputLayout.setLayoutParams(edLayoutParams);

						inputFields[lastFieldIndex].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						inputFields[lastFieldIndex].setId(currentId);
						// The first field gets focus, so focus leaving it can start the all-filled
						// check below.
						if (lastFieldIndex == 0) {
							inputFields[lastFieldIndex].requestFocus();
						}
						inputFields[lastFieldIndex].setHeight(MY_HEIGHT);

						// Type 1 gets a phone keypad, type 2 a decimal number keypad, and any
						// other type plain text.
						if (inputTypes[lastFieldIndex].equalsIgnoreCase("1")) {
							inputFields[lastFieldIndex].setRawInputType(InputType.TYPE_CLASS_PHONE);
						} else if (inputTypes[lastFieldIndex].equalsIgnoreCase("2")) {
							inputFields[lastFieldIndex].setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						} else {
							inputFields[lastFieldIndex].setInputType(InputType.TYPE_CLASS_TEXT);
						}

						inputFields[lastFieldIndex].setHint(fieldLabels[fieldIndex]);
						inputFields[lastFieldIndex].setTypeface(AppState.boldFont);
						inputFields[lastFieldIndex].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

						// Type 4 is a read-only picker: its tag holds the field index, and a tap
						// opens showFieldOptions with that field's options.
						if (!inputTypes[fieldIndex].equalsIgnoreCase("1") && !inputTypes[fieldIndex].equalsIgnoreCase("2") && !inputTypes[fieldIndex].equalsIgnoreCase("3")) {
							inputFields[lastFieldIndex].setKeyListener(null);
							inputFields[lastFieldIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
							inputFields[lastFieldIndex].setTag(lastFieldIndex);
							inputFields[lastFieldIndex].setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									try {
										String sFi = v.getTag().toString();
										int fi = 0;

										if (sFi != null) {
											fi = Integer.parseInt(sFi);
										}

										if (event.getAction() == MotionEvent.ACTION_UP) {
											showFieldOptions(fi);
											return true;
										}
									} catch (Exception e) {
									}
									return false;
								}
							});
						} else {
							// Types 1 to 3 show an info icon at the right end; the tag again
							// carries the field index for the listeners.
							inputFields[lastFieldIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_info_primary, 0);
							inputFields[lastFieldIndex].setTag(lastFieldIndex);
							inputFields[lastFieldIndex].setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									try {
										String sFi = v.getTag().toString();
										int fi = 0;

										if (sFi != null) {
											fi = Integer.parseInt(sFi);
										}

										final int DRAWABLE_RIGHT = 2;

										if (event.getAction() == MotionEvent.ACTION_UP) {
											// Tap on the info icon shows the field's remarks
											if (event.getRawX() >= (inputFields[fi].getRight() - inputFields[fi].getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
												showErrorDialog(fieldRemarks[fi]);
												return true;
											}
										}
									} catch (Exception e) {
									}
									return false;
								}
							});

							// When focus leaves a non-empty field and every field has text, the
							// fetch starts, so the due details load without a proceed tap.
							inputFields[lastFieldIndex].setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (!hasFocus) {
										try {
											String sFi = v.getTag().toString();
											int fi = 0;

											if (sFi != null) {
												fi = Integer.parseInt(sFi);
											}

											int filledCount = 0;
											for (int j = 0; j < inputCount; j++) {
												if (!String.valueOf((inputFields[j].getText())).equalsIgnoreCase("")) {
													filledCount++;
												}
											}

											if (!String.valueOf((inputFields[fi].getText())).equalsIgnoreCase("")) {
												if (inputCount == filledCount) {
													requestService("billdeskInstaPayFetch");
												}
											}

										} catch (Exception e) {
										}
									}
								}
							});
						}

						textInputLayout.addView(inputFields[lastFieldIndex]);

						mainlayout.addView(textInputLayout);
					}

					// Moves the chain on, so the next row is placed below this one.
					nextViewId = lastId;
				} catch (Exception e) {
				}

				fieldIndex++;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * A null reply or a reply without AvailBal blanks the balance; otherwise the value is
	 * formatted and shown with a GBP prefix.
	 */
	public void showAvailableBalance(JSONObject result) {
		if ((result == null) || !(result.containsKey("AvailBal"))) {
			availableBalance = "";
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					balanceView.setText("");
				}
			});
		} else {
			availableBalance = (String) result.get("AvailBal");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// formatAmount is skipped for an empty value.
					if (!availableBalance.equalsIgnoreCase("")) {
						availableBalance = formatAmount(availableBalance);
					}
					balanceView.setTypeface(AppState.boldFont);
					// validateAndPay later reads this text, prefix included, as the available
					// balance.
					balanceView.setText("GBP " + availableBalance);
					categoryInput.requestFocus();
				}
			});
		}
	}

	public void setupAccountList() {
		accountAdapter = new ArrayAdapter<String>(activity, R.layout.dialogbox_selection);

		// FRMAC is expected in the from-accounts entry of AppState; each of its records needs
		// SCHEME_TYPE and AC_NO.
		JSONObject accountDetails = (JSONObject) AppState.getFromAccounts();

		ArrayList accList = (JSONArray) accountDetails.get("FRMAC");
		if (accList != null && accList.size() > 0) {
			for (Iterator itr = accList.iterator(); itr.hasNext(); ) {
				HashMap recitem = (JSONObject) itr.next();

				if (!recitem.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") && !recitem.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")) {
					if (!recitem.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {

					}
				}
			}

			// Only accounts of scheme SBA, CAA or ODA are offered; any other scheme is left out of
			// the picker.
			for (Iterator itr = accList.iterator(); itr.hasNext(); ) {
				HashMap recitem = (JSONObject) itr.next();

				if (recitem.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || recitem.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || recitem.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
					accountAdapter.add(recitem.get("AC_NO").toString());
				}
			}
		}

		accountInput.setKeyListener(null);
		accountInput.setKeyListener(null);
		accountInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
		accountInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showAccountDialog();
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			}
		});

	}

	/**
	 * Clears payRequested first, so returning at any check ends the pending payment and a later
	 * fetch reply does not pay again.
	 */
	public void validateAndPay() {
		payRequested = false;

		// Checks the account, category, biller and amount in that order; the first failure
		// returns, so at most one of these messages shows.
		if (!validateLength(R.id.fromaccntSpinner, getResources().getString(R.string.lblquickbillpay_1), false, 1)) {
			return;
		}

		if (!validateLength(R.id.categorySpinner, getResources().getString(R.string.lblquickbillpay_3), false, 1)) {
			return;
		}

		if (!validateLength(R.id.billerSpinner, getResources().getString(R.string.lblquickbillpay_4), false, 1)) {
			return;
		}

		if (!validateLength(R.id.amount, getResources().getString(R.string.lblquickbillpay_6), true, 1)) {
			return;
		}

		String avlBalStr = String.valueOf(balanceView.getText());
		String entBalStr = String.valueOf(amountInput.getText());

		// Compares the shown balance text with the entered amount; any amount above the balance
		// stops here.
		if (!isAmountAtLeast(avlBalStr, entBalStr)) {
			showErrorDialog("Insufficient balance");
			return;
		}

		// Runs after the length check, so the amount is non-empty here; commas, backticks and spaces
		// are stripped as for the bill amount below, so "1,250.00" reads as 1250.
		if (Double.parseDouble(String.valueOf(amountInput.getText()).replace(",", "").replace("`", "").replace(" ", "")) == 0.0) {
			showErrorDialog("Amount cannot not be zero.");
			return;
		}

		//Validate Input Fields
		boolean isValid = true;
		// Repeats the pattern check of requestService, since fields can change after the fetch. It
		// also moves focus to the first field that fails.
		for (int i = 0; i < inputCount; i++) {
			if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")) {
				String regexStr = validRegexes[i].replace("\\\\", "\\");
				Pattern pattern = Pattern.compile(regexStr);
				String finalval = inputFields[i].getText().toString();

				if (!pattern.matcher(finalval).matches()) {
					showErrorDialog("Please check " + fieldLabels[i]);
					inputFields[i].requestFocus();
					isValid = false;
					return;
				}
			}
		}

		if (isValid) {
			// With a bill number, an amount that differs from the bill amount is refused unless
			// partial pay is "Y". BigDecimal.compareTo ignores scale, so a bill of 100 and an
			// entry of 100.00 count as equal.
			if (!billNumber.equalsIgnoreCase("")) {
				if (!partialPayAllowed.equalsIgnoreCase("Y")) {
					if (billAmount.equalsIgnoreCase("")) {
						billAmount = "0";
					}

					billAmount = billAmount.replace(",", "");
					billAmount = billAmount.replace("`", "");
					billAmount = billAmount.replace(" ", "");

					String amount = String.valueOf(amountInput.getText());
					amount = amount.replace(",", "");
					amount = amount.replace("`", "");
					amount = amount.replace(" ", "");

					// Both strings have had commas, backticks and spaces removed, so "1,250.00"
					// and "1250" compare as the same value.
					BigDecimal lnbillamtini = new BigDecimal(billAmount.trim());
					BigDecimal lnbillamtpaid = new BigDecimal(amount);
					if (lnbillamtini.compareTo(lnbillamtpaid) != 0) {
						showErrorDialog("Partial Payment not Allowed");
						return;
					}
				}

			} else {
				// Without a bill number, the payment goes ahead only when PAYWITHOUTBILL was "Y",
				// and the same full-amount rule then applies unless partial pay is "Y".
				if (!payWithoutBillAllowed.equalsIgnoreCase("Y")) {
					showErrorDialog("Quick Billpayment not Allowed");
					return;
				} else {
					if (!partialPayAllowed.equalsIgnoreCase("Y")) {
						if (billAmount.equalsIgnoreCase("")) {
							billAmount = "0";
						}

						billAmount = billAmount.replace(",", "");
						billAmount = billAmount.replace("`", "");
						billAmount = billAmount.replace(" ", "");

						String amount = String.valueOf(amountInput.getText());
						amount = amount.replace(",", "");
						amount = amount.replace("`", "");
						amount = amount.replace(" ", "");

						BigDecimal lnbillamtini = new BigDecimal(billAmount.trim());
						BigDecimal lnbillamtpaid = new BigDecimal(amount);
						if (lnbillamtini.compareTo(lnbillamtpaid) != 0) {
							showErrorDialog("Partial Payment not Allowed");
							return;
						}
					}
				}
			}
		}

		if (isValid) {
			// Reached only when every check above passed.
			openConfirmation();
		}
	}

	/**
	 * Lists the options of a selection field. Picking one fills the field, and if that leaves
	 * every field non-empty, the fetch starts as it does when a text field loses focus.
	 */
	public void showFieldOptions(final int fi) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

		TextView title = new TextView(this);
		title.setText(fieldLabels[fi]);
		title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		title.setPadding(10, 30, 10, 30);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		title.setTypeface(AppState.regularFont);
		builderSingle.setCustomTitle(title);

		// For selection fields the regex holds the "~"-separated options
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialogbox_selection);
		// Options "Home~Office" give two entries, Home and Office.
		String[] sOptions = validRegexes[fi].split("~");

		for (int i = 0; i < sOptions.length; i++) {
			arrayAdapter.add(sOptions[i]);
		}

		builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String selectedItem = arrayAdapter.getItem(which);
				inputFields[fi].setText(selectedItem);

				int filledCount = 0;
				for (int j = 0; j < inputCount; j++) {
					// Skips null slots, which a field of a type outside 1 to 4 leaves in
					// inputFields.
					if (inputFields[j] != null && !String.valueOf((inputFields[j].getText())).equalsIgnoreCase("")) {
						filledCount++;
					}
				}

				if (!String.valueOf((inputFields[fi].getText())).equalsIgnoreCase("")) {
					if (inputCount == filledCount) {
						requestService("billdeskInstaPayFetch");
					}
				}
			}
		});

		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		styleDialog(alertDialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points appContext back at this screen whenever it returns to the front, for example
		// after the confirmation screen.
		appContext = activity;

		// If the session is no longer valid, the user is sent to log in again instead of staying
		// on this screen.
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/**
	 * Called after show(), because the dialog's message view and buttons only exist once the
	 * dialog is shown; either may still be null and is then skipped.
	 */
	public void styleDialog(final AlertDialog dialog) {
		TextView dialogMsg = (TextView) dialog.findViewById(android.R.id.message);

		if (dialogMsg != null) {
			dialogMsg.setTypeface(AppState.boldFont);
			dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		Button buttonMsg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (buttonMsg != null) {
			buttonMsg.setTextColor(getResources().getColor(R.color.colorPrimary));
			buttonMsg.setTypeface(AppState.mediumFont);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		appContext = activity;

		// Result code OK means the confirmation screen finished the payment, so the shared rows
		// are cleared and this screen closes as well. CANCELED clears the rows but keeps this
		// screen open for changes.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				AppState.confirmationRows.clear();
				finish();
			}

			if (resultCode == Activity.RESULT_CANCELED) {
				AppState.confirmationRows.clear();
			}
		}
	}

}

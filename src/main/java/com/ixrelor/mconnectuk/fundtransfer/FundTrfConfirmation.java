/*
 * Runs the confirm step of a transaction. onCreate reads the TITLE and TYPE extras and lists
 * AppState.confirmationRows. The proceed button opens an MPIN dialog, and submitting it, by OK or
 * by typing a fourth digit, calls submitAuthorization with "ITTYIBKPYMT" for NEFTTRF and
 * "validateService" for every other type. The overridden buildParams builds the request for those
 * two service names from the positional confirmation rows, the intent extras and the salted MPIN
 * hash, and handleResult reads the reply. On success showReceipt picks a receipt screen by type
 * and opens it with request code 2, and onActivityResult then closes this screen with RESULT_OK.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.app.DialogFragment;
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

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import androidx.appcompat.app.AlertDialog;
import org.json.simple.JSONObject;

import java.util.Calendar;

public class FundTrfConfirmation extends MConnectBaseActivity {
	/**
	 * Intent extras captured in onCreate; buildParams reads many keys from it, so every branch
	 * depends on onCreate having run first.
	 */
	Bundle extras = null;
	/**
	 * Service code from the TYPE extra; it picks the service the MPIN submits to, the request
	 * fields and the receipt layout, always compared with equalsIgnoreCase.
	 */
	String type = "";
	TextView titleView;
	Button editButton;
	Button proceedButton;
	AlertDialog mpinDialog;
	EditText mpinEditText;
	/**
	 * Static handle set in onCreate to the latest instance; used as the Context for receipt
	 * intents and the adapter, and restored into appContext on resume and on return from a
	 * receipt.
	 */
	public static Activity activity;

	/**
	 * Builds a fresh dialog on every call and replaces mpinEditText, so buildParams always hashes
	 * the text of the most recently shown dialog.
	 */
	public void showMpinDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View dialogView = getLayoutInflater().inflate(
				R.layout.mpin_dialog, null);
		builder.setView(dialogView);
		final TextView mpinTextView = (TextView) dialogView
				.findViewById(R.id.lblmpin);
		mpinEditText = (EditText) dialogView.findViewById(R.id.mpin);
		mpinTextView.setTypeface(AppState.boldFont);
		mpinEditText.setTypeface(AppState.boldFont);
		// The watcher can submit on its own once four characters are typed, without the OK button.
		mpinEditText.addTextChangedListener(new MpinWatcher(mpinEditText));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Same routing as MpinWatcher: NEFTTRF goes to the ITTYIBKPYMT request,
						// everything else to validateService with type as SERVICE_CODE.
						if (type.equalsIgnoreCase("NEFTTRF")) {
							submitAuthorization("ITTYIBKPYMT");
						} else {
							submitAuthorization("validateService");
						}
					}
				});
		// Cancel only closes the dialog; nothing is sent and the user can press proceed again.
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
					}
				});
		mpinDialog = builder.create();
		// Resize mode lets the window shrink when the keyboard opens.
		mpinDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mpinDialog.show();
		// AlertDialog creates its buttons when shown, so styling comes after show().
		styleDialogButtons(mpinDialog, true, true);
	}

	/**
	 * Non-fatal error: OK just dismisses, leaving the confirmation screen open so the user can
	 * retry. The dialog is built inside runOnUiThread, so callers need not be on the main thread.
	 */
	public void showErrorDialog4(final String message) {
		final Activity activity = this;
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(message);
					builder.setCancelable(false);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int id) {
								}
							});

					final AlertDialog errorDialog = builder.create();
					errorDialog.show();
					styleDialogButtons(errorDialog, true, false);
				}

			});
		} catch (final Exception e) {
		}
	}

	/**
	 * Non-cancelable message whose only button returns RESULT_OK to the caller and closes this
	 * screen; used for server errors and for replies whose receipt cannot be built.
	 */
	public void showMessageAndFinish(final String message) {
		final Activity activity = this;
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);

					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(message);
					builder.setCancelable(false);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									final Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								};
							});

					final AlertDialog errorDialog = builder.create();
					errorDialog.show();
					styleDialogButtons(errorDialog, true, false);
				}

			});
		} catch (final Exception e) {
		}
	}

	/**
	 * Each transfer type expects a different RefNo layout. Any parse failure outside the cardless
	 * branch propagates to handleResult, which tells the user the request was processed and closes
	 * the screen.
	 */
	public void showReceipt(final JSONObject rMap) { // reusable
		// for all fund transfer

		if (type.equalsIgnoreCase("CLCREQ")) {
			// The two splits happen before the try, so a RefNo without "~" throws out to
			// handleResult. With "R~M|O|A|P" the parts become MESSAGE M, OTP O, AMOUNT A, PERIOD
			// P; fewer than four "|" fields fail inside the try and the catch skips the dialog.
			String temp = (String) rMap.get("RefNo");
			final String refNo[] = temp.split("~");
			// split takes a regex and a bare "|" is alternation, so the pipe is escaped.
			final String[] cardless = refNo[1].split("\\|");
			try {
				final DialogFragment recieptScreen = new CardlessCashReceiptDialog();

				// The values are stored on this activity's own intent under these keys before the
				// dialog fragment is shown.
				getIntent().putExtra("MESSAGE", cardless[0]);
				getIntent().putExtra("OTP", cardless[1]);
				getIntent().putExtra("AMOUNT", cardless[2]);
				getIntent().putExtra("PERIOD", cardless[3]);
				recieptScreen.show(getFragmentManager(), "");

			} catch (final Exception e) {
			}
		} else if (type.equalsIgnoreCase("RDOPEN")
				|| type.equalsIgnoreCase("FDOPEN")) {
			// RefNo needs at least three "~" parts: part 0 is the bank's reference (the
			// transaction id), part 1 the labels and part 2 the values.
			String temp = (String) rMap.get("RefNo");
			final String refNo[] = temp.split("~");
			final String label = refNo[1];
			final String values = refNo[2];

			// The static activity is the Context here, set in onCreate.
			final Intent intent = new Intent(activity,
					DepositReceipt.class);
			intent.putExtra("TITLE", String.valueOf(titleView.getText()));
			intent.putExtra("TRAN_ID", refNo[0]);
			intent.putExtra("LABEL", label);
			intent.putExtra("VALUES", values);

			// Request code 2 makes onActivityResult close this screen when the receipt returns.
			startActivityForResult(intent, 2);
		} else if (type.equalsIgnoreCase("NEFTTRF")) {
			final String tranDate = (String) rMap.get("TranDate");
			final String refNo = (String) rMap.get("RefNo");
			// For NEFTTRF the split result is not used: the whole RefNo string goes out as TRAN_ID
			// below.
			final String temp[] = refNo.split("~");

			final Calendar c = Calendar.getInstance();
			// Time comes from the device clock when the receipt opens. HOUR_OF_DAY is 0-23 and
			// parts are not zero-padded, so 09:05:07 is sent as "9:5:7".
			int seconds = c.get(Calendar.SECOND);
			int minutes = c.get(Calendar.MINUTE);
			int hour = c.get(Calendar.HOUR);
			int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

			final Intent intent = new Intent(activity,
					FundTrfReceipt.class);
			intent.putExtra("TITLE", String.valueOf(titleView.getText()));
			intent.putExtra("TRAN_ID", refNo);
			intent.putExtra("TRAN_DATE", tranDate);
			intent.putExtra("TRAN_TIME", timeOfDay + ":" + minutes + ":" + seconds);
			intent.putExtra("TYPE", type);
			startActivityForResult(intent, 2);
		} else {
			final String tranDate = (String) rMap.get("TranDate");
			final String refNo = (String) rMap.get("RefNo");
			// TRAN_ID is the second "~" part: "A~B" gives "B". A RefNo with no "~" leaves one
			// element, temp[1] throws, and handleResult turns that into the "request has been
			// processed" message.
			final String temp[] = refNo.split("~");

			final Calendar c = Calendar.getInstance();
			int seconds = c.get(Calendar.SECOND);
			int minutes = c.get(Calendar.MINUTE);
			int hour = c.get(Calendar.HOUR);
			int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

			final Intent intent = new Intent(activity,
					FundTrfReceipt.class);
			intent.putExtra("TITLE", String.valueOf(titleView.getText()));
			intent.putExtra("TRAN_ID", temp[1]);
			intent.putExtra("TRAN_DATE", tranDate);
			intent.putExtra("TRAN_TIME", timeOfDay + ":" + minutes + ":" + seconds);
			intent.putExtra("TYPE", type);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Fills and returns the caller's params object. Only "validateService" and "ITTYIBKPYMT" add
	 * fields; any other service name gets params back unchanged. The two salts are the customer id
	 * and the password salt from AppState.
	 */
	@Override
	public JSONObject buildParams(final String serviceName, final JSONObject params) {
		final String SALT1 = AppState.customerId;
		final String SALT2 = AppState.passwordSalt;
		if (serviceName.equals("validateService")) {
			params.put("METHOD_NAME", serviceName);
			// SERVICE_CODE is set for every type; MVISA and EMAILUPDT put the same key again. A
			// type not matched below gets only METHOD_NAME, SERVICE_CODE and TRAN_PIN.
			params.put("SERVICE_CODE", type);
			if (type.equalsIgnoreCase("NEFTTRF")) {
				final String benefName = extras.getString("BENEF_NAME");
				final String benefId = extras.getString("BENEFICIARY_ID");
				final String sortCode = extras
						.getString("BENEFICIARY_CODE_SL");
				params.put("BENEF_NAME", benefName);
				params.put("BENEFICIARY_ID", benefId);
				params.put("BENEFICIARY_CODE_SL", sortCode);

				// Rows are read by position, each from its DESC entry. For NEFTTRF rows 0-4 must
				// exist, carrying account, beneficiary account, code, amount and sender info in
				// that order.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("BENEF_ACNT_NUMBER",
						AppState.confirmationRows.get(1).get("DESC"));
				params.put("BENEF_IFSC_CODE",
						AppState.confirmationRows.get(2).get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(3)
						.get("DESC"));
				params.put("TRAN_CURR", "GBP");
				params.put("SEND_RECV_INFO1", AppState.confirmationRows.get(4)
						.get("DESC"));
				params.put("CONFIRM_REQ", "1");

				// Exactly six rows means row 5 holds a schedule date; with five the date is sent
				// empty.
				if (AppState.confirmationRows.size() == 6) {
					params.put("SCHEDULE_DATE", AppState.confirmationRows.get(5)
							.get("DESC"));
				} else {
					params.put("SCHEDULE_DATE", "");
				}

				params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
				params.put("NICK_NAME", extras.getString("NICK_NAME"));
				params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
				// Every type branch except EMAILUPDT sends this same efields list.
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("RFITRF")) {
				// RFITRF reads rows 0-7, so at least eight rows must be present; BENEFVAL comes
				// from extras, not the rows.
				final String beneficiaryCode = extras.getString("BENEFVAL");

				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("BENEFCODE", AppState.confirmationRows.get(1).get("DESC"));
				params.put("BENEFNAME", AppState.confirmationRows.get(2).get("DESC"));
				params.put("BENEFAC", AppState.confirmationRows.get(3).get("DESC"));
				params.put("BENEFIFSC", AppState.confirmationRows.get(4).get("DESC"));
				params.put("BENEFVAL", beneficiaryCode);

				params.put("CONVRATE", AppState.confirmationRows.get(5).get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(6)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(7).get("DESC"));
				params.put("OVER_WRITE", "N");
				params.put("NICK_NAME", "");
				params.put("DATA_BLOCK", "");
				params.put("TRAN_CURR", "GBP");
				params.put("CONFIRM_REQ", "1");
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("OWNACTRF")
					|| type.equalsIgnoreCase("TRF2RD")
					|| type.equalsIgnoreCase("TRF2LOAN")
					|| type.equalsIgnoreCase("TRF2PPF")) {

				// These four types share one layout: rows 0, 1, 3 and 4 are read and row 2 is
				// skipped, so at least five rows are needed.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("DEST_ACNT_NUMBER", AppState.confirmationRows.get(1)
						.get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(3)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(4).get("DESC"));
				params.put("SCHEDULE_DATE", "");
				params.put("TRAN_CURR", "GBP");
				params.put("CONFIRM_REQ", "1");
				params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
				params.put("NICK_NAME", extras.getString("NICK_NAME"));
				params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("TPACQTRF")) {

				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("BENEF_ACNTNO", AppState.confirmationRows.get(1)
						.get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(3)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(4).get("DESC"));
				params.put("SCHEDULE_DATE", "");
				params.put("TRAN_CURR", "GBP");
				params.put("CONFIRM_REQ", "1");
				params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
				params.put("NICK_NAME", extras.getString("NICK_NAME"));
				params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("IMPSP2AQTRF")) {

				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("BENEF_ACNTNO", AppState.confirmationRows.get(1)
						.get("DESC"));
				// Account type is always sent empty; the amount is read from row 5 and narration
				// from row 6.
				params.put("BENEF_ACNTTYPE", "");
				params.put("BENEF_IFSC", AppState.confirmationRows.get(2).get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(5)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(6).get("DESC"));
				params.put("CONFIRM_REQ", "1");
				params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
				params.put("NICK_NAME", extras.getString("NICK_NAME"));
				params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("IMPSP2MQTRF")
					|| type.equalsIgnoreCase("IMPSP2PQTRF")) {

				// Both IMPSP2MQTRF and IMPSP2PQTRF send mobile number and MMID from rows 1 and 2.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("DEST_MOBILE", AppState.confirmationRows.get(1)
						.get("DESC"));
				params.put("DEST_MMID", AppState.confirmationRows.get(2).get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(3)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(4).get("DESC"));
				params.put("CONFIRM_REQ", "1");
				params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
				params.put("NICK_NAME", extras.getString("NICK_NAME"));
				params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("IMPSP2UQTRF")) {

				// Only four rows are read here: account, AADHAR_NUMBER, amount and narration at
				// indexes 0-3.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("AADHAR_NUMBER", AppState.confirmationRows.get(1)
						.get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(2)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(3).get("DESC"));
				params.put("CONFIRM_REQ", "1");
				params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
				params.put("NICK_NAME", extras.getString("NICK_NAME"));

				params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("CLCREQ")) {
				// CLCREQ sends only rows 0-2; its reply is parsed by the cardless branch of
				// showReceipt.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(1)
						.get("DESC"));
				params.put("NARRATION", AppState.confirmationRows.get(2).get("DESC"));
				params.put("CONFIRM_REQ", "1");
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("CCPAYTRF")) {

				// Row 1 is skipped; the card is identified by the CARD_SL extra.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("TRAN_AMOUNT", AppState.confirmationRows.get(2)
						.get("DESC"));

				params.put("NARRATION", AppState.confirmationRows.get(3).get("DESC"));
				params.put("CARD_SL", extras.getString("CARD_SL"));
				params.put("CONFIRM_REQ", "1");
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("MVISA")) {
				// MVISA reads no confirmation rows; every field comes from extras, and NARRATION
				// repeats MERCHANT_NAME.
				params.put("SERVICE_CODE", "MVISA");
				params.put("CONFIRM_REQ", "1");
				params.put("ACNT_NUMBER", extras.getString("ACNT_NUMBER"));
				params.put("TRAN_AMOUNT", extras.getString("AMOUNT"));
				params.put("CARD_SL", extras.getString("CARD_SL"));
				params.put("MCC", extras.getString("MCC"));
				params.put("MERCHANT_ID", extras.getString("MERCHANT_ID"));
				params.put("COUNTRY_CODE", extras.getString("COUNTRY_CODE"));
				params.put("CURRENCY_CODE", extras.getString("CURRENCY_CODE"));
				params.put("NARRATION", extras.getString("MERCHANT_NAME"));
				params.put("MERCHANT_PAN", extras.getString("MERCHANT_PAN"));
				params.put("PRIMARY_ID", extras.getString("PRIMARY_ID"));
				params.put("MERCHANT_NAME", extras.getString("MERCHANT_NAME"));
				params.put("CITY_NAME", extras.getString("CITY_NAME"));

				params.put("STORE_ID", extras.getString("STORE_ID"));
				params.put("LOYALTY_NUMBER", extras.getString("LOYALTY_NUMBER"));
				params.put("REFERENCE_ID", extras.getString("REFERENCE_ID"));
				params.put("CONSUMER_ID", extras.getString("CONSUMER_ID"));
				params.put("TERMINAL_ID", extras.getString("TERMINAL_ID"));

				params.put("PURPOSE", extras.getString("PURPOSE"));
				params.put("BILL_ID", extras.getString("BILL_ID"));
				params.put("SECONDARY_ID", extras.getString("SECONDARY_ID"));
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");

			} else if (type.equalsIgnoreCase("RALNORIA")) {
				// Only the account comes from row 0; narration is "TID " followed by the TID
				// extra, and the amount is the AMOUNTSTR extra.
				params.put("ACNT_NUMBER", AppState.confirmationRows.get(0)
						.get("DESC"));
				params.put("NARRATION", "TID " + extras.getString("TID"));
				params.put("MERCH_REF_CODE", extras.getString("REFCODE"));
				params.put("TRAN_AMOUNT", extras.getString("AMOUNTSTR"));
				params.put("ISSUER_BIN", extras.getString("BIN"));
				params.put("MOBILE_NUMBER", AppState.mobileNo);
				params.put("CONFIRM_REQ", "1");
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("FDOPEN")) {
				// FDOPEN and RDOPEN take all fields from extras; RDOPEN sends the same keys minus
				// RENEW.
				params.put("ACNT_NUMBER", extras.getString("ACNT_NUMBER"));
				params.put("TRAN_AMOUNT", extras.getString("TRAN_AMOUNT"));
				params.put("SCHM_CODE", extras.getString("SCHM_CODE"));
				params.put("MONTHS", extras.getString("MONTHS"));
				params.put("DAYS", extras.getString("DAYS"));
				params.put("RENEW", extras.getString("RENEW"));
				params.put("NOMIN", extras.getString("NOMIN"));
				params.put("CONFIRM_REQ", "1");
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("RDOPEN")) {
				params.put("ACNT_NUMBER", extras.getString("ACNT_NUMBER"));
				params.put("TRAN_AMOUNT", extras.getString("TRAN_AMOUNT"));
				params.put("SCHM_CODE", extras.getString("SCHM_CODE"));
				params.put("MONTHS", extras.getString("MONTHS"));
				params.put("DAYS", extras.getString("DAYS"));
				params.put("NOMIN", extras.getString("NOMIN"));
				params.put("CONFIRM_REQ", "1");
				params.put("efields",
						"SERVICE_CODE:ACNT_NUMBER:TRAN_AMOUNT");
			} else if (type.equalsIgnoreCase("EMAILUPDT")) {
				// EMAILUPDT sends fixed empty NICK_NAME and DATA_BLOCK with OVER_WRITE "N", and no
				// efields.
				params.put("SERVICE_CODE", type);
				params.put("NICK_NAME", "");
				params.put("OVER_WRITE", "N");
				params.put("CONFIRM_REQ", "1");
				params.put("DATA_BLOCK", "");
				params.put("CUST_ID", extras.getString("CUSTOMER_ID"));
				params.put("OLD_EMAIL_ID", extras.getString("OLD_EMAIL_ID"));
				params.put("NEW_EMAIL_ID", extras.getString("NEW_EMAIL_ID"));
			}
			// MPIN hashed with the session values
			params.put(
					"TRAN_PIN",
					HashUtils.hashConcatenated(
							HashUtils.hashWithSalts(
									mpinEditText.getText().toString(), SALT1, SALT2),
							AppState.randomSalt));
		} else if (serviceName.equals("ITTYIBKPYMT")) {
			// This request uses its own key names (BENF_ID, FUND_AC_NUM, BENEF_IBAN, AMOUNT, CURR)
			// over rows 0-3 plus beneficiary and address extras.
			final String benefName = extras.getString("BENEF_NAME");
			final String benefId = extras.getString("BENEFICIARY_ID");
			final String benefType = extras.getString("BENEFICIARY_CODE_SL");

			final String line1 = extras.getString("ADDRESS");
			final String line2 = extras.getString("ADDRESS1");

			params.put("METHOD_NAME", serviceName);
			params.put("SERVICE_CODE", type);
			params.put("BENEF_NAME", benefName);

			params.put("BENF_ID", benefId);
			params.put("FUND_AC_NUM", AppState.confirmationRows.get(0).get("DESC"));

			params.put("BENEF_IBAN", AppState.confirmationRows.get(1).get("DESC"));

			params.put("IFSC", AppState.confirmationRows.get(2).get("DESC"));

			params.put("AMOUNT", AppState.confirmationRows.get(3).get("DESC"));
			params.put("CURR", "GBP");
			params.put("INPUTCOUNT", "1");

			params.put("TYPE_OF_PAY", "NEFT");
			params.put("CONFIRM_REQ", "1");
			params.put("SENDER_RECV_INFO", extras.getString("REMARKS"));
			params.put("OVER_WRITE", extras.getString("OVER_WRITE"));
			params.put("NICK_NAME", extras.getString("NICK_NAME"));
			params.put("DATA_BLOCK", extras.getString("DATA_BLOCK"));
			params.put("ADDRESS_LINE1", line1);
			params.put("ADDRESS_LINE2", line2);
			params.put(
					"TRAN_PIN",
					HashUtils.hashConcatenated(
							HashUtils.hashWithSalts(
									mpinEditText.getText().toString(), SALT1, SALT2),
							AppState.randomSalt));
		}
		// The same object passed in is returned, now holding the added fields.
		return params;
	}

	@Override
	public void handleResult(final String serviceName, final JSONObject rMap) {
		try {
			// Cleared first so a new request can start whatever the reply holds; logging, turned
			// off by submitAuthorization, is turned back on here.
			requestInProgress = false;
			AppState.loggingEnabled = true;

			if (serviceName.equals("validateService")) {
				// Error ladder: outside secure mode the session is treated as expired and
				// restarted; a server error shows its message and closes the screen; any other
				// error shows a dismissible dialog and leaves the screen open.
				if (hasError()) {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					if (hasServerError()) {
						showMessageAndFinish(getMessage());
						return;
					}
					showErrorDialog4(getMessage());
					return;
				}

			} else if (serviceName.equals("ITTYIBKPYMT")) {
				if (hasError()) {
					if (!AppState.secureMode) {
						showErrorAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					if (hasServerError()) {
						showMessageAndFinish(getMessage());
						return;
					}
					showErrorDialog4(getMessage());
					return;
				}

			} else {
				// Replies for other service names are ignored without a receipt.
				return;
			}

			// A reply with no error already counts as done, so a RefNo the receipt code cannot
			// parse ends with a message asking the user to check their statement rather than an
			// error.
			try {
				showReceipt(rMap);
			} catch (final Exception e) {
				showMessageAndFinish("Your request has been processed. Please check your account statement before trying again.");
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Both parameters are ignored; it only returns RESULT_OK and closes.
	 */
	public void finishWithResult(final String message, final String serviceType) {
		final Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Points appContext back at this screen once the receipt returns.
		appContext = activity;
		// Any result from the receipt screen, including its back button, closes this screen with
		// RESULT_OK.
		if (requestCode == 2) {
			final Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Reports RESULT_CANCELED, as the edit button does.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		final Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Set first, so the adapter and the receipt intents below have a Context.
			activity = this;

			extras = getIntent().getExtras();

			titleView = (TextView) findViewById(R.id.title);
			// The TITLE extra is shown in upper case; showReceipt copies this text into each
			// receipt.
			titleView.setText(extras.getString("TITLE").toUpperCase());
			type = extras.getString("TYPE");

			proceedButton = (Button) findViewById(R.id.proceed);
			editButton = (Button) findViewById(R.id.edit);

			proceedButton.setTypeface(AppState.mediumFont);
			editButton.setTypeface(AppState.mediumFont);

			// Edit sends nothing; it returns RESULT_CANCELED so the caller can change its inputs.
			editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			proceedButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					showMpinDialog();
				}
			});

			final ListView list = (ListView) findViewById(android.R.id.list);
			// The list shows the same AppState.confirmationRows that buildParams reads by index,
			// so row order must match each type's layout.
			list.setAdapter(new ConfirmationAdapter(activity, AppState.confirmationRows,
					activity));

		} catch (final Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The session is checked on every resume, including return from a receipt.
		appContext = activity;
		if (!isSessionValid()) {

			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/**
	 * Any other service name is ignored. Logging is turned off before the call and turned back on
	 * in handleResult; buildParams and handleResult receive the service name passed here.
	 */
	public void submitAuthorization(final String service) {
		if (service.equals("validateService") || service.equals("ITTYIBKPYMT")) {
			AppState.loggingEnabled = false;
			callService("getCustData", service);
		}
	}

	/**
	 * Watches the MPIN field and submits the PIN without the OK button.
	 */
	private class MpinWatcher implements TextWatcher {

		private View view;

		private MpinWatcher(final View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(final Editable s) {
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		// submits automatically once four digits are entered
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before,
				final int count) {
			// Fires when the text is exactly four characters: typing "1234" submits, while "123"
			// does nothing.
			if (view.getId() == R.id.mpin
					&& mpinEditText.getText().toString().length() == 4) {

				if (type.equalsIgnoreCase("NEFTTRF")) {
					submitAuthorization("ITTYIBKPYMT");
				} else {
					submitAuthorization("validateService");
				}
				// Dismissing here keeps the OK button from submitting the same PIN again.
				mpinDialog.dismiss();
			}
		}

	}

}

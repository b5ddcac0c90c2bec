/*
 * Shows the cardless cash result in a full-screen dialog. Its views are filled from the extras
 * "MESSAGE", "OTP", "AMOUNT" and "PERIOD" on the launch intent of the hosting activity. Amount and
 * period are each prefixed with a string resource and a space. However the dialog is dismissed, if
 * the host is a FundTrfConfirmation it asks that activity to finish with result code "CLCREQ" and
 * an empty value.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

public class CardlessCashReceiptDialog extends DialogFragment {

	TextView headerView;
	TextView messageView;
	TextView line2View;

	TextView otpView;
	TextView amountView;
	TextView periodView;
	TextView line5View;

	Button closeButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.bob_cardlesscash_receipt);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		dialog.show();

		getActivity();

		// These values come from the intent of the host activity, not from fragment arguments, so
		// that activity must have been started with these extras. A missing extra reads as null.
		Intent data = getActivity().getIntent();
		String message = data.getStringExtra("MESSAGE");
		String OTP = data.getStringExtra("OTP");
		String amount = data.getStringExtra("AMOUNT");
		String period = data.getStringExtra("PERIOD");

		headerView = (TextView) dialog.findViewById(R.id.lblmessage);
		messageView = (TextView) dialog.findViewById(R.id.lblmessage1);
		line2View = (TextView) dialog.findViewById(R.id.lblmessage2);
		otpView = (TextView) dialog.findViewById(R.id.lblmessage2a);
		amountView = (TextView) dialog.findViewById(R.id.lblmessage3);
		periodView = (TextView) dialog.findViewById(R.id.lblmessage4);
		line5View = (TextView) dialog.findViewById(R.id.lblmessage5);

		closeButton = (Button) dialog.findViewById(R.id.close);

		///////////// Setting Fonts ////////////////////////////

		headerView.setTypeface(AppState.regularFont);
		messageView.setTypeface(AppState.boldFont);
		line2View.setTypeface(AppState.boldFont);

		otpView.setTypeface(AppState.boldFont);
		amountView.setTypeface(AppState.boldFont);
		periodView.setTypeface(AppState.boldFont);
		line5View.setTypeface(AppState.boldFont);

		messageView.setText(message);
		otpView.setText(OTP);
		// An amount extra of "500" becomes the label resource followed by " 500". A missing extra
		// shows the label followed by " null", because string concatenation turns null into that
		// text.
		amountView.setText(getResources().getString(R.string.lblcardlesscash_8)
				+ " " + amount);
		periodView.setText(getResources().getString(R.string.lblcardlesscash_9)
				+ " " + period);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Keeps the one-time code out of screenshots and off non-secure displays. A failure here
		// is ignored and the dialog is still returned.
		try {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
		}
		return dialog;
	}

	/**
	 * Runs whether the close button, back or an outside tap closed the dialog, so the confirmation
	 * host finishes on every way out.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Activity activity = getActivity();
		if (activity instanceof FundTrfConfirmation) {
			((FundTrfConfirmation) activity).finishWithResult(
					"CLCREQ", "");
		}
	}

}

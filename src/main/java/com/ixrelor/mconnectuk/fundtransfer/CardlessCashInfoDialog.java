/*
 * Shows a fixed information dialog that is full-screen and untitled, with a transparent
 * background. It has a header in the regular font, eight text lines in bold and a close button
 * that dismisses it. All of its text comes from the bob_cardlesscash_info layout; nothing is read
 * from the activity or from arguments.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

public class CardlessCashInfoDialog extends DialogFragment {

	TextView headerView;
	TextView line1View;
	TextView line2View;
	TextView line3View;
	TextView line4View;
	TextView line5View;
	TextView line6View;
	TextView line7View;
	TextView line8View;
	Button closeButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());

		// requestFeature must run before setContentView, because the window rejects feature
		// requests once content has been set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.bob_cardlesscash_info);

		// A colour of 0 is fully transparent, so only what the layout itself draws is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		dialog.show();

		getActivity();
		// These lookups must follow setContentView; before it, findViewById returns null and the
		// typeface calls below would throw.
		headerView = (TextView) dialog.findViewById(R.id.lblmessage);
		line1View = (TextView) dialog.findViewById(R.id.lblmessage1);
		line2View = (TextView) dialog.findViewById(R.id.lblmessage2);
		line3View = (TextView) dialog.findViewById(R.id.lblmessage3);
		line4View = (TextView) dialog.findViewById(R.id.lblmessage4);
		line5View = (TextView) dialog.findViewById(R.id.lblmessage5);
		line6View = (TextView) dialog.findViewById(R.id.lblmessage6);
		line7View = (TextView) dialog.findViewById(R.id.lblmessage7);
		line8View = (TextView) dialog.findViewById(R.id.lblmessage8);
		closeButton = (Button) dialog.findViewById(R.id.close);

		///////////// Setting Fonts ////////////////////////////

		headerView.setTypeface(AppState.regularFont);
		line1View.setTypeface(AppState.boldFont);
		line2View.setTypeface(AppState.boldFont);
		line3View.setTypeface(AppState.boldFont);
		line4View.setTypeface(AppState.boldFont);
		line5View.setTypeface(AppState.boldFont);
		line6View.setTypeface(AppState.boldFont);
		line7View.setTypeface(AppState.boldFont);
		line8View.setTypeface(AppState.boldFont);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays. A failure
		// while setting it is ignored and the dialog is still returned.
		try {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
		}
		return dialog;
	}

	/**
	 * Only defers to the superclass, so closing this dialog sends nothing back to the activity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}

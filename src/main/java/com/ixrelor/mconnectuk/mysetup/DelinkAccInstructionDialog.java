/*
 * Shows a full-screen, untitled instruction dialog from the bob_delinkacc_instruction layout on a
 * transparent window background. The card title uses the regular font and the message uses bold.
 * The text itself comes from the layout, since nothing here sets it. The close button dismisses
 * the fragment.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

public class DelinkAccInstructionDialog extends DialogFragment {

	Button closeButton;
	TextView messageView, cardTitleView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.bob_delinkacc_instruction);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);
		dialog.show();

		Activity activity = getActivity();

		// Both ids must exist in bob_delinkacc_instruction, or the setTypeface calls below fail on
		// a null view.
		cardTitleView = (TextView) dialog.findViewById(R.id.cardtitle);
		messageView = (TextView) dialog.findViewById(R.id.lblmessage1);

		closeButton = (Button) dialog.findViewById(R.id.close);

		// Setting Regular Font
		cardTitleView.setTypeface(AppState.regularFont);

		// Setting Bold Font
		messageView.setTypeface(AppState.boldFont);

		// Setting on click listener to close button
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
		return dialog;

	}

	/**
	 * Unlike BobLimitInfoDialog, dismissal sends nothing back to the host activity and only runs
	 * the fragment's default handling.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}

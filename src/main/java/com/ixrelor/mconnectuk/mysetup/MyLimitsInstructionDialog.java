/*
 * Shows a full-screen, untitled instruction dialog from the my_limits_instruction layout. The host
 * activity supplies the message text, rather than the layout. The close button dismisses the
 * fragment, and nothing is reported back on dismissal.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

public class MyLimitsInstructionDialog extends DialogFragment {

	Button closeButton;
	TextView messageView, cardTitleView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.my_limits_instruction);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);
		dialog.show();

		Activity activity = getActivity();

		cardTitleView = (TextView) dialog.findViewById(R.id.cardtitle);
		messageView = (TextView) dialog.findViewById(R.id.lblmessage1);

		// Message passed in the host activity's intent
		Intent intent = getActivity().getIntent();
		// The fragment depends on the activity having been started with a "MESSAGE" extra, which
		// is read once, when the dialog is built.
		String header = intent.getStringExtra("MESSAGE");
		// Html.fromHtml turns markup in the extra, such as b tags, into styled text, so the
		// message can carry its own emphasis on top of the bold typeface set below.
		messageView.setText(Html.fromHtml(header));

		closeButton = (Button) dialog.findViewById(R.id.close);

		// Setting Regular Font
		cardTitleView.setTypeface(AppState.regularFont);

		// Setting Bold Font
		messageView.setTypeface(AppState.boldFont);

		// On Close listener
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
		return dialog;

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}

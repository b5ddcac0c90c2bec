/*
 * Shows a full-screen, untitled dialog built from the bob_limit_info layout on a transparent
 * window background. Its first message uses the regular font and the other three use bold. The
 * close button dismisses the fragment. On any dismissal, the host activity is told to carry on
 * with the "OPENLIMIT" action, but only when that activity is a BobMySetup.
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

public class BobLimitInfoDialog extends DialogFragment {

	Button closeButton;
	TextView messageView, messageView2, messageView3, messageView4;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The content must be set before the findViewById calls below, because they look up views
		// inside this layout.
		dialog.setContentView(R.layout.bob_limit_info);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);
		dialog.show();

		Activity activity = getActivity();


		messageView = (TextView) dialog.findViewById(R.id.lblmessage);
		messageView2 = (TextView) dialog.findViewById(R.id.lblmessage1);
		messageView3 = (TextView) dialog.findViewById(R.id.lblmessage2);
		messageView4 = (TextView) dialog.findViewById(R.id.lblmessage3);

		closeButton = (Button) dialog.findViewById(R.id.close);

		// Setting Regular Font
		messageView.setTypeface(AppState.regularFont);

		// Setting Bold Font
		messageView2.setTypeface(AppState.boldFont);
		messageView3.setTypeface(AppState.boldFont);
		messageView4.setTypeface(AppState.boldFont);
		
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
		Activity activity = getActivity();
		// This runs after every dismissal, whether from the close button or not. The instanceof
		// check keeps the cast from throwing when another activity hosts the fragment. The empty
		// string is passed because this action carries no data.
		if (activity instanceof BobMySetup) {
			((BobMySetup) activity).onActionRequested("OPENLIMIT", "");
		}
	}
}

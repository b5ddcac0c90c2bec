/*
 * Shows a full-screen, title-less dialog of instruction text with a close button, and applies
 * AppState fonts to the title and six message views. However the dialog closes, onDismiss runs. If
 * the host is a BobmVisaList, it calls onActionRequested on it with the action CLOSEINSTR and an
 * empty payload. Other hosts receive no notice.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MVisaInstructionDialogFragment extends DialogFragment {

    Button closeButton;
    TextView title, message1, message2, message3, message4, message5, message6;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, because the window rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.bob_mvisa_instruction);
        // A transparent window background means only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown before its views are looked up, so the fonts are applied to views
        // that are already live.
        dialog.show();

        Activity activity = getActivity();
        title = (TextView) dialog.findViewById(R.id.cardtitle);
        message1 = (TextView) dialog.findViewById(R.id.lblmessage1);
        message2 = (TextView) dialog.findViewById(R.id.lblmessage2);
        message3 = (TextView) dialog.findViewById(R.id.lblmessage3);
        message4 = (TextView) dialog.findViewById(R.id.lblmessage4);
        message5 = (TextView) dialog.findViewById(R.id.lblmessage5);
        message6 = (TextView) dialog.findViewById(R.id.lblmessage6);
        closeButton = (Button) dialog.findViewById(R.id.close);

        title.setTypeface(AppState.boldFont);
        message1.setTypeface(AppState.regularFont);
        message2.setTypeface(AppState.boldFont);
        message3.setTypeface(AppState.regularFont);
        message4.setTypeface(AppState.boldFont);
        message5.setTypeface(AppState.regularFont);
        message6.setTypeface(AppState.regularFont);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing through the fragment still runs the onDismiss override below.
                dismiss();
            }
        });

        // Block screenshots of the dialog
        try {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception ee) {
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // The instanceof check also skips the call when getActivity returns null.
        if (activity instanceof BobmVisaList) {
            ((BobmVisaList) activity).onActionRequested("CLOSEINSTR", "");
        }
    }
}

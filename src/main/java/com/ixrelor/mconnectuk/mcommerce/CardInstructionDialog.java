/*
 * Shows a full-screen, untitled instruction dialog on a transparent background with a close
 * button. When the dialog is dismissed, it tells the hosting activity to run its "OPENPAYMENT"
 * action if that activity is a BobMCommerce or a BobCardRegister. The title, message and button
 * views are kept in fields once the dialog is built.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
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

public class CardInstructionDialog extends DialogFragment {
    Button closeButton;
    TextView titleView, message1View, message2View;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features requested after content has been added.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dlg.setContentView(R.layout.bob_card_instruction);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dlg.show();
        getActivity();
        TextView titl = (TextView) dlg.findViewById(R.id.cardtitle);
        TextView message1 = (TextView) dlg.findViewById(R.id.lblmessage1);
        TextView message2 = (TextView) dlg.findViewById(R.id.lblmessage2);
        Button close = (Button) dlg.findViewById(R.id.close);
        
        titleView = titl;
        message1View = message1;
        message2View = message2;
        closeButton = close;

        titl.setTypeface(AppState.regularFont);
        message1.setTypeface(AppState.boldFont);
        message2.setTypeface(AppState.boldFont);
        
        close.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Dismissing here leads to onDismiss below, which asks the host to open its
        		// payment step.
        		CardInstructionDialog.this.dismiss();
        	}
        });
        
        try {
            // FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays. If
            // setting it throws, the dialog is still returned without the flag.
            dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception ex) {
        }
        return dlg;
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // A host activity of any other type gets no callback after dismissal.
        if (activity instanceof BobMCommerce) {
            ((BobMCommerce) activity).onActionRequested("OPENPAYMENT", "");
        } else if (activity instanceof BobCardRegister) {
            ((BobCardRegister) activity).onActionRequested("OPENPAYMENT", "");
        }
    }
}

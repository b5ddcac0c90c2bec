/*
 * Shows a full-screen, untitled receipt for a cheque book request. The message, transaction id,
 * date and time come from the string extras MESSAGE, ID, DATE and TIME on the host activity's
 * intent. Closing the dialog in any way leads onDismiss to call onDialogDismissed with empty
 * arguments, but only when the host is a BobChequeBookRequest.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.AppState;

public class ChequeBookRequestReceiptDialog extends DialogFragment {

    TextView chequeMessage1, chequeMessage2, chequeMessage3, chequeMessage4, chequeMessage5;
    Button chequeCloseButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = new Dialog(getActivity());
        // The window feature is requested ahead of setContentView, the only order Android accepts.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.bob_chequebookrequest_receipt);
        // A transparent window background leaves only the layout's own drawing visible, with no
        // default dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();

        Context c = getActivity();
        Intent intent = getActivity().getIntent();
        // These values are read from the activity's intent, so an absent extra reaches the labels
        // as null. For example, a missing ID shows Transaction ID :null.
        String msg = intent.getStringExtra("MESSAGE");
        String transaction_id = intent.getStringExtra("ID");
        String date = intent.getStringExtra("DATE");
        String time = intent.getStringExtra("TIME");

        chequeMessage1 = (TextView) d.findViewById(R.id.lblmessage1);
        chequeMessage2 = (TextView) d.findViewById(R.id.lblmessage2);
        chequeMessage3 = (TextView) d.findViewById(R.id.lblmessage3);
        chequeMessage4 = (TextView) d.findViewById(R.id.lblmessage4);
        chequeMessage5 = (TextView) d.findViewById(R.id.lblmessage5);

        chequeCloseButton = (Button) d.findViewById(R.id.close);

        chequeMessage1.setTypeface(AppState.regularFont);
        chequeMessage2.setTypeface(AppState.regularFont);
        // The last three labels, which hold the receipt details, are set in bold.
        chequeMessage3.setTypeface(AppState.boldFont);
        chequeMessage4.setTypeface(AppState.boldFont);
        chequeMessage5.setTypeface(AppState.boldFont);

        chequeMessage1.setText("Cheque Book Request");
        chequeMessage2.setText(msg);
        chequeMessage3.setText("Transaction ID :"+transaction_id);
        chequeMessage4.setText("Date :"+date);
        chequeMessage5.setText("Time :"+time);

        chequeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The secure flag blocks screenshots of the receipt. An exception here is ignored, and the
        // dialog is returned either way.
        try{d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);} catch (Exception e){}
        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The type check limits the callback to the cheque book host. Dismissing through the back
        // key also lands here.
        final Activity activity = getActivity();
        if (activity instanceof BobChequeBookRequest) {
            ((BobChequeBookRequest) activity).onDialogDismissed("","");
        }
    }
}

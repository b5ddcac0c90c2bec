/*
 * Shows a full-screen, untitled receipt for an Aadhaar number seeding request. Its labels are
 * filled from the MESSAGE, ID, DATE and TIME string extras of the hosting activity's launch
 * intent, not from fragment arguments, so that intent must carry them before the dialog is built.
 * The close button dismisses the dialog, and onDismiss then calls onDialogDismissed with two empty
 * strings on a BobAadhaarSeed host.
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

public class AadhaarSeedReceiptDialog extends DialogFragment {

    TextView aadhaarMessage1, aadhaarMessage2, aadhaarMessage3, aadhaarMessage4, aadhaarMessage5;
    Button aadhaarCloseButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, because Android rejects
        // requestFeature once content has been added.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.bob_aadharseed_receipt);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();

        Context c = getActivity();
        Intent intent = getActivity().getIntent();
        // A missing extra comes back as null, and the concatenations below then show it as text,
        // for example Date :null.
        String msg = intent.getStringExtra("MESSAGE");
        String transaction_id = intent.getStringExtra("ID");
        String date = intent.getStringExtra("DATE");
        String time = intent.getStringExtra("TIME");

        aadhaarMessage1 = (TextView) d.findViewById(R.id.lblmessage1);
        aadhaarMessage2 = (TextView) d.findViewById(R.id.lblmessage2);
        aadhaarMessage3 = (TextView) d.findViewById(R.id.lblmessage3);
        aadhaarMessage4 = (TextView) d.findViewById(R.id.lblmessage4);
        aadhaarMessage5 = (TextView) d.findViewById(R.id.lblmessage5);

        aadhaarCloseButton = (Button) d.findViewById(R.id.close);

        // The title and message use the shared regular font, and the three receipt details use the
        // bold one.
        aadhaarMessage1.setTypeface(AppState.regularFont);
        aadhaarMessage2.setTypeface(AppState.regularFont);
        aadhaarMessage3.setTypeface(AppState.boldFont);
        aadhaarMessage4.setTypeface(AppState.boldFont);
        aadhaarMessage5.setTypeface(AppState.boldFont);

        aadhaarMessage1.setText("Aadhaar Number Seeding");
        aadhaarMessage2.setText(msg);
        aadhaarMessage3.setText("Transaction ID :"+transaction_id);
        aadhaarMessage4.setText("Date :"+date);
        aadhaarMessage5.setText("Time :"+time);

        aadhaarCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // FLAG_SECURE keeps the receipt out of screenshots and off non-secure displays. Any
        // exception from setting it is swallowed, so the dialog is still returned.
        try{d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);} catch (Exception e){}
        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs for every dismissal, including the back key. A host of any other type
        // gets no callback.
        final Activity activity = getActivity();
        if (activity instanceof BobAadhaarSeed) {
            ((BobAadhaarSeed) activity).onDialogDismissed("","");
        }
    }
}

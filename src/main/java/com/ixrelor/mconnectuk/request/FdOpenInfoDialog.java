/*
 * Shows a full-screen, untitled information dialog about opening a fixed deposit. All of its text
 * comes from the layout, and the code only applies typefaces and wires the close button. However
 * the dialog is dismissed, onDismiss sends OPENFD with an empty argument to a BobFdRdInfoList
 * host, so closing it is what moves that flow on.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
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

public class FdOpenInfoDialog extends DialogFragment {

    TextView fdMessage, fdMessage1, fdMessage2, fdMessage3, fdMessage4;
    Button fdCloseButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = new Dialog(getActivity());
        // requestFeature must come before setContentView, or Android throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.bob_fdopen_info);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();

        Context c = getActivity();

        fdMessage = (TextView) d.findViewById(R.id.lblmessage);
        fdMessage1 = (TextView) d.findViewById(R.id.lblmessage1);
        fdMessage2 = (TextView) d.findViewById(R.id.lblmessage2);
        fdMessage3 = (TextView) d.findViewById(R.id.lblmessage3);
        fdMessage4 = (TextView) d.findViewById(R.id.lblmessage4);

        fdCloseButton = (Button) d.findViewById(R.id.close);

        // The first label uses the regular font and the four detail labels use bold. Their text is
        // left as the layout defines it.
        fdMessage.setTypeface(AppState.regularFont);
        fdMessage1.setTypeface(AppState.boldFont);
        fdMessage2.setTypeface(AppState.boldFont);
        fdMessage3.setTypeface(AppState.boldFont);
        fdMessage4.setTypeface(AppState.boldFont);

        fdCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The flag keeps the screen out of screenshots. A failure is swallowed, so the dialog is
        // still returned.
        try{d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);} catch (Exception e){}
        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        // Hosts of other types get no callback, so the OPENFD step does not start.
        if (activity instanceof BobFdRdInfoList) {
            ((BobFdRdInfoList) activity).onActionRequested("OPENFD","");
        }
    }
}

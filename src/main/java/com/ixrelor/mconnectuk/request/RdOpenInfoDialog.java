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

/**
 * Shows a full-screen, untitled information dialog about opening a recurring deposit. All of its
 * wording comes from the layout. When the dialog is dismissed by the close button or otherwise,
 * onDismiss asks a BobFdRdInfoList host to carry on with OPENRD and an empty argument.
 */
public class RdOpenInfoDialog extends DialogFragment {

    TextView rdMessage, rdMessage1, rdMessage2, rdMessage3, rdMessage4;
    Button rdCloseButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = new Dialog(getActivity());
        // Android accepts this feature request only before content is set.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.bob_rdopen_info);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();

        Context c = getActivity();

        rdMessage = (TextView) d.findViewById(R.id.lblmessage);
        rdMessage1 = (TextView) d.findViewById(R.id.lblmessage1);
        rdMessage2 = (TextView) d.findViewById(R.id.lblmessage2);
        rdMessage3 = (TextView) d.findViewById(R.id.lblmessage3);
        rdMessage4 = (TextView) d.findViewById(R.id.lblmessage4);


        rdCloseButton = (Button) d.findViewById(R.id.close);

        // The lead label is regular, and the four detail labels are bold. None of their texts are
        // changed here.
        rdMessage.setTypeface(AppState.regularFont);
        rdMessage1.setTypeface(AppState.boldFont);
        rdMessage2.setTypeface(AppState.boldFont);
        rdMessage3.setTypeface(AppState.boldFont);
        rdMessage4.setTypeface(AppState.boldFont);


        rdCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The secure flag blocks screen capture of this screen. A failure is caught silently, and
        // the dialog is still returned.
        try{d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);} catch (Exception e){}
        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        // Only a BobFdRdInfoList host receives OPENRD, so hosting this dialog elsewhere ends the
        // flow at dismissal.
        if (activity instanceof BobFdRdInfoList) {
            ((BobFdRdInfoList) activity).onActionRequested("OPENRD","");
        }
    }
}

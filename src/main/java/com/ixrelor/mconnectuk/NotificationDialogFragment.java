/*
 * Opens a full-screen, title-less dialog that lists AppState.notifications through
 * AlertNotificationAdapter, with a close button that dismisses it. populateList depends on
 * activity and listView, so it works only after onCreateDialog has set both.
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
import android.widget.ListView;

public class NotificationDialogFragment extends DialogFragment {

    Button closeButton;
    ListView listView;
    Activity activity;

    public void populateList() {
        try {
            // With no notifications, no adapter is set and the list stays empty. A null list or a
            // null listView is swallowed by the catch.
            if (AppState.notifications.size() > 0) {
                AlertNotificationAdapter adapter = new AlertNotificationAdapter(activity, AppState.notifications);
                listView.setAdapter(adapter);
            }
        } catch (Exception ee) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.bob_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Kept for populateList, which builds the adapter from it.
        activity = getActivity();
        listView = (ListView) dialog.findViewById(android.R.id.list);
        closeButton = (Button) dialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called after listView has been found, so the adapter has a view to attach to.
        populateList();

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
    }
}

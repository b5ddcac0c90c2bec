/*
 * Builds and shows the update dialog for BobSplashActivity. It keeps the message and the
 * availability flag, which the two button listeners read back through this object together with
 * the splash reference.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

class UpdateDialogRunnable implements Runnable {
    final Activity dialogActivity;
    final String message;
    final long availableFlag;
    final BobSplashActivity splash;

    UpdateDialogRunnable(BobSplashActivity splash, Activity dialogActivity, String message,
                         long availableFlag) {
        this.splash = splash;
        this.dialogActivity = dialogActivity;
        this.message = message;
        this.availableFlag = availableFlag;
    }

    @Override
    public void run() {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(dialogActivity);
        confirmDialogBuilder.setTitle(splash.getResources().getString(R.string.app_name));
        confirmDialogBuilder.setMessage(message);
        // Not cancelable, so the user must pick a button, and each button ends the splash.
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setPositiveButton("UPDATE NOW", new UpdateNowListener(this));
        confirmDialogBuilder.setNegativeButton("UPDATE LATER", new UpdateLaterListener(this));
        AlertDialog confirmDialog = confirmDialogBuilder.create();
        confirmDialog.show();
        // Called after show(), because an AlertDialog's buttons exist only once it is shown.
        splash.styleDialogButtons(confirmDialog, true, true);
    }
}

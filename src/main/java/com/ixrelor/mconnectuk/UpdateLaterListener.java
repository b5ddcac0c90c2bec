/*
 * Handles the update-later choice by carrying on the splash flow as if no update had been offered.
 * A flag of 1 opens the login screen with the splash's topic. Any other value opens the silent SMS
 * screen, and then the splash finishes.
 */
package com.ixrelor.mconnectuk;

import android.content.DialogInterface;
import android.content.Intent;

class UpdateLaterListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable runnable;

    UpdateLaterListener(UpdateDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (runnable.availableFlag == 1) {
            Intent intent = new Intent(runnable.dialogActivity, BobLoginActivity.class);
            intent.putExtra("TOPIC", runnable.splash.topicName);
            runnable.splash.startActivity(intent);
        } else {
            // regSms is set in handleResult before the dialog appears whenever the flag is not 1.
            // Element 0 is the provider number and element 1 the key.
            String[] data = runnable.splash.regSms.split("\\|");
            Intent intent = new Intent(runnable.dialogActivity, BobSilentSMS.class);
            intent.putExtra("PROVIDER_NUM", data[0]);
            intent.putExtra("SMS_KEY", data[1]);
            runnable.splash.startActivity(intent);
        }

        runnable.splash.finish();
    }
}

/*
 * When the user picks update now, opens AppConfig.playStoreUrl with an ACTION_VIEW intent and
 * finishes the splash, so the login and SMS screens are not reached.
 */
package com.ixrelor.mconnectuk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateNowListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable runnable;

    UpdateNowListener(UpdateDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConfig.playStoreUrl));
        runnable.splash.startActivity(i);
        // Finishing the splash ends the launch flow; the next start of the app runs it again from
        // the beginning.
        runnable.splash.finish();
    }
}

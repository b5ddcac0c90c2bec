/*
 * Dismisses the amount dialog without delivering anything. It clears dialogShowing so that
 * RecordTask runs are no longer held back.
 */
package com.ralnoria.tone;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final SoundRecorder recorder;

    CancelClickListener(SoundRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onClick(View v) {
        this.recorder.dialogShowing = false;
        this.recorder.amountDialog.cancel();
    }
}

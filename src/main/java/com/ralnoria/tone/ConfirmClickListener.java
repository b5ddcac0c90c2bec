/*
 * Handles the amount dialog's confirm button. A valid amount is prefixed and delivered with the
 * stored code, type and flags, and the dialog closes. An invalid one leaves the dialog open with
 * "Invalid Amount" shown on the field.
 */
package com.ralnoria.tone;

import android.view.View;
import android.widget.EditText;

class ConfirmClickListener implements View.OnClickListener {
    final SoundRecorder recorder;
    final EditText amountField;
    final String prefix;
    final int code;
    final int type;
    final int flags;

    ConfirmClickListener(SoundRecorder recorder, EditText editText, String prefix, int code, int type, int flags) {
        this.recorder = recorder;
        this.amountField = editText;
        this.prefix = prefix;
        this.code = code;
        this.type = type;
        this.flags = flags;
    }

    @Override
    public void onClick(View v) {
        String amountToken = this.amountField.getText().toString();
        if (SoundRecorder.checkAmount(this.recorder, amountToken)) {
            // Both parts are trimmed before joining: prefix "ab " and amount "0.15" give "ab0.15".
            amountToken = this.prefix.trim() + amountToken.trim();
            this.recorder.deliverDecodedData(amountToken, this.code, this.type, this.flags);
            // The flag is cleared before the dialog closes, so a RecordTask that runs afterwards
            // may start its transaction.
            this.recorder.dialogShowing = false;
            this.recorder.amountDialog.cancel();
            return;
        }
        this.amountField.setError("Invalid Amount");
    }
}

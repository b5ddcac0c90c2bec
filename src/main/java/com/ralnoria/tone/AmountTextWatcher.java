/*
 * Keeps an amount field in a fixed two-decimal form as the user types. On each edit it strips dots
 * and spaces, puts the decimal point before the last two digits, trims or adds leading zeros, and
 * writes the result back with the cursor at the end.
 */
package com.ralnoria.tone;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class AmountTextWatcher implements TextWatcher {
    final SoundRecorder recorder;
    final EditText amountField;

    AmountTextWatcher(SoundRecorder recorder, EditText editText) {
        this.recorder = recorder;
        this.amountField = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The setText below fires this callback again. pendingDisplay is set around that call so
        // the nested call skips, and an emptied field is left empty.
        if (s.length() != 0 && !this.recorder.pendingDisplay) {

            String amountString = s.toString().replace(".", "").replace(" ", "");
            String soFar;

            soFar = amountString;

            // Typing 1 into an empty field gives 001, then 0.01. Typing 5 next strips to 0015,
            // becomes 00.15, and the leading-zero trim turns it into 0.15.
            if (amountString.length() == 1) {
                soFar = "00" + soFar;
            }

            if (soFar.length() > 1) {
                soFar = soFar.substring(0, soFar.length() - 2) + "." + soFar.substring(soFar.length() - 2, soFar.length());
            }

            this.recorder.pendingDisplay = true;
            String first = soFar.substring(0, 1);

            if (soFar.length() > 4 && first.equals("0")) {
                soFar = soFar.substring(1, soFar.length());
            }

            // When only two digits are left, the result has nothing before the point: deleting
            // from 0.15 leaves 01, which becomes .01 and then 0.01.
            if (soFar.length() < 4) {
                soFar = "0" + soFar;
            }

            this.amountField.setText(soFar);
            this.amountField.setSelection(this.amountField.getText().length());
            this.recorder.pendingDisplay = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

/*
 * Holds the amount, channel, duration and mode for one deferred transaction on a SoundRecorder.
 */
package com.ralnoria.tone;

/**
 * Starts a TransactionTask unless the amount dialog is currently showing.
 */
class RecordTask implements Runnable {
    final SoundRecorder recorder;
    final String amount;
    final int channel;
    final int duration;
    final int mode;

    RecordTask(SoundRecorder recorder, String amount, int channel, int duration, int mode) {
        this.recorder = recorder;
        this.amount = amount;
        this.channel = channel;
        this.duration = duration;
        this.mode = mode;
    }

    @Override
    public void run() {
        SoundRecorder soundRecorder;
        // dialogShowing is read when the task runs, not when it is created. A dialog opened in
        // between therefore suppresses the transaction.
        if (!this.recorder.dialogShowing) {
            soundRecorder = this.recorder;
            soundRecorder.new TransactionTask(this.amount, this.channel, this.duration, this.mode).execute(new Void[0]);
        }
    }
}

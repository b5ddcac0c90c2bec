/*
 * Reads recorded audio in 1024-sample blocks until the recorder's audioRecord becomes null. Mode 8
 * sends each block only to the musical-tone detector, mode 7 sends it to both the detector and
 * dispatchSamples, and any other mode sends it only to dispatchSamples.
 */
package com.ralnoria.tone;

class RecordingLoopTask implements Runnable {
    final SoundRecorder recorder;
    final int mode;

    RecordingLoopTask(SoundRecorder recorder, int mode) {
        this.recorder = recorder;
        this.mode = mode;
    }

    @Override
    public void run() {
        short[] buf = new short[1024];
        synchronized (this) {
            // If audioRecord is already null, recording never starts and the task ends.
            if (this.recorder.audioRecord == null) {
                return;
            }
            this.recorder.audioRecord.startRecording();
        }
        while (true) {
            synchronized (this) {
                // This null check runs on every pass and is the loop's only exit, so clearing
                // audioRecord stops the task.
                if (this.recorder.audioRecord == null) {
                    return;
                }
                this.recorder.audioRecord.read(buf, 0, 1024);
                if (this.mode == 8 || this.mode == 7) {
                    this.recorder.musicalToneRecorder.processSamples(buf);
                }
                // The mode == 7 test is needed because mode 7 is also != 8; the condition is false
                // only for mode 8.
                if (this.mode == 7 || this.mode != 8) {
                    SoundRecorder.dispatchSamples(this.recorder, buf);
                }
            }
        }
    }
}

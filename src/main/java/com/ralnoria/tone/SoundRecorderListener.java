/*
 * Called when the musical-tone detector finds data. It stops recording, passes the found string
 * and length to dataFoundListener with false and Short.MIN_VALUE, and then clears recordingOn.
 */
package com.ralnoria.tone;

class SoundRecorderListener implements SoundRecorderMusicalTones.FoundListener {
    final SoundRecorder recorder;

    SoundRecorderListener(SoundRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onFound(String bytes, int length) {
        this.recorder.stopRecording();
        this.recorder.dataFoundListener.onDataFound(bytes, length, false, Short.MIN_VALUE);
        this.recorder.recordingOn = false;
    }
}

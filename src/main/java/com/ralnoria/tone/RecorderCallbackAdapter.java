/*
 * Forwards processing results and errors to the recorder's dataFoundListener. The field is read at
 * each call, so a listener set or cleared later is honoured, and with no listener the result is
 * dropped.
 */
package com.ralnoria.tone;

import app.network.ProcessingTask;

class RecorderCallbackAdapter implements ProcessingTask.ResultCallback {
    final SoundRecorder recorder;

    RecorderCallbackAdapter(SoundRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onProcessComplete(int resultCode, Object data) {
        if (this.recorder.dataFoundListener != null) {
            this.recorder.dataFoundListener.onProcessComplete(resultCode, data);
        }
    }

    @Override
    public void onErrorResponse(int resultCode, String error) {
        if (this.recorder.dataFoundListener != null) {
            this.recorder.dataFoundListener.onErrorResponse(resultCode, error);
        }
    }
}

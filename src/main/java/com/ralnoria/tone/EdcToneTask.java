/*
 * Generates the EDC tone in native code from the code and license key and streams it once at 44100
 * Hz. EdcToneListener finishes playback at the end marker.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;
import android.util.Log;

class EdcToneTask implements Runnable {
    final SoundPlayer player;
    final String edcCode;

    EdcToneTask(SoundPlayer player, String edcCode) {
        this.player = player;
        this.edcCode = edcCode;
    }

    @Override
    public void run() {
        this.player.payloadBytes = this.player.genEDCToneNative(this.edcCode, this.player.licenseKey);

        if (this.player.payloadBytes != null) {
            // The frame count of 16-bit mono data is half the byte length, and the marker set to
            // it fires after the whole payload has played.
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new EdcToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        } else {
            // A null payload is logged under the SoundPlayer tag, then playing is cleared and the
            // listener is told "Expired".
            Log.e(SoundPlayer.class.getSimpleName(), "null");
            this.player.playing = false;
            this.player.playbackListener.onPlaybackFinished("Expired");
        }
    }
}

/*
 * Plays the tone for a message once. The payload is built in native code from the message and
 * license key and streamed at 44100 Hz, with ToneListener finishing up at the end marker.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class ToneTask implements Runnable {
    final SoundPlayer player;
    final String message;

    ToneTask(SoundPlayer player, String message) {
        this.player = player;
        this.message = message;
    }

    public void run() {
        this.player.payloadBytes = this.player.genToneNative(this.message, this.player.licenseKey);
        if (this.player.payloadBytes != null) {
            // Half the byte length is the frame count of 16-bit mono data. The marker at that
            // position marks the last sample.
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new ToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
            return;
        }
        // Reached only when native generation returned null. The listener is then told "Expired"
        // without a track ever being created.
        this.player.playing = false;
        this.player.playbackListener.onPlaybackFinished("Expired");
    }
}

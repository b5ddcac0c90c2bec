/*
 * Builds the amount tone in native code from the amount text and the player's license key. It
 * plays the tone once on a streaming AudioTrack, and AmountToneListener takes over at the end
 * marker. A null payload instead ends playback at once with "Expired".
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class AmountToneTask implements Runnable {
    final SoundPlayer player;
    final String amountText;

    AmountToneTask(SoundPlayer player, String amountText) {
        this.player = player;
        this.amountText = amountText;
    }

    public void run() {
        this.player.payloadBytes = this.player.genAmountToneNative(this.amountText, this.player.licenseKey);
        if (this.player.payloadBytes != null) {
            // The payload is 16-bit mono PCM, so half its byte count is its frame count: 88200
            // bytes is 44100 frames, one second at 44100 Hz.
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            // The buffer is sized to the whole payload, so the single write after play fits, and
            // the marker at the frame count fires after the last sample.
            this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new AmountToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
            return;
        }
        this.player.playing = false;
        this.player.playbackListener.onPlaybackFinished("Expired");
    }
}

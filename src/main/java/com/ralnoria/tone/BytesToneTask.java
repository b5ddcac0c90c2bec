/*
 * Builds a tone payload in native code from a timestamp and the license key and plays it once on a
 * 44100 Hz streaming track. BytesToneListener handles the end marker, and a null payload ends
 * playback at once with "Expired".
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class BytesToneTask implements Runnable {
    final SoundPlayer player;
    final long timestamp;

    BytesToneTask(SoundPlayer player, long timestamp) {
        this.player = player;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        this.player.payloadBytes = this.player.genToneBytesNative(this.timestamp, this.player.licenseKey);
        if (this.player.payloadBytes != null) {
            // The frame count is half the byte length of 16-bit mono data, and the marker set to
            // it fires after the last written sample.
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new BytesToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        } else {
            this.player.playing = false;
            this.player.playbackListener.onPlaybackFinished("Expired");
        }
    }
}

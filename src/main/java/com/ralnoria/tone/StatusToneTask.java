/*
 * Plays a status tone once from a native payload for the enabled flag and license key.
 * StatusToneListener handles the end marker, and a null payload ends playback with "Expired".
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class StatusToneTask implements Runnable {
    final SoundPlayer player;
    final boolean enabled;

    StatusToneTask(SoundPlayer player, boolean enabled) {
        this.player = player;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        SoundPlayer soundPlayer = this.player;
        // The flag is passed to native code as an int: 1 for enabled, 0 otherwise.
        soundPlayer.payloadBytes = soundPlayer.genToneStatusNative(this.enabled ? 1 : 0, this.player.licenseKey);
        if (this.player.payloadBytes != null) {
            // The frame count of 16-bit mono data is half the byte length. The marker at that
            // position fires once the whole payload has played.
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new StatusToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        } else {
            this.player.playing = false;
            this.player.playbackListener.onPlaybackFinished("Expired");
        }
    }
}

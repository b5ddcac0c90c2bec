/*
 * Plays the IVR tone once from a native payload built from the code and license key.
 * IvrToneListener handles the end marker, and a null payload ends playback with "Expired".
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class IvrToneTask implements Runnable {
    final SoundPlayer player;
    final String ivrCode;

    IvrToneTask(SoundPlayer player, String ivrCode) {
        this.player = player;
        this.ivrCode = ivrCode;
    }

    @Override
    public void run() {
        this.player.payloadBytes = this.player.genToneForIVRNative(this.ivrCode, this.player.licenseKey);
        if (this.player.payloadBytes != null) {
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            // The track runs at 8000 Hz rather than 44100 Hz, so the same frame count lasts
            // longer: 16000 bytes is 8000 frames, one second.
            this.player.audioTrack = new AudioTrack(3, 8000, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new IvrToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        } else {
            this.player.playing = false;
            this.player.playbackListener.onPlaybackFinished("Expired");
        }
    }
}

/*
 * Starts the repeating anti-duplication tone. It gets the payload from native code for the tone id
 * and license key and streams copies of it at 44100 Hz. AntiDuplicationListener then moves the
 * marker forward and queues another copy each time one copy has played.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;
import android.os.Handler;

class AntiDuplicationTask implements Runnable {
    final SoundPlayer player;
    final int toneId;
    final Handler handler;

    AntiDuplicationTask(SoundPlayer player, int toneId, Handler handler) {
        this.player = player;
        this.toneId = toneId;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.player.payloadBytes = this.player.genAntiDuplicationToneNative(this.toneId, this.player.licenseKey);
        SoundPlayer soundPlayer = this.player;
        soundPlayer.sampleIndex = soundPlayer.payloadBytes.length / 2;
        this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
        // The first marker falls after one copy. From then on the listener advances it by the same
        // frame count, so it fires once per copy.
        this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
        this.player.audioTrack.setPlaybackPositionUpdateListener(new AntiDuplicationListener(this));
        this.player.audioTrack.play();
        // Three copies are written up front, but the track buffer holds only one. These blocking
        // writes therefore return only as earlier copies drain, which leaves a backlog ahead of
        // the marker-driven rewrites.
        this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
    }
}

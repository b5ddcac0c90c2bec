/*
 * Keeps the anti-duplication tone repeating. Each time the marker is reached, it moves the marker
 * one payload length further and posts a rewrite of the payload to the task's handler, so the next
 * marker falls at the end of the next copy.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class AntiDuplicationListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final AntiDuplicationTask task;

    AntiDuplicationListener(AntiDuplicationTask task) {
        this.task = task;
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
        this.task.player.audioTrack.setNotificationMarkerPosition(this.task.player.audioTrack.getNotificationMarkerPosition() + this.task.player.sampleIndex);
        this.task.handler.post(new AntiDuplicationRewriteTask(this));
    }

    @Override
    public void onPeriodicNotification(AudioTrack x) {

    }
}

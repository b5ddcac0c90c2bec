/*
 * Ends a status tone at its end marker. It detaches the listener, stops the track (ignoring an
 * IllegalStateException), releases it, clears playing and reports the status as the text "true" or
 * "false" to the playback listener if one is set.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class StatusToneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final StatusToneTask task;

    StatusToneListener(StatusToneTask task) {
        this.task = task;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        this.task.player.audioTrack.setPlaybackPositionUpdateListener(null);
        try {
            this.task.player.audioTrack.stop();
        } catch (IllegalStateException ignored) {
        }

        this.task.player.audioTrack.release();
        this.task.player.playing = false;

        if (this.task.player.playbackListener != null) {
            this.task.player.playbackListener.onPlaybackFinished(this.task.enabled ? "true" : "false");
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}

/*
 * Ends a timestamp tone at its end marker. It removes the listener, stops the track (ignoring an
 * IllegalStateException), releases it, clears playing and reports the timestamp as decimal text to
 * the playback listener when one is set.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class BytesToneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final BytesToneTask task;

    BytesToneListener(BytesToneTask task) {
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
            this.task.player.playbackListener.onPlaybackFinished(this.task.timestamp + "");
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}

/*
 * Ends a message tone at its end marker. It detaches the listener, stops the track (ignoring an
 * IllegalStateException), releases it, clears playing and reports the original message to the
 * playback listener when one is set.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class ToneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final ToneTask task;

    ToneListener(ToneTask task) {
        this.task = task;
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
        this.task.player.audioTrack.setPlaybackPositionUpdateListener(null);
        try {
            this.task.player.audioTrack.stop();
        } catch (IllegalStateException ignored) {

        }
        this.task.player.audioTrack.release();
        this.task.player.playing = false;
        if (this.task.player.playbackListener != null) {
            this.task.player.playbackListener.onPlaybackFinished(this.task.message);
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack x) {

    }
}

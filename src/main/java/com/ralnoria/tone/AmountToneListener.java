/*
 * Finishes an amount tone when the marker at the end of its samples is reached. It detaches
 * itself, stops the track (ignoring an IllegalStateException), releases it, clears the player's
 * playing flag and reports the amount text to the playback listener if one is set.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class AmountToneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final AmountToneTask task;

    AmountToneListener(AmountToneTask task) {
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
            this.task.player.playbackListener.onPlaybackFinished(this.task.amountText);
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack x) {

    }
}

/*
 * Ends a wallet tone at its end marker. It detaches the listener, stops the track (ignoring an
 * IllegalStateException), releases it, clears playing and reports the fixed text "Valid" when a
 * playback listener is set.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class WalletToneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final WalletToneTask task;

    WalletToneListener(WalletToneTask task) {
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
            this.task.player.playbackListener.onPlaybackFinished("Valid");
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}

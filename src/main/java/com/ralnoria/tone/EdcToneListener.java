/*
 * Closes out an EDC tone at its end marker. It detaches the listener, stops the track (ignoring an
 * IllegalStateException), releases it and clears playing before reporting.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class EdcToneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final EdcToneTask task;

    EdcToneListener(EdcToneTask task) {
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
            // Only the first 30 characters are reported: a 45-character code is cut to 30, and
            // shorter codes pass unchanged.
            String s = this.task.edcCode.length() > 30 ? this.task.edcCode.substring(0, 30) : this.task.edcCode;
            this.task.player.playbackListener.onPlaybackFinished(s);
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}

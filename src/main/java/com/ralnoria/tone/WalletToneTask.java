/*
 * Plays a wallet tone once. Native code builds the payload from the amount, key, nonce, the
 * player's toneString and the license key, and WalletToneListener finishes playback at the end
 * marker.
 */
package com.ralnoria.tone;

import android.media.AudioTrack;

class WalletToneTask implements Runnable {
    final SoundPlayer player;
    final String amount;
    final String key;
    final String nonce;

    WalletToneTask(SoundPlayer player, String amount, String key, String nonce) {
        this.player = player;
        this.amount = amount;
        this.key = key;
        this.nonce = nonce;
    }

    @Override
    public void run() {
        // toneString.getBytes() uses the platform default charset, so non-ASCII characters in it
        // are encoded however the device is configured.
        this.player.payloadBytes = this.player.genToneWalletNative(this.amount,
                this.key,
                this.nonce,
                this.player.toneString.getBytes(),
                this.player.licenseKey);

        if (this.player.payloadBytes != null) {
            // Half the byte length gives the frame count of 16-bit mono data. The marker at that
            // count fires after the whole payload.
            this.player.sampleIndex = this.player.payloadBytes.length / 2;
            this.player.audioTrack = new AudioTrack(3, 44100, 4, 2, this.player.sampleIndex * 2, 1);
            this.player.audioTrack.setNotificationMarkerPosition(this.player.sampleIndex);
            this.player.audioTrack.setPlaybackPositionUpdateListener(new WalletToneListener(this));
            this.player.audioTrack.play();
            this.player.audioTrack.write(this.player.payloadBytes, 0, this.player.payloadBytes.length);
        } else {
            // When native generation returns null, playing is cleared and "Expired" is reported
            // instead of "Valid".
            this.player.playing = false;
            this.player.playbackListener.onPlaybackFinished("Expired");
        }
    }
}

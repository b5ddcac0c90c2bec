/*
 * Appends one more copy of the player's payload to the streaming track. AntiDuplicationListener
 * posts it on the task's handler each time a marker passes.
 */
package com.ralnoria.tone;

class AntiDuplicationRewriteTask implements Runnable {
    final AntiDuplicationListener listener;

    AntiDuplicationRewriteTask(AntiDuplicationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.task.player.audioTrack.write(this.listener.task.player.payloadBytes, 0, this.listener.task.player.payloadBytes.length);
    }
}

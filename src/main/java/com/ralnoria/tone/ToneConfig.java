package com.ralnoria.tone;

/**
 * ToneConfig holds the configuration for tone
 * transmission and recording
 */
class ToneConfig {
    /** Tone start frequency */
    private int startFreq;

    /** Tone end frequency */
    private int endFreq;

    /** Flag to turn on/off tone playback */
    private boolean enabled;

    /** Output volume of tone */
    private int volume;

    /** Gain on recorded waveform */
    private int gain;

    /**
     * Class constructor
     */
    ToneConfig(int startFreq, int endFreq, boolean enabled, int volume, int gain) {
        // No range or ordering checks are made between startFreq and endFreq.
        this.startFreq = startFreq;
        this.endFreq = endFreq;
        this.enabled = enabled;
        this.volume = volume;
        this.gain = gain;
    }

    /**
     * Gets the tone start frequency
     * @return start frequency
     */
    public int getStartFreq() {
        // Returns the stored value exactly as set.
        return startFreq;
    }

    /**
     * Sets the tone start frequency
     */
    public void setStartFreq(int startFreq) {
        // No check against endFreq is made here.
        this.startFreq = startFreq;
    }

    /**
     * Sets the enabled state of the tone player
     */
    public void setEnabled(boolean enabled) {
        // Only updates this holder. Nothing in this class acts on the flag.
        this.enabled = enabled;
    }

    /**
     * Gets the tone end frequency
     * @return end frequency
     */
    public int getEndFreq() {
        // Returns the stored value exactly as set.
        return endFreq;
    }

    /**
     * Sets the tone end frequency
     */
    public void setEndFreq(int endFreq) {
        // No check against startFreq is made here.
        this.endFreq = endFreq;
    }

    /**
     * Gets the enabled state of the tone player
     * @return true if enabled
     */
    public boolean isEnabled() {
        // Reflects the constructor value or the last setEnabled call.
        return enabled;
    }

    /**
     * Sets the output volume of the tone
     */
    public void setVolume(int volume) {
        // The value is stored without any range clamp.
        this.volume = volume;
    }

    /**
     * Gets the output volume of the tone
     * @return output volume
     */
    public int getVolume() {
        // Returns the stored value exactly as set.
        return volume;
    }

    /**
     * Sets the channel gain
     */
    public void setGain(int gain) {
        // The value is stored without any range clamp.
        this.gain = gain;
    }

    /**
     * Gets the channel gain
     * @return gain value
     */
    public int getGain() {
        // Returns the stored value exactly as set.
        return this.gain;
    }
}

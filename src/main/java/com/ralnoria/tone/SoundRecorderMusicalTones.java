package com.ralnoria.tone;

/**
 * Runs recorded audio frames through an FFT and hands each spectrum to
 * native code, which reports back when a tone payload has been detected.
 */
public class SoundRecorderMusicalTones
{

    /** Logging tag */
    private static final String TAG = "SoundRecorderMusicalTones";

    /** Size of the FFT transforms */
    public static final int FRAME_SIZE = 1024;

    /** How many samples to scroll per frame */
    public static final int HOP_SIZE = 441;

    /** Classes implementing this can get called back when data is found */
    public interface FoundListener
    {
        /**
         * Reports the decoded payload text and the confidence value passed up from native code.
         */
        void onFound(String found, int confidence);
    }

    /** Callback listener for when data is found */
    private FoundListener listener;

    /**
     * Not read or written by any method of this class.
     */
    private boolean initialized = false;

    /** Where the scan of the next frame left off */
    int bufferPos;

    /** Converts time domain samples to frequency domain */
    private FFT fft;

    /** The epoch that the time counter starts at */
    private long startEpochMillis = 1464859556520L;

    /**
     * Not read or written by any method of this class.
     */
    private int intervalSeconds = 60;

    private boolean enabled = false;

    private boolean running = false;

    private String sessionId;

    /**
     * The previous and current blocks of recorded samples, and the frame
     * assembled from them starting at bufferPos
     */
    short[] previousFrame, currentFrame, frame;

    /** fft input buffers */
    double[] real, imag;

    /**
     * Not allocated by startRecording, so it stays null.
     */
    double[] magnitude;

    double[] power;

    /**
     * Constructs a new SoundRecorderMusicalTones object
     */
    public SoundRecorderMusicalTones(boolean enabled, String sessionId)
    {
        this.enabled = enabled;
        this.sessionId = sessionId;
    }

    /**
     * Returns the start epoch plus whole days; for example, day 2 adds 172,800,000 ms. The long
     * literals keep the product from overflowing int.
     */
    private long timeForDay(int day)
    {
        return startEpochMillis + (day * 24L * 60L * 60L * 1000L);
    }

    private static native void initRecordingNative(String sessionId);
    /**
     * Called once per frame with the transformed buffers. Native code may call back into
     * processStreamOnFound.
     */
    private native void processFreqsNative(double[] real, double[] imag, String sessionId);

    /** Called from native code when a payload has been detected */
    private void processStreamOnFound(String found, int conf)
    {
        // The running check delivers only the first detection. stopRecording clears the flag
        // before the listener runs.
        if (running) {
            stopRecording();
            if (listener != null) {
                listener.onFound(found, conf);
            }
        }
    }

    /**
     * Stops the recording engine
     */
    public void stopRecording()
    {
        running = false;
    }

    /**
     * Attach a callback to handle data when found
     */
    public void setListener(FoundListener listener)
    {
        this.listener = listener;
    }

    /**
     * Processes samples from calling object
     */
    public void processSamples(short[] samples)
    {
        // Each block must be exactly FRAME_SIZE samples, because frames are stitched from two
        // consecutive blocks.
        previousFrame = currentFrame;
        currentFrame = samples;

        // The previous block moved one frame back
        bufferPos = bufferPos - FRAME_SIZE;

        // Frames start every HOP_SIZE samples. Starting at bufferPos 0, frames begin at 0, 441 and
        // 882 within the block pair. At 1323 the loop stops, and the next call carries 1323 - 1024
        // = 299 forward.
        while (bufferPos <= FRAME_SIZE) {

            //Buffer into frame
            short currentSample;
            for (int i=0; i<FRAME_SIZE; ++i) {
                // Offsets below FRAME_SIZE fall in the older block and the rest fall in the newer
                // one. At bufferPos 1024 the frame is all from the newer block.
                if (bufferPos+i < FRAME_SIZE) {
                    currentSample = previousFrame[bufferPos+i];
                } else {
                    currentSample = currentFrame[bufferPos+i-FRAME_SIZE];
                }
                frame[i] = currentSample;
            }

            // Load into fft input
            for (int i=0; i<FRAME_SIZE; ++i) {
                real[i] = frame[i];
                // The input is real audio, so the imaginary parts are zeroed every frame.
                imag[i] = 0;
            }

            // Do the fft
            fft.FFTMusicalTones(real, imag);

            // Process the transform
            processFreqsNative(real, imag, sessionId);

            // Move ahead
            bufferPos = bufferPos + HOP_SIZE;
        }
    }

    /**
     * Starts the recording engine
     */
    public void startRecording()
    {
        // Repeated calls while running leave the scratch buffers and native state untouched.
        if (!isRunning()) {
            running = true;
            initRecordingNative(sessionId);
            fft = FFT.createMusicalTones(FRAME_SIZE);

            // Create all the scratch arrays
            previousFrame = new short[FRAME_SIZE];
            currentFrame = new short[FRAME_SIZE];
            frame = new short[FRAME_SIZE];
            real = new double[FRAME_SIZE];
            imag = new double[FRAME_SIZE];
            // The first processSamples call moves this to 0. Its frames then blend a zeroed
            // previous block with the first real block.
            bufferPos = FRAME_SIZE; // Reset

        }
    }

    public boolean isRunning()
    {
        return running;
    }

}

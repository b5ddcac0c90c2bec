/*
 * Captures microphone audio at 44100 Hz and turns it into spectra that native code decodes into
 * data carried by acoustic tones. startRecording checks the mode and sender, opens an AudioRecord,
 * optionally plays a SoundPlayer tone, hands EDC senders to a SoundRecorderMusicalTones instance
 * and then runs a RecordingLoopTask thread. Sample blocks reach processSamples or
 * processDataBlocks, which cut them into 256- or 512-point frames, take FFT magnitudes of a fixed
 * band of bins and pass them to native code. The processStream...OnFound methods stop recording
 * and notify the OnDataFoundListener, except that text starting with "B4" is posted to the main
 * thread as a RecordTask.
 */
package com.ralnoria.tone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.network.ProcessingTask;
import com.ixrelor.mconnectuk.R;
import network.NetworkChecker;

public class SoundRecorder {
    /**
     * The String overload carries decoded text with a status flag, the long overload carries
     * numeric payloads, and the remaining two methods report completion and errors with a numeric
     * code.
     */
    public interface OnDataFoundListener {
        /**
         * Called when string data is found
         *
         * @param data     The data found
         * @param position Position reported for the data
         * @param status   Status flag
         * @param sender   ID of the sender
         */
        public void onDataFound(String data, int position, boolean status, short sender);


        /**
         * Called when long data is found
         * @param data
         * @param senderID
         */
        void onDataFound(long data, int position, short senderID);

        /**
         * Called when processing is complete
         * @param errorCode
         * @param message
         */
        public void onProcessComplete(int errorCode, Object message);

        /**
         * processTransactionData reports -107 here, and onTtRequestPayeeDetails reports 101, 105
         * or 107, each with a message string.
         */
        void onErrorResponse(int code, Object object);

    }

    // O.S> sample rate
    private final int sampleRate = 44100;
    /**
     * Created by startRecording when absent and set back to null by stopRecording; processFrame
     * and processUltraFrame test it for null, so frames arriving after a stop are transformed but
     * not sent to native decoding.
     */
    AudioRecord audioRecord;
    OnDataFoundListener dataFoundListener;
    /**
     * Set by startRecording and cleared by stopRecording and by deliveries to a listener; while
     * true, further startRecording calls return at once.
     */
    boolean recordingOn = false;
    private SoundPlayer player;
    private boolean playback;
    /**
     * FRAME_COUNT rows of eight band energies, one row per frame, filled by detectPeaks and read
     * by selectPeakEnergy.
     */
    private ArrayList<double[]> echos;
    /**
     * detectPeaks reads rows k and k + BLOCK_STEP for k up to FRAME_COUNT - 1, so it needs at
     * least 550 rows of at least 32 values each.
     */
    private ArrayList<double[]> cachedBlocks;

    /**
     * License key passed with the native init, spectrum and expiry calls; it is never null after
     * construction.
     */
    private String merchantKey;
    private static final String TXN_PREFIX = "B4";
    /**
     * Both are filled by processTransactionData from the decoded text just before the payee
     * request is sent.
     */
    private String transactionPrefix = "";
    private String transactionId = "";

    /**
     * Playback is honoured only in mode 0 or 4; any other mode forces it off, so no tone is played
     * and echos is not allocated here.
     */
    private void initRecordingBuffers(int mode, int senderID, boolean playback, int toneId, int volume) {
        // initialize variables
        if (mode == 0 || mode == 4)
            this.playback = playback;
        else {
            this.playback = false;
        }
        // With playback on, a SoundPlayer plays the chosen tone at the given volume while the
        // microphone listens, and echos gets FRAME_COUNT zeroed rows of eight.
        if (this.playback) {
            try {
                player = new SoundPlayer(context, merchantKey);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            player.setDeviceVolume(volume);
            player.startTonePlayback(toneId);
            echos = new ArrayList<double[]>();
            for (int i = 0; i < FRAME_COUNT; i++) {
                echos.add(new double[8]);
            }
        }
        // The native side receives the caller's playback argument as 1 or 0, not the mode-adjusted
        // field.
        initRecordingNative(mode, senderID, playback ? 1 : 0, merchantKey);
        // A new FFT and new buffers are made on each start; freq holds the 32 magnitudes sent per
        // transform.
        fft = FFT.createNormal(FFT_SIZE);
        inp = new short[FFT_SIZE];
        prev = new short[FFT_SIZE];
        cur = new short[FFT_SIZE];
        curShort = new short[FFT_SIZE];
        xr = new double[FFT_SIZE];
        xi = new double[FFT_SIZE];
        freq = new double[BIN_COUNT];
    }

    /**
     * Does no background work; its only effect is showing the amount dialog from onPostExecute on
     * the main thread. The constructor's time argument is stored in requestFlags and reaches
     * showAmountDialog as its senderID.
     */
    class TransactionTask extends AsyncTask<Void, Void, Void> {
        private String requestBody;
        private int retryCount;
        private int requestCode;
        private int requestFlags;

        public TransactionTask(String requestBody, int requestCode, int retries, int time) {
            this.requestBody = requestBody;
            this.retryCount = retries;
            this.requestCode = requestCode;
            this.requestFlags = time;
        }

        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showAmountDialog(requestBody, requestCode, retryCount, requestFlags);
        }
    }

    Dialog amountDialog;

    /**
     * errorCode is passed as the listener's position argument and a nonzero status becomes true;
     * the recording flags are cleared only when a listener is set.
     */
    final void deliverDecodedData(String data, int errorCode, int status, int senderID) {
        if (dataFoundListener != null) {
            dataFoundListener.onDataFound(data, errorCode, status != 0, (short) senderID);
            recordingOn = false;
            awaitingResult = false;
        }
    }

    private boolean awaitingResult = false;

    /**
     * checks if SoundRecorder is recording
     *
     * @return true if Recording and awaiting results otherwise false
     */
    public boolean isRecordingOn() {
        return recordingOn;
    }

    private native int getExpiryNative(String licensekey);

    /**
     * Native code returns 1 for a valid key; any other value counts as expired.
     */
    public boolean isSdkExpired() {
        int retValue = getExpiryNative(merchantKey);
        if (retValue == 1)
            return false;
        else
            return true;
    }

    /**
     * Sets a listener to perform action upon data found
     *
     * @param listener listener
     */
    public void setOnDataFoundListener(OnDataFoundListener listener) {
        // Also gives the musical-tone recorder a SoundRecorderListener wrapping this recorder.
        this.dataFoundListener = listener;
        musicalToneRecorder.setListener(new SoundRecorderListener(this));
    }

    /**
     * Set by showAmountDialog; while true, processStreamOnFound drops results that do not start
     * with the transaction prefix.
     */
    boolean dialogShowing = false;

    boolean pendingDisplay = false;

    private static final int BLOCK_STEP = 11;
    private static final int ULTRA_LOW_BIN = 210;
    private static final int ULTRA_BIN_COUNT = 16;
    private static final int ULTRA_FFT_SIZE = 512;
    SoundRecorderMusicalTones musicalToneRecorder;
    // Energy of the strongest bin left after count picks at frame k
    private double selectPeakEnergy(int k, int count)
    {
        // maxB starts at -1, so each slot takes the first bin not picked in an earlier slot
        // before comparing.
        int maxB[] = new int[count];
        java.util.Arrays.fill(maxB, -1);
        // Greedy selection: slot j takes the largest bin not already held by slots 0 to j-1, so
        // maxB ends with the count largest bins in descending order.
        for(int j=0;j<count;j++){
            for(int i=0;i<8;i++){
                boolean flag = false;
                for(int l=0;l<j;l++){
                    if(maxB[l]==i) {
                        flag = true;
                    }
                }
                if(flag == false && (maxB[j]==-1 || echos.get(k)[maxB[j]]<echos.get(k)[i])){
                    maxB[j]=i;
                }
            }
        }
        // limit becomes the strongest bin outside maxB, so the result is the (count + 1)-th
        // largest energy. For energies 9,1,8,2,7,3,6,4 and count 4, bins 0, 2, 4 and 6 are picked
        // and bin 7 returns 4. count must be at most 7, since with all eight picked limit stays -1
        // and the final read throws.
        int limit = -1;
        for(int i=0;i<8;i++)
        {
            boolean flag = false;
            for(int j=0;j<count;j++){
                if(maxB[j]==i) {
                    flag = true;
                }
            }
            if(flag == false && (limit==-1 || echos.get(k)[limit]<echos.get(k)[i])){
                limit=i;
            }
        }
        return echos.get(k)[limit];
    }

    private static final int LOW_BIN_OFFSET = 12;
    private static final int BIN_COUNT = 32;
    /**
     * At 44100 Hz a 256-point transform has bins of about 172.3 Hz, so bins 12 through 43 cover
     * roughly 2067 to 7407 Hz.
     */
    private static final int FFT_SIZE = 256;
    private FFT fft;
    private FFT fftMusicalTones;
    private FFT fftUltraTones;
    short[] cur;
    short[] prev;
    short[] curShort;
    double[] xi;
    double[] xr;
    short[] inp;
    double[] freq;

    private native static void initRecordingNative(int tones, int interval, int direction, String licensekey);


    private native void processFreqsNative(double[] freqs, String licensekey);


    private native void processStreamNative();
    /**
     * Expects at least 4 × 256 = 1024 samples and processes them as four consecutive frames in
     * order, which matters because processFrame keeps the previous frame.
     */
    private void processSamples(short[] curShort1) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < FFT_SIZE; j++) {
                inp[j] = curShort1[i * FFT_SIZE + j];
            }
            processFrame(inp);
        }
    }

    /**
     * Package-level bridge that lets other classes here feed samples into the private
     * processSamples.
     */
    static void dispatchSamples(SoundRecorder recorder, short[] samples) {
        recorder.processSamples(samples);
    }

    public static final int BYTES_RECORD_MODE = 1;
    public static final int AMOUNT_RECORD_MODE = 3;
    public static final int _30_BYTES_RECORD_MODE = 5;

    public static final int SENDER_POS = 6;
    public static final int SENDER_RETAILER = 5;
    public static final int SENDER_UNKNOWN = 9;

    /**
     * This recognizes numbers in the format e.g. 12.34 & above or equal to 1
     * @param value string value to check
     * @return true if it is
     */
    private boolean isValidAmount(String value)
    {
        boolean validAmount = false;
        try
        {
            // Both checks must pass: "0.50" parses below 1, "12.345" fails the pattern, and "1e3"
            // parses to 1000 but fails the pattern; null or unparsable text throws inside the try
            // and yields false.
            if(Float.parseFloat(value)>=1 && Pattern.compile(AMOUNT_PATTERN).matcher(value).matches())
            {
                validAmount = true;
            }
        }catch(Exception e){}
        return validAmount;
    }

    /**
     * Package-level bridge to the private isValidAmount.
     */
    static boolean checkAmount(SoundRecorder recorder, String value) {
        return recorder.isValidAmount(value);
    }

    private void processTransactionData(String order) {
        try
        {
            // The first 2 characters become the prefix and the first 10 the id, so "B412345678XY"
            // gives "B4" and "B412345678"; input shorter than 10 characters throws, and that or
            // any failure in the request is reported as -107.
            transactionPrefix = order.substring(0,2);
            transactionId = order.substring(0,10);
            sendTransactionRequest(transactionPrefix,transactionId);
        }catch(Exception e)
        {
            if(dataFoundListener!=null)
                dataFoundListener.onErrorResponse(-107,"Invalid Data.Please Try Again ");
        }
    }

    private void sendTransactionRequest(String bin,String tid)
    {
        // If the progress dialog cannot be built it stays null and is still handed to
        // ProcessingTask; the failure is only logged.
        ProgressDialog dialog = null;
        try{
            dialog = new ProgressDialog(context);
            dialog.setTitle("Processing");
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.setIcon(R.drawable.dialog_icon);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage()+"");
        }
        // For the example above the body is bin=B4&tid=B412345678; results come back through a
        // RecorderCallbackAdapter wrapping this recorder.
        String params = "bin="+bin+"&tid="+tid;
        ProcessingTask merchantBinTask = new ProcessingTask(context, 2, params, 1, dialog, merchantKey);
        merchantBinTask.setCallback(new RecorderCallbackAdapter(this));
        merchantBinTask.execute();
    }

    /**
     * Displays dialogue to enter amount
     * @param data String data to send after entering amount
     * @param errorcode Error value to send
     * @param retry Value of retry count to send
     * @param senderID ID of the sender
     */
    private void showAmountDialog(String data,int errorcode,int retry,int senderID){
        // The dialog cannot be dismissed by back or an outside tap, and dialogShowing is set
        // before show, so results arriving meanwhile are not delivered by processStreamOnFound.
        amountDialog = buildAmountDialog(data, errorcode, retry, senderID);
        amountDialog.setCancelable(false);
        dialogShowing = true;
        amountDialog.show();
    }

    /**
     * The frame buffers are swapped instead of copied, so the last call's frame becomes prev
     * without allocation; on the first call prev is still all zeros.
     */
    private void processFrame(short[] curShort1) {
        short[] held = prev;
        prev = cur;
        cur = held;
        System.arraycopy(curShort1, 0, cur, 0, FFT_SIZE);
        // The first window straddles the boundary: the second half of the previous frame followed
        // by the first half of the current one, giving spectra 128 samples apart.
        for (int i = FFT_SIZE / 2; i < FFT_SIZE; i++) {
            curShort[i - FFT_SIZE / 2] = prev[i];
        }
        for (int i = 0; i < FFT_SIZE / 2; i++) {
            curShort[i + FFT_SIZE / 2] = cur[i];
        }
        for (int i = 0; i < FFT_SIZE; i++) {
            xr[i] = curShort[i];
            xi[i] = 0.0;
        }
        // Results are read back from xr and xi, and freq gets the magnitudes sqrt(re² + im²) of
        // bins 12 to 43.
        fft.FFTNormal(xr, xi);
        for (int i = 0; i < BIN_COUNT; i++) {
            freq[i] = Math.sqrt(xr[i + LOW_BIN_OFFSET] * xr[i + LOW_BIN_OFFSET] + xi[i + LOW_BIN_OFFSET] * xi[i + LOW_BIN_OFFSET]);
        }
        // Spectra go to native decoding only while audioRecord exists.
        if (audioRecord != null) {
            processFreqsNative(freq, merchantKey);
        }

        // The second transform covers the current frame alone, so each 256-sample frame yields two
        // spectra.
        for (int i = 0; i < FFT_SIZE; i++) {
            xr[i] = cur[i];
            xi[i] = 0.0;
        }
        fft.FFTNormal(xr, xi);
        for (int i = 0; i < BIN_COUNT; i++) {
            freq[i] = Math.sqrt(xr[i + LOW_BIN_OFFSET] * xr[i + LOW_BIN_OFFSET] + xi[i + LOW_BIN_OFFSET] * xi[i + LOW_BIN_OFFSET]);
        }
        if (audioRecord != null) {
            processFreqsNative(freq, merchantKey);
        }
    }

    /**
     * Holds -1 until setVolumeThreshold is called.
     */
    private short volumeThreshold = -1;

    /**
     * Analyzes the peak frequencies in all slides for a matching set.
     *
     * @return true if patterns are matched
     */
    private boolean detectPeaks() {
        // Each echo row sums bins 24 to 31 of a block and of the block BLOCK_STEP positions later.
        for (int k = 0; k < FRAME_COUNT; k++) {
            for (int i = 0; i < 8; i++) {
                echos.get(k)[i] = cachedBlocks.get(k)[i + 24] + cachedBlocks.get(k + BLOCK_STEP)[i + 24];
            }
        }
        boolean detectionFlag = false;
        // A peak must exceed ratio1 times the fifth-strongest bin, fall to at most ratio2 of
        // itself 13 to 15 frames away, and come at least minCycle frames after the bin's last
        // peak; a bin's last peak is forgotten once more than templ_len frames have passed.
        int minCycle = 20;
        double ratio1 = 2.5;
        double ratio2 = .7;
        int templ_len = 480;
        // The 15-frame margins keep the outermost triplets, k - 15 and k + 15, inside 0 to
        // FRAME_COUNT - 1.
        int min = 15;
        int max = FRAME_COUNT - 15;
        // cooler[i] holds the frame of bin i's last qualified peak, or -1 when none is remembered.
        int cooler[] = new int[8];
        for (int i = 0; i < 8; i++) {
            cooler[i] = -1;
        }
        for (int k = min; k < max; k++) {
            for (int i = 0; i < 8; i++) {
                if (cooler[i] != -1 && k - cooler[i] > templ_len) {
                    cooler[i] = -1;
                }
            }
            // avg is the fifth-strongest of the eight energies at frame k, not a mean.
            double avg = selectPeakEnergy(k, 4);
            for (int i = 0; i < 8; i++) {
                double ref = echos.get(k)[i];
                double v_prev = ref;
                double v_next = ref;
                boolean qualified = true;
                double prev = ref;
                double next = ref;

                if (ref / avg > ratio1) {
                    // Triplet averages at distances 1–3, 4–6 and so on up to 13–15 frames on each
                    // side must not rise moving outward, starting from ref itself.
                    for (int j = 1; j <= 5; j++) {
                        prev = (echos.get(k - 3 * j)[i] + echos.get(k - 3 * j + 1)[i] + echos.get(k - 3 * j + 2)[i]) / 3;
                        next = (echos.get(k + 3 * j)[i] + echos.get(k + 3 * j - 1)[i]
                                + echos.get(k + 3 * j - 2)[i]) / 3;
                        if (prev > v_prev)
                            qualified = false;
                        if (next > v_next)
                            qualified = false;
                        if (j == 5) {
                            if (prev / ref > ratio2)
                                qualified = false;
                            if (next / ref > ratio2)
                                qualified = false;
                        }
                        v_prev = prev;
                        v_next = next;
                    }
                    if (qualified) {
                        // A peak within minCycle frames of the remembered one is ignored without
                        // moving it; a later one sets detectionFlag only if an earlier peak was
                        // remembered, so detection needs two spaced peaks in one bin, for example
                        // at frames 100 and 130.
                        if (cooler[i] == -1 || k - cooler[i] >= minCycle) {
                            if (cooler[i] != -1)
                                detectionFlag = true;
                            cooler[i] = k;
                        }
                    }
                }
            }
        }

        return detectionFlag;
    }

    private int[] peakIndices = new int[104];

    /**
     * Bound to the main looper, so RecordTask runs on the UI thread, where dialogs can be shown.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The field starts at "0.00" with the cursor at the end, and any exception from attaching the
     * AmountTextWatcher is ignored. The OK button's listener gets the field together with the
     * original data, code, retry count and sender value.
     */
    private AlertDialog.Builder createDialogueBuilder(String data, int errorcode, int retry, int senderID){
        final String number = data;
        final int errCode = errorcode;
        final int count = retry;
        final int time = senderID;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.amount_dialog, null);
        final EditText editText = (EditText) viewInflated.findViewById(R.id.amount_input);
        editText.setHighlightColor(context.getResources().getColor(R.color.highlight));
        editText.setText("0.00");
        editText.setSelection(editText.getText().length());
        try {
            editText.addTextChangedListener(new AmountTextWatcher(this, editText));
        }catch(Exception e){}
        Button cancelButton = (Button) viewInflated.findViewById(R.id.cancel_button);
        Button okButton = (Button) viewInflated.findViewById(R.id.send_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnClickListener(new ConfirmClickListener(this, editText, number, errCode,
                 count,  time));
        builder.setView(viewInflated);
        return builder;
    }

    private Dialog buildAmountDialog(String data, int errorcode, int retry, int senderID){
        return createDialogueBuilder(data,errorcode,retry,senderID).create();
    }

    /**
     * Ultrasonic counterpart of initRecordingBuffers, with the native mode fixed at 4 and
     * 512-point buffers; echos is allocated only if playback was already enabled.
     */
    private void initUltraBuffers() {
        if (playback) {
            echos = new ArrayList<double[]>();
            for (int i = 0; i < FRAME_COUNT; i++) {
                echos.add(new double[8]);
            }
        }
        initRecordingUltraToneNative(4, merchantKey);
        fftUltraTones = FFT.createUltraTones(ULTRA_FFT_SIZE);
        inp1 = new short[ULTRA_FFT_SIZE];
        prev1 = new short[ULTRA_FFT_SIZE];
        cur1 = new short[ULTRA_FFT_SIZE];
        curShort1 = new short[ULTRA_FFT_SIZE];
        xr1 = new double[ULTRA_FFT_SIZE];
        xi1 = new double[ULTRA_FFT_SIZE];
        freq1 = new double[ULTRA_BIN_COUNT];
    }

    /**
     * Expects at least 2 × 512 = 1024 samples, processed as two consecutive frames in order.
     */
    private void processDataBlocks(short[] curShort11) {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < ULTRA_FFT_SIZE; j++) {
                inp1[j] = curShort11[i * ULTRA_FFT_SIZE + j];
            }
            processUltraFrame(inp1);
        }
    }

    private native static void initRecordingUltraToneNative(int tones, String licensekey);

    private native void processUltraFreqsNative(double[] freqs, String licensekey);

    short[] cur1;
    short[] prev1;
    double[] xi1;
    double[] xr1;
    short[] inp1;
    double[] freq1;

    /**
     * Same two-transform scheme as processFrame: a half-overlapped window, then the current frame.
     * At 44100 Hz, 512-point bins are about 86.1 Hz wide, so bins 210 to 225 span roughly 18088 to
     * 19380 Hz.
     */
    private void processUltraFrame(short[] curShort11) {
        short[] held = prev1;
        prev1 = cur1;
        cur1 = held;
        System.arraycopy(curShort11, 0, cur1, 0, ULTRA_FFT_SIZE);
        for (int i = ULTRA_FFT_SIZE / 2; i < ULTRA_FFT_SIZE; i++) {
            curShort1[i - ULTRA_FFT_SIZE / 2] = prev1[i];
        }
        for (int i = 0; i < ULTRA_FFT_SIZE / 2; i++) {
            curShort1[i + ULTRA_FFT_SIZE / 2] = cur1[i];
        }
        for (int i = 0; i < ULTRA_FFT_SIZE; i++) {
            xr1[i] = curShort1[i];
            xi1[i] = 0.0;
        }
        fftUltraTones.FFTUltraTones(xr1, xi1);
        for (int i = 0; i < ULTRA_BIN_COUNT; i++) {
            freq1[i] = Math.sqrt(xr1[i + ULTRA_LOW_BIN] * xr1[i + ULTRA_LOW_BIN] + xi1[i + ULTRA_LOW_BIN] * xi1[i + ULTRA_LOW_BIN]);
        }
        if (audioRecord != null) {
            processUltraFreqsNative(freq1, merchantKey);
        }

        for (int i = 0; i < ULTRA_FFT_SIZE; i++) {
            xr1[i] = cur1[i];
            xi1[i] = 0.0;
        }

        fftUltraTones.FFTUltraTones(xr1, xi1);
        for (int i = 0; i < ULTRA_BIN_COUNT; i++) {
            freq1[i] = Math.sqrt(xr1[i + ULTRA_LOW_BIN] * xr1[i + ULTRA_LOW_BIN] + xi1[i + ULTRA_LOW_BIN] * xi1[i + ULTRA_LOW_BIN]);
        }
        if (audioRecord != null) {
            processUltraFreqsNative(freq1, merchantKey);
        }
    }

    /**
     * This is used to set the volume threshold of Silence
     * @param value volume
     */
    private native void setVolumeThresholdNative(short value);

    /**
     * Sets the threshold for silence
     * @param value volume threshold
     */
    public void setVolumeThreshold(short value)
    {
        // The Java copy and the native threshold are set together, so they stay equal.
        volumeThreshold = value;
        setVolumeThresholdNative(value);
    }

    double noiseFloor = 0;
    private double frequencyTable[][] = new double[24][2];
    private ArrayList<Integer> detectedBins = new ArrayList<Integer>();

    private ArrayList<short[]> pendingFrames = new ArrayList<>();
    public static final int TXN_STRING_RECORD_MODE = 4;
    public static final int SENDER_CUSTOMER = 4;
    public static final int STATUS_RECORD_MODE = 2;
    public static final int SENDER_ALL = 7;
    @Deprecated
    public static final int STRING_RECORD_MODE = 0;
    private static final String AMOUNT_PATTERN = "^[0-9]+(\\.[0-9]{1,2})?$";
    private static final int FRAME_COUNT = 539;
    private static final int MIN_FRAME_GAP = 480;
    private static final int HALF_BIN_COUNT = 32;
    private static final int MID_BIN_START = 43;
    private static final int BIN_SIZE = 32;

    /**
     * Amount, bytes and status results stop recording before notifying; the String overload gets
     * status false.
     */
    private void processStreamAmountOnFound(String data, int position, int senderID) {
        stopRecording();
        if (dataFoundListener != null) {
            dataFoundListener.onDataFound(data, position, false, (short) senderID);
            recordingOn = false;
        }
    }


    private void processStreamBytesOnFound(long data, int position, int senderID) {
        stopRecording();
        if (dataFoundListener != null) {
            dataFoundListener.onDataFound(data, position, (short) senderID);
            recordingOn = false;
        }
    }

    /**
     * data must have at least two characters after trimming. Results starting with "B4" in any
     * case, such as "b412345678", are posted to the main thread; others are delivered directly
     * unless the amount dialog is showing.
     */
    private void processStreamOnFound(String data, int position, int status, int senderID) {
        stopRecording();
        if (data.trim().substring(0, 2).equalsIgnoreCase(TXN_PREFIX)) {
            mainHandler.post(new RecordTask(this, data, position, status, senderID));
        } else {
            if (!dialogShowing) {
                deliverDecodedData(data, position, status, senderID);
            }
        }
    }

    private void processStreamStatusOnFound(String data, int position, int senderID) {
        stopRecording();
        if (dataFoundListener != null) {
            dataFoundListener.onDataFound(data, position, false, (short) senderID);
            recordingOn = false;
        }
    }

    /**
     * Requests payee details for the given data
     * @param data data to process
     */
    public void onTtRequestPayeeDetails(String data) {
        // Checks run in order: "Expired" in any case gives 101, no network gives 105, non-null
        // data goes to processTransactionData, and null gives 107, so null data with no network
        // reports 105.
        if ("Expired".equalsIgnoreCase(data)) {
            if (dataFoundListener != null)
                dataFoundListener.onErrorResponse(101, "SDK Expired, Please contact vendor.");
        } else if (!new NetworkChecker(context).isConnected()) {
            if (dataFoundListener != null)
                dataFoundListener.onErrorResponse(105, "No Internet Connection");
        } else if (data != null) {
            processTransactionData(data);
        } else {
            if (dataFoundListener != null)
                dataFoundListener.onErrorResponse(107, "Invalid Data.Please Try Again ");
        }
    }

    public static final int SENDER_EDC = 8;

    short[] curShort1;

    /**
     * Constructs a new recorder
     *
     * @param c context
     * @param key license key
     */
    public SoundRecorder(Context c, String key) {
        // A null key is replaced by a single space, which then reaches the native calls and the
        // musical-tone recorder.
        context = c;
        if(key == null)
            this.merchantKey=" ";
        else
            this.merchantKey = key;
        musicalToneRecorder = new SoundRecorderMusicalTones(false, this.merchantKey);
    }
    private Context context;

    private static final String TAG;

    static {
        // The native library must load before any native method runs; TAG is final and declared
        // without a value, so it must be assigned here.
        System.loadLibrary("ndklib");
        TAG = SoundRecorder.class.getSimpleName();
    }
    /**
     * Method to get notified when a particular data is found
     * @param mode record mode, e.g. STRING_RECORD_MODE
     * @param senderID sender to listen to, SENDER_CUSTOMER to SENDER_EDC
     * @param playtone
     * @param toneID
     * @param volume
     */
    public void startRecording(int mode, int senderID, boolean playtone, int toneID, int volume)
    {
        // If already recording, no need to restart
        if (isRecordingOn()) {
            return;
        }
        // Accepted modes are 0 to 5 and senders 4 to 8; anything else returns without starting and
        // leaves recordingOn false.
        if (mode > 5 || mode < 0 || senderID > 8 || senderID < 4) {
            return;
        }
        recordingOn = true;
        // 44100 Hz mono 16-bit capture with a 50000-byte buffer; an AudioRecord that still exists
        // is reused.
        if (audioRecord == null)
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 50000);

        // SENDER_EDC and SENDER_ALL start the musical-tone recorder; the next condition reduces to
        // senderID != SENDER_EDC, so SENDER_ALL runs both paths and SENDER_EDC skips the FFT
        // buffers.
        if (senderID == SENDER_EDC || senderID == SENDER_ALL) {
            musicalToneRecorder.startRecording();
        }

        // Init pcm/wav buffers etc
        if (senderID == SENDER_ALL || senderID != SENDER_EDC) {
            initRecordingBuffers(mode, senderID, playtone, toneID, volume);
        }
        // The loop runs on its own thread, so startRecording returns right away.
        Thread t = new Thread(new RecordingLoopTask(this, senderID));
        t.start();
    }
    /**
     * Stops recording and releases resources
     */
    public void stopRecording() {
        // The synchronized block releases the AudioRecord and nulls it, so a second call does
        // nothing there and processFrame stops native decoding; playback decides whether the
        // SoundPlayer from initRecordingBuffers is released too.
        recordingOn = false;
        musicalToneRecorder.stopRecording();
        synchronized (this) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                recordingOn = false;
                awaitingResult = false;
                audioRecord = null;
                if (playback) {
                    player.release();
                }
            }
        }
    }
}

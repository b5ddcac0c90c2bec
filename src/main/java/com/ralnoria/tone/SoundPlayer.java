package com.ralnoria.tone;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

/**
 * SoundPlayer player = new SoundPlayer(context, licenseKey);
 * player.setOnPlaybackFinishedListener(this); Implement your listener
 * player.sendString("Hello");
 */
public class SoundPlayer {
    /**
     * Interface called as a callback when sound transmission is finished
     */
    public  interface OnPlaybackFinishedListener{
        public void onPlaybackFinished(String audio);
    }
    OnPlaybackFinishedListener playbackListener;
    /**
     * Set this listener to get notified when the playback finishes
     * @param playbackListener  The listener to be set
     */
    public void setOnPlaybackFinishedListener(OnPlaybackFinishedListener playbackListener){
        this.playbackListener = playbackListener;
    }

    private static final String TAG = "SoundPlayer";

    private boolean volumeAdjusted = false;
    private Context context;

    String licenseKey;

    /**
     * Constructs new soundplayer
     * @param c
     */
    public SoundPlayer(Context c, String key){
        context = c;
        // A null key is replaced with a single space so the native calls always receive a non-null
        // string.
        if(key==null)
            this.licenseKey = " ";
        else
            this.licenseKey = key;
    }

    // Initialization and native methods
    static { System.loadLibrary("ndklib"); }

    final native byte[] genToneNative(String str, String licensekey);
    final native byte[] genAntiDuplicationToneNative(int ttid, String licensekey);
    final native byte[] genToneWalletNative(String walletId,String amount,String timeout, byte[] bytes,String licensekey);
    final native byte[] genEDCToneNative(String hex,String licensekey);
    final native byte[] genAmountToneNative(String amount,String licensekey);
    final native byte[] genToneBytesNative(long str, String licensekey);
    final native byte[] genToneStatusNative(int statusFlag, String licensekey);
    final native byte[] genToneForIVRNative(String ivrInput, String licensekey);

    /**
     * Get user SDK expiry status
     * @param licensekey Requires license Key
     * @return 1 if the SDK is still valid
     */
    private native int getExpiryNative(String licensekey);

    private HandlerThread handlerThread;
    String toneString;
    int sampleIndex;
    byte[] payloadBytes;
    // O.S> sample rate
    private final int sampleRate = 44100;
    private final int lowSampleRate = 8000;
    AudioTrack audioTrack;

    boolean playing = false;
    private static final String STATUS_EXPIRED = "Expired";
    private static final String STATUS_VALID = "Valid";
    /**
     * Set your device volume
     * @param percent volume
     */
    public void setDeviceVolume(int percent) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVol = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts a percentage into the stream's volume steps with integer division, e.g. max 15
        // at 50% gives 7.
        percent = (maxVol * percent) / 100;
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, percent, 0);
        // After any explicit volume change, the send methods stop applying their default volume.
        volumeAdjusted = true;
    }

    public void release() {
        // handlerThread is created only by startTonePlayback, so it is quit only when present.
        if (handlerThread != null)
            handlerThread.quit();
        if (audioTrack != null) {
            try {
                // stop() throws IllegalStateException if the track never started playing; that case is
                // ignored so the release below still runs.
                audioTrack.stop();
            }catch(IllegalStateException e){
                // Playback not started , ignore
            }
            audioTrack.release();
        }
        playing = false;
    }

    /**
     * Returns true if this SDK expired.
     * @return
     */
    public boolean isSdkExpired()
    {
        int retValue = getExpiryNative(licenseKey);
        // The native check returns 1 for a valid licence; any other value counts as expired.
        if(retValue == 1)
            return false;
        else
            return true;
    }

    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA256";
    public static final String SHA512 = "SHA512";

    /**
     * Returns true if the string contains only numeric characters.
     * @param str
     * @return
     */
    public static boolean isNumeric(String str)
    {
        if (TextUtils.isEmpty(str))
            return false;
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidWalletField(String str, int type)
    {
        boolean valid = false;
        switch(type)
        {
            case 0:
                valid = true;
                break;
            case 1:
                if(str.length() >= 8 && str.length()<=14)
                    valid = true;
                break;
        }
        return valid;
    }

    /**
     * Sends wallet details to be embedded in the tone
     * @param wallet Wallet ID contains 0-9
     * @param amount Amount to be transferred
     * @param digests SHA1, SHA256, SHA512
     * @param walletID wallet hash input
     * @param daysExp validity
     */
    private void sendOtpPayload(String wallet, String amount, String digests, String walletID, String daysExp, long timestamp) {
        // Rejects new requests while a tone is still pending or playing; the flag is cleared only
        // by release() or stop().
        if(playing)
            return;

        // Type 0 always passes, so this check never throws; only the length check below can reject
        // a wallet id.
        if (!isValidWalletField(wallet,0))
            throw new IllegalArgumentException("Wallet id should be numerical must contains 0 to 9");

        // Accepts wallet ids of 8 to 14 characters; shorter or longer ids throw here before
        // playing is set.
        if (!isValidWalletField(wallet,1))
            throw new StringIndexOutOfBoundsException("Wallet id length must be less than 14 digits");

        playing = true;
        HmacGenerator hmac = new HmacGenerator();
        // The HMAC is taken from the wallet hash with the digest algorithm at the timestamp, and
        // kept in toneString for the background task to read.
        toneString = hmac.computeHmac(walletID, digests, timestamp);
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new WalletToneTask(this, wallet, amount, daysExp));
        t.start();
    }

    /**
     * Sends a string to be embedded in the tone
     * @param data
     */
    @Deprecated
    public void sendString(String data){
        if(playing)
            return;

        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new ToneTask(this, data));
        t.start();
    }

    /**
     * Default Audio volume level set for retailer
     */
    public static final int DEFAULT_AUDIO_VOLUME_FOR_RETAILER = 16;

    /**
     * Default Audio volume level set for customer
     */
    public static final int DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER = 50;


    /**
     * Starts playing the anti-duplication tone on a background handler thread
     * @param toneID id of the tone to play
     */
    public void startTonePlayback(int toneID)
    {
        if(playing)
            return;

        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_RETAILER);
        // Anti-duplication tones run on a dedicated looper thread, which release() later quits.
        handlerThread = new HandlerThread("noname");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);

        // The handler is passed to the task so it can repost itself on the same thread.
        handler.post(new AntiDuplicationTask(this, toneID, handler));
    }

    public void sendStringToIVR(String digits){
        if(playing)
            return;
        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new IvrToneTask(this, digits));
        t.start();
    }

    /**
     * Sends long bytes of data to transmit
     * @param data Data to transmit
     */
    public void sendBytes(long data){
        if(playing)
            return;
        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new BytesToneTask(this, data));
        t.start();
    }

    public void sendStatus(boolean status){
        if(playing)
            return;
        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new StatusToneTask(this, status));
        t.start();
    }
    /**
     * Sends wallet details to be embedded in the tone
     * @param wallet_id id
     * @param amount amount
     * @param digests, SHA1, SHA256, SHA512
     * @param wallet_hash wallet hash
     * @param validateDays validity
     */
    public void sendStringWithOTP(String wallet_id,String amount,String digests,String wallet_hash,String validateDays){
        // Uses the current wall-clock time in milliseconds as the HMAC timestamp.
        sendStringWithOTP(wallet_id, amount, digests, wallet_hash, validateDays, System.currentTimeMillis()); // Current time in milliseconds

    }

    /**
     * Sends wallet details to be embedded in the tone
     * @param wallet_id wallet id
     * @param amount amount
     * @param digests Algorithm to use
     * @param wallet_hash wallet hash
     * @param validitySec validity
     * @param timestamp timestamp
     */
    public void sendStringWithOTP(String wallet_id,String amount,String digests,String wallet_hash, String validitySec, long timestamp){
        sendOtpPayload(wallet_id, amount, digests, wallet_hash, validitySec, timestamp);

    }

    /**
     * This method is used for sending Amount
     *
     * @param amountToPay expects amount in floating format upto 5 digits before '.'
     */

    public void sendAmount(float amountToPay)
    {
        if(playing)
            return;
        // Float-to-string conversion can produce exponent form or one decimal place; values that
        // do not match are dropped without playing and without setting playing.
        String amount = amountToPay + "";
        // Accepts 1 to 5 integer digits and 1 or 2 decimals, e.g. "12.5" or "99999.99".
        if(!amount.matches("^[0-9]{1,5}[.][0-9]{1,2}$"))
            return;
        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new AmountToneTask(this, amount));
        t.start();
    }

    /**
     * This method is used for sending a 30 byte string
     *
     * @param hex data to embed in the tone
     */

    public void send30ByteString(String hex) {
        if(playing)
            return;
        playing = true;
        if(!volumeAdjusted)
            setDeviceVolume(DEFAULT_AUDIO_VOLUME_FOR_CUSTOMER);
        Thread t = new Thread(new EdcToneTask(this, hex));
        t.start();
    }

    /**
     * Stop a tone if it is being played
     */
    public void stop(){
        if(playing  && audioTrack != null) {
            // Stops only an initialized track; otherwise playing stays true and later sends are
            // ignored.
            if(AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
                audioTrack.stop();
                audioTrack.release();
                playing = false;
            }
        }
    }
}

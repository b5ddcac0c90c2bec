/*
 * Stand-in for the tone SDK's native library libndklib (com.ralnoria.tone), which is the SDK
 * maker's and can't be had. It holds only the native methods the SDK's Java classes declare.
 *
 * The SDK's licence and expiry check always refuses: getExpiryNative answers 0 (1 would be a valid
 * licence), no key is accepted. The calls behind the check answer as the Java code handles a
 * refused SDK: the tone generators make no tone (null, which the tone tasks report as "Expired"),
 * and the decoders report "Expired" instead of decoded data on the first spectrum they get.
 * The FFT methods do the real in-place transform.
 *
 * Built for this machine by the Maven build (pom.xml, antrun step "ndklib") with gcc against the
 * JDK's JNI headers, into <build dir>/native/libndklib.so; the tests get that directory as
 * java.library.path.
 */
#include <jni.h>
#include <math.h>

#define EXPIRED "Expired"

/* ---- SoundPlayer: no tone without a valid licence ---- */

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genToneNative(
        JNIEnv *env, jobject self, jstring str, jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genAntiDuplicationToneNative(
        JNIEnv *env, jobject self, jint ttid, jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genToneWalletNative(
        JNIEnv *env, jobject self, jstring walletId, jstring amount, jstring timeout, jbyteArray bytes,
        jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genEDCToneNative(
        JNIEnv *env, jobject self, jstring hex, jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genAmountToneNative(
        JNIEnv *env, jobject self, jstring amount, jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genToneBytesNative(
        JNIEnv *env, jobject self, jlong data, jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genToneStatusNative(
        JNIEnv *env, jobject self, jint statusFlag, jstring key) { return NULL; }

JNIEXPORT jbyteArray JNICALL Java_com_ralnoria_tone_SoundPlayer_genToneForIVRNative(
        JNIEnv *env, jobject self, jstring ivrInput, jstring key) { return NULL; }

JNIEXPORT jint JNICALL Java_com_ralnoria_tone_SoundPlayer_getExpiryNative(
        JNIEnv *env, jobject self, jstring key) { return 0; }

/* ---- SoundRecorder: every spectrum is answered with "Expired" ---- */

/* The sender the recording was started for, handed back with the report */
static jint recordingSender;

static void reportExpired(JNIEnv *env, jobject recorder) {
    jclass cls = (*env)->GetObjectClass(env, recorder);
    jmethodID found = (*env)->GetMethodID(env, cls, "processStreamOnFound", "(Ljava/lang/String;III)V");
    if (found != NULL)
        (*env)->CallVoidMethod(env, recorder, found, (*env)->NewStringUTF(env, EXPIRED), 0, 0, recordingSender);
}

JNIEXPORT jint JNICALL Java_com_ralnoria_tone_SoundRecorder_getExpiryNative(
        JNIEnv *env, jobject self, jstring key) { return 0; }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorder_initRecordingNative(
        JNIEnv *env, jclass cls, jint mode, jint sender, jint playback, jstring key) {
    recordingSender = sender;
}

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorder_processFreqsNative(
        JNIEnv *env, jobject self, jdoubleArray freqs, jstring key) {
    reportExpired(env, self);
}

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorder_processStreamNative(
        JNIEnv *env, jobject self) { }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorder_initRecordingUltraToneNative(
        JNIEnv *env, jclass cls, jint tones, jstring key) { }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorder_processUltraFreqsNative(
        JNIEnv *env, jobject self, jdoubleArray freqs, jstring key) {
    reportExpired(env, self);
}

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorder_setVolumeThresholdNative(
        JNIEnv *env, jobject self, jshort value) { }

/* ---- SoundRecorderMusicalTones: the same answer through its own callback ---- */

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorderMusicalTones_initRecordingNative(
        JNIEnv *env, jclass cls, jstring sessionId) { }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_SoundRecorderMusicalTones_processFreqsNative(
        JNIEnv *env, jobject self, jdoubleArray real, jdoubleArray imag, jstring sessionId) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID found = (*env)->GetMethodID(env, cls, "processStreamOnFound", "(Ljava/lang/String;I)V");
    if (found != NULL)
        (*env)->CallVoidMethod(env, self, found, (*env)->NewStringUTF(env, EXPIRED), 0);
}

/* ---- FFT: in-place radix-2 transform, X[k] = sum x[n] e^(-2 pi i k n / N); N a power of two ---- */

static void fft(JNIEnv *env, jdoubleArray re, jdoubleArray im) {
    jsize n = (*env)->GetArrayLength(env, re);
    jdouble *x = (*env)->GetDoubleArrayElements(env, re, NULL);
    jdouble *y = (*env)->GetDoubleArrayElements(env, im, NULL);
    jsize i, j, len, k;
    double t;
    /* bit-reversed order */
    for (i = 1, j = 0; i < n; i++) {
        jsize bit = n >> 1;
        for (; j & bit; bit >>= 1)
            j ^= bit;
        j |= bit;
        if (i < j) {
            t = x[i]; x[i] = x[j]; x[j] = t;
            t = y[i]; y[i] = y[j]; y[j] = t;
        }
    }
    /* butterflies */
    for (len = 2; len <= n; len <<= 1) {
        double angle = -2 * M_PI / len;
        for (i = 0; i < n; i += len) {
            for (k = 0; k < len / 2; k++) {
                double wr = cos(angle * k), wi = sin(angle * k);
                jsize a = i + k, b = i + k + len / 2;
                double br = x[b] * wr - y[b] * wi, bi = x[b] * wi + y[b] * wr;
                x[b] = x[a] - br; y[b] = y[a] - bi;
                x[a] += br; y[a] += bi;
            }
        }
    }
    (*env)->ReleaseDoubleArrayElements(env, re, x, 0);
    (*env)->ReleaseDoubleArrayElements(env, im, y, 0);
}

/* The size comes with each array, so the init calls have nothing to set up. */

JNIEXPORT void JNICALL Java_com_ralnoria_tone_FFT_FFTNormal(
        JNIEnv *env, jobject self, jdoubleArray x, jdoubleArray y) { fft(env, x, y); }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_FFT_initFFTNormal(
        JNIEnv *env, jobject self, jint n) { }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_FFT_FFTUltraTones(
        JNIEnv *env, jobject self, jdoubleArray x, jdoubleArray y) { fft(env, x, y); }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_FFT_initFFTUltraTones(
        JNIEnv *env, jclass cls, jint n) { }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_FFT_FFTMusicalTones(
        JNIEnv *env, jobject self, jdoubleArray x, jdoubleArray y) { fft(env, x, y); }

JNIEXPORT void JNICALL Java_com_ralnoria_tone_FFT_initFFTMusicalTones(
        JNIEnv *env, jobject self, jint n) { }

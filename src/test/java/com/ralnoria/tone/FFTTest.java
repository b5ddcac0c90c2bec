/*
 * Checks that FFT.createNormal(256).FFTNormal transforms the re and im arrays in place and
 * unscaled, using a cosine of exactly 20 cycles whose whole spectrum must land in bins 20 and 236.
 */
package com.ralnoria.tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFTTest {

    @Test
    public void aToneOfTwentyCyclesPeaksAtBinTwenty() {
        // The recorder loads the native library that holds the transform
        new SoundRecorder(RuntimeEnvironment.getApplication(), null);
        double[] re = new double[256];
        // The imaginary input stays all zero, so the transformed signal is purely real.
        double[] im = new double[256];
        for (int n = 0; n < 256; n++) {
            // Exactly 20 whole periods fit in 256 samples, so nothing leaks into neighbouring bins
            // and every other bin can be held to 1e-6.
            re[n] = 1000 * Math.cos(2 * Math.PI * 20 * n / 256);
        }
        FFT.createNormal(256).FFTNormal(re, im);
        // A cosine of amplitude A gives A * N / 2 at its bin and its mirror, nothing elsewhere
        assertEquals(128000, re[20], 1e-6);
        // 236 = 256 - 20: the spectrum of a real input mirrors bin k at N - k.
        assertEquals(128000, re[236], 1e-6);
        for (int k = 0; k < 256; k++) {
            if (k != 20 && k != 236) {
                // The magnitude is checked, so stray energy in either array fails.
                assertTrue("bin " + k, Math.hypot(re[k], im[k]) < 1e-6);
            }
        }
    }
}

/*
 * Wraps three native FFT variants; each factory builds an instance and runs the matching init with
 * the transform size before returning it.
 */
package com.ralnoria.tone;

class FFT {
	public native void FFTNormal(double[] x, double[] y);
    public native void initFFTNormal(int n);
    public native void FFTUltraTones(double[] x, double[] y);
    public native static void initFFTUltraTones(int n);
    public native void FFTMusicalTones(double[] x, double[] y);
    public native void initFFTMusicalTones(int n);
     
    public static FFT createNormal(int n){
    	FFT fft = new FFT();
    	fft.initFFTNormal(n);
    	return fft;
    }
    
    public static FFT createUltraTones(int n){
    	FFT fft = new FFT();
    	// initFFTUltraTones is static, so it is not called on the new instance.
    	initFFTUltraTones(n);
    	return fft;
    }
    
    public static FFT createMusicalTones(int n){
    	FFT fft = new FFT();
    	fft.initFFTMusicalTones(n);
    	return fft;
    }
}

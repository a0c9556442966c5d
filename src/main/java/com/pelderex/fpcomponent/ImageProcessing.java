/*
 * Declares the Java side of a native fingerprint library, loaded once when the class is
 * initialised, with native methods for a processing context, coherence and quality measures, image
 * checks, raw image retrieval, license and serial handling, and logging.
 */
package com.pelderex.fpcomponent;

public class ImageProcessing {

	static{
		System.loadLibrary("FPComponentv1.7.4");
	}
	
	/**
	 * Negative int codes that callers can compare against the int results of the native methods.
	 */
	final public static int LS_RESULT_FAILED = -1;// Result failed
	final public static int LS_LICENSE_FAILED = -2;// License failed
	final public static int LS_ARGUMENT_NULL = -3;// Argument values are wrong
													
	public ImageProcessing() {
	}
	public native int CreateFPComponentContext();
	public native int DeleteFPComponentContext();
	public native double GetCohSum();
	public native double GetCohSumRel();
	public native int GetFrameQuality();
	public native int IsFPImage(byte[] RawImg, int Width, int Height,
			double sMean, double sStd, double sMin, double sMax, int Varify);
	
	public native int PBCheckLicense(String SerialNumber, String LicenseKey);
	public native byte[] PBGetSerial(byte[] LicenseKey);
	public native int checkSerialNumberCompatability(String SerialNumber,String serialNumber_1);
	
	public native void EnableLog(int Enable);
	public native int GetImageQuality(int index);
	public native byte[] GetRawImage(int index);
	public native void SetCohSumRelThreshold(int Threshold);
	public native void SetCohSumThreshold(int Threshold);

}

/*
 * Loads the native FPEComponent library when the class is first initialised and exposes its
 * routines as native methods that take image bytes, dpi and dimensions.
 */
package com.minerex;

public class FPComponent {
	static
	{
		// Throws UnsatisfiedLinkError during class initialisation if the library cannot be found.
		System.loadLibrary("FPEComponent");
		System.out.println("$BIOMAPI.jar$ FPComponent shared library loaded successfully...");	
	}
	public native byte[] ExtractFMR(byte[] pImage, int dpi,int width,int height);
	public native byte[] ExtractFIR(byte[] pImage, int dpi,int width,int height);
	public native int LSFPComparison(String pFMRData1,String pFMRData2);
	public native int NFIQQuality();
	public native int Generialize(byte[] pImage,byte[] pMinutia,byte[] pTemplate);
}

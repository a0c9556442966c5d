/*
 * Integer result codes for the scanner wrapper and its implementations: zero means success, -1 a
 * generic failure, and the -3001 to -3014 range names specific scanner, capture, extraction and
 * licence conditions.
 */
package com.pelderex.biometric;

public class PBCaptureErrorCodes
{
	public static int PB_ERRORCODE_SUCCESS = 0;
	public static int PB_ERRORCODE_FAILED = -1;
	/**
	 * Results are compared by value, and PBCaptureWrapper also treats an exception whose message
	 * is the decimal text of PB_ERRORCODE_NO_SCANNER_FOUND as that code.
	 */
	public static int PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED = -3001;
	public static int PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED = -3002;
	public static int PB_ERRORCODE_SCANNER_FINIALIZATION_FAILED = -3003;
	public static int PB_ERRORCODE_EXTRACTION_FAILED = -3004;
	public static int PB_ERRORCODE_NO_SCANNER_FOUND = -3005;
	public static int PB_ERRORCODE_SCANNER_PERMISSION_NOT_GRANTED = -3006;
	public static int PB_ERRORCODE_SCANNER_NOT_INITIALIZED = -3007;
	public static int PB_ERRORCODE_EXCEPTION = -3008;
	public static int PB_ERRORCODE_FINGERPRINT_IMAGE_CAPTURE_FAILED = -3009;
	public static int PB_ERRORCODE_FINGERPRINT_IMAGE_CAPTURE_TIMEOUT = -3010;
	public static int PB_ERRORCODE_FINGERPRINT_LICENSE_FAILED = -3011;
	public static int PB_ERRORCODE_IMAGE_CAPTURE_FAILED = -3012;
	public static int PB_ERRORCODE_IMAGE_CAPTURE_STARTED = -3013;
	public static int PB_ERRORCODE_INVALID_UIDAI_CERTFICATE = -3014;
}

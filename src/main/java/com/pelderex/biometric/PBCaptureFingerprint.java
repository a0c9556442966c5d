package com.pelderex.biometric;

import android.content.Context;

/*
 * PBCaptureFingerprint class defines the interface between the user application and the scanner.
 * The functionality defined in the interface represents those functionalities 
 * supported by all the PB biometric scanners.  
 */

public abstract class PBCaptureFingerprint {
    /*
     * Returns model of the scanner
     */
    protected abstract String PBGetDeviceModel() throws Exception;

    /*
     * Returns make of the scanner device
     */
    protected abstract String PBGetDeviceMake() throws Exception;

    /*
     * Returns the vendor ID of the scanner
     */
    protected abstract int PBGetVendorID() throws Exception;

    /*
     * Returns the product ID of the scanner
     */
    protected abstract int PBGetProductID() throws Exception;

    /*
     * Returns serial number of the scanner
     */
    protected abstract String PBGetSerialNumber() throws Exception;

    /*
     * Returns User defined serial number of the scanner
     */
    protected abstract String PBGetUserSerialNumber() throws Exception;

    /*
     * Returns firmware version of the scanner
     */
    protected abstract String PBGetFirmWareVersion() throws Exception;

    /*
     * Method to Initialize the scanner, readies the scanner for capturing
     * fingerprint data.
     * Does the required handshaking and transfers specific information to the
     * scanner
     */
    protected abstract int PBInitiateScanner();

    /*
    * Method to finalize the scanner, should be invoked once the user completed
     * capturing all the fingerprint data.
    */
    protected abstract int PBDeInitScanner();

    /*
     * Method to set the API's in verbose logging mode to debug
     */
    protected abstract void PBEnableLog(int mode);


    /*
     *Method to Known whether scanner is available or not
     */
    protected abstract boolean isPBDeviceConnected();


    /*
     * Method to capture a fingerprint with the scanner.
     */
    protected abstract int PBFingerprintCapture(int timeout, int quality);

    /*
     *Method to get the ISO format of the captured fingerprint template.
     */
    protected abstract byte[] PBFingerprintISOTemplate();


    /*
     *Method to get the ISO format of the captured fingerprint image.
     */
    protected abstract byte[] PBFingerprintISOImage();

    /*
     *Method to get the quality score of the captured fingerprint.
     */
    protected abstract int PBFingerprintNFIQ();

    /*
     * Method to get the raw image of the captured fingerprint.
     */
    protected abstract byte[] PBGetRawImage();

    /*
     *Method to get the image height of the captured fingerprint image.
     */
    protected abstract int PBFingerprintImageHeight();

    /*
    *Method to get the image width of the captured fingerprint image.
    */
    protected abstract int PBFingerprintImageWidth();


    /*
   * Method to extract the ISO fingerprint template from the raw data of the captured fingerprint.
    */
    protected abstract int PBExtractISOTemplate(byte[] byRawImage, int iImageHeight, int iImageWidth);

    /*
   * Method to extract the ISO fingerprint image from the raw data of the captured fingerprint.
    */
    protected abstract int PBExtractISOImage(byte[] byRawImage, int iImageHeight, int iImageWidth);

    /*
     * Writes the specified data to the given index of the internal memory of the scanner
     */
    protected abstract int PBWriteDataToScannerMemory(int iIndex, String sData) throws Exception;

    /**
     * Returns the string stored at the given index of the scanner's internal memory.
     */
    protected abstract String PBReadDataFromScannerMemory(int iIndex) throws Exception;

    /**
     * Deletes the data stored at the given index of the scanner's internal memory and returns a
     * status code.
     */
    protected abstract int PBDeleteDataToScannerMemory(int iIndex) throws Exception;

    /**
     * Reports whether the scanner has internal memory available for the read, write and delete
     * calls above.
     */
    protected abstract boolean PBScannerMemoryAvailability() throws Exception;

    /*
     * Method to set the application context
     */
    protected abstract void PBSetApplicationContext(Context appContext);

    /**
     * Writes a firmware image to the scanner and returns a status code. Only the PB510 2010 path
     * of the wrapper calls it.
     */
    protected abstract int PBUpdateFirmWare(byte[] byImage);

}

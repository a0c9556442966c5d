/*
 * Routes every scanner operation to one of two implementation objects, chosen by matching USB
 * vendor and product IDs in PBFindConnectedDevice. Static flags shared by all instances record
 * which kind was found, and each dispatcher tests the 2010 flag before the generic PB510 flag. The
 * expected order is PBSetApplicationContext, PBFindConnectedDevice, PBInitiateScanner, then
 * capture or extraction, then PBUnInitiateScanner, which drops the implementations and clears the
 * flags. Capture and extraction results, plus identity strings read at initialization, are cached
 * in instance fields that the plain getters at the end return. Methods that reach a scanner catch
 * every exception and turn it into an error code, null or -1.
 */
package com.pelderex.biometric;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

public class PBCaptureWrapper {

    /**
     * The 2010 and 2000 models share a vendor ID and differ only by product ID; the third pair
     * below is also served by the 2000 implementation.
     */
    private int PB510_2010_VendorID = 0x2D38;
    private int PB510_2010_ProductID = 0x07DA;
    private int PB510_2000_VendorID = 0x2D38;
    private int PB510_2000_ProductID = 0x07D0;
    private int PB510_VendorID = 0x2109;
    private int PB510_ProductID = 0x7638;
    /**
     * Created by PBFindConnectedDevice; a dispatcher calls through one of these only when the
     * matching static flag is set.
     */
    private ImplPB510_2000 implPB510_2000 = null;
    private ImplPB510_2010 implPB510_2010 = null;
    /**
     * Static, so the detection result is shared by every wrapper instance and survives a new
     * instance being created.
     */
    public static boolean isScannerConnected = false;
    public static boolean isPB400Connected = false;
    public static boolean isPB510ScannerConnected = false;
    public static boolean isPB510_2010connected = false;
    private Context context = null;
    private String serialnumber = null;
    /**
     * Capture cache filled by PBFingeprintCapture; -1 and null mean nothing has been captured or
     * extracted yet.
     */
    private byte[] byRawImage = null;
    private int iImageHeight = -1;
    private int iImageWidth = -1;

    private byte[] byISOTemplate = null;
    private byte[] byISOImage = null;
    private int iNFIQ = -1;
    /**
     * Identity strings read right after a successful initialization and returned later by the
     * getters without touching the scanner.
     */
    private String UserSerialNumber = null;
    private String firmwareVersion = null;

    /**
     * The static connection flags are left as they are, so PBSetApplicationContext and
     * PBFindConnectedDevice must run again before any dispatch, since both implementations are now
     * null.
     */
    protected void PBClearObjects() {
        implPB510_2010 = null;
        implPB510_2000 = null;
        context = null;
    }

    /**
     * The context is needed by PBFindConnectedDevice for the USB service lookup and is handed to
     * the implementation before model, make, ID and initialization calls.
     */
    protected void PBSetApplicationContext(Context appContext) {
        context = appContext;
    }

    /**
     * Returns null when no scanner is flagged, when neither model flag is set, or when the
     * implementation throws.
     */
    protected String PBGetConnectedDeviceModel() {
        String strDeviceModel = null;

        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    implPB510_2010.PBSetApplicationContext(context);
                    strDeviceModel = implPB510_2010.PBGetDeviceModel();
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    implPB510_2000.PBSetApplicationContext(context);
                    strDeviceModel = implPB510_2000.PBGetDeviceModel();
                }
            }
        } catch (Exception ex) {

        }
        return strDeviceModel;
    }

    /**
     * Same dispatch as the model lookup; null covers both "no scanner" and a failed read.
     */
    protected String PBGetConnectedDeviceMake() {
        String strDeviceMake = null;

        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    implPB510_2010.PBSetApplicationContext(context);
                    strDeviceMake = implPB510_2010.PBGetDeviceMake();
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    implPB510_2000.PBSetApplicationContext(context);
                    strDeviceMake = implPB510_2000.PBGetDeviceMake();
                }
            }
        } catch (Exception ex) {

        }
        return strDeviceMake;
    }

    protected int PBGetConnectedDeviceVendorID() {
        // -1 is returned when no scanner is flagged or the lookup throws, so callers cannot tell
        // those cases apart.
        int iVendorID = -1;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    implPB510_2010.PBSetApplicationContext(context);
                    iVendorID = implPB510_2010.PBGetVendorID();
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    implPB510_2000.PBSetApplicationContext(context);
                    iVendorID = implPB510_2000.PBGetVendorID();
                }
            }
        } catch (Exception ex) {
        }
        return iVendorID;
    }

    protected int PBGetConnectedDeviceProductID() {
        // -1 on no scanner or exception, as for the vendor ID.
        int iProductID = -1;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    implPB510_2010.PBSetApplicationContext(context);
                    iProductID = implPB510_2010.PBGetProductID();
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    implPB510_2000.PBSetApplicationContext(context);
                    iProductID = implPB510_2000.PBGetProductID();
                }
            }
        } catch (Exception ex) {
        }
        return iProductID;
    }

    /**
     * Scans the attached USB devices and sets the static flags and the one implementation object
     * for the first supported scanner; with no match, everything is reset to "not connected".
     */
    protected void PBFindConnectedDevice()
            {

                try {
                    // A null context makes this throw, which lands in the catch below and clears
                    // the flags.
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    Collection<UsbDevice> usbCollection = usbManager.getDeviceList().values();
                    Iterator<UsbDevice> iter;
                    // No USB devices at all: reset state and return before iterating.
                    if (usbManager.getDeviceList().size() == 0) {
                        PBCaptureWrapper.isScannerConnected = false;
                        PBCaptureWrapper.isPB510ScannerConnected = false;
                        implPB510_2000 = null;
                        implPB510_2010 = null;
                        PBCaptureWrapper.isPB510_2010connected = false;
                        return;
                    }
                    iter = usbCollection.iterator();
                    boolean isDeviceConnected = false;
                    // Stops at the first supported scanner found
                    while (iter.hasNext()) {
                        UsbDevice UsbDev = iter.next();
                        // Widened to long; comparison with the int ID fields below is still
                        // numeric, so 0x2D38 matches 0x2D38L.
                        long lVendorID = UsbDev.getVendorId();
                        long lProductID = UsbDev.getProductId();

                        // The loop stops at the first device that matches any pair, so with two
                        // supported scanners attached, USB enumeration order decides which one is
                        // used.
                        if (lProductID == PB510_2010_ProductID && lVendorID == PB510_2010_VendorID) {
                            isDeviceConnected = true;
                            PBCaptureWrapper.isScannerConnected = true;
                            PBCaptureWrapper.isPB510_2010connected = true;
                            // The generic PB510 flag and the 2000 object are not reset here, which
                            // is harmless because every dispatcher checks isPB510_2010connected
                            // first.
                            implPB510_2010 = new ImplPB510_2010();
                            break;
                        } else if ((lProductID == PB510_2000_ProductID && lVendorID == PB510_2000_VendorID)
                                || (lProductID == PB510_ProductID && lVendorID == PB510_VendorID) ) {
                            // Both the 2000 pair and the generic PB510 pair select the 2000
                            // implementation.
                            isDeviceConnected = true;
                            PBCaptureWrapper.isScannerConnected = true;
                            PBCaptureWrapper.isPB510ScannerConnected = true;
                            PBCaptureWrapper.isPB510_2010connected = false;
                            implPB510_2000 = new ImplPB510_2000();
                            break;
                        }
                    }
                    // Reached when devices exist but none matched a known vendor/product pair.
                    if (!isDeviceConnected) {
                        PBCaptureWrapper.isScannerConnected = false;
                        PBCaptureWrapper.isPB510ScannerConnected = false;
                        implPB510_2000 = null;
                        implPB510_2010 = null;
                        PBCaptureWrapper.isPB510_2010connected = false;
                    }
                } catch (Exception ex) {
                    // Only the flags are cleared here; any implementation object from an earlier
                    // scan stays referenced but is unreachable through the dispatchers while the
                    // flags are false.
                    PBCaptureWrapper.isScannerConnected = false;
                    PBCaptureWrapper.isPB400Connected = false;
                    PBCaptureWrapper.isPB510_2010connected = false;
                    PBCaptureWrapper.isPB510ScannerConnected = false;
                }


            }

    /**
     * Method to Enable/Disable API error logging
     */
    protected void PBEnableLog(int iDebugMode) {
        try {

            // Unlike other dispatchers, this does not test isScannerConnected or forward the
            // context; the model flags alone gate the call, and with neither set it does nothing.
            if (PBCaptureWrapper.isPB510_2010connected) {
                implPB510_2010.PBEnableLog(iDebugMode);
            } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                implPB510_2000.PBEnableLog(iDebugMode);
            }
        } catch (Exception exp) {
        }
    }


    /**
     * Method to Initialize the scanner, readies the scanner for capturing
     * fingerprint data.
     * Does the required handshaking and transfers specific information to the
     * scanner
     */
    protected int PBInitiateScanner() {
        // Stays -1 only if the implementation itself returns it; every other unknown state maps to
        // PB_ERRORCODE_NO_SCANNER_FOUND.
        int iRetVal = -1;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    // The context must be set on the implementation before initialization.
                    implPB510_2010.PBSetApplicationContext(context);
                    iRetVal = implPB510_2010.PBInitiateScanner();
                    // On the 2010 path, identity strings are read only on success;
                    // PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED keeps the cached values, and any
                    // other code clears only the serial number, leaving the user serial and
                    // firmware version from an earlier run.
                    if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        serialnumber = implPB510_2010.PBGetSerialNumber();
                        UserSerialNumber = implPB510_2010.PBGetUserSerialNumber();
                        firmwareVersion = implPB510_2010.PBGetFirmWareVersion();
                    } else if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED) {
                    } else {
                        serialnumber = null;
                    }
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    implPB510_2000.PBSetApplicationContext(context);
                    iRetVal = implPB510_2000.PBInitiateScanner();
                    // On the 2000 path, PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED also refreshes
                    // both serial numbers, and firmwareVersion is not updated, so
                    // PBGetFirmwareVersion returns whatever was stored before.
                    if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS || iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED) {
                        serialnumber = implPB510_2000.PBGetSerialNumber();
                        UserSerialNumber = implPB510_2000.PBGetUserSerialNumber();
                    } else if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED) {
                    } else {
                        serialnumber = null;
                    }
                } else {
                    iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            String strException = ex.getMessage();
            // An exception whose message is exactly the text of the no-scanner code is mapped back
            // to that code; for example, the message "-3005" equals "" + -3005. Any other message,
            // including null, gives PB_ERRORCODE_EXCEPTION.
            if (strException != null && strException.compareTo("" + PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) == 0) {
                iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            } else {
                iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
            }

        }
        return iRetVal;
    }

    /**
     * iCompressRatio is passed as the implementation's quality argument. iFingerPrintImageFormat 2
     * extracts the ISO image and then the template, 1 extracts the image only, and any other
     * value, including 0 or negative, extracts the template and NFIQ only.
     */
    protected int PBFingeprintCapture(int iTimeOut, int iCompressRatio, int iFingerPrintImageFormat) {

        int iRetVal = -1;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    // Wall-clock timing of the capture call is taken only on the 2010 path and
                    // only logged; it does not affect the result.
                    long lCaptureStartTime = Calendar.getInstance().getTimeInMillis();
                    iRetVal = implPB510_2010.PBFingerprintCapture(iTimeOut, iCompressRatio);
                    long lCaptureEndTime = Calendar.getInstance().getTimeInMillis();
                    long lDiffTime = lCaptureEndTime - lCaptureStartTime;
                    Log.d("PBFingeprintCapture", "Total time taken to capture:" + lDiffTime);
                    if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        // Raw image and dimensions are cached before extraction, so they stay
                        // available even when extraction fails; the previous ISO image, template
                        // and NFIQ are not cleared first.
                        byRawImage = implPB510_2010.PBGetRawImage();
                        iImageHeight = implPB510_2010.PBFingerprintImageHeight();
                        iImageWidth = implPB510_2010.PBFingerprintImageWidth();

                        if (iFingerPrintImageFormat == 2) {

                            // In format 2, the template is extracted only if the image succeeded,
                            // and the returned code is that of the last step run; an image failure
                            // returns its code with the template and NFIQ fields unchanged.
                            iRetVal = implPB510_2010.PBExtractISOImage(byRawImage, iImageHeight, iImageWidth);
                            if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                byISOImage = implPB510_2010.PBFingerprintISOImage();
                                iRetVal = implPB510_2010.PBExtractISOTemplate(byRawImage, iImageHeight, iImageWidth);
                                if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                    byISOTemplate = implPB510_2010.PBFingerprintISOTemplate();
                                    iNFIQ = implPB510_2010.PBFingerprintNFIQ();
                                }
                            }

                        } else if (iFingerPrintImageFormat == 1) {

                            iRetVal = implPB510_2010.PBExtractISOImage(byRawImage, iImageHeight, iImageWidth);
                            if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                byISOImage = implPB510_2010.PBFingerprintISOImage();
                            }
                        } else {
                            // Template path: NFIQ is read only after a successful template
                            // extraction, so it keeps its earlier value when extraction fails.
                            iRetVal = implPB510_2010.PBExtractISOTemplate(byRawImage, iImageHeight, iImageWidth);
                            if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                byISOTemplate = implPB510_2010.PBFingerprintISOTemplate();
                                iNFIQ = implPB510_2010.PBFingerprintNFIQ();
                            }
                        }
                    }
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    // Same flow as the 2010 branch, without the timing log.
                    iRetVal = implPB510_2000.PBFingerprintCapture(iTimeOut, iCompressRatio);
                    if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        byRawImage = implPB510_2000.PBGetRawImage();
                        iImageHeight = implPB510_2000.PBFingerprintImageHeight();
                        iImageWidth = implPB510_2000.PBFingerprintImageWidth();

                        if (iFingerPrintImageFormat == 2) {

                            iRetVal = implPB510_2000.PBExtractISOImage(byRawImage, iImageHeight, iImageWidth);
                            if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                byISOImage = implPB510_2000.PBFingerprintISOImage();
                                iRetVal = implPB510_2000.PBExtractISOTemplate(byRawImage, iImageHeight, iImageWidth);
                                if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                    byISOTemplate = implPB510_2000.PBFingerprintISOTemplate();
                                    iNFIQ = implPB510_2000.PBFingerprintNFIQ();
                                }
                            }
                        } else if (iFingerPrintImageFormat == 1) {

                            iRetVal = implPB510_2000.PBExtractISOImage(byRawImage, iImageHeight, iImageWidth);
                            if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                byISOImage = implPB510_2000.PBFingerprintISOImage();
                            }
                        } else {
                            iRetVal = implPB510_2000.PBExtractISOTemplate(byRawImage, iImageHeight, iImageWidth);
                            if (iRetVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                                byISOTemplate = implPB510_2000.PBFingerprintISOTemplate();
                                iNFIQ = implPB510_2000.PBFingerprintNFIQ();
                            }
                        }
                    }
                } else {
                    // isScannerConnected set but neither model flag, for example after an
                    // inconsistent detection.
                    iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            // Any exception gives PB_ERRORCODE_EXCEPTION; fields assigned before the throw keep
            // their new values.
            iRetVal = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
        }
        return iRetVal;
    }

    /**
     * Works on the caller's buffer, not the cached raw image, and does not update byRawImage or
     * the cached dimensions. Any non-success code from the implementation is replaced by
     * PB_ERRORCODE_EXTRACTION_FAILED after clearing the template and setting NFIQ to -1.
     */
    protected int PBExtractFingerprintISOTemplate(byte[] byRawImage, int iImageHeight, int iImageWidth) {
        int iRes = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    iRes = implPB510_2010.PBExtractISOTemplate(byRawImage, iImageHeight, iImageWidth);
                    if (iRes == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        byISOTemplate = implPB510_2010.PBFingerprintISOTemplate();
                        iNFIQ = implPB510_2010.PBFingerprintNFIQ();
                    } else {
                        iNFIQ = -1;
                        byISOTemplate = null;
                        iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXTRACTION_FAILED;
                    }
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    iRes = implPB510_2000.PBExtractISOTemplate(byRawImage, iImageHeight, iImageWidth);
                    if (iRes == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        byISOTemplate = implPB510_2000.PBFingerprintISOTemplate();
                        iNFIQ = implPB510_2000.PBFingerprintNFIQ();
                    } else {
                        iNFIQ = -1;
                        byISOTemplate = null;
                        iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXTRACTION_FAILED;
                    }
                } else {
                    iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            // A thrown exception also yields PB_ERRORCODE_EXTRACTION_FAILED, but unlike a failure
            // code it leaves the cached template and NFIQ as they were.
            iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXTRACTION_FAILED;
        }
        return iRes;
    }

    /**
     * Same pattern as template extraction, but only byISOImage is updated or cleared; NFIQ and the
     * template are untouched.
     */
    protected int PBExtractFingerprintISOImage(byte[] byRawImage, int iImageHeight, int iImageWidth) {
        int iRes = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    iRes = implPB510_2010.PBExtractISOImage(byRawImage, iImageHeight, iImageWidth);
                    if (iRes == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        byISOImage = implPB510_2010.PBFingerprintISOImage();
                    } else {
                        byISOImage = null;
                        iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXTRACTION_FAILED;
                    }
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    iRes = implPB510_2000.PBExtractISOImage(byRawImage, iImageHeight, iImageWidth);
                    if (iRes == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                        byISOImage = implPB510_2000.PBFingerprintISOImage();
                    } else {
                        byISOImage = null;
                        iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXTRACTION_FAILED;
                    }
                } else {
                    iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXTRACTION_FAILED;
        }
        return iRes;
    }


    /**
     * Method to finalize the scanner, should be invoked once the user completed
     * capturing all the fingerprint data.
     */
    protected int PBUnInitiateScanner() {
        // Returns -1 when no scanner is flagged or the implementation throws.
        int iRetValue = -1;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    iRetValue = implPB510_2010.PBDeInitScanner();
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    iRetValue = implPB510_2000.PBDeInitScanner();
                }
            }
        } catch (Exception exp) {
        } finally {
            // The finally block always drops both implementations and clears every flag, even if
            // deinitialization threw, so PBFindConnectedDevice is needed before the next use.
            // Cached capture data and identity strings are kept.
            implPB510_2010 = null;
            implPB510_2000 = null;
            PBCaptureWrapper.isScannerConnected = false;
            PBCaptureWrapper.isPB400Connected = false;
            PBCaptureWrapper.isPB510_2010connected = false;
            PBCaptureWrapper.isPB510ScannerConnected = false;
        }
        return iRetValue;
    }

    /*
     *Method to Know whether scanner storage is available or not
     */
    protected boolean isPBDeviceStorageAvailable() {
        // False covers no scanner, no storage and a thrown exception alike.
        boolean isScannerStorageAvailable = false;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    isScannerStorageAvailable = implPB510_2010.PBScannerMemoryAvailability();

                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    isScannerStorageAvailable = implPB510_2000.PBScannerMemoryAvailability();
                }
            }
        } catch (Exception exp) {
        }
        return isScannerStorageAvailable;
    }

    protected String PBReadFromDeviceStorage(int iIndex) {
        // Null when no scanner is flagged, nothing is returned for the index, or the read throws.
        String strStoredData = null;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    strStoredData = implPB510_2010.PBReadDataFromScannerMemory(iIndex);
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    strStoredData = implPB510_2000.PBReadDataFromScannerMemory(iIndex);
                }
            }
        } catch (Exception exp) {
        }
        return strStoredData;

    }
    /*
     *      Writes the specified data to the given index of the internal memory of the
     *      scanner
     */

    protected int PBWriteToDeviceStorage(int iIndex, String sData) {
        // Uses the same exception-message mapping as PBInitiateScanner: a message of "-3005"
        // becomes PB_ERRORCODE_NO_SCANNER_FOUND, anything else PB_ERRORCODE_EXCEPTION.
        int iRes;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    iRes = implPB510_2010.PBWriteDataToScannerMemory(iIndex, sData);
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    iRes = implPB510_2000.PBWriteDataToScannerMemory(iIndex, sData);
                } else {
                    iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            String strException = ex.getMessage();
            if (strException != null && strException.compareTo("" + PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) == 0) {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
            }

        }
        return iRes;
    }
    /*
     *      Deletes the data at the specified index of the internal memory of the
     *      scanner
     */

    protected int PBDeleteFromDeviceStorage(int iIndex) {
        // Error handling matches PBWriteToDeviceStorage; the index is passed through unchecked.
        int iRes;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    iRes = implPB510_2010.PBDeleteDataToScannerMemory(iIndex);
                } else if (PBCaptureWrapper.isPB510ScannerConnected) {
                    iRes = implPB510_2000.PBDeleteDataToScannerMemory(iIndex);
                } else {
                    iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            String strException = ex.getMessage();
            if (strException != null && strException.compareTo("" + PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) == 0) {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
            }

        }
        return iRes;
    }

    /*
     *      Updates the scanner firmware; only the PB510 2010 scanner supports it
     */

    protected int PBUpdateFirmware(byte[] byImage) {
        // Only the 2010 implementation is called; with a 2000 or generic PB510 scanner connected
        // the result is still PB_ERRORCODE_NO_SCANNER_FOUND. An exception gives
        // PB_ERRORCODE_FAILED rather than PB_ERRORCODE_EXCEPTION.
        int iRes = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try {
            if (PBCaptureWrapper.isScannerConnected) {
                if (PBCaptureWrapper.isPB510_2010connected) {
                    iRes = implPB510_2010.PBUpdateFirmWare(byImage);
                } else {
                    iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                }
            } else {
                iRes = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
            }
        } catch (Exception ex) {
            iRes = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        }
        return iRes;
    }

    protected String PBGetFirmwareVersion() {
        // Set only by a successful 2010 initialization; null until then.
        return firmwareVersion;
    }

    protected String PBGetSerialNumber() {
        // Null before initialization and after a failed one.
        return serialnumber;
    }

    protected String PBGetUserSerialNumber() {
        return UserSerialNumber;
    }

    protected byte[] PBFingerprintISOTemplate() {
        // Returns the cached array reference itself, so changes by the caller affect later reads
        // until the next extraction replaces it.
        return byISOTemplate;
    }

    protected byte[] PBFingerprintISOImage() {
        return byISOImage;
    }

    protected int PBFingerprintNFIQ() {
        // -1 until a template extraction succeeds, and again after PBExtractFingerprintISOTemplate
        // fails.
        return iNFIQ;
    }

    protected byte[] PBFingerprintRawImage() {
        // Holds the last successful capture's raw pixels; extraction through the public methods
        // does not replace it.
        return byRawImage;
    }

    protected int PBFingerprintImageHeight() {
        return iImageHeight;
    }

    protected int PBFingerprintImageWidth() {
        return iImageWidth;
    }
}

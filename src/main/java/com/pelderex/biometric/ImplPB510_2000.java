/*
 * Drives a USB fingerprint scanner on Android as one implementation of PBCaptureFingerprint.
 * Detection scans the UsbManager device list for either of two vendor/product pairs.
 * Initialisation checks USB permission, requesting it if missing, then opens an OTG_KEY on the
 * found device and sets a static flag. Capture polls the key for frames while a TimerThread
 * enforces the timeout; the two threads coordinate only through static volatile flags. The
 * accepted frame stays in rawImage for the getters and the ISO extraction methods, which keep
 * their results in fields until deinit clears the key, buffers and flags, so calls must run
 * context, init, capture, then extract.
 */
package com.pelderex.biometric;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.minerex.FPComponent;
import com.dorlania.fpstdlib.OTG_KEY;
import com.pelderex.fpcomponent.ImageProcessing;
import com.pelderex.global.PBLogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class ImplPB510_2000 extends PBCaptureFingerprint
{
    private String strDeviceMake   = "Precision";
    private String strDeviceModel  =  "PB510";
    private String strLoggerKey    = "PB510_2000:";

    /**
     * Rebuilt from scratch by getSerialNo on every call, so it only reflects the latest read.
     */
    private String SerialNumber    = "";
    /**
     * Overwritten with a copy of each frame pulled during capture, even frames that are later
     * rejected, and replaced by GetRawImage output when a nonzero score is accepted; nulled by
     * ResetScannerFunctionalities.
     */
    private byte[] rawImage  = null;
    private byte[] byFMRTemplate;
    private byte[] byFIRImage;
    /**
     * Passed as the enable switch to every PBLogger.Write in this class.
     */
    private int enablelog;
    /**
     * Width and height stay -1 until a capture is accepted, after which they are 256 and 360;
     * deinit does not reset them.
     */
    private int imageQuality,nfiqvalue,imageWidth=-1,imageHeight=-1;
    /**
     * Handed to CloseCard when the scanner is deinitialised; it is taken from the open step during
     * init.
     */
    private int mhkey=0;
    /**
     * Replaced with a fresh 256 by 360 (92160-byte) array on each capture pass before PSUpImage
     * fills it.
     */
    byte[] fingerBuf = new  byte[IMAGE_X * IMAGE_Y];


    /**
     * Must be set through PBSetApplicationContext before any USB call; while it is null,
     * getSystemService throws and detection reports false through its catch.
     */
    Context context;
    /**
     * Used only by isPBDeviceConnected; usbdevice is left pointing at the last device iterated,
     * matching or not.
     */
    UsbManager usbmanager=null;
    UsbDevice   usbdevice=null;

    /**
     * A device matches only when both its vendor and product ids equal one of the two pairs below.
     */
    private int PB510_2000VendorID =  11576;//0x2D38;
    private int PB510_2000ProductID =  2000;//0x07D0;

    private int PB510_OLDVendorID =  8457;
    private int PB510_OLDProductID =  30264;


    /**
     * Record the pair of the last device detected; they stay -1 until some detection succeeds.
     */
    private int vendorID =-1;
    private int productID =-1;

    /**
     * These flags are static, so every instance of this class in the process shares one
     * initialisation and permission state; only ResetScannerFunctionalities clears them all.
     */
    private static boolean bIsDeviceAlreadyInitialized= false;
    private static boolean bExtractionfailed = false;
    private static boolean bDevicePermission = false;
    private static boolean bdeviceStatus= false;

    /**
     * Public so another thread can end a capture in progress; both the capture loop and
     * TimerThread test it on each pass.
     */
    public static volatile boolean bStopcapture=false;
    /**
     * Both names are volatile, since the timer thread writes bTimeOut and reads
     * bAutoCapturedCompleted while the capture thread does the reverse.
     */
    private static volatile boolean bTimeOut,bAutoCapturedCompleted=false;
    /**
     * True only while PBFingerprintCapture runs; its finally block clears it on every exit path.
     */
    public static boolean isCapturing;
    /**
     * Milliseconds, compared by TimerThread against the difference of two currentTimeMillis
     * readings.
     */
    private static long timeout=0;

    /**
     * Shared by all instances; assigned before the open attempt in PBInitiateScanner, so it can be
     * non-null even when that init failed.
     */
    private static OTG_KEY msyUsbKey = null;


    /**
     * Action of the broadcast intent sent with the USB permission request.
     */
    private static final String ACTION_USB_PERMISSION =  "com.synochip.demo.OTG_DEMO";
    /**
     * These three are filled by checkScanner; mUsbManager and mDevice are what the key is opened
     * on.
     */
    public PendingIntent mPermissionIntent;
    public UsbManager mUsbManager;
    public UsbDevice mDevice;

    /**
     * Created fresh for each extraction and set back to null in that call's finally block.
     */
    FPComponent fpComponent=null;

    /**
     * The four thresholds go to IsFPImage in this order: minimum sum, minimum ratio, maximum sum,
     * maximum ratio.
     */
    private static final double PB_C_SUM_MIN_THRESHOLD = 80.0;
    private static final double PB_C_R_SUM_MIN_THRESHOLD = 0.2;
    private static final double PB_C_SUM_MAX_THRESHOLD    = 180;
    private static final double PB_C_R_SUM_MAX_THRESHOLD = 0.6;
    /**
     * Frame size for every buffer here; 256 times 360 gives 92160 bytes per frame.
     */
    private static int IMAGE_X = 256;
    private static int IMAGE_Y = 360;

    /**
     * Passed as the device address argument to every key call that takes one.
     */
    private static final int DEV_ADDR = -1;
    /**
     * When IsFPImage returns exactly this score, the frame just read is kept instead of being
     * replaced through GetRawImage.
     */
    public static final int PB_CURRENT_IMAGE=5;

    /**
     * Set by each capture and reused by both extraction methods, so extraction uses the position
     * given to the latest capture.
     */
    private int iFingerposition = 0;
    /**
     * Last IsFPImage result; a negative value means the frame was rejected and polling goes on.
     */
    int resultscore=-1;


    public String sr;
    String userSerial;

    /**
     * Enumerates the USB device list anew on every call and returns true at the first device
     * matching either pair, recording its ids. Any exception, such as one from a null context,
     * yields false. The capture loop and the timer thread each call this on every pass.
     */
    @Override
    protected boolean isPBDeviceConnected() {
        try{
            usbmanager   = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbmanager.getDeviceList();
            Iterator<UsbDevice> deviceIterator    = deviceList.values().iterator();
            while (deviceIterator.hasNext())
            {
                usbdevice = deviceIterator.next();
                long VendorId  = usbdevice.getVendorId();
                long ProductId = usbdevice.getProductId();

                if((ProductId == PB510_2000ProductID) && (VendorId ==PB510_2000VendorID)){
                    vendorID = (int) VendorId;
                    productID = (int) ProductId;
                    return true;
                }
                else if((ProductId == PB510_OLDProductID) && (VendorId ==PB510_OLDVendorID)){
                    vendorID = (int) VendorId;
                    productID = (int) ProductId;
                    return true;
                }
                else
                {
                    if((ProductId == PB510_2000ProductID) && (VendorId ==PB510_2000VendorID) && (ProductId == PB510_OLDProductID)&& (VendorId ==PB510_OLDVendorID)){
                        return false;
                    }
                }
            }
        }catch (Exception ex) {
            return false;
        }
        return false;
    }

    @Override
    protected void PBEnableLog(int enable) {
        enablelog=enable;
    }

    @Override
    protected void PBSetApplicationContext(Context ctx)  {
        context=ctx;

    }

    /**
     * The make and model are returned only while a matching device is present; otherwise the error
     * code is carried as the exception message text.
     */
    @Override
    protected String PBGetDeviceMake() throws Exception {
        if(isPBDeviceConnected()==false)
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

        return strDeviceMake;
    }

    @Override
    protected String PBGetDeviceModel() throws Exception {
        if(isPBDeviceConnected()==false)
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

        return strDeviceModel;
    }

    /**
     * NO_SCANNER_FOUND is returned before permission is looked at. Without permission,
     * checkScanner fires an asynchronous request and this returns PERMISSION_NOT_GRANTED, so the
     * caller must call again once the user grants it. Success needs both UsbOpen and PSword to
     * return 0; only then is the static flag set, and later calls return ALREADY_INITIALIZED until
     * deinit.
     */
    @Override
    protected int PBInitiateScanner() {
        int iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try {

            if (isPBDeviceConnected() == false) {
                iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                return iReturnValue;
            }
            if(bIsDeviceAlreadyInitialized==false) {
                checkScanner(true);
                // bdeviceStatus and bDevicePermission are the static results that checkScanner
                // just wrote.
                if(bdeviceStatus==false)  iReturnValue=PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                else if(bDevicePermission) {
                    msyUsbKey = new OTG_KEY(mUsbManager, mDevice);
                    int[] mhKeys = new int[1];
                    if (msyUsbKey.UsbOpen() == 0) {
                        mhkey = mhKeys[0];
                        if (msyUsbKey.PSword() == 0){
                            bIsDeviceAlreadyInitialized = true;
                            iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
                        }
                        else  iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED;
                    }
                    else{
                        iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED;
                        PBLogger.Write(strLoggerKey+"InitScanner,can not open device", enablelog, PBLogger.DEBUG_LOG_TYPE);
                    }
                }
                else{
                    iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_PERMISSION_NOT_GRANTED;
                    PBLogger.Write(strLoggerKey + "InitScanner,Device has no permission", enablelog, PBLogger.DEBUG_LOG_TYPE);
                }
            }
            else
                iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED;
        }
        catch(Exception ex)
        {
            PBLogger.Write(strLoggerKey + "InitScanner,Device has no permission", enablelog, PBLogger.ERROR_LOG_TYPE);
            iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
        }
        return iReturnValue;
    }

    /**
     * Polls the key until a frame is accepted, the timer sets bTimeOut, another thread sets
     * bStopcapture, or the device disappears. Each pass reads an image, uploads it into a fresh
     * buffer, copies it into rawImage and scores it. Both key calls treat return codes 0 and 2 as
     * a reason to keep going. Needs a prior successful PBInitiateScanner, since msyUsbKey is used
     * directly.
     */
    @Override
    protected int PBFingerprintCapture(int iTimeout,int fingerposition) {
        int iReturnCaptureValue = -1;
        ImageProcessing fingerprintCapture =new ImageProcessing();
        // Stored before the timer starts so the new thread reads this call's limit.
        timeout=iTimeout;
        iFingerposition = fingerposition;
        // Flags left over from an earlier call are cleared before the timer starts; otherwise
        // either loop could end on its first test.
        bStopcapture=false;
        bTimeOut=false;
        bAutoCapturedCompleted=false;
        TimerThread timer = new TimerThread();
        try{
            timer.start();
            isCapturing=true;
            // Exit conditions are tested only at the top of a pass, so a stop or timeout takes
            // effect after the current key calls finish.
            while ((isPBDeviceConnected() == true) && (bStopcapture == false ) && (bTimeOut == false ) && (bAutoCapturedCompleted == false)) {

                iReturnCaptureValue = msyUsbKey.PSGetImage(DEV_ADDR);
                // Any code other than 0 or 2 ends polling with IMAGE_CAPTURE_FAILED.
                if ((iReturnCaptureValue != 0) && (iReturnCaptureValue != 2)) {
                    iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_IMAGE_CAPTURE_FAILED;
                    break;
                }

                fingerBuf = new byte[IMAGE_X * IMAGE_Y];
                iReturnCaptureValue = msyUsbKey.PSUpImage(DEV_ADDR, fingerBuf);
                if ((iReturnCaptureValue != 0) && (iReturnCaptureValue != 2)) {
                    iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_IMAGE_CAPTURE_FAILED;
                    break;
                }
                // rawImage gets its own copy, so reassigning fingerBuf on the next pass leaves it
                // intact.
                rawImage = new byte[IMAGE_X * IMAGE_Y];
                System.arraycopy(fingerBuf, 0, rawImage, 0, IMAGE_X * IMAGE_Y);
                // A new component context is opened on every pass and deleted at the end of that
                // pass, or just before the PB_CURRENT_IMAGE break.
                fingerprintCapture.CreateFPComponentContext();
                // A score of 0 or more accepts the frame; the final argument 2 is passed as given.
                resultscore=fingerprintCapture.IsFPImage(rawImage, IMAGE_X, IMAGE_Y, PB_C_SUM_MIN_THRESHOLD, PB_C_R_SUM_MIN_THRESHOLD, PB_C_SUM_MAX_THRESHOLD, PB_C_R_SUM_MAX_THRESHOLD, 2);
                // Example: a score of 5 equals PB_CURRENT_IMAGE, so the frame just read is kept
                // and the loop breaks at once. A score of 3 replaces rawImage with GetRawImage(3),
                // and the loop then ends on the completed flag at its next test.
                if (resultscore >= 0) {
                    // Setting this flag also ends the TimerThread loop, so no timeout fires after
                    // acceptance.
                    bAutoCapturedCompleted = true;
                    imageQuality = fingerprintCapture.GetImageQuality(resultscore);
                    imageQuality = fingerprintCapture.GetImageQuality(resultscore);
                    if(resultscore==PB_CURRENT_IMAGE) {
                        if (rawImage != null) {
                            fingerprintCapture.DeleteFPComponentContext();
                            break;
                        }
                    }
                    else
                        rawImage = fingerprintCapture.GetRawImage(resultscore);
                }
                fingerprintCapture.DeleteFPComponentContext();
            }
            // Success needs an accepted frame and a non-null rawImage; the flag is cleared again
            // for the next call.
            if (bAutoCapturedCompleted == true) {
                if(rawImage !=null){
                    byte[] barrRawImage=new byte[IMAGE_X*IMAGE_Y];
                    System.arraycopy(rawImage,0,barrRawImage, 0,(IMAGE_X*IMAGE_Y));
                    imageHeight=IMAGE_Y;
                    imageWidth=IMAGE_X;
                    iReturnCaptureValue =PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
                }
                bAutoCapturedCompleted = false;
            }

            // Timeout is checked first, then disconnection, then stop, so that order decides which
            // code wins when several apply.
            if(bTimeOut==true) {
                PBLogger.Write(strLoggerKey+"CaptureFingerprint,time out occurs", enablelog, PBLogger.DEBUG_LOG_TYPE);
                iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_FINGERPRINT_IMAGE_CAPTURE_TIMEOUT;
                bTimeOut=false;
                bStopcapture=false;
                return iReturnCaptureValue;
            }

            // This runs even after an accepted frame, so a device lost by this point turns the
            // result into NO_SCANNER_FOUND.
            if(isPBDeviceConnected()==false)
            {
                PBLogger.Write(strLoggerKey+"CaptureFingerprint,scanner not connected", enablelog, PBLogger.DEBUG_LOG_TYPE);
                iReturnCaptureValue=PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
                return iReturnCaptureValue;
            }

            // A stop request is reported with the SUCCESS code, and both flags are cleared for the
            // next call.
            if (bStopcapture == true) {
                PBLogger.Write(strLoggerKey+"FPCaptureThread,StopCaptureInvoked", enablelog, PBLogger.DEBUG_LOG_TYPE);
                iReturnCaptureValue= PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
                bStopcapture=false;
                bTimeOut=false;
            }
            return iReturnCaptureValue;

        } catch (Exception e) {
            PBLogger.Write("PB510Scanner=>CaptureFingerprint=>Exception:"+e.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
            iReturnCaptureValue =PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
        }

        finally
        {
            // This runs even after the early returns, so isCapturing never stays true once the
            // call has ended. The timer thread is stopped and waited for first, so it cannot time
            // out a later capture.
            bStopcapture=true;
            try {
                timer.join();
            } catch (InterruptedException e) {
            }
            // Cleared again after the join so the stop used to end the timer does not carry into
            // the next capture.
            bStopcapture=false;
            bAutoCapturedCompleted=false;
            isCapturing=false;
        }
        // Reached only after the catch path, since every other path returns inside the try.
        return iReturnCaptureValue;
    }
    /**
     * Only an initialised scanner is reset; otherwise NOT_INITIALIZED is returned and no state
     * changes.
     */
    @Override
    protected int PBDeInitScanner()
    {
        int iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try
        {
            if(bIsDeviceAlreadyInitialized==true)
                iReturnValue=ResetScannerFunctionalities();
            else {
                iReturnValue=PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED;
                PBLogger.Write(strLoggerKey+"DeInitScanner,Device not Initialized yet", enablelog, PBLogger.DEBUG_LOG_TYPE);
            }
        }
        catch (Exception ex) {
            iReturnValue=PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
            PBLogger.Write(strLoggerKey+ "DeInitScanner,Exception occured:"+ex.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
        }
        return iReturnValue;
    }

    /**
     * Runs detection again, so the returned id belongs to whichever pair matched just now.
     */
    @Override
    protected int PBGetVendorID() throws Exception{
        int iReturnVenderID=0;
        try{
            if(isPBDeviceConnected()==true){
                iReturnVenderID=vendorID;
            }
            else {
                throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);
            }

            return iReturnVenderID;
        }

        catch (Exception e) {
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION);
        }
    }

    /**
     * Like the vendor id, this reflects the device matched by the detection run inside this call.
     */
    @Override
    protected int PBGetProductID() throws Exception {
        int iReturnProductID=0;
        try{
            if(isPBDeviceConnected()==true) {
                iReturnProductID=productID;
            }
            else
                throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

            return iReturnProductID;
        }

        catch (Exception e) {
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION);
        }

    }

    /**
     * Needs both a connected device and a completed init; the result may be null when a flash
     * serial read fails.
     */
    @Override
    protected String PBGetSerialNumber() throws Exception {
        String strReturnData = null;
        try{
            if(isPBDeviceConnected()==true) {

                if(bIsDeviceAlreadyInitialized==true)
                    strReturnData=getSerialNo(0);
                else
                    throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED);
            }
            else
                throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

            return strReturnData;
        }

        catch (Exception e) {
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION);
        }
    }

    /**
     * Reads 32 bytes of user serial and decodes them as UTF-8. Any padding bytes stay in the
     * string. Returns null when no key is open or the read fails.
     */
    @Override
    protected String PBGetUserSerialNumber() throws Exception {

        // Initialisation is checked first, so an uninitialised scanner throws before the
        // missing-key case is reached.
        if(bIsDeviceAlreadyInitialized==false)
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED);

        if(msyUsbKey!=null) {
            byte[] user_sn = new byte[32];
            if (msyUsbKey.PSReadUserSN(DEV_ADDR,(byte)0, user_sn) != 0)
                return null;
            try {
                return new String(user_sn, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always null; callers must handle an unknown firmware version.
     */
    @Override
    protected String PBGetFirmWareVersion() throws Exception {
        return null;
    }

    /**
     * Returns the field itself, not a copy; it is null before any capture and after deinit.
     */
    @Override
    protected byte[] PBGetRawImage() {
        return rawImage;
    }

    /**
     * -1 until the first accepted capture.
     */
    @Override
    protected int PBFingerprintImageHeight() {
        return imageHeight;
    }

    @Override
    protected int PBFingerprintImageWidth() {
        return imageWidth;
    }

    /**
     * Takes height before width but passes width first to ExtractFMR. byFMRTemplate is overwritten
     * even when the result is null, while nfiqvalue changes only when a template comes back.
     */
    @Override
    protected int PBExtractISOTemplate(byte[] rawImage,int iImageHeight, int iImageWidth) {
        int iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try {
            fpComponent = new FPComponent();
            byFMRTemplate = fpComponent.ExtractFMR(rawImage, iImageWidth, iImageHeight, iFingerposition);
            if (byFMRTemplate != null) {
                nfiqvalue  = fpComponent.NFIQQuality();
                iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
            }
        } catch(Exception ex){
            PBLogger.Write("Exception in extraction ISO Template"+ex.getMessage(), enablelog, PBLogger.ERROR_LOG_TYPE);
            iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
        } finally {
            fpComponent=null;
        }

        return iReturnCaptureValue;
    }

    /**
     * Same argument order as template extraction; byFIRImage is replaced by whatever ExtractFIR
     * returns, null included.
     */
    @Override
    protected int PBExtractISOImage(byte[] rawImage, int iImageHeight, int iImageWidth) {
        int iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try {
            fpComponent = new FPComponent();
            byFIRImage = fpComponent.ExtractFIR(rawImage, iImageWidth, iImageHeight, iFingerposition);
            if (byFIRImage != null) {
                iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
            }
        } catch(Exception ex){
            PBLogger.Write("Exception in extraction ISO Image"+ex.getMessage(), enablelog, PBLogger.ERROR_LOG_TYPE);
            iReturnCaptureValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
        } finally {
            fpComponent=null;
        }

        return iReturnCaptureValue;
    }


    /**
     * Last template from PBExtractISOTemplate, or null before extraction or after deinit.
     */
    @Override
    protected byte[] PBFingerprintISOTemplate() {
        return byFMRTemplate;
    }

    @Override
    protected byte[] PBFingerprintISOImage() {
        return byFIRImage;
    }

    /**
     * NFIQ value from the last template extraction that succeeded; 0 before any.
     */
    @Override
    protected int PBFingerprintNFIQ() {
        return nfiqvalue;
    }

    /**
     * Only the connection is checked; reading scanner memory always yields null.
     */
    @Override
    protected String PBReadDataFromScannerMemory(int iAddress) throws Exception {
        if(isPBDeviceConnected()==false)
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

        return null;
    }

    /**
     * Writes are not performed; a connected device still gets FAILED.
     */
    @Override
    protected int PBWriteDataToScannerMemory(int iAddress, String strData) throws Exception {
        if(isPBDeviceConnected()==false)
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

        return PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
    }

    /**
     * Deletion is not performed either; a connected device gets FAILED.
     */
    @Override
    protected int PBDeleteDataToScannerMemory(int iAddress) throws Exception {
        if(isPBDeviceConnected()==false)
            throw new Exception(""+ PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND);

        return PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
    }

    /**
     * Always reports that scanner memory is unavailable.
     */
    @Override
    protected boolean PBScannerMemoryAvailability() throws Exception {
        return false;
    }

    /**
     * Firmware data is ignored and FAILED is returned.
     */
    @Override
    protected int PBUpdateFirmWare(byte[] firmWareData){
        return PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
    }

    /**
     * Stops at the first device matching either pair, stores it in mDevice and records the device
     * and permission state in static flags. Without permission it sends an asynchronous request
     * through a broadcast PendingIntent and leaves bDevicePermission false. Exceptions are only
     * logged, which leaves the flags as they were.
     */
    private void checkScanner(boolean isInit){
        try{
            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator    = deviceList.values().iterator();
            while (deviceIterator.hasNext()){
                UsbDevice usbdevice = deviceIterator.next();
                if (((PB510_OLDVendorID == usbdevice.getVendorId()) && PB510_OLDProductID == usbdevice.getProductId())||((PB510_2000VendorID == usbdevice.getVendorId()) && PB510_2000ProductID == usbdevice.getProductId())) {
                    bdeviceStatus = true;
                    mDevice = usbdevice;
                    // hasPermission is checked each time, so a grant given since the last call is
                    // picked up on the next init.
                    if (!mUsbManager.hasPermission(usbdevice)) {
                        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        mUsbManager.requestPermission(usbdevice, mPermissionIntent);
                        bDevicePermission =false;
                    } else {
                        bDevicePermission = true;
                    }
                    break;
                }
            }
        }
        catch(Exception ex){
            PBLogger.Write(strLoggerKey+ "checkscanner=> Exception occured :"+ex.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
        }
    }



    /**
     * Closes the key with mhkey, drops the USB references and the cached image and template
     * buffers, and clears every static flag so the next init runs the full sequence. Image size,
     * NFIQ and the recorded ids keep their values.
     */
    private int ResetScannerFunctionalities(){
        int iReturnValue=PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        try{
            if(msyUsbKey!=null){
                msyUsbKey.CloseCard(mhkey);
                msyUsbKey = null;
            }
            if (mUsbManager != null){
                mUsbManager = null;
            }
            if (mDevice  != null)
            {
                mDevice = null;
            }

            if (rawImage  != null)
            {
                rawImage = null;
            }
            if (byFMRTemplate  != null)
            {
                byFMRTemplate = null;
            }
            if (byFIRImage  != null)
            {
                byFIRImage = null;
            }
            bIsDeviceAlreadyInitialized=false;
            bDevicePermission = false;
            bExtractionfailed=false;
            bAutoCapturedCompleted=false;
            bTimeOut=false;
            bStopcapture=false;
            bdeviceStatus=false;
            iReturnValue=PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
        }
        catch(Exception ex) {
            iReturnValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
            PBLogger.Write(strLoggerKey + "ResetScannerFunctionalities,Exception occured:" + ex.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
        }
        return iReturnValue;
    }
    /**
     * Spins on the clock until more than timeout milliseconds pass, a frame is accepted, a stop is
     * requested, the device disappears, or bExtractionfailed is set. Only the timeout path writes
     * a flag. Example: with timeout 10000, the first pass where 10001 ms have elapsed sets
     * bTimeOut; with timeout 0, it fires as soon as the clock moves past the start reading.
     */
    class TimerThread extends Thread
    {
        @Override
        public void run(){
            try{

                long StartTime = System.currentTimeMillis();
                while((bStopcapture==false) && (bAutoCapturedCompleted==false) && (isPBDeviceConnected()==true)&& (bExtractionfailed == false)){
                    long CurrentTime = System.currentTimeMillis();
                    if((CurrentTime - StartTime) > timeout){
                        bTimeOut=true;
                        break;
                    }
                }
                // The checks below only pick which log line is written; the capture thread makes
                // its own decision from the flags.
                if(bTimeOut==true) {
                    PBLogger.Write(strLoggerKey+"TimerThread,TimeOut occurs : timeout:"+timeout, enablelog, PBLogger.DEBUG_LOG_TYPE);
                    return;
                }

                if(bAutoCapturedCompleted==true){
                    PBLogger.Write(strLoggerKey+"TimerThread=>Auto capture completed", enablelog, PBLogger.DEBUG_LOG_TYPE);
                    return;
                }

                if(bStopcapture==true) {
                    PBLogger.Write(strLoggerKey+"TimerThread,Stop Capture Called", enablelog, PBLogger.DEBUG_LOG_TYPE);
                    return;
                }

            }
            catch(Exception ex){
                PBLogger.Write(strLoggerKey+"TimerThread,Exception :"+ex.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
            }

        }
    }

    /**
     * Builds the serial string from flash. The layout depends on a three-digit value read from
     * page 0. Returns null when a serial read fails, and "" when no key is open.
     */
    private String getSerialNo(int key){
        byte[] sn = null;
        // Reset at the start so nothing from an earlier read leaks into this result.
        SerialNumber = "";  int  psPageId =1;

        try{
            byte[] page = new byte[4];
            page[0] = 0;
            if(msyUsbKey!=null) {
                msyUsbKey.PSReadFlashPage(DEV_ADDR, page);
                // Digits come from bytes 0, 2 and 3, with byte 1 skipped; each byte minus 0x30
                // gives one digit. Example: bytes '1', 'x', '2', '5' give 1*100 + 2*10 + 5 = 125.
                int check  =  (page[0]-0x30)*100 + (page[2]-0x30) * 10 + (page[3]-0x30);

                // Below 120, a single 20-byte serial is read from page 1. Otherwise, as with 125,
                // eight board bytes and twelve bytes from page 0 are read separately.
                if (check<120)
                {
                    sn = new byte[20];
                    if (msyUsbKey.PSGetSN(DEV_ADDR, psPageId, sn) != 0)
                        return null;
                }
                else
                {
                    psPageId = 0;
                    byte[] pcba_sn  = new byte[8];
                    byte[] chip_id  = new byte[12];
                    sn = new byte[20];
                    if(msyUsbKey.PSPcbaGetSN(DEV_ADDR, pcba_sn)!=0 || msyUsbKey.PSGetSN(DEV_ADDR, psPageId, chip_id) !=0)
                        return null;
                    // Layout of the combined serial: bytes 0 to 7 hold the board serial and bytes
                    // 8 to 19 the page 0 data.
                    System.arraycopy(pcba_sn,  0, sn, 0,  8);
                    System.arraycopy(chip_id, 0, sn, 8, 12);
                }
                try{
                    SerialNumber = new String(sn, "UTF-8");  // 将byte转化为String
                    PBLogger.Write(""+SerialNumber, enablelog, PBLogger.DEBUG_LOG_TYPE); // 输出看一下
                }
                catch(UnsupportedEncodingException e){
                    PBLogger.Write("Exception in getSerialNumber:"+e.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
                }
            }
        }
        catch(Exception ex){
            PBLogger.Write("Exception in getSerialNumber:"+ex.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
        }
        // The field is returned, so a failed decode or an exception still yields the empty string
        // set at the start.
        return SerialNumber;
    }
}

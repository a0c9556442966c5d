/*
 * Drives a USB fingerprint scanner through the JG_FprDev driver object and maps its results onto
 * the PBCaptureFingerprint operations and error codes. Callers set the context first, which also
 * obtains the driver, then initiate the scanner, which checks USB permission before LIVESCAN_Init,
 * then capture. During capture the calling thread polls raw frames into capturedData, TimerThread
 * raises bTimeOut once the timeout passes, and isFingerPrint scores queued frames until one yields
 * finalImage; volatile flags end all three loops. The captured raw image can then be turned into
 * ISO template or image data with FPComponent, and de-initialising drops the driver, so a new
 * context is needed before reuse.
 */
package com.pelderex.biometric;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.minerex.FPComponent;
import com.dorlania.fpstdlib.JG_FprDev;
import com.pelderex.fpcomponent.ImageProcessing;
import com.pelderex.global.PBLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImplPB510_2010 extends PBCaptureFingerprint {
	
	/**
	 * Score from IsFPImage meaning the frame just scored is itself the final image; any other
	 * non-negative score is passed to GetRawImage instead.
	 */
	private final int PB_CURRENT_IMAGE = 5;
	/**
	 * Action of the broadcast PendingIntent that checkScanner passes to
	 * UsbManager.requestPermission.
	 */
	private final String ACTION_USB_PERMISSION = "com.synochip.demo.OTG_DEMO";
	/**
	 * The four thresholds are passed unchanged to ImageProcessing.IsFPImage for every frame
	 * scored.
	 */
	private final double PB_C_SUM_MIN_THRESHOLD = 80;
	private final double PB_C_R_SUM_MIN_THRESHOLD = 0.2;
	private final double PB_C_SUM_MAX_THRESHOLD = 180;
	private final double PB_C_R_SUM_MAX_THRESHOLD = 0.6;
	/**
	 * Driver return value for success; the failure codes compared against driver results are the
	 * negative fields below.
	 */
	private final int PB_G2010_SUCCESS = 1;
	
	/**
	 * Driver handle, set in PBSetApplicationContext and set to null in PBDeInitScanner; every
	 * scanner call goes through it.
	 */
	JG_FprDev g2010 = null;
	/**
	 * True only between a successful LIVESCAN_Init and ResetScannerFunctionalities; the serial,
	 * firmware and de-init methods require it.
	 */
	private boolean bIsDeviceAlreadyInitialized = false;
	/**
	 * Both set by checkScanner when a matching device is found; checkScanner does not clear them
	 * when none is found, so they keep earlier values until ResetScannerFunctionalities.
	 */
	private boolean bdeviceStatus = false;
	private boolean bDevicePermission = false;
	/**
	 * Count of frames scored in the current capture, zeroed by both the capture method and the
	 * scoring thread; read by FrameProcessed.
	 */
	private int NoOfFrameProcesed;
	/**
	 * Volatile because the capture loop, TimerThread and isFingerPrint each read and write these
	 * flags to stop one another.
	 */
	private volatile boolean bTimeOut = false;
	private volatile boolean bStopcapture = false;
	private volatile boolean bAutoCapturedCompleted = false;
	private boolean bExtractionfailed = false;
	/**
	 * Row count used when flipping, scoring and reporting frames; equal to IMAGE_HEIGHT.
	 */
	private int IMAGE_Y = 360;
	/**
	 * Negative driver result codes that PBInitiateScanner, the capture loop and the firmware
	 * methods translate into PBCaptureErrorCodes.
	 */
	private int PB_DEVICE_DOES_NOT_EXIST = -4;
	private int PB_DEVICE_NOT_INITIATED = -5;
	private int PB_ILLEGAL_ERROR = -6;
	private int PB_OTHER_ERROR = -9;
	private int PB_NO_TOUCH = -10;
	
	
	private int width;
	private int height;
	/**
	 * Each raw frame buffer holds IMAGE_WIDTH * IMAGE_HEIGHT bytes, 256 * 360 = 92160, one byte
	 * per pixel.
	 */
	int IMAGE_WIDTH = 256;
	int IMAGE_HEIGHT = 360;
	Context context;
	FPComponent fpComponent = null;
	/**
	 * Last IsFPImage score, written by the scoring thread.
	 */
	int resultscore = -1;
	/**
	 * Finger position stored by each capture and passed to both FPComponent extractions.
	 */
	int iFingerposition = 0;
	boolean isFPImage = false;
	String isImage = "isFPImage";
	int attempt = -1;
	/**
	 * Frames queued by the capture loop and read by index by the scoring thread; replaced with a
	 * new list at the start of each capture and locked by synchronizing on the list itself.
	 */
	List<byte[]> capturedData = null;
	/**
	 * Frame chosen by the scoring thread; it is not cleared when a new capture starts or by
	 * ResetScannerFunctionalities.
	 */
	byte[] finalImage = null;
	private String strDeviceMake = "Precision";
	private String strDeviceModel = "PB510";
	/**
	 * The single vendor/product pair that isPBDeviceConnected accepts.
	 */
	private int PB510_2010ProductID = 2010;
	private int PB510_2010VendorID = 0x2D38;
	/**
	 * Capture timeout in milliseconds, compared with elapsed time by TimerThread.
	 */
	private int timeout = -1;
	private String strLoggerKey = "PB510_2010:";
	/**
	 * Stay -1 until isPBDeviceConnected first finds the device.
	 */
	private int vendorID = -1;
	private int productID = -1;
	private String PB510_CORE = "PB510_CORE";
	/**
	 * Created at the start of the scoring thread and set to null when it ends.
	 */
	private ImageProcessing imageProcessing = null;
	private int imageQuality;
	private byte[] fmrTemplate;
	private byte[] firImage;
	private int nfiqvalue;
	private int enablelog;
	
	@Override
	protected boolean isPBDeviceConnected() {
		boolean bConnected = false;
		try
		{
			UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<UsbDevice> deviceiterator = deviceList.values().iterator();
			while (deviceiterator.hasNext()) {
				UsbDevice device = deviceiterator.next();
				long deviceVendorId = device.getVendorId();
				long deviceProductId = device.getProductId();
				if ((deviceProductId == PB510_2010ProductID) && (deviceVendorId == PB510_2010VendorID)) {
					bConnected = true;
					vendorID = PB510_2010VendorID;
					productID = PB510_2010ProductID;
					break;
				}
			}
		}
		catch(Exception excep)
		{
			bConnected = false;
		}
		return bConnected;
	}

	@Override
	protected void PBEnableLog(int enable) {
		enablelog = enable;
	}

	@Override
	protected void PBSetApplicationContext(Context context) {
		this.context = context;
		// The driver instance depends on the context, so the context must be set before any other
		// scanner call.
		g2010 = JG_FprDev.getInstance(context);
	}

	@Override
	protected String PBGetDeviceMake() throws Exception {
		// The error code travels as the decimal text of the exception message.
		if (isPBDeviceConnected() == true) {
			return strDeviceMake;
		}
		else {
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");
		}		
	}

	@Override
	protected String PBGetDeviceModel() throws Exception {
		if (isPBDeviceConnected() == true) {
			return strDeviceModel;
		}
		else {
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");
		}	
	}

	@Override
	protected int PBInitiateScanner() {
		int iRetCode = -1;
		try
		{
			// will start the process of detecting connected devices
			checkScanner(true);
			g2010.LIVESCAN_Find();
			// checks device status and permission
			if (bIsDeviceAlreadyInitialized != true) {
				PBLogger.Write(strLoggerKey + "InitScanner=>Scanner not initialized yet", enablelog, PBLogger.DEBUG_LOG_TYPE);
				if (bdeviceStatus == false) {
					PBLogger.Write(strLoggerKey + "InitScanner,Scanner not connected", enablelog, PBLogger.DEBUG_LOG_TYPE);
					iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
				}
				else if (bDevicePermission == true)
				{
					PBLogger.Write(strLoggerKey + "^^^^^^^^^^^^ LIVESCAN_Init start ^^^^^^^^^^^^^^^", enablelog, PBLogger.DEBUG_LOG_TYPE);
					long LIVESCAN_InitStartTime = System.currentTimeMillis();
					iRetCode = g2010.LIVESCAN_Init();
					PBLogger.Write(strLoggerKey + "InitScanner,after live scan init /result: " + iRetCode,enablelog, PBLogger.DEBUG_LOG_TYPE);
					long timetaken = System.currentTimeMillis() - LIVESCAN_InitStartTime;
					PBLogger.Write(strLoggerKey + "^^^^^^^^^^^^ LIVESCAN_Init end ^^^^^^^^^^^^^^^" + "Time taken: " + timetaken, enablelog, PBLogger.DEBUG_LOG_TYPE);
					if (iRetCode == PB_G2010_SUCCESS){
						PBLogger.Write(strLoggerKey + "InitScanner,Initialization success", enablelog,
								PBLogger.DEBUG_LOG_TYPE);
						iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
						bIsDeviceAlreadyInitialized = true;
						PBLogger.Write(strLoggerKey + "InitScanner,Password initialized successfully", enablelog, PBLogger.DEBUG_LOG_TYPE);
					}
					else if (iRetCode == PB_DEVICE_DOES_NOT_EXIST) {
						iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
					}
					else if (iRetCode == PB_DEVICE_NOT_INITIATED) {
						PBLogger.Write(strLoggerKey + "InitScanner,Initialization failure", enablelog, PBLogger.DEBUG_LOG_TYPE);
						iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED;
					}
					else if (iRetCode == PB_ILLEGAL_ERROR) {
						iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED;
					}
					else if (iRetCode == PB_OTHER_ERROR) {
						iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED;
					}
				}
				else
				{
					iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_PERMISSION_NOT_GRANTED;
					PBLogger.Write(strLoggerKey + "InitScanner,Device has no permission", enablelog, PBLogger.DEBUG_LOG_TYPE);
				}
			}
			else {
				iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_ALREADY_INITIALIZED;
				PBLogger.Write(strLoggerKey + "InitScanner,Device already Initialized", enablelog, PBLogger.DEBUG_LOG_TYPE);				
			}
		}
		catch(Exception excep)
		{
			PBLogger.Write(strLoggerKey + "InitScanner,Exception occured:" + excep.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
			iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		}
		return iRetCode;
	}
	
	@Override
	protected int PBFingerprintCapture(int iTimeout, int iFingerposition) {
		
		capturedData = new ArrayList<byte[]>();
		TimerThread timerThread = null;
		isFingerPrint isFP = null;
		timeout = iTimeout;
		this.iFingerposition = iFingerposition;
		try
		{
			try
			{
				// The timer starts before PrepareCapture, so a failed prepare still goes through
				// the finally block, which stops and joins it.
				timerThread = new TimerThread();
				timerThread.start();
			}
			catch(Exception excepthread)
			{
				// Setting bTimeOut when the timer cannot start makes the capture loop exit on its
				// first check.
				bTimeOut = true;
				PBLogger.Write(strLoggerKey + "Excpetion in start timer thread:" + excepthread.getMessage(), enablelog, PBLogger.DEBUG_LOG_TYPE);
			}
			PBLogger.Write(strLoggerKey + "CaptureFingerprint,Before Whileloop", enablelog, PBLogger.DEBUG_LOG_TYPE);
			PBLogger.Write(strLoggerKey + "InitScanner,before get channel", enablelog, PBLogger.DEBUG_LOG_TYPE);
			int channelcnt = g2010.LIVESCAN_GetChannelCount();
			PBLogger.Write(strLoggerKey + "InitScanner,after get channel", enablelog, PBLogger.DEBUG_LOG_TYPE);
			int liveScanPrepare = g2010.LIVESCAN_PrepareCapture();
			if (liveScanPrepare != PB_G2010_SUCCESS) {
				bStopcapture = true;
				return PBCaptureErrorCodes.PB_ERRORCODE_IMAGE_CAPTURE_FAILED;
			}	
			PBLogger.Write(strLoggerKey + "InitScanner,after prepare capture; result: " + liveScanPrepare,
					enablelog, PBLogger.DEBUG_LOG_TYPE);
			NoOfFrameProcesed = 0;
			// Asks IsFPImage to consider two frames; with 1 the scoring thread would accept any
			// non-negative score as the current frame.
			isFP = new isFingerPrint(2);
			try
			{
				isFP.start();
			}
			catch(Exception isFPException)
			{
				bTimeOut = true;
				if(timerThread.isAlive())
				{
					timerThread.interrupt();
				}
				return PBCaptureErrorCodes.PB_ERRORCODE_IMAGE_CAPTURE_FAILED;
			}
			byte[] rawImage = null;
			int capturefpimageERRORCode = -1;
			
			// Polls the driver as fast as it answers; a no-touch result and any code not listed
			// below simply repeat the poll.
			while(isPBDeviceConnected() && bStopcapture == false && bTimeOut == false && bAutoCapturedCompleted == false)
			{
				int iret = -1;
				// A fresh buffer per frame is needed because queued arrays are kept by reference
				// and one of them may become finalImage.
				rawImage = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
				iret = g2010.LIVESCAN_GetFPRawData(channelcnt, rawImage);
				if (iret == PB_G2010_SUCCESS) {
					translate180(rawImage, IMAGE_WIDTH, IMAGE_Y);
					
					synchronized (capturedData)
					{
						capturedData.add(rawImage);
					}
				}
				// no touch keeps polling, any other device error ends the capture loop
				else if (iret != PB_NO_TOUCH && (iret == -2 || iret == -3 || iret == PB_DEVICE_DOES_NOT_EXIST || 
						 iret == PB_DEVICE_NOT_INITIATED || iret == PB_ILLEGAL_ERROR || iret == PB_OTHER_ERROR ||
						 iret == -11)) {
					capturefpimageERRORCode = PBCaptureErrorCodes.PB_ERRORCODE_IMAGE_CAPTURE_FAILED;
					break;
				}
			}
			
			// EndCapture runs on every loop exit. Its result is kept apart, so the code set by the
			// break stays.
			int endCapture = g2010.LIVESCAN_EndCapture();

			if (endCapture != PB_G2010_SUCCESS) {
				bStopcapture = true;
				capturefpimageERRORCode = PBCaptureErrorCodes.PB_ERRORCODE_IMAGE_CAPTURE_FAILED;
				return capturefpimageERRORCode;
			}
			
			// Success is set only when the scoring thread has stored a final image; width and
			// height are recorded here for the size getters.
			if (bAutoCapturedCompleted == true)
			{
				System.out.println("Auto Capture Completed");
				PBLogger.Write(strLoggerKey + "CaptureFingerprint,Auto capture completed", enablelog, PBLogger.DEBUG_LOG_TYPE);
				if(finalImage != null)
				{
					System.out.println("RAW Image Not null");
					PBLogger.Write(strLoggerKey + "CaptureFingerprint,Raw image :" + rawImage, enablelog, PBLogger.DEBUG_LOG_TYPE);
					height = IMAGE_Y;
					width = IMAGE_WIDTH;
					capturefpimageERRORCode = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
				}
				bAutoCapturedCompleted = false;
			}
						
			// Checked in order: a timeout overrides the disconnect and stop results, and a
			// requested stop counts as success. For example, if the loop breaks on a driver error,
			// none of these flags is set and IMAGE_CAPTURE_FAILED is returned.
			if (bTimeOut == true) {
				PBLogger.Write(strLoggerKey + "CaptureFingerprint,time out occurs", enablelog, PBLogger.DEBUG_LOG_TYPE);
				capturefpimageERRORCode = PBCaptureErrorCodes.PB_ERRORCODE_FINGERPRINT_IMAGE_CAPTURE_TIMEOUT;
				bTimeOut = false;
			}
			else if (isPBDeviceConnected() == false) {
				PBLogger.Write(strLoggerKey + "CaptureFingerprint,scanner not connected", enablelog, PBLogger.DEBUG_LOG_TYPE);
				capturefpimageERRORCode = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
			}
			else if (bStopcapture == true) {
				PBLogger.Write(strLoggerKey + "FPCaptureThread,StopCaptureInvoked", enablelog, PBLogger.DEBUG_LOG_TYPE);
				bStopcapture = false;
				capturefpimageERRORCode = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
			}
			return capturefpimageERRORCode;			
		}
		catch(Exception excep)
		{
			PBLogger.Write(strLoggerKey + "CaptureFingerprint.Exception:" + excep.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
			return PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		}
		finally
		{
			// Stops the timer and scoring threads and waits for them, then clears the flags, so
			// neither thread runs on into a later capture and that capture does not exit its loops
			// at once.
			bStopcapture = true;
			try
			{
				if (timerThread != null) {
					timerThread.join();
				}
				if (isFP != null) {
					isFP.join();
				}
			}
			catch(InterruptedException e)
			{
			}
			bStopcapture = false;
			bTimeOut = false;
			bAutoCapturedCompleted = false;
		}
	}
	
	@Override
	protected int PBDeInitScanner() {
		int uninit = -1;
		int ret = -1;

		try {
			long startTime = System.currentTimeMillis();
			if (bIsDeviceAlreadyInitialized == true) {
				uninit = g2010.LIVESCAN_Close();
				Log.d("LIVESCAN", "Live Scan Result:"+uninit);
				ret = ResetScannerFunctionalities();
				Log.d("LIVESCAN", "ResetScannerFunctionalities:"+ret);
				PBLogger.Write(strLoggerKey + "DeInitScanner,After call ResetScannerFunctionalities", enablelog,
						PBLogger.DEBUG_LOG_TYPE);				
			}
			else {
				ret = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED;
				PBLogger.Write(strLoggerKey + "DeInitScanner,Device not Initialized yet", enablelog,
						PBLogger.DEBUG_LOG_TYPE);				
			}
			
			long timediff = System.currentTimeMillis() - startTime;
			PBLogger.Write(strLoggerKey + "DeInitScanner,UnInitScanner Time taken:" + timediff, enablelog,
					PBLogger.DEBUG_LOG_TYPE);
		} 
		catch (Exception excep) {
			ret = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
			PBLogger.Write(strLoggerKey + "DeInitScanner,Exception occured:" + excep.getMessage().toString(), enablelog,
					PBLogger.ERROR_LOG_TYPE);
		}
		
		finally {
			g2010 = null;
		}
		return ret;
	}

	@Override
	protected int PBGetVendorID() throws Exception {
		try {
			if (isPBDeviceConnected() == true) {
				return vendorID;
			}
			else {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");
			}
		}
		catch(Exception excep)
		{
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION + "");
		}
		
	}

	@Override
	protected int PBGetProductID() throws Exception {
		try {
			if (isPBDeviceConnected() == true) {
				return productID;
			}
			else {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");
			}
		}
		catch(Exception excep)
		{
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION + "");
		}
	}

	@Override
	protected String PBGetSerialNumber() throws Exception {
		try
		{
			if (isPBDeviceConnected() == true) {
				if (bIsDeviceAlreadyInitialized == true) {
					return getSerialNumber();
				}
				else {
					throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED + "");
				}
			}
			else {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");
			}			
		}
		catch(Exception excep)
		{
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION + "");
		}
	}

	@Override
	protected byte[] PBGetRawImage() {
		return finalImage;
	}

	@Override
	protected int PBFingerprintImageHeight() {
		return height;
	}

	@Override
	protected int PBFingerprintImageWidth() {
		return width;
	}

	@Override
	protected int PBExtractISOTemplate(byte[] rawdata, int height, int width) {
		int iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
		try
		{
			fpComponent = new FPComponent();
			fmrTemplate = fpComponent.ExtractFMR(rawdata, width, height, iFingerposition);
			if (fmrTemplate != null) {
				nfiqvalue = fpComponent.NFIQQuality();
				iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
			}
			else {
				iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
			}
		}
		catch(Exception excep)
		{
			iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		}
		finally
		{
			fpComponent = null;
		}
		return iRetCode;
	}

	@Override
	protected int PBExtractISOImage(byte[] rawdata, int height, int width) {
		int iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
		try
		{
			fpComponent = new FPComponent();
			firImage = fpComponent.ExtractFIR(rawdata,width, height, iFingerposition);
			if (firImage != null) {
				iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
			}
			else {
				iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
			}
		}
		catch(Exception excep)
		{
			iRetCode = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		}
		finally
		{
			fpComponent = null;
		}
		return iRetCode;
	}

	@Override
	protected byte[] PBFingerprintISOTemplate() {
		return fmrTemplate;
	}

	@Override
	protected byte[] PBFingerprintISOImage() {
		return firImage;
	}

	@Override
	protected int PBFingerprintNFIQ() {
		return nfiqvalue;
	}

	@Override
	protected String PBReadDataFromScannerMemory(int iMemoryAddress) throws Exception {
		if(isPBDeviceConnected() == false){
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");			
		}
		return null;		
	}

	@Override
	protected int PBWriteDataToScannerMemory(int iMemoryAddress, String strData) throws Exception {
		if(isPBDeviceConnected() == false){
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");			
		}
		return PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
	}

	@Override
	protected int PBDeleteDataToScannerMemory(int iMemoryAddress) throws Exception {
		if(isPBDeviceConnected() == false){
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");			
		}
		return PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
	}

	@Override
	protected boolean PBScannerMemoryAvailability() throws Exception {
		return false;		
	}
	
	/**
	 * Scans for any of three accepted vendor/product pairs and stops at the first match, setting
	 * bdeviceStatus and recording whether permission is already held. Without permission it asks
	 * Android for it, which shows a system prompt and answers later by broadcast, so
	 * bDevicePermission stays false for this call. Exceptions are logged and leave the flags
	 * unchanged.
	 */
	private void checkScanner(boolean isLiveScan) {
		try
		{
			UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<UsbDevice> deviceiterator = deviceList.values().iterator();
			while (deviceiterator.hasNext()) {
				UsbDevice device = deviceiterator.next();
				long deviceVendorId = device.getVendorId();
				long deviceProductId = device.getProductId();
				// 0x07DA is 2010, the same product ID that isPBDeviceConnected matches. This
				// method also accepts two other vendor/product pairs.
				if((0x2109 == deviceVendorId && 0x7638 == deviceProductId) || 
						(0x2D38 == deviceVendorId && 0x07D0 == deviceProductId) ||
						(PB510_2010VendorID == deviceVendorId && PB510_2010ProductID == deviceProductId)) {
					PBLogger.Write(strLoggerKey + "checkscanner,PB510 device found", enablelog, PBLogger.DEBUG_LOG_TYPE);
					bdeviceStatus = true;
					if(!manager.hasPermission(device)){
						PBLogger.Write(strLoggerKey + "checkscanner, Device has no permission", enablelog,
								PBLogger.DEBUG_LOG_TYPE);
						PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
						manager.requestPermission(device, permissionIntent);
						bDevicePermission = false;
					}
					else {
						bDevicePermission = true;
						PBLogger.Write(strLoggerKey + "checkscanner,Device has permission", enablelog, PBLogger.DEBUG_LOG_TYPE);
					}
					break;					
				}
			}			
		}
		catch(Exception excep)
		{			
			PBLogger.Write(strLoggerKey + "checkscanner,Exception occured :" + excep.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
		}
	}
	
	/**
	 * Clears the extraction outputs and all state flags so the next PBInitiateScanner starts from
	 * scratch; finalImage and nfiqvalue keep their values.
	 */
	private int ResetScannerFunctionalities()
	{
		int ret = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
		try
		{
			if (fmrTemplate != null) {
				fmrTemplate = null;
				PBLogger.Write(strLoggerKey + "ResetScannerFunctionalities,template iamge null", enablelog, PBLogger.DEBUG_LOG_TYPE);
			}
			if (firImage != null) {
				firImage = null;
				PBLogger.Write(strLoggerKey + "ResetScannerFunctionalities,template iamge null", enablelog, PBLogger.DEBUG_LOG_TYPE);
			}
			bIsDeviceAlreadyInitialized = false;
			bDevicePermission = false;
			bExtractionfailed = false;
		    bAutoCapturedCompleted = false;
		    bTimeOut = false;
		    bStopcapture = false;
			bdeviceStatus = false;
			PBLogger.Write(strLoggerKey + "ResetScannerFunctionalities,deinit succeed", enablelog, PBLogger.DEBUG_LOG_TYPE);			
			ret = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
		}
		catch(Exception excep)
		{
			ret = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
			PBLogger.Write(strLoggerKey + "ResetScannerFunctionalities,Exception occured:" + excep.getMessage().toString(), enablelog, PBLogger.ERROR_LOG_TYPE);
		}
		PBLogger.Write(strLoggerKey + "ResetScannerFunctionalities,Fn End", enablelog, PBLogger.DEBUG_LOG_TYPE);
		return ret;
	}
	
	/**
	 * Reads into a fixed 20-byte buffer and decodes all 20 bytes with the default charset, so
	 * unused trailing zero bytes stay in the string. Returns null on driver failure or exception.
	 */
	private String getSerialNumber()
	{
		String strSerialNo = null;
		try
		{
			byte[] buffer = new byte[20];
			PBLogger.Write(strLoggerKey + "++++++++++++++ Product Serial Number start +++++++++++++", enablelog, PBLogger.DEBUG_LOG_TYPE);
			long startTime = System.currentTimeMillis();
			int result = g2010.LIVESCAN_READ_ProductSN(buffer);
			long timeTaken = System.currentTimeMillis() - startTime;
			PBLogger.Write(strLoggerKey + "++++++++++++++ Product Serial Number End +++++++++++++" + timeTaken, enablelog, PBLogger.DEBUG_LOG_TYPE);
			if (result == PB_G2010_SUCCESS) {
				strSerialNo = new String(buffer);
			}
		}
		catch(Exception excep)
		{
			PBLogger.Write(strLoggerKey + "Exception in getting serial number:" + excep.getMessage(), enablelog, PBLogger.ERROR_LOG_TYPE);
		}
		return strSerialNo;
	}
	
	// Flips the image vertically by swapping row y with row (height - y - 1)
	private void translate180(byte[] imageData, int width, int height) {
		// Works in place, so the queued buffer itself is changed; with height 360, rows 0 to 179
		// are swapped with rows 359 to 180.
		try {
			byte[] temp = new byte[width];
			for (int y = 0; y < (height / 2); ++y) {
				for (int x = 0; x < width; ++x) {
					temp[y] = imageData[y * width + x];
					imageData[y * width + x] = imageData[((height - y) - 1) * width + x];
					imageData[((height - y) - 1) * width + x] = temp[y];
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	@Override
	protected String PBGetUserSerialNumber() throws Exception {
		if (isPBDeviceConnected() != true) {
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");			
		}
		
		if (bIsDeviceAlreadyInitialized != true) {
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED + "");			
		}
		
		String strSerialNo = null;
		try {
			byte[] buffer = new byte[32];
			int result = g2010.LIVESCAN_READ_SN3(buffer);
			if (result == PB_G2010_SUCCESS) {
				strSerialNo = new String(buffer);
			}
		} catch (Exception e) {
			
		}
		
		return strSerialNo;
	}
	
	@Override
	protected String PBGetFirmWareVersion() throws Exception {
		String strFirmWareVersion = null;
		try {
			if (!isPBDeviceConnected()) {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");			
			}
			
			if (!bIsDeviceAlreadyInitialized) {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED + "");			
			}
			
			byte[] buffer = new byte[4];
			int result = g2010.LIVESCAN_READ_FirmwareVersion(buffer);
			if (result == PB_G2010_SUCCESS) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 4; i++) {
					sb.append(buffer[i]);
					if (i < 3) {
						sb.append(".");
					}
				}
				
				strFirmWareVersion = sb.toString();
			}
			else if (result == PB_DEVICE_DOES_NOT_EXIST){
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND + "");	
			}
			else if (result == PB_DEVICE_NOT_INITIATED) {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED + "");
			}
			else {
				throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_FAILED + "");
			}
		}
		catch (Exception excep) {
			throw new Exception(PBCaptureErrorCodes.PB_ERRORCODE_FAILED + "");			
		}
		return strFirmWareVersion;
	}
	
	@Override
	protected int PBUpdateFirmWare(byte[] buffer) {
		int ret = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
		try {
			if (!isPBDeviceConnected()) {
				ret = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;			
			}
			
			else if (!bIsDeviceAlreadyInitialized) {
				ret = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED;			
			}
			else if(buffer == null) {
				ret = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
			}
			else {
				int result = g2010.LIVESCAN_UPDATE_Firmware(buffer);
				if (result == PB_G2010_SUCCESS) {
					ret = PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS;
				}
				else if (result == PB_DEVICE_DOES_NOT_EXIST) {
					ret = PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND;
				}
				else if (result == PB_DEVICE_NOT_INITIATED) {
					ret = PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED;
				}
				else {					
					ret = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
				}
			} 
		}
		catch (Exception excep) {
			ret = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;	
		}
		return ret;
	}
	
	/**
	 * Expands one grey byte per pixel into ARGB_8888 by copying it into red, green and blue with
	 * alpha 0xFF. The array needs width * height bytes; for 256 by 360 that is 92160 bytes, giving
	 * a 368640-byte pixel buffer.
	 */
	public Bitmap RawToBitmap(byte[] arr, int width, int height) {
		if (arr == null)
			return null;
		byte[] newArr = new byte[arr.length * 4];
		for (int i = 0; i < arr.length; i++) {
			newArr[i * 4] = arr[i];
			newArr[i * 4 + 1] = arr[i];
			newArr[i * 4 + 2] = arr[i];
			newArr[i * 4 + 3] = (byte) (0xFF);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(newArr));
		return bitmap;
	}
	
	/**
	 * Frames scored during the most recent capture.
	 */
	public int FrameProcessed() {
		return NoOfFrameProcesed;
	}
	
	/**
	 * Busy-waits on the clock and sets bTimeOut once more than timeout milliseconds pass; with the
	 * default -1 it fires on the first check. It ends early on a stop, auto capture or disconnect,
	 * and in the final else case still sets bTimeOut, which the capture method checks before its
	 * disconnect check.
	 */
	class TimerThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				PBLogger.Write(strLoggerKey + "TimerThread,thread start", enablelog, PBLogger.DEBUG_LOG_TYPE);
				long startTime = System.currentTimeMillis();
				while (bStopcapture == false && bAutoCapturedCompleted == false && isPBDeviceConnected() == true &&
						bExtractionfailed == false) {
					long timediff = System.currentTimeMillis() - startTime;
					if (timediff > timeout) {
						bTimeOut = true;
						break;
					}
				}
				
				if (bTimeOut == true) {
					PBLogger.Write(strLoggerKey + "TimerThread,TimeOut occurs : timeout:" + timeout, 
							enablelog, PBLogger.DEBUG_LOG_TYPE);
				}
				else if (bAutoCapturedCompleted == true) {
					PBLogger.Write(strLoggerKey + "TimerThread,Auto capture completed", 
							enablelog, PBLogger.DEBUG_LOG_TYPE);
				}
				else if (bStopcapture == true) {
					PBLogger.Write(strLoggerKey + "TimerThread,Stop Capture Called", 
							enablelog, PBLogger.DEBUG_LOG_TYPE);
				}
				else {
					PBLogger.Write(strLoggerKey + "TimerThread,Stop Capture Called", 
							enablelog, PBLogger.DEBUG_LOG_TYPE);
					bTimeOut = true;
				}				
			}
			catch(Exception e)
			{
				bTimeOut = true;
				PBLogger.Write(strLoggerKey + "TimerThread,Exception :" + e.getMessage().toString(), 
						enablelog, PBLogger.ERROR_LOG_TYPE);
			}
		}
	}
	
	/**
	 * Scores queued frames in arrival order, spinning while no new frame has arrived. Each frame
	 * gets its own FPComponent context that is deleted afterwards. The first non-negative score
	 * picks finalImage, either that frame or the image GetRawImage returns, and sets
	 * bAutoCapturedCompleted, which ends the capture and timer loops. Any exception silently ends
	 * the thread.
	 */
	class isFingerPrint extends Thread
	{
		int frames = -1;
		
		public isFingerPrint(int frames)
		{
			this.frames = frames;			
		}	
		@Override
		public void run()
		{
			try
			{
				
				PBLogger.Write("In Start of isFingerprint",PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);
				NoOfFrameProcesed = 0;
				PBLogger.Write("Before Image Processing",PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);
				imageProcessing = new ImageProcessing();
				PBLogger.Write("After Image Processing",PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);
				int imageIndexProcessing = 0;
				// Ends when auto capture completes, the timer reports a timeout, a stop is
				// requested, or the device disappears.
				while(isPBDeviceConnected() && bAutoCapturedCompleted == false && bTimeOut == false && bStopcapture == false)
				{					
					int size = 0;
					synchronized (capturedData) {
						size = capturedData.size();
					}
					PBLogger.Write("CapturedData Size:"+size,PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);
					if (size > imageIndexProcessing) {						
						imageProcessing.CreateFPComponentContext();
						PBLogger.Write("After Create FPComponent", PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);
						synchronized (capturedData) {
							resultscore = imageProcessing.IsFPImage(capturedData.get(imageIndexProcessing), IMAGE_WIDTH, IMAGE_Y, PB_C_SUM_MIN_THRESHOLD, PB_C_R_SUM_MIN_THRESHOLD,
									PB_C_SUM_MAX_THRESHOLD, PB_C_R_SUM_MAX_THRESHOLD, frames);
						}
						
						PBLogger.Write("Image Processing Result Score:" +resultscore, PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);		
						
						NoOfFrameProcesed = NoOfFrameProcesed + 1;
												
												
						if (resultscore >= 0) {
							// With a one-frame window any accepted frame is itself the final
							// image.
							if (frames == 1) {
								resultscore = PB_CURRENT_IMAGE;
							}							
							imageQuality = imageProcessing.GetImageQuality(resultscore);
							PBLogger.Write("Image Quality:"+imageQuality,PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);
							
							if (resultscore == PB_CURRENT_IMAGE) {
								PBLogger.Write("Got Final Image" + imageIndexProcessing, PBLogger.DEBUG_LOG, PBLogger.DEBUG_LOG_TYPE);								
								synchronized (capturedData) {
									finalImage = capturedData.get(imageIndexProcessing);
								}
								imageProcessing.DeleteFPComponentContext();
								bAutoCapturedCompleted = true;
								PBLogger.Write(strLoggerKey + "Image quality of current image:" + imageQuality, 
										enablelog, PBLogger.DEBUG_LOG_TYPE);
								break;
							}
							else {
								finalImage = imageProcessing.GetRawImage(resultscore);		
								imageProcessing.DeleteFPComponentContext();
								bAutoCapturedCompleted = true;
								break;
							}
						}
						else {
							
							imageProcessing.DeleteFPComponentContext();
						}						
						// Only reached after a negative score; an accepted frame breaks out of the
						// loop before the index moves on.
						imageIndexProcessing = imageIndexProcessing + 1;
					}
				}
			}
			catch(Exception excep)
			{
			}
			finally
			{
				imageProcessing = null;
			}
		}
	}

}

/*
 * Forwards fingerprint-capture, device-query, XML-building and XML-parsing calls to helper
 * objects, and turns most failures into a default return value. Device and capture calls go to the
 * single CaptureFingerprint held in capture, which setApplicationContext creates, so it must run
 * first; before that, the wrapped calls return their defaults. XML building uses a new FormXMLData
 * for each call, and parsing uses a new SplitXML. Most int results default to
 * PB_ERRORCODE_EXCEPTION, and strings and objects default to null.
 */
package com.pelderex.auth.authrequest;

import android.content.Context;

import com.pelderex.auth.pid.data.PID;
import com.pelderex.auth.pid.transaction.data.DeviceInfo;
import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.ResponseData;
import com.pelderex.biometric.PBCaptureErrorCodes;

public class AuthRequest 
{
	CaptureFingerprint capture = null;
	FormXMLData formxml = null;
	SplitXML splitxml = null;
		
	/**
	 * Each call replaces capture with a new CaptureFingerprint. If construction throws, capture
	 * keeps its earlier value; if setApplicationContext throws, the new instance without a context
	 * stays.
	 */
	protected void setApplicationContext(Context context)
	{
		try
		{
			capture = new CaptureFingerprint();
			capture.setApplicationContext(context);
		}
		catch (Exception e) 
		{
			
		}
	}
		
	/**
	 * Before setApplicationContext has run, capture is null, so the call throws and the value is
	 * ignored.
	 */
	protected void setEnableLog(int value)
	{
		try
		{	
			capture.setEnableLog(value);
		}
		catch (Exception e) 
		{
			
		}
	}

	/**
	 * Every failure from capture is caught here and null is returned, so the throws clause is
	 * never reached for these calls.
	 */
	protected String GetConnectedDeviceModel(Context context)
    	throws Exception
	{
		String model = null;
		try
		{
			model = capture.GetConnectedDeviceModel(context);			
		}
		catch (Exception e) 
		{
			
		}
		return model;
	}
	
	/**
	 * This method and GetFirmwareVersion have no try block, so any failure from capture reaches
	 * the caller, including the one raised when capture is null.
	 */
	protected String GetConnectedDeviceMake()
	    	throws  java.lang.Exception
	{
		return capture.GetConnectedDeviceMake();		
	}
	
	protected String GetFirmwareVersion()
	    	throws  java.lang.Exception
	{
		return capture.GetFirmwareVersion();
	}

	protected int UpdateDeviceFirmware(byte[] firmwareData)
	{
		// PB_ERRORCODE_EXCEPTION is kept when capture throws or is null; otherwise capture's own
		// code is returned as is. CaptureFingerprintRequest and GetSerialNumberFromScanner follow
		// the same rule.
		int retValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		try
		{	
			retValue = capture.UpdateDeviceFirmware(firmwareData);
		}
		catch (Exception e) 
		{
		}
		return retValue;		
	}
	
	protected String formresponse (int errCode, String errInfo, String serialNumber, RequestData objRequest)
	{
		String response = null;
		try
		{	
			response = capture.formresponse(errCode, errInfo, serialNumber, objRequest);
		}
		catch (Exception e) 
		{
		}
		return response;
	}
	
	protected int CaptureFingerprintRequest(RequestData objRequestData, int fingerIndex)
	{
		int retValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		
		try
		{	
			retValue = capture.CaptureFingerprintRequest(objRequestData, fingerIndex);
		}
		catch (Exception e) 
		{
		}
		return retValue;
	}
	
	protected String CaptureResponse()
	{
		String response = null;
		
		try
		{	
			response = capture.CaptureResponse();
		}
		catch (Exception e) 
		{
		}
		return response;
	}
	
	protected String FormPIDData(RequestData objRequestData)
	{
		String pidData = null;
		try
		{	
			pidData = capture.FormPIDData(objRequestData);
		}
		catch (Exception e) 
		{
		}
		return pidData;		
	}	
	
	protected String GetDeviceInformation(String publicKeyCertificate, String uniqueDeviceCode, String serialNo)
	{
		String response = null;
		try
		{	
			response = capture.GetDeviceInformation(publicKeyCertificate, uniqueDeviceCode, serialNo);
		}
		catch (Exception e) 
		{
		}
		return response;
	}
	
	protected int GetSerialNumberFromScanner()
	{
		int retValue = PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION;
		
		try
		{	
			retValue = capture.GetSerialNumberFromScanner();
		}
		catch (Exception e) 
		{
		}
		return retValue;		
	}
	
	protected String SerialNumber()
	{
		String serialNumber = null;
		try
		{	
			serialNumber = capture.SerialNumber();
		}
		catch (Exception e) 
		{
		}
		return serialNumber;
	}

	protected String getFingerPosition(String[] posh, int fingerIndex)
	{
		// The default is "" rather than null, unlike the other string methods here, so a failed
		// lookup yields an empty string.
		String fnPosition = "";
		try
		{	
			fnPosition = capture.getFingerPosition(posh, fingerIndex);
		}
		catch (Exception e) 
		{
		}
		return fnPosition;
	}

	protected String generatePIDXML(PID objAuthPIDDetails)
		    	throws Exception
	{
		String pidXML = null;
		
		try
	    {
			// A new FormXMLData is made for each call, and the finally block clears formxml
			// whether or not building succeeds, so no builder is kept between calls. The three
			// Form methods below follow the same pattern.
			formxml = new FormXMLData();
			pidXML = formxml.generatePIDXML(objAuthPIDDetails);
	    }
		catch (Exception e) 
	    {
			
		}
		finally
	    {
			formxml = null;
		}
		return pidXML;
	}	
	
	/**
	 * Although it declares throws Exception, every failure is caught and null is returned.
	 */
	protected String FormDeviceInfo(DeviceInfo deviceInfo)
    	throws Exception
	{
		String deviceXml = null;
		
		try
	    {
			formxml = new FormXMLData();
			deviceXml = formxml.FormDeviceInfo(deviceInfo);
	    }
		catch (Exception e) 
	    {
			
		}
		finally
	    {
			formxml = null;
		}
		return deviceXml;
	}	
	
	protected String FormPIDResponseData(ResponseData objResponseDetails)
	{
		String responseXML = null;
		
		try
	    {
			formxml = new FormXMLData();
			responseXML = formxml.FormPIDResponseData(objResponseDetails);
	    }
		catch (Exception e) 
	    {
			
		}
		finally
	    {
			formxml = null;
		}
		return responseXML;
	}
	
	protected String FormRDServiceInfo(String appName, String appStatus)
	{
		String infoXML = null;
		
		try
	    {
			formxml = new FormXMLData();
			infoXML = formxml.FormRDServiceInfo(appName, appStatus);
	    }
		catch (Exception e) 
	    {
			
		}
		finally
	    {
			formxml = null;
		}
		return infoXML;
	}
	
	/**
	 * This is static on FormXMLData, so it works even before setApplicationContext.
	 */
	protected String GetTimeStamp()
	{
		return FormXMLData.GetTimeStamp();		
	}

	/**
	 * Parses with a new SplitXML that is cleared in finally. ValidateSplitInputXML below goes
	 * through capture instead, so it needs setApplicationContext first.
	 */
	protected RequestData SplitInputXML(String inputXML)
	    	throws Exception
	{
		RequestData objRequestData = null;
		
		try
	    {
            splitxml = new SplitXML();
            objRequestData = splitxml.SplitInputXML(inputXML);
	    }
		catch (Exception e) 
	    {
			
		}
		finally
	    {
			splitxml = null;
		}
		return objRequestData;
	}	
	
	protected RequestData ValidateSplitInputXML(String inputXMLData)
	{
		RequestData objRequestData = null;
		try
		{	
			objRequestData = capture.ValidateSplitInputXML(inputXMLData);
		}
		catch (Exception e) 
		{
		}
		return objRequestData;
	}
	
	protected String XMLValidationResult()
	{
		String errInfo = null;
		
		try
		{	
			errInfo = capture.XMLValidationResult();
		}
		catch (Exception e) 
		{
		}
		return errInfo;
	}
	
	protected int clearData()
	{
		// PB_ERRORCODE_FAILED is returned when capture throws or is unset.
		int retVal = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
		try
		{
			retVal = capture.clearData();
		}
		catch (Exception e) 
		{
		}
		return retVal;
	}
	
	protected String UserSerialNumber()
	{
		String serialNumber = null;
		try
		{	
			serialNumber = capture.UserSerialNumber();
		}
		catch (Exception e) 
		{
		}
		return serialNumber;
	}
}

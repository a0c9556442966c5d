package com.pelderex.auth.authrequest;

import android.content.Context;

import com.pelderex.pb510.rdservice.CustomerDetails;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.PBDatabase;

/**
 * Thin subclass that narrows PBDatabase calls to protected access within this package; every
 * method delegates straight to super.
 */
public class DatabaseAuthRequest extends PBDatabase
{
	public DatabaseAuthRequest(Context context)
	{
		super(context);
	}

	/**
	 * The return value reports whether the insert succeeded according to PBDatabase.
	 */
	protected boolean InsertData(DatabaseDetails objDetails) 
	{
		return super.InsertData(objDetails);
	}

	/**
	 * Arguments are passed to PBDatabase in this exact order; swapping same-typed String
	 * parameters would store values in the wrong columns without error.
	 */
	protected boolean UpdateRegistrationStatus(String key, int certificateStatus, String CertificateValidityPeriod, String UID, String Name, String Message, String TID)
	{
		return super.UpdateRegistrationStatus(key, certificateStatus, CertificateValidityPeriod, UID, Name, Message, TID);
	}

	protected boolean UpdateDeviceSynchronization(String DeviceSynCode, String LastTransectionTime, String LastSyncTime, String SyncStatus, int DeviceStatus)
	{
		return super.UpdateDeviceSynchronization(DeviceSynCode, LastTransectionTime, LastSyncTime, SyncStatus, DeviceStatus);		
	}

	protected boolean UpdateDeviceKeyPolicy(String KeyPolicy)
	{
		return super.UpdateDeviceKeyPolicy(KeyPolicy);
	}
	
	/**
	 * Ten positional arguments, mostly Strings; keep the order matching PBDatabase.UpdateConfig.
	 */
	protected boolean UpdateConfig(String DeviceName, String DeviceSubName, String DeviceType, String FWVersion, String SerialNo, int Timeout, int Qualitylevel, String PID, String RDService, String RDServiceVersion)
	{
		return super.UpdateConfig(DeviceName, DeviceSubName, DeviceType, FWVersion, SerialNo, Timeout, Qualitylevel, PID, RDService, RDServiceVersion);
	}
	
	/**
	 * The key selects the stored registration record; the result comes unchanged from PBDatabase.
	 */
	protected DatabaseDetails GetDeviceRegistrationDetails(String key)
	{
		return super.GetDeviceRegistrationDetails(key);		
	}

	protected DatabaseDetails GetDeviceSynchronizationDetails(String key) 
	{
		return super.GetDeviceSynchronizationDetails(key);
	}

	protected DatabaseDetails GetUIDAIKeyDetails()
	{
		return super.GetUIDAIKeyDetails();
	}

	protected String GetKeyPolicy()
	{
		return super.GetKeyPolicy(); 
	}
	
	protected int GetTimeSynch()
	{
		return super.GetTimeSynch();
	}
	
	protected CustomerDetails GetCustomerDetails(String tid) 
	{
		return super.GetCustomerDetails(tid);
	}
	
	protected String GetCaptureCustomerCode(String serialNo)
	{
		return super.GetCaptureCustomerCode(serialNo);
	}
}

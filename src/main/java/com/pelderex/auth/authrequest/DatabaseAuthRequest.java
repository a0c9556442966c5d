/*
 * Re-declares PBDatabase's storage and lookup operations as protected methods on a subclass built
 * from an Android Context. Every method passes its arguments unchanged to the same-named
 * PBDatabase method and returns that result, adding no logic of its own. Because protected in Java
 * also grants package access, any class in com.pelderex.auth.authrequest can call these methods.
 */
package com.pelderex.auth.authrequest;

import android.content.Context;

import com.pelderex.pb510.rdservice.CustomerDetails;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.PBDatabase;

public class DatabaseAuthRequest extends PBDatabase
{
	public DatabaseAuthRequest(Context context)
	{
		super(context);
	}

	protected boolean InsertData(DatabaseDetails objDetails) 
	{
		return super.InsertData(objDetails);
	}

	/**
	 * The arguments are forwarded by position: six Strings and one int. Swapping two of the
	 * Strings would still compile but would pass the wrong values on.
	 */
	protected boolean UpdateRegistrationStatus(String key, int regstatus, String certexpdate, String keycreatedate, String signedPublicKey, String UUID, String customerCode)
	{
		return super.UpdateRegistrationStatus(key, regstatus, certexpdate, keycreatedate, signedPublicKey, UUID, customerCode);
	}

	protected boolean UpdateDeviceSynchronization(String serialno, String currentdate, String Locktype, String lockingRequired, int synch)
	{
		return super.UpdateDeviceSynchronization(serialno, currentdate, Locktype, lockingRequired, synch);		
	}

	protected boolean UpdateDeviceKeyPolicy(String KeyPolicy)
	{
		return super.UpdateDeviceKeyPolicy(KeyPolicy);
	}
	
	/**
	 * The eight Strings and two ints are passed on in this exact order. TimeSynch and
	 * SafetynetCheck are the only ints, so a misordered String argument would not be caught by the
	 * compiler.
	 */
	protected boolean UpdateConfig(String UIDAIProduction, String UIDAIPreProduction, String UIDAIStaging, String KeyPolicy, String ConnTimeOut, int TimeSynch, int SafetynetCheck, String host_name, String package_name, String safetynet_required)
	{
		return super.UpdateConfig(UIDAIProduction, UIDAIPreProduction, UIDAIStaging, KeyPolicy, ConnTimeOut, TimeSynch, SafetynetCheck, host_name, package_name, safetynet_required);
	}
	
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
	
	protected CustomerDetails GetCustomerDetails(String serialno) 
	{
		return super.GetCustomerDetails(serialno);
	}
	
	protected String GetCaptureCustomerCode(String serialNo)
	{
		return super.GetCaptureCustomerCode(serialNo);
	}
}

/*
 * Holds six identifier strings, each null until set. Each field has an overloaded accessor pair
 * that shares the field's name: the no-argument form returns the value, and the one-argument form
 * overwrites it without validation. A call therefore reads as obj.RDServiceID() to get the value
 * and obj.RDServiceID(value) to set it, with no get or set prefix.
 */
package com.pelderex.auth.common;

public class BiosDih
{
	private String DeviceProviderID = null;
	private String RDServiceID = null;
	private String RDServiceVersion = null;
	private String DeviceProvideModel = null;
	private String InternalPhysicalID = null;
	private String UniqueDeviceCode = null;
	
	public String DeviceProviderID() 
	{
		return DeviceProviderID;
	}
	public void DeviceProviderID(String value) 
	{
	    this.DeviceProviderID = value;
	}
	
	public String RDServiceID() 
	{
		return RDServiceID;
	}
	public void RDServiceID(String value) 
	{
	    this.RDServiceID = value;
	}
	
	public String RDServiceVersion() 
	{
		return RDServiceVersion;
	}
	public void RDServiceVersion(String value) 
	{
	    this.RDServiceVersion = value;
	}
	
	public String DeviceProvideModel() 
	{
		return DeviceProvideModel;
	}
	public void DeviceProvideModel(String value) 
	{
	    this.DeviceProvideModel = value;
	}
	
	public String InternalPhysicalID() 
	{
		return InternalPhysicalID;
	}
	public void InternalPhysicalID(String value) 
	{
	    this.InternalPhysicalID = value;
	}
	
	public String UniqueDeviceCode() 
	{
		return UniqueDeviceCode;
	}
	public void UniqueDeviceCode(String value) 
	{
	    this.UniqueDeviceCode = value;
	}
}

/*
 * Carries device details returned with captured data, all as plain strings that are read and
 * written through same-named overload pairs, except for the host id, which uses get/set names.
 * Every field starts as an empty string, except the lock flag, which starts as "N". Readers
 * therefore get a non-null value unless a caller has written null.
 */
package com.pelderex.auth.pid.transaction.data;

/**
 * Device information returned with the PID data.
 */
public class DeviceInfo {
    private String strDeviceProviderID                  ="";                // RD Service / Biometric device Provider Code.
    private String strUniqueDeviceServiceID             ="";              // Unique Reference Number of RD Service
    private String strRegisteredDeviceServiceVersion    ="";      // RD Service Device Version number.
    private String strRegisteredDeviceCode              ="";                // Biometric device / Device code.
    private String strRegisteredDeviceModelID           ="";                // Biometric device / Product Code given by bio- metric device provider
    private String strRegisteredDevicePublicKeyCertificate  ="";        // Public Key Certificate given by Provider after Registration.
    /**
     * The timestamp, exposed through TimeStamp(), is kept as text, so its format is whatever the
     * caller writes.
     */
    private String strSerialNumber                      ="";
    private String strHostId                            ="";
    private String strTs                                ="";
    /**
     * The lock flag is a String, not a boolean: it defaults to "N" and its writer takes any text,
     * so a comparison must match the exact text and case.
     */
    private String isLocked                             ="N";
	public String DeviceProviderID() {
		return strDeviceProviderID;
	}
	public void DeviceProviderID(String strDeviceProviderID) {
		this.strDeviceProviderID = strDeviceProviderID;
	}
	public String UniqueDeviceServiceID() {
		return strUniqueDeviceServiceID;
	}
	public void UniqueDeviceServiceID(String strUniqueDeviceServiceID) {
		this.strUniqueDeviceServiceID = strUniqueDeviceServiceID;
	}
	public String RegisteredDeviceServiceVersion() {
		return strRegisteredDeviceServiceVersion;
	}
	public void RegisteredDeviceServiceVersion(String strRegisteredDeviceServiceVersion) {
		this.strRegisteredDeviceServiceVersion = strRegisteredDeviceServiceVersion;
	}
	public String RegisteredDeviceCode() {
		return strRegisteredDeviceCode;
	}
	public void RegisteredDeviceCode(String strRegisteredDeviceCode) {
		this.strRegisteredDeviceCode = strRegisteredDeviceCode;
	}
	public String RegisteredDeviceModelID() {
		return strRegisteredDeviceModelID;
	}
	public void RegisteredDeviceModelID(String strRegisteredDeviceModelID) {
		this.strRegisteredDeviceModelID = strRegisteredDeviceModelID;
	}
	public String RegisteredDevicePublicKeyCertificate() {
		return strRegisteredDevicePublicKeyCertificate;
	}
	public void RegisteredDevicePublicKeyCertificate(String strRegisteredDevicePublicKeyCertificate) {
		this.strRegisteredDevicePublicKeyCertificate = strRegisteredDevicePublicKeyCertificate;
	}
	public String SerialNumber() {
		return strSerialNumber;
	}
	public void SerialNumber(String strSerialNumber) {
		this.strSerialNumber = strSerialNumber;
	}
	/**
	 * Only this pair follows the get/set prefix pattern, so it is the one property that tools
	 * discovering properties by those prefixes will see here.
	 */
	public String getHostId() {
		return strHostId;
	}
	public void setHostId(String strHostId) {
		this.strHostId = strHostId;
	}
	public String TimeStamp() {
		return strTs;
	}
	public void TimeStamp(String strTs) {
		this.strTs = strTs;
	}
	/**
	 * This is named like a boolean test, but it returns the stored string, such as the default
	 * "N".
	 */
	public String isLocked() {
		return isLocked;
	}
	public void isLocked(String isLocked) {
		this.isLocked = isLocked;
	}
	

    
}

/*
 * Holds a device's SerialNumber, Model, InternalID and devtype strings, all starting empty;
 * FormPayLoadXML writes all four as DeviceInfo attributes only when SerialNumber is non-empty.
 */
package com.pelderex.requestdetails;

public class DeviceInfo{

	private String SerialNumber = "";

	public String SerialNumber() {
		return this.SerialNumber;
	}

	public void SerialNumber(String value) {
		this.SerialNumber = value;
	}

	private String Model = "";

	public String Model() {
		return this.Model;
	}

	public void Model(String value) {
		this.Model = value;
	}

	private String InternalID = "";

	public String InternalID() {
		return this.InternalID;
	}

	public void InternalID(String value) {
		this.InternalID = value;
	}

	/**
	 * The field is lower-case devtype while its accessors are Devtype.
	 */
	private String devtype = "";

	public String Devtype() {
		return this.devtype;
	}

	public void Devtype(String value) {
		this.devtype = value;
	}
}

/*
 * Holds three strings that start empty; FormPayLoadXML sends only Diagnostic_Report, as
 * DiagnosticReport element text when it is non-empty.
 */
package com.pelderex.requestdetails;

public class Diagnostic{

	/**
	 * The builder calls isEmpty() on this, so it must stay non-null.
	 */
	private String Diagnostic_Report = "";

	public String Diagnostic_Report() {
		return this.Diagnostic_Report;
	}

	public void Diagnostic_Report(String value) {
		this.Diagnostic_Report = value;
	}

	private String Message = "";

	public String Message() {
		return this.Message;
	}

	public void Message(String value) {
		this.Message = value;
	}

	private String KeyAccess_msg = "";

	public String KeyAccess_msg() {
		return this.KeyAccess_msg;
	}

	public void KeyAccess_msg(String value) {
		this.KeyAccess_msg = value;
	}
}

/*
 * Holds customer code, name and locking type as strings, each starting empty rather than null,
 * with a same-named getter and setter overload for each field.
 */
package com.pelderex.pb510.rdservice;

public class CustomerDetails {
	private String CustCode="";
	private String CustName="";
	private String LockingType="";
	
		public CustomerDetails() {
	}
		
		public String CustCode() {
			return CustCode;
		}
		public void CustCode(String CustCode) {
			this.CustCode = CustCode;
		}
		public String CustName() {
			return CustName;
		}
		public void CustName(String CustName) {
			this.CustName = CustName;
		}
		public String LockingType() {
			return LockingType;
		}
		public void LockingType(String LockingType) {
			this.LockingType = LockingType;
		}
	}

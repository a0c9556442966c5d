/*
 * Groups one request's Opts, Demo and CustOpts objects, each null until set through its same-named
 * writer, so readers must allow for a missing part.
 */
package com.pelderex.auth.pid.transaction.data;

import com.pelderex.auth.pid.data.Demo;

public class RequestData {
Opts                           opts     = null;
Demo                           demo = null;
CustOpts                        custOpts = null;

public Opts Opts() {
	return opts;
}
public void Opts(Opts opts) {
	this.opts = opts;
}
public Demo Demo() {
	return demo;
}
public void Demo(Demo demo) {
	this.demo = demo;
}
public CustOpts CustOpts() {
	return custOpts;
}
public void CustOpts(CustOpts custOpts) {
	this.custOpts = custOpts;
}


}

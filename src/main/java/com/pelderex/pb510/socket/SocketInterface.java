package com.pelderex.pb510.socket;

public abstract interface SocketInterface
{
	public abstract void setResponse(String responseXML);
}

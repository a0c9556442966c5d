/*
 * Callback through which a screen or receiver hands reply text back to the request that waits for
 * it.
 */
package com.pelderex.pb510.socket;

public interface SocketInterface
{
	void setResponse(String responseXML);
}

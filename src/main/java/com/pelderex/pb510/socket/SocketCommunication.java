/*
 * Starts and stops a plain HTTP RDServiceHTTPServer on the given port, returning 0 on success and
 * -1 when start or stop throws.
 */
package com.pelderex.pb510.socket;

import android.content.Context;

import java.net.Socket;

public class SocketCommunication
{
	/**
	 * Static so that SocketInterfaceActivity.onDestroy can close and clear it.
	 */
	protected static Socket socket;
	int iPort = -1;
	RDServiceHTTPServer rdsHttp = null;
	Context context = null;

	public SocketCommunication(int port, Context context)
	{
		this.iPort = port;
		this.context = context;
	}

	protected int  StartCommunication()
	{
		int ret = -1;
		try
		{
			rdsHttp = new RDServiceHTTPServer(iPort, context);
			rdsHttp.start();
			ret = 0;
		}
		catch (Exception ex)
		{ }
		return ret;
	}

	protected int  StopCommunication()
	{
		int ret = -1;
		try
		{
			rdsHttp.stop();
			ret = 0;
		}
		catch (Exception ex)
		{ }
		return ret;
	}

}

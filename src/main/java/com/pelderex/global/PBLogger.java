/*
 * Write ignores all its arguments and returns 0, so calls to it produce no log output.
 */
package com.pelderex.global;

public class PBLogger {
	public static int NO_LOG=0;
	public static int DEBUG_LOG=1;
	public static String DEBUG_LOG_TYPE="DEBUG";
	public static String ERROR_LOG_TYPE="ERROR";
	
	
	public static int Write(String logcontent,int LogLevel,String LogType)
	{
		return 0;
	}
}

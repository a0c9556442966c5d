/*
 * Error codes; invalid request input is thrown with 3101 as the exception message.
 */
package com.pelderex.serverrequest;

public class ErrorCodes{
	public static int PB_RESPOSE_INVALID = 3102;
	public static int PB_INVALID_DATA = 3101;
}

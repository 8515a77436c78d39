/*
 * Integer outcome codes for a network request, with 0 for success and each other value a distinct
 * failure kind.
 */
package com.BRADALOR.Lib.Http;

public class HttpNetErrors {
	public static final int NET_SUCCESS = 0;
	public static final int NET_FAILED = 1;
	public static final int NET_BAD_URL = 2;
	public static final int NET_BAD_MESSAGE = 3;
	public static final int NET_WEAK_SIGNAL = 4;
	public static final int NET_NET_OFF = 5;
	public static final int NET_EXCEPTION = 6;
	public static final int NET_IO_EXCEPTION = 7;
	
}

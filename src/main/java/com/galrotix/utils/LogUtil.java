/*
 * Logging facade whose methods all have empty bodies, so every call discards its tag and message.
 */
package com.galrotix.utils;

public class LogUtil {
	private static final String TAG = "######### LogUtil #########";

	public static void i(String TAG,String msg){
	}
	public static void i(String msg){
	}
	
	public static void d(String TAG,String msg){
	}
	public static void d(String msg){
	}
	
	public static void e(String TAG,String msg){
	}
	public static void e(String msg){
	}

}

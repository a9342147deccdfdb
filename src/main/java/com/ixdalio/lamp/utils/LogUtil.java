/*
 * Debug logging under the tag "lamp". Each message is the caller's simple class name, ". ", then
 * the text, or "null" when the text is null. Messages are written only while DEBUG_MODE is true.
 */
package com.ixdalio.lamp.utils;

import android.util.Log;

public class LogUtil {
	private static final String DEBUG_TAG = "lamp";
	private static final Boolean DEBUG_MODE = false;
	
	public final static void logDebug(Object log, Object context){
		if (DEBUG_MODE){
			Log.d(DEBUG_TAG, new StringBuilder(context.getClass().getSimpleName()).append(". ").append(log == null ? "null" : log.toString()).toString());
		}
	}
	public final static void logError(Object log, Object context){
		if (DEBUG_MODE){
			Log.e(DEBUG_TAG, new StringBuilder(context.getClass().getSimpleName()).append(". ").append(log == null ? "null" : log.toString()).toString());
		}
	}
}

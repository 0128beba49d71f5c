/*
 * Sends a tag and message to Android's debug-level log.
 */
package com.welvoto.mir.utils;

import android.util.Log;

public final class CheckLog {
	public static void log(String tag, String mes){
		Log.d(tag, mes);
	}
}

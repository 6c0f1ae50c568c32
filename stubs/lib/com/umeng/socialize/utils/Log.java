/* Stand-in for Umeng social's log helper, which can't be had: writes to android.util.Log. */
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}

/* Stand-in for the JPush client (a push service), which can't be had: no pushes arrive; the calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/** The key of a push's JSON extras in the Bundle it opens a screen with. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

/* Stand-in for Vitamio (a video renderer), which can't be had: there is no native player to set up. */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}

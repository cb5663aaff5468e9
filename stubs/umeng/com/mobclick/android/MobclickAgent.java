/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent), which no registry
 * serves. Only the members the app calls: there are no online parameters here, and error reports
 * are written to the log instead of being sent.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** Online configuration parameter; this stand-in has none. */
	public static String getConfigParams(Context context, String key) {
		return null;
	}

	public static void reportError(Context context, String error) {
		Log.w(TAG, "reportError: " + error);
	}
}

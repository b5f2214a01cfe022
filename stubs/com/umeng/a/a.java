package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent under the short names the screens call: a = onPause,
 * b = onResume, c = the start call. The real service is outside this build, so it only logs.
 */
public class a {

	private static final String TAG = "UmengAgent";

	public static void a(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void b(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void c(Context context) {
		Log.d(TAG, "start " + context.getClass().getSimpleName());
	}
}

package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: the real service is outside this build,
 * so it only logs.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	/** The call that turns on crash reports, made once when the app starts. */
	public static void onError(Context context) {
		Log.d(TAG, "onError " + context.getClass().getSimpleName());
	}
}

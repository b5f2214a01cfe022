package com.umeng.a;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for the Umeng analytics agent under the short names the screens call: a = onPause,
 * b = onResume, c = the start call. The same agent as the MobclickAgent stand-in, so it only logs.
 */
public class a {

	public static void a(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void b(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void c(Context context) {
		Log.d("MobclickAgent", "start " + context.getClass().getSimpleName());
	}
}

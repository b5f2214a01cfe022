package com.meltavik.scenemanager;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap, not app code: under Robolectric on SDK 35, LocalActivityManager.startActivity (used by
 * MainPagerAdapter) asks this hidden class whether the intent is an SDK-sandbox activity, and that
 * check fails without a system context. No app activity is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}

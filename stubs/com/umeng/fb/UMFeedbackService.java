package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the Umeng feedback SDK's entry: openUmengFeedbackSDK(Context) would open its
 * feedback screen. The real service is outside this build, so it only logs and says so.
 */
public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Log.d("UmengFeedback", "would open the feedback screen");
		Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}

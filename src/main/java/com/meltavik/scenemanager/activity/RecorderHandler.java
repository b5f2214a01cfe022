/*
 * Runs on the recorder screen's handler to report upload results and to drive the recording
 * countdown. Each tick shows the remaining seconds and schedules the next tick one second later.
 * When the count reaches zero, it resets the start button and stops recording.
 */
package com.meltavik.scenemanager.activity;

import android.os.Handler;
import android.os.Message;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.HttpUtil;

class RecorderHandler extends Handler {
	final RecorderActivity activity;

	RecorderHandler(RecorderActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Both upload results, 126 and 127, end with dismissProgress.
		case 126:
			HttpUtil.showToast(activity, "上传录音成功！");
			activity.dismissProgress();
			break;
		case 127:
			HttpUtil.showToast(activity, "上传录音失败！");
			activity.dismissProgress();
			break;
		case RecorderActivity.recordCode:
			// countdown tick, once per second
			if (activity.remainSeconds > 0) {
				// The post-decrement shows the value before lowering it, so 45 shows 00:45. The
				// value 1 shows 00:01, and the following tick then takes the stop branch.
				activity.remainTimeText.setText(String.format("00:%02d", activity.remainSeconds--));
				sendEmptyMessageDelayed(RecorderActivity.recordCode, 1000L);
			} else {
				removeMessages(RecorderActivity.recordCode);
				activity.startButton.setSelected(false);
				activity.startButton.setText(activity.getString(R.string.recorder_btn));
				activity.stopRecording();
			}
			break;
		}
	}
}

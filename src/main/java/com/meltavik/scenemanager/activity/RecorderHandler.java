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
		// Both upload results, 126 and 127, end with onUploadFinished.
		case 126:
			HttpUtil.showToast(activity, "上传录音成功！");
			activity.onUploadFinished();
			break;
		case 127:
			HttpUtil.showToast(activity, "上传录音失败！");
			activity.onUploadFinished();
			break;
		case 201:
			// countdown tick, once per second
			if (activity.remainingSeconds > 0) {
				// Post-decrement shows the value before it drops. Starting from 45, it shows 00:45
				// down to 00:01, and the next tick stops the recording.
				activity.timeText.setText(String.format("00:%02d", activity.remainingSeconds--));
				sendEmptyMessageDelayed(201, 1000L);
			} else {
				removeMessages(201);
				activity.recorderButton.setSelected(false);
				activity.recorderButton.setText(activity.getString(R.string.recorder_btn));
				activity.stopRecording();
			}
			break;
		}
	}
}

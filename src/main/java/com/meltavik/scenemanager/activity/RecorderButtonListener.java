/*
 * Toggles recording from the start button and uses the button's selected state as the on/off flag.
 * Starting needs a non-blank name, builds the .wav path from it, resets the 45-second countdown
 * and begins the tick messages. Stopping cancels pending ticks and stops the recorder.
 */
package com.meltavik.scenemanager.activity;

import android.graphics.Color;
import android.view.View;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.HttpUtil;

class RecorderButtonListener implements View.OnClickListener {
	final RecorderActivity activity;

	RecorderButtonListener(RecorderActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_recorder_btn:
			if (!v.isSelected()) {
				String newName = activity.nameEdit.getText().toString().trim();
				// A name that is empty after trimming only shows a hint and leaves the button
				// unselected.
				if (newName.length() < 1) {
					HttpUtil.showToast(activity, activity.getString(R.string.input_recorder_name));
				} else {
					activity.recordName = newName;
					// For example, "song " becomes storageDir + "/song.wav".
					activity.wavPath = activity.storageDir + "/" + activity.recordName + ".wav";
					v.setSelected(true);
					// The first tick is handled only after this click returns, so it already sees
					// remainSeconds set to 45 two lines below.
					activity.handler.sendEmptyMessage(RecorderActivity.recordCode);
					activity.remainSeconds = 45;
					activity.remainTimeText.setTextColor(Color.parseColor("#FD790F"));
					activity.startRecording();
				}
			} else {
				// Pending ticks are removed first so that the countdown cannot reach zero and stop
				// the recorder a second time.
				activity.handler.removeMessages(RecorderActivity.recordCode);
				activity.stopRecording();
				activity.startButton.setSelected(false);
				activity.remainTimeText.setTextColor(Color.parseColor("#FFFFFF"));
			}
			break;
		}
	}
}

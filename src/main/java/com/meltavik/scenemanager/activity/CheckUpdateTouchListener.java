/*
 * Highlights a settings row while it is pressed and, on release, asks the task manager for the
 * latest version and shows progress. The result is posted to the activity's handler, which is
 * expected to close that progress.
 */
package com.meltavik.scenemanager.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.api.SceneTaskManager;

class CheckUpdateTouchListener implements View.OnTouchListener {

	final SetActivity activity;
	private final LinearLayout layout;

	CheckUpdateTouchListener(SetActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			layout.setBackgroundResource(R.color.setting_item_selected);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			layout.setBackgroundResource(R.color.setting_item_normal);
			SceneTaskManager.getInstance().checkUpdate(activity.handler);
			activity.showProgress("检查更新...");
		} else {
			layout.setBackgroundResource(R.color.setting_item_normal);
			// Moves and cancels reset the colour and return false, so the event is not consumed.
			return false;
		}
		return true;
	}
}

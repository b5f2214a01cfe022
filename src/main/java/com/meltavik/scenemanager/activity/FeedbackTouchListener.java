/*
 * Highlights a settings row while it is pressed and, on release, opens the Umeng feedback screen
 * from this activity before restoring the colour. Other actions reset the colour and return false
 * so the event passes on.
 */
package com.meltavik.scenemanager.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavik.scenemanager.R;
import com.umeng.fb.UMFeedbackService;

class FeedbackTouchListener implements View.OnTouchListener {

	final SetActivity activity;
	private final LinearLayout layout;

	FeedbackTouchListener(SetActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			layout.setBackgroundResource(R.color.setting_item_selected);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			UMFeedbackService.openUmengFeedbackSDK(activity);
			layout.setBackgroundResource(R.color.setting_item_normal);
		} else {
			layout.setBackgroundResource(R.color.setting_item_normal);
			return false;
		}
		return true;
	}
}

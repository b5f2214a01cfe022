/*
 * Highlights a settings row while it is pressed and, on release, opens the new-user guide screen,
 * then restores the normal colour. Other actions reset the colour and return false, leaving the
 * event for other handlers.
 */
package com.meltavik.scenemanager.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavik.scenemanager.R;

class UserGuideTouchListener implements View.OnTouchListener {

	final SetActivity activity;
	private final LinearLayout layout;

	UserGuideTouchListener(SetActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			layout.setBackgroundResource(R.color.setting_item_selected);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 用户引导界面
			Intent intent = new Intent(activity, NewUserGuideActivity.class);
			activity.startActivity(intent);

			layout.setBackgroundResource(R.color.setting_item_normal);
		} else {
			layout.setBackgroundResource(R.color.setting_item_normal);
			return false;
		}
		return true;
	}
}

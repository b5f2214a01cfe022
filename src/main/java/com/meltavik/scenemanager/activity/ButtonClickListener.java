/*
 * Forwards every click to SceneActivity.onButtonClick with the view's id, so one instance serves
 * several buttons.
 */
package com.meltavik.scenemanager.activity;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final SceneActivity activity;

	ButtonClickListener(SceneActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.onButtonClick(v.getId());
	}
}

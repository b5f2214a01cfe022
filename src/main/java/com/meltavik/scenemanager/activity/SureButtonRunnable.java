/*
 * Calls onButtonClick with R.id.btn_sure, so a posted retry follows the same path as a tap on that
 * button.
 */
package com.meltavik.scenemanager.activity;

import com.meltavik.scenemanager.R;

/**
 * 铃音盒开通后重新执行"确定"，设置情景铃音
 */
class SureButtonRunnable implements Runnable {
	final SceneActivity activity;

	SureButtonRunnable(SceneActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.onButtonClick(R.id.btn_sure);
	}
}

package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.api.SceneTaskManager;

class ActivateAccountListener implements DialogInterface.OnClickListener {
	final ChangeAccountActivity activity;

	ActivateAccountListener(ChangeAccountActivity a) {
		activity = a;
	}

	/**
	 * Sets actionType to 401 after calling activate. SceneActivateListener stores the same
	 * value in SceneActivity.actionType. The receiver is kept on the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgress("正在开通...");
		activity.receiver = SceneTaskManager.getInstance().activate(activity, activity.handler, App.userNumber);
		activity.actionType = 401;
	}

}

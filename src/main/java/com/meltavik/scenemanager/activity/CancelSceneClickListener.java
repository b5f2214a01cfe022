/*
 * Handles the confirm button of a cancel-scene dialog by comparing the stored scene end time with
 * the clock. If the end time is still ahead, it shows progress and asks the task manager to
 * restart the ring, using values from App state; otherwise it exits the app.
 */
package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.api.SceneTaskManager;

class CancelSceneClickListener implements DialogInterface.OnClickListener {

	final SetActivity activity;

	CancelSceneClickListener(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext());
		// A missing value reads as 0, which is never ahead of the clock, so it leads to exit.
		long endtime = preferences.getLong("sceneettime", 0);
		if (endtime - System.currentTimeMillis() > 0) {
			activity.showProgress("正在取消情景...");
			// A null or literal "null" default ring becomes "0" before it is passed on, and App
			// keeps the replacement for later calls.
			if (App.defaultCrbtRing == null
					|| "null".equals(App.defaultCrbtRing)) {
				App.defaultCrbtRing = "0";
			}
			SceneTaskManager.getInstance().startCrbtRing(activity.getBaseContext(),
					"开启", activity.handler, App.userNumber,
					"0", "1000", 3, App.defaultCrbtPlayMode,
					App.ringCode, App.currentScene.name, App.ringName,
					App.currentScene.iconUrl, App.currentScene.bgUrl,
					App.defaultCrbtRing);
		} else {
			activity.exitApp();
		}
	}

}

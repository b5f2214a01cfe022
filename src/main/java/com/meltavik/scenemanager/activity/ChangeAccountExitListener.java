/*
 * Handles the dialog button that declines activation on the account screen: it shows a toast,
 * sends the user to the home screen, cancels the pending alarm held in SceneActivity.alarmIntent
 * and then ends the whole process.
 */
package com.meltavik.scenemanager.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.meltavik.scenemanager.tool.HttpUtil;

class ChangeAccountExitListener implements DialogInterface.OnClickListener {
	final ChangeAccountActivity activity;

	ChangeAccountExitListener(ChangeAccountActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HttpUtil.showToast(activity, "抱歉不开通彩铃，无法使用！");
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm is cancelled before the process exits so that it cannot fire for an app that
		// has already quit.
		alarmManager.cancel(SceneActivity.alarmIntent);
		System.exit(0);
	}
}

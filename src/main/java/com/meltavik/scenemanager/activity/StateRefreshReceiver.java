package com.meltavik.scenemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The "com.meltavik.RingRefresh" alarm that updateNotification schedules: the state notification
 * shows again (405) with the minutes left, or the unset label once the scene has ended.
 */
class StateRefreshReceiver extends BroadcastReceiver {
	final SceneActivity activity;

	StateRefreshReceiver(SceneActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.messageHandler.sendEmptyMessage(405);
	}
}

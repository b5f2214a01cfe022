/*
 * Handles the declining of activation on the scene screen. After a toast it sends the user to the
 * home screen, clears notification 1112 and the pending alarm, then ends the process. It follows
 * the account screen's exit path but also cancels the notification.
 */
package com.meltavik.scenemanager.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.meltavik.scenemanager.tool.HttpUtil;

class SceneExitListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    SceneExitListener(SceneActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HttpUtil.showToast(activity, "抱歉不开通彩铃，无法使用！");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(i);
        this.activity.notificationManager.cancel(1112);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(SceneActivity.alarmIntent);
        System.exit(0);
    }
}

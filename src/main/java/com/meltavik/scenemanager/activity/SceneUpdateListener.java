/*
 * On confirming a scene update, it asks the scene manager for two loads that report to the
 * activity's message handler, one given 0 and the chosen position and one with no arguments, and
 * shows a progress dialog meanwhile.
 */
package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;

class SceneUpdateListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    private final int position;

    SceneUpdateListener(SceneActivity a, int position) {
        this.activity = a;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sceneManager.loadScenes(0, activity.messageHandler, position);
        activity.sceneManager.loadScenes(activity.messageHandler);
        activity.showProgress("更新情景列表中...");

    }
}

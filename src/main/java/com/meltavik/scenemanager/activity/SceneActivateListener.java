package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;

import com.meltavik.scenemanager.App;

class SceneActivateListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    SceneActivateListener(SceneActivity a) {
        this.activity = a;
    }

    /**
     * Unlike the account screen, no progress dialog is shown here. actionType is set to 401
     * once activate has been called.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stateReceiver = activity.sceneManager.activate(activity, activity.messageHandler, App.userNumber);
        activity.actionType = 401;
    }
}

/*
 * Starts UpdateDownloadService with the new APK's URL in the apk_url extra when the user accepts
 * an update.
 */
package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltavik.scenemanager.tool.UpdateDownloadService;

class UpdateDownloadListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    private final String apkUrl;

    UpdateDownloadListener(SceneActivity a, String apkUrl) {
        this.activity = a;
        this.apkUrl = apkUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null or all-whitespace URL starts nothing.
        if (apkUrl != null && !"".equals(apkUrl.trim())) {
            Intent intent = new Intent(activity, UpdateDownloadService.class);
            intent.putExtra("apk_url", apkUrl);
            activity.startService(intent);
        }
    }
}

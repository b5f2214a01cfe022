/*
 * Starts the update download service with the chosen apk address passed as the apk_url extra; a
 * null or blank address does nothing.
 */
package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltavik.scenemanager.tool.UpdateDownloadService;

class UpdateDownloadClickListener implements
		DialogInterface.OnClickListener {

	final SetActivity activity;
	private final String apkUrl;

	UpdateDownloadClickListener(SetActivity activity, String apkUrl) {
		this.activity = activity;
		this.apkUrl = apkUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (null == apkUrl || "".equals(apkUrl.trim())) {
			return;
		}
		Intent intent = new Intent(activity, UpdateDownloadService.class);
		intent.putExtra("apk_url", apkUrl);
		activity.startService(intent);
	}
}

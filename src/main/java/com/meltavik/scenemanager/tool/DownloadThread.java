package com.meltavik.scenemanager.tool;

import android.os.Environment;

import java.io.File;

/**
 * Downloads the update into a file named fileName on external storage; UpdateDownloadService
 * starts it.
 */
class DownloadThread extends Thread {
	final UpdateDownloadService service;
	private final String url;

	DownloadThread(UpdateDownloadService s, String u) {
		service = s;
		url = u;
	}

	@Override
	public void run() {
		try {
			service.apkFile = new File(Environment.getExternalStorageDirectory(), service.fileName);
			service.downloadApk(url);
		} catch (Exception e) {
			HttpUtil.logError("DownloadThread", e);
			service.handler.sendEmptyMessage(UpdateDownloadService.MSG_FAILURE);
		}
	}
}

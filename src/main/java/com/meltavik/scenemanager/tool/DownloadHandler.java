package com.meltavik.scenemanager.tool;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.meltavik.scenemanager.R;

/**
 * UpdateDownloadService's results: MSG_SUCCESS shows the download done and starts the install,
 * MSG_FAILURE shows it failed. Either ends the service.
 */
class DownloadHandler extends Handler {
	final UpdateDownloadService service;

	DownloadHandler(UpdateDownloadService s) {
		service = s;
	}

	@Override
	public void handleMessage(Message msg) {
		// the download has ended: its notification leaves the ongoing group and can be cleared
		service.notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		switch (msg.what) {
		case UpdateDownloadService.MSG_SUCCESS:
			service.notification.contentView.setTextViewText(R.id.noti_downpercent, "下载完成");
			service.notification.contentView.setProgressBar(R.id.np, 100, 100, false);
			service.notificationManager.notify(UpdateDownloadService.NOTIFICATION_ID, service.notification);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(service.apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
			service.stopSelf();
			break;
		case UpdateDownloadService.MSG_FAILURE:
			service.notification.contentView.setTextViewText(R.id.noti_downpercent, "下载失败");
			service.notificationManager.notify(UpdateDownloadService.NOTIFICATION_ID, service.notification);
			service.stopSelf();
			break;
		default:
			break;
		}
	}
}

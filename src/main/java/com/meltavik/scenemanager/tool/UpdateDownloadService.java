/*
 * Downloads an APK from the start intent's "apk_url" extra into apkFile while showing progress in
 * an ongoing notification. onStartCommand checks the URL, builds the notification with the file
 * name and an empty progress bar, then starts a DownloadThread given this service and the URL.
 * downloadApk streams the response into the file, refreshes the notification's percentage and bar,
 * and posts MSG_SUCCESS or MSG_FAILURE to DownloadHandler.
 */
package com.meltavik.scenemanager.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 将最新的安卓安装包下载至本地并后台运行
 */
public class UpdateDownloadService extends Service
{
	private final String TAG = "UpdateDownloadService";
	
	NotificationManager notificationManager;
	Notification notification;
	File apkFile;
	String fileName;
	private String apkUrl;
	
	/**
	 * Used by the first notify and by every progress update, so each update replaces the same
	 * notification.
	 */
	static final int NOTIFICATION_ID = 1111;
	static final int MSG_SUCCESS = 1;
	static final int MSG_FAILURE = 2;
	
	public UpdateDownloadService()
	{

	}

	Handler handler = new DownloadHandler(this);

	

	public void downloadApk(String url)
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			try
			{
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("User-Agent", "PacificHttpClient");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);
				// Content-Length, or -1 when the server sends none.
				int size = conn.getContentLength();
				int code = conn.getResponseCode();
				// Only 404 becomes an exception here; for other error statuses HttpURLConnection
				// throws from getInputStream.
				if (code == 404) throw new Exception("fail!");
				is = conn.getInputStream();
				// Passing false truncates any earlier file.
				fos = new FileOutputStream(apkFile, false);
				byte[] buffer = new byte[1024 * 4];
				int length = 0;
				long downloaded = 0;
				int times = 0;
				long oldtime = System.currentTimeMillis();
				while ((length = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, length);
					downloaded += length;
					// The first chunk always updates the notification, and later chunks only after
					// more than two seconds have passed.
					if (times == 0 || System.currentTimeMillis() - oldtime > 2000L)
					{
						oldtime = System.currentTimeMillis();
						times += 10;
						// Without a length (-1, or 0) the download shows 0 % until it ends.
						int percent = size > 0 ? (int) (downloaded * 100 / size) : 0;
						notification.contentView.setTextViewText(R.id.noti_downpercent, percent + "%");
						notification.contentView.setProgressBar(R.id.np, 100, percent, false);
						notificationManager.notify(NOTIFICATION_ID, notification);
					}
				}
				// Success requires the byte count to match Content-Length, or the length to be
				// unknown.
				handler.sendEmptyMessage((downloaded == size || size < 0) ? MSG_SUCCESS : MSG_FAILURE);
			}
			finally
			{
				// Cleanup runs on success and on failure, before any exception reaches the catch
				// below.
				if (conn != null) conn.disconnect();
				if (is != null) is.close();
				if (fos != null) fos.close();
			}
		}
		catch (Exception ex)
		{
			// 异常原样抛给调用者
			throw UpdateDownloadService.<RuntimeException>sneakyThrow(ex);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns no binder, so the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// A null intent throws here, and the service stops itself.
			apkUrl = intent.getStringExtra("apk_url");
		}
		catch (NullPointerException exception)
		{
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		HttpUtil.logMessage(TAG, apkUrl);
		// A missing, blank or non-.apk URL stops the service before any notification is shown.
		if (apkUrl == null || apkUrl.trim().length() < 1 || !apkUrl.endsWith(".apk"))
		{
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "正在下载新版本...", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent; // 单击通知时的Intent
		// The file name is the text after the last slash, e.g. a URL ending in /scene.apk gives
		// scene.apk.
		fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
		notification.contentView.setTextViewText(R.id.noti_softname, fileName);
		notification.contentView.setTextViewText(R.id.noti_downpercent, "0%");
		notification.contentView.setProgressBar(R.id.np, 100, 0, false);
		notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"
																// 即"正在运行"组中
		notificationManager.notify(NOTIFICATION_ID, notification);
		DownloadThread thread = new DownloadThread(this, apkUrl);
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Throws any Throwable without declaring it: T is inferred as RuntimeException at the call
	 * site and the cast is erased, so checked exceptions pass through unchanged. The return type
	 * only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}

package com.meltavik.scenemanager.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.HttpUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads the two pictures of the state notification, falling back to bundled drawables, then
 * asks the handler (405) to show it.
 */
class NotificationImageLoader implements Runnable {
	final SceneActivity activity;
	private final String iconUrl;
	private final String bgUrl;

	NotificationImageLoader(SceneActivity a, String iconUrl, String bgUrl) {
		activity = a;
		this.iconUrl = iconUrl;
		this.bgUrl = bgUrl;
	}

	@Override
	public void run() {
		activity.leftBitmap = loadBitmap(iconUrl);
		activity.rightBitmap = loadBitmap(bgUrl);
		if (activity.leftBitmap == null) activity.leftBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		if (activity.rightBitmap == null) activity.rightBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_xx);
		activity.messageHandler.sendEmptyMessage(405);
	}

	private Bitmap loadBitmap(String url) {
		try {
			return HttpUtil.loadBitmap(new URL(url));
		} catch (MalformedURLException e) {
			// a null or bad URL takes the fallback
			return null;
		}
	}
}

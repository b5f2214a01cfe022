/*
 * Handles results for the settings screen on the UI thread, with one branch per message code. 101
 * compares the installed version code with the first entry of the server's versions array, records
 * whether an update exists and sets the tip text. 128 confirms that a scene was closed, stores the
 * returned ring and scene details and exits. 102 and DELETE_FILE report a failed check or a file
 * being cleared.
 */
package com.meltavik.scenemanager.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.tool.HttpUtil;
import com.meltavik.scenemanager.tool.ImageCacheTool;

class SetActivityHandler extends Handler {

	final SetActivity activity;

	SetActivityHandler(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 135:
			activity.dismissProgress();
			break;
		case 101:
			try {
				PackageInfo pi = activity
						.getPackageManager()
						.getPackageInfo(activity.getPackageName(), 0);
				int code = pi.versionCode;
				Bundle bundle = msg.getData();
				String[] versions = bundle.getStringArray("versions");
				SharedPreferences.Editor editor = activity.preferences.edit();
				// Example: installed versionCode 12 and versions[0] " 13 " give 12 < 13, so the
				// update dialog opens and hasNewVersion becomes true; an equal or lower server
				// number marks the app as up to date.
				if (code < Integer.parseInt(versions[0].trim())) {
					activity.showUpdateDialog(versions);
					// 有新版本
					editor.putBoolean("hasNewVersion", true);
					SetActivity.updateTip.setText("有新版本");
				} else {
					// 已经是最新版本
					SetActivity.updateTip.setText("已是最新版本");
					editor.putBoolean("hasNewVersion", false);
					HttpUtil.showToast(activity, "已经是最新版本");
				}

				editor.commit();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			activity.dismissProgress();
			break;
		case 128:
			Bundle bundle = msg.getData();
			String launchScene = bundle.getString("launch_scene");
			// Only the exact success text is accepted; a null or any other value leaves the stored
			// scene data untouched.
			if (launchScene == null || !launchScene.equals("成功")) {
				activity.dismissProgress();
				HttpUtil.showToast(activity, "抱歉,关闭情景失败了!请重试.");
				break;
			}
			((App) activity.getApplication()).saveLastSetCrbtTime(System.currentTimeMillis());
			String ringName, iconUrl, bgUrl, stateName;
			String ringCode;
			ringName = bundle.getString("ringName");
			iconUrl = bundle.getString("iconUrl");
			bgUrl = bundle.getString("bgUrl");
			stateName = bundle.getString("stateName");
			ringCode = bundle.getString("ringCode");
			long endTime = bundle.getLong("sceneettime");
			SharedPreferences currentDefaultRing = PreferenceManager
					.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = currentDefaultRing.edit();
			editor.putString("currentRingName", ringName);
			editor.putString("currentStateName", stateName);
			editor.putString("currentStateBitmapUrl", iconUrl);
			editor.putString("currentStateBitmapBgUrl", bgUrl);
			editor.putString("currentRingCode", ringCode);
			// CancelSceneClickListener later compares this stored end time with the clock.
			editor.putLong("sceneettime", endTime);
			editor.commit();
			activity.exitApp();
			break;
		case 102:
			// 检查更新失败
			HttpUtil.showToast(activity, "检查更新失败！");
			activity.dismissProgress();
			// 没有 break，继续执行 DELETE_FILE 的处理
		case ImageCacheTool.DELETE_FILE:
			bundle = msg.getData();
			// When reached through fall-through from 102, a bundle with no file name stops here.
			if (null == bundle) {
				break;
			}

			String file = bundle.getString("file");

			if (null == file) {
				break;
			}

			activity.showProgress("清除" + file);
			break;
		default:
			break;
		}

	}
}

/*
 * Handles the replies to SceneActivity's network and playback requests on the thread whose looper
 * this Handler was created on. Each message's what code selects a case, which reads the message's
 * Bundle and then updates App's static fields, the default SharedPreferences and the activity's
 * UI. Several cases start further requests that take this handler as their reply target: 105 saves
 * the phone number and starts checkCrbtStatus, 124 calls updateSceneVersion when the reported
 * version is newer, and 128 posts 405 on success to refresh the notification. activity.actionType
 * links a code request in 131 to the code submission in 301; apart from its activity reference,
 * the handler keeps no state.
 */
package com.meltavik.scenemanager.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.model.SceneListHolder;
import com.meltavik.scenemanager.tool.HttpUtil;

import java.io.File;

class SceneMessageHandler extends Handler {

	final SceneActivity activity;
	
	SceneMessageHandler(SceneActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 130:
			HttpUtil.showToast(activity, "加载情景列表失败，请检查网络环境");
			break;
		case 129:
			activity.handleSceneList(msg);
			// loadSceneIcons runs after handleSceneList has applied the list, as it does in case
			// 103 after the list is replaced.
			activity.loadSceneIcons();
			break;
			
		// 情景列表更新后保存新的情景版本号
		case 103: {
			Bundle data = msg.getData();
			if (data != null) {
				SceneListHolder slist = (SceneListHolder)data.getSerializable("scenes");
				// The new list goes into App first. Then both the stored preference and
				// App.sceneVersionId take the same versionId, which case 124 compares against
				// later.
				int versionId = data.getInt("sceneVersion");
				((App)activity.getApplication()).updateSceneList(0, slist.scenes);
				HttpUtil.showToast(activity, "情景列表更新完成");
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putInt("sceneVersionId", versionId);
				App.sceneVersionId = versionId;
				editor.commit();
				activity.loadSceneIcons();
			}
			break;
		}
			
		case 131:
			// Without the ring tag, a verification code is requested first, and actionType 406
			// makes the next 301 message submit it through submitSceneCode with requestToken.
			if (!msg.getData().getBoolean("has_ring_tag")) { // has-ring = false
				activity.stateReceiver = activity.sceneManager.requestCode(activity, activity.messageHandler, App.userNumber);
				activity.actionType = 406; // 请求验证码
			} else { // has-ring = true
				// ringMinutes is turned into milliseconds and sent as a string: 30 minutes gives
				// 30 * 60 * 1000 = 1800000. The int product stays in range up to 35791 minutes.
				int playTime = activity.ringMinutes * 60 * 1000;
				activity.sceneManager.startCrbtRing(activity.getBaseContext(), "开启", 
						activity.messageHandler, 
						App.userNumber, 
						"0",  // 请求铃音播放
						String.valueOf(playTime), 
						3, 
						App.defaultCrbtPlayMode, 
						activity.ringId, App.currentScene.name, 
						activity.ringName, App.currentScene.iconUrl, App.currentScene.bgUrl, App.defaultCrbtRing);
			}
			break;
			
		case 120:
			HttpUtil.showToast(activity, "定制铃音失败了");
			activity.onSceneSetFailed();
			break;
			
		// 提交验证码
		case 301: {
			Bundle codeData = msg.getData();
			if (codeData != null) {
				String code = codeData.getString("code_tag");
				// actionType selects the submit call: 401 uses submitCode, 406 uses
				// submitSceneCode with requestToken, and any other value submits nothing. It is
				// reset to 0 afterwards, so a second code message with no new request sends
				// nothing.
				switch (activity.actionType) {
				case 401:
					activity.sceneManager.submitCode(activity.messageHandler, App.userNumber, code);
					break;
				case 406:
					activity.sceneManager.submitSceneCode(activity.messageHandler, App.userNumber, activity.requestToken, code);
					break;
				default:
					break;
				}
				activity.actionType = 0;
			}
			break;
		}
			
		case 408:
			activity.dismissProgress();
			break;
			
		case 128: {
			// Only the exact value "成功" in launch_scene counts as success. A missing value or any
			// other string goes to onSceneSetFailed.
			if ("成功".equals(msg.getData().getString("launch_scene"))) {
				// 保存当前订购时间
				((App)activity.getApplication()).saveLastSetCrbtTime(System.currentTimeMillis());
				// 保存订购参数
				Bundle sceneData = msg.getData();
				// The ordered scene's values are committed to preferences, so they outlast the
				// process, and are also copied into App's statics for the running process. Case
				// 405 then redraws the notification with the new App.stateName.
				String ringName = sceneData.getString("ringName");
				String stateBitmapUrl = sceneData.getString("iconUrl");
				String stateBitmapBgUrl = sceneData.getString("bgUrl");
				String stateName = sceneData.getString("stateName");
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("currentRingName", ringName);
				editor.putString("currentStateName", stateName);
				editor.putString("currentStateBitmapUrl", stateBitmapUrl);
				editor.putString("currentStateBitmapBgUrl", stateBitmapBgUrl);
				editor.putString("currentRingCode", sceneData.getString("ringCode"));
				editor.putLong("sceneettime", sceneData.getLong("sceneettime"));
				editor.commit();
				//update AppData
				App.stateName = stateName;
				App.ringName = ringName;
				App.stateBitmapUrl = stateBitmapUrl;
				App.stateBitmapBgUrl = stateBitmapBgUrl;
				App.ringCode = sceneData.getString("ringCode");
				activity.messageHandler.sendEmptyMessage(405);
			} else {
				activity.onSceneSetFailed();
			}
			break;
		}
			
		//手机号码值回调
		case 105: {
			// 保存手机号码
			App.userNumber = msg.getData().getString("user_phonenumber");
			// The number is committed under user_number before the status check starts.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("user_number", App.userNumber);
			editor.commit();
			SetActivity.setItemTip(App.userNumber);
			activity.showProgress("正在验证是否已经开通彩铃...");
			activity.sceneManager.checkCrbtStatus(activity.messageHandler, App.userNumber);
			break;
		}
			
		case 106:
			HttpUtil.showToast(activity, "获取手机号码失败，请手动设置！");
			SetActivity.setItemTip("请手动设置");
			// Without a number, the user is sent to the settings tab of MainActivity's pager.
			MainActivity.viewPager.setCurrentItem(MainActivity.setTab);	
			break;
			
		// 检查是否开通彩铃后回调
		case 107: {
			// The progress dialog is closed before the result is read, even when no data arrived.
			activity.dismissProgress();
			Bundle cdata = msg.getData();
			if (cdata != null) {
				// Only "Y" counts as opened; any other value goes to showUnlockDialog.
				if (cdata.getString("crbt_rs").equals("Y")) {  // 已经开通
					// 修改开通标志，记录彩铃状态
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
					SharedPreferences.Editor configPref = sharedPreferences.edit();
					// isCRBT is committed and mirrored in App.isCrbt before checkRingTime runs.
					configPref.putBoolean("isCRBT", true);
					configPref.commit();
					App.isCrbt = true;
					activity.checkRingTime();
				} else { // 未开通
					activity.showUnlockDialog();
				}
			}	
			break;
		}
			
		case 108:
			HttpUtil.showToast(activity, "抱歉，验证是否开通彩铃失败了！");
			break;
			
		case 113: {
			Bundle bdata = msg.getData();
			if(bdata!=null){
				String[] d = bdata.getStringArray("default_crbt_rs");
				// All three entries must be present and d[2] all digits before anything is saved,
				// so parseInt only sees digits. d[1] is only logged. For example, a reply whose
				// third entry is "2" stores play mode 2 along with the ring in d[0].
				if (d != null && d.length > 2 && d[0] != null && d[1] != null && d[2] != null) {
					if (d[2].matches("[0-9]+")) {
						HttpUtil.logMessage(activity.logTag, d[0] + "," + d[1] + "," + d[2]);
						//保存默认铃音的相关属性
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("defCrbtRing", d[0]);
						App.defaultCrbtPlayMode = Integer.parseInt(d[2]);
						editor.putInt("defCrbtPlayMode", App.defaultCrbtPlayMode);
						App.defaultCrbtRing = d[0];
						editor.commit();	
					}
				}
			}			
			break;
		}
		
		//铃音试听：下载铃音后播放
		case 132: {
			Bundle cBundle = msg.getData();
			if (cBundle != null) {
				File ringFile = (File)cBundle.getSerializable("ring_file_tag");
				if (ringFile != null) {
					HttpUtil.logMessage(activity.logTag, "播放文件：" + ringFile.getPath());
					try {
						// The player is created once and reused. It is stopped while playing, and
						// always reset (also after a clip ended or failed) before the new source is set.
						if (activity.player == null) activity.player = new MediaPlayer();
						if (activity.player.isPlaying()) {
							activity.player.stop();
						}
						activity.player.reset();
						activity.player.setDataSource(ringFile.getPath());
						activity.player.prepare();
						activity.player.start();
						activity.showRingPopup();
					} catch (Exception e) {
						e.printStackTrace();
						HttpUtil.showToast(activity, "铃音音乐错误，请重试!");
						// Any failure in setDataSource, prepare or start deletes the downloaded
						// file and asks the user to retry.
						ringFile.delete();
					}
				} else {
					HttpUtil.showToast(activity, "抱歉!加载铃音音乐失败，请检查SD卡是否已满!");					
				}
			} 
			// The progress dialog is dismissed on every path, including a message without data.
			activity.dismissProgress();
			
			break;
		}
		
		//检查客户端最新版本号
		case 101: {
			try {
				int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				Bundle versionData = msg.getData();
				String[] versions = versionData.getStringArray("versions");
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				// An update is reported when versions[0], trimmed, parses above the installed
				// versionCode: installed 12 against " 13" shows the dialog. Any failure, such as a
				// missing array or a non-numeric entry, lands in the catch blocks and commits
				// nothing.
				if (versionCode < Integer.parseInt(versions[0].trim())) {
	            	activity.showUpdateDialog(versions);
					editor.putBoolean("hasNewVersion", true);
					if(SetActivity.updateTip!=null)SetActivity.updateTip.setText("有新版本");
				} else {
					if(SetActivity.updateTip!=null)SetActivity.updateTip.setText("已经是最新");
					editor.putBoolean("hasNewVersion", false);
				}
				editor.commit();
				HttpUtil.logMessage(activity.logTag, versions[1]);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		}
			
		case 102:
			HttpUtil.showToast(activity, "自动检查更新失败！");
			break;
			
		case 405:
			// This uses the activity's current bitmaps and App.stateName, which case 128 sets
			// before posting 405.
			activity.updateNotification(activity.leftBitmap, activity.rightBitmap, App.stateName);
			break;
			
		case 115: {
			HttpUtil.logMessage(activity.logTag, "SET_DEFAULT_CRBT_SUCCESS");
			Bundle defaultCrbtData = msg.getData();
			if (defaultCrbtData != null) {
				String[] d = defaultCrbtData.getStringArray("default_crbt_rs");
				// The first two reply entries are joined into the toast. The default ring is then
				// checked again, with this handler as the reply target.
				HttpUtil.showToast(activity, d[0]+d[1]);
				activity.sceneManager.checkDefaultRing(activity.messageHandler, App.userNumber); // 重新检查默认铃音
			}
			break;
		}
		case 116:
			HttpUtil.logMessage(activity.logTag, "SET_DEFAULT_CRBT_FAIL");
			HttpUtil.showToast(activity, "设置默认铃音失败！");
			break;
		case 133:
			activity.onSceneSetFailed();
			break;
			
		case 124: {
			Bundle vData = msg.getData();
			if (vData != null) {
				String[] d = vData.getStringArray("scene_version");
				if (d != null) {
					try {
						 // d[2] carries the version id, and a non-numeric value is only logged.
						 // Only a strictly greater id triggers an update, so 5 against a stored 5
						 // does nothing.
						 int newVersionId = Integer.parseInt(d[2]);
						 if (newVersionId > App.sceneVersionId) {
							 activity.updateSceneVersion(newVersionId);
						 }
					} catch (NumberFormatException e) {
						HttpUtil.logMessage(activity.logTag, "GET_SCENE_VERSION_SUCCESS " + e.getMessage());
					}
					
				}
			}
			break;
		}
		case 119: {
			// This is the same ring start as the has-ring branch of case 131, but without the tag
			// check.
			int playTime = activity.ringMinutes * 60 * 1000;
			activity.sceneManager.startCrbtRing(activity.getBaseContext(), "开启", 
					activity.messageHandler, 
					App.userNumber, 
					"0",  // 请求铃音播放
					String.valueOf(playTime), 
					3, 
					App.defaultCrbtPlayMode, 
					activity.ringId, App.currentScene.name, 
					activity.ringName, App.currentScene.iconUrl, App.currentScene.bgUrl, App.defaultCrbtRing);
			break;
		}
		case 407:
			// RingSetListAdapter posts this 500 ms after binding the settings panel, so each shown
			// panel starts at 0 hours and 30 minutes.
			activity.hourPicker.setCurrentSelectedNum(0);
			activity.minutePicker.setCurrentSelectedNum(30);
			break;
		default:
			break;
		}
	}
}

/*
 * Drives the account screen's verify-and-switch flow on the UI thread, with one branch per message
 * code. A received code (134) is stored and arms a 10-second timeout (403). An incoming code (301)
 * cancels that timeout and, depending on actionType, is either submitted, or compared with the
 * stored code, in which case the number is saved and a ring-status check starts. The status reply
 * (107) either marks the account as ring-enabled and closes the screen, or offers activation.
 */
package com.meltavik.scenemanager.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.meltavik.scenemanager.tool.HttpUtil;

class ChangeAccountHandler extends Handler {

	final ChangeAccountActivity activity;

	ChangeAccountHandler(ChangeAccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * Holds the code delivered by a 134 message; under actionType 402 an incoming code must equal
	 * it before the new number is accepted. It is null until then.
	 */
	String verifyCode = null;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 403:
			// 验证码请求超时
			HttpUtil.showToast(activity, "抱歉，验证手机号码超时了!");
			activity.dismissProgress();
			break;
		case 134:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				verifyCode = bundle.getString("code");
				HttpUtil.logMessage("ChangeAccountActivity", "code = " + verifyCode);
				if (verifyCode != null) {
					// If no 301 arrives within 10 seconds, the 403 case reports the timeout and
					// hides progress.
					activity.handler.sendEmptyMessageDelayed(403, 10 * 1000L);
					break;
				}
			}
			// Reached when the bundle or its code is missing.
			HttpUtil.showToast(activity, "对不起，暂不支持非电信号码！");
			activity.dismissProgress();

			break;
		case 301:
			activity.handler.removeMessages(403);
			bundle = msg.getData();
			if (bundle != null) {
				String code = bundle.getString("code_tag");
				HttpUtil.logMessage("ChangeAccountActivity", "recive code :" + code);
				switch (activity.actionType) {
				case 401:
					SceneTaskManager.getInstance().submitCode(activity.handler, App.userNumber,
							code);
					activity.dismissProgress();
					activity.finish();
					break;
				case 402:
					if (code != null && code.equals(verifyCode)) {
						SharedPreferences.Editor editor = activity.preferences
								.edit();
						String number = activity.numberInput.getText()
								.toString();
						SceneTaskManager.getInstance().saveAccount(number, code);
						editor.putString("user_number", number);
						editor.commit();
						App.userNumber = number;
						// 查询号码开通彩铃
						activity.showProgress("正在验证是否已经开通彩铃...");
						SceneTaskManager.getInstance().checkCrbtStatus(activity.handler,
								App.userNumber);
					} else {
						activity.dismissProgress();
						HttpUtil.showToast(activity, "对不起，号码验证失败，请重试！");
					}
					break;
				default:
					break;
				}
				// Reset after any 301 that carries a bundle, so a repeated message does nothing
				// until a new request sets actionType again.
				activity.actionType = 0;

			}
			break;
		case 107:
			activity.dismissProgress();
			bundle = msg.getData();
			if (bundle != null) {
				String haveCrbt = bundle.getString("crbt_rs");
				// Only "Y" counts as enabled; any other value opens the activation dialog.
				if (haveCrbt.equals("Y")) {
					SharedPreferences defaultSharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(activity
									.getApplicationContext());
					SharedPreferences.Editor editor = defaultSharedPreferences
							.edit();
					editor.putBoolean("isCRBT", true);
					editor.commit();
					App.isCrbt = true;
					activity.dismissProgress();
					activity.finish();
				} else {
					activity.showActivateDialog();
				}
			}
			break;
		case 108:
			HttpUtil.showToast(activity, "抱歉，验证铃音失败！");
			break;
		default:
			break;
		}
	}
}

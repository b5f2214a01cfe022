/*
 * Validates the account form and starts phone-number verification. A null, empty or blank number,
 * or an unselected agreement box, shows a hint and stops. Otherwise it shows progress, requests a
 * code for the number and sets actionType to 402, so the handler treats the next incoming code as
 * a number check.
 */
package com.meltavik.scenemanager.activity;

import android.view.View;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.meltavik.scenemanager.tool.HttpUtil;

class SendCodeClickListener implements View.OnClickListener {

	final ChangeAccountActivity activity;

	SendCodeClickListener(ChangeAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.numberInput.getText() == null
				|| "".equals(activity.numberInput.getText().toString().trim())) {
			HttpUtil.showToast(activity, activity.getString(R.string.input_hit));
			return;
		}

		if (!activity.agreeCheckBox.isSelected()) {
			HttpUtil.showToast(activity, activity.getString(R.string.checked_agree_hit));
			return;
		}
		activity.showProgress("正在验证手机号码...");
		String number = activity.numberInput.getText().toString();
		activity.receiver = SceneTaskManager.getInstance().requestVerifyCode(number, activity.handler,
				activity);
		activity.actionType = 402;
	}
}

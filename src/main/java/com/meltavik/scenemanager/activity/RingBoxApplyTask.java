package com.meltavik.scenemanager.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.model.SceneApi;
import com.meltavik.scenemanager.tool.HttpUtil;

/**
 * 开通铃音盒：params为{已开通数, 铃音id}。成功后记下订单号并重新设置情景
 */
class RingBoxApplyTask extends AsyncTask<String, Void, String[]> {
	final SceneActivity activity;
	private String ringId;

	RingBoxApplyTask(SceneActivity a) {
		activity = a;
	}

	@Override
	protected String[] doInBackground(String... params) {
		ringId = params[1];
		return new SceneApi().queryRingBox(App.userNumber, ringId);
	}

	/**
	 * result is {code, orderId}. The order id is kept under the ring id, so isRingBoxApplied
	 * passes on the retry, and is the token that case 301 sends with the SMS code.
	 */
	@Override
	protected void onPostExecute(String[] result) {
		if (result != null && "200".equals(result[0])) {
			SharedPreferences.Editor editor = activity.getSharedPreferences("appiedRingBox", Context.MODE_PRIVATE).edit();
			editor.putString(ringId, result[1]);
			editor.commit();
			activity.requestToken = result[1];
			activity.messageHandler.post(activity.retryRunnable);
		} else {
			HttpUtil.showToast(activity, "铃音开通失败，请重试");
		}
	}
}

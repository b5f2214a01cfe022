/*
 * Shows the settings page: onCreate gives each row its own touch listener, built with this
 * activity and the row, and fills the update tip from preferences. The account and update text
 * views go into static fields, so code outside the page can change them while it lives.
 * showUpdateDialog and showExitDialog open the two prompts, and exitApp ends the app.
 */
package com.meltavik.scenemanager.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The settings page (MainActivity's page 1): one row a listener, and the account and update tips.
 */
public class SetActivity extends BaseActivity {

	/**
	 * Static and public so other code can set the update text; each onCreate replaces it with the
	 * newest page's view.
	 */
	public static TextView updateTip = null;
	static TextView accountTip = null;
	Handler handler = new SetActivityHandler(this);
	SharedPreferences preferences;
	LayoutInflater inflater;

	/**
	 * The number shown on the account row; the scene page may call it before this page exists.
	 */
	public static void setItemTip(String tip){
		if(accountTip!=null)accountTip.setText(tip);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		inflater = LayoutInflater.from(this);
		LinearLayout lay = (LinearLayout) findViewById(R.id.change_account_lay);
		lay.setOnTouchListener(new ChangeAccountTouchListener(this, lay));
		lay = (LinearLayout) findViewById(R.id.check_update_lay);
		lay.setOnTouchListener(new CheckUpdateTouchListener(this, lay));
		lay = (LinearLayout) findViewById(R.id.clear_cache_lay);
		lay.setOnTouchListener(new ClearCacheTouchListener(this, lay));
		lay = (LinearLayout) findViewById(R.id.feedback_lay);
		lay.setOnTouchListener(new FeedbackTouchListener(this, lay));
		lay = (LinearLayout) findViewById(R.id.user_guide_lay);
		lay.setOnTouchListener(new UserGuideTouchListener(this, lay));
		lay = (LinearLayout) findViewById(R.id.about_lay);
		lay.setOnTouchListener(new AboutPopupTouchListener(this, lay));
		lay = (LinearLayout) findViewById(R.id.exit_lay);
		lay.setOnTouchListener(new SetActionTouchListener(this, lay));
		accountTip = (TextView) findViewById(R.id.account_tip_tv);
		updateTip = (TextView) findViewById(R.id.update_tip_tv);
		// With no stored flag, the default false shows the up-to-date text.
		updateTip.setText(preferences.getBoolean("hasNewVersion", false)?"有新版本":"已是最新版本");
	}

	void showUpdateDialog(String[] arr){
		// arr needs at least five entries: 2 is the message, 3 goes to the download listener, and
		// 4 is an integer flag whose non-numeric value throws NumberFormatException.
		int action = Integer.parseInt(arr[4]);
		AlertDialog.Builder update = new AlertDialog.Builder(this).setTitle(getString(R.string.update_version))
				.setMessage(arr[2])
				.setPositiveButton(getString(R.string.update), new UpdateDownloadClickListener(this,arr[3]));
		// Only action 0 offers cancel; for any other value, say 1, the dialog has just the update
		// button.
		if(action==0)update.setNegativeButton(getString(android.R.string.cancel),null);
		AlertDialog updateDialog = update.create();
		// The same test decides whether back can dismiss it, so a non-zero action leaves the
		// dialog up until update is pressed.
		updateDialog.setCancelable(action==0);
		updateDialog.show();
	}

	void showExitDialog(){
		new AlertDialog.Builder(this).setMessage("确定退出吗？")
				.setPositiveButton("确定", new CancelSceneClickListener(this))
				.setNegativeButton("取消", null).create().show();
	}

	/**
	 * Same exit path as SceneExitListener: home screen, notification 1112 and the alarm cancelled,
	 * then the process ends.
	 */
	void exitApp(){
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1112);
		// Notification 1112 and the alarm are removed before System.exit, as the system keeps both
		// after the process ends.
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(SceneActivity.alarmIntent);
		System.exit(0);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		// the number, also when the page comes back from changing the account
		if(App.userNumber!=null)accountTip.setText(App.userNumber);
		MobclickAgent.onResume(this);
	}
}

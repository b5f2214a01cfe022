/*
 * Drives the scene page. It loads scene icons and lists in the background, lets the user pick a
 * scene on a dial and a ring with hour and minute pickers, then submits that ring for the user's
 * number. Background calls are given messageHandler, a SceneMessageHandler built on this activity,
 * and methods such as handleSceneList read the Message objects it receives. The chosen scene's end
 * time is kept in the default preferences under "sceneettime", which checkRingTime,
 * onSceneSetFailed, onButtonClick and updateNotification read or write. While time remains,
 * updateNotification posts an ongoing notification and arms a repeating "com.meltavik.RingRefresh"
 * broadcast, the action the receiver registered in onCreate listens for.
 */
package com.meltavik.scenemanager.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.RemoteViews;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.meltavik.scenemanager.model.SceneInfo;
import com.meltavik.scenemanager.model.SceneItem;
import com.meltavik.scenemanager.model.SceneListHolder;
import com.meltavik.scenemanager.tool.HttpUtil;
import com.meltavik.scenemanager.tool.NumberListView;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;
import com.meltavik.scenemanager.tool.SceneDialView;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SceneActivity extends Activity {
	/*======以下动态加载生成的控件=====*/
	public static ExpandableListView sceneListView;
	public static ImageView sceneIconBg;//情景图标背景图片
	public static PopupWindow addScenePopup = null;
	/**
	 * Set by updateNotification; it falls back to "未设置" when no scene time remains.
	 */
	public static String currentSceneName = null;
	public static Bitmap currentSceneIcon = null;
	/**
	 * Last broadcast PendingIntent armed by updateNotification for the one-minute refresh alarm.
	 */
	public static PendingIntent alarmIntent = null;
	
	final String logTag = this.getClass().getSimpleName();
	private final int sceneListCode = 0x191;
	private final int sceneUpdateCode = 0x196;
	private final int ringStartCode = 0x199;
	private final int ringStopCode = 0x193;
	private final int ringSetCode = 0x195;
	private final int ringCancelCode = 0x196;
	private final int ringPlayCode = 0x197;
	private final int ringListCode = 0x198;
	private final int ringVolumeCode = 0x14;
	private final int ringDurationCode = 0x17;
	protected ProgressDialog progressDialog;
	
	/**
	 * Shared task manager instance; loading, binding, ring setting and update checks all go
	 * through it with messageHandler passed in.
	 */
	SceneTaskManager sceneManager = SceneTaskManager.getInstance();
	ColorDrawable bgDrawable = new ColorDrawable(Color.parseColor("#4D4D4D"));
	ArrayList groupViews = new ArrayList();
	int actionType = 0;
	String scheduledRingId = null;
	/**
	 * Created here, released and nulled in onPause, and recreated in onResume, so it is null only
	 * between those two calls.
	 */
	MediaPlayer player = new MediaPlayer();
	/**
	 * onButtonClick treats a null ringName as no ring chosen yet and stops there with a toast.
	 */
	String ringName = null;
	String ringId = null;
	String requestToken = null;//铃音盒订单号，RingBoxApplyTask设置
	/**
	 * Total minutes from the pickers; 1 hour and 30 minutes give 90.
	 */
	int ringMinutes;
	SceneItem selectedScene = null;
	NotificationManager notificationManager = null;
	private Gallery galleryView = null;
	SceneDialView sceneDialView;
	NumberListView hourPicker;
	NumberListView minutePicker;
	HashSet appliedScenes = null;
	Bitmap leftBitmap,rightBitmap;
	BaseAdapter galleryAdapter  = new SceneListAdapter(this);
	/**
	 * Built while the activity is constructed, so the handler is bound to the main thread's
	 * looper.
	 */
	final Handler messageHandler = new SceneMessageHandler(this);
	public ArrayList<Drawable> groupBackgrounds = new ArrayList<Drawable>();
	List groupList = new ArrayList();
	BaseExpandableListAdapter groupAdapter = new RingSetListAdapter(this);
	
	BroadcastReceiver stateReceiver;
	/**
	 * In milliseconds, so 60*1000 is one minute between refresh broadcasts.
	 */
	final private static int updateInterval=60*1000;//更新情景状态间隔
	
	/**
	 * Turns a downloaded SceneInfo into a SceneItem with three bitmaps taken from the scene's
	 * URLs, bundled fallbacks, and a ring list parsed from rings.
	 */
	SceneItem buildSceneInfo(SceneInfo scene){
		Bitmap bitmaps[] = new Bitmap[3];
		try {
			bitmaps[0] = HttpUtil.loadBitmap(new URL(scene.middleIcon));
			bitmaps[1] = HttpUtil.loadBitmap(new URL(scene.smallIcon));
			bitmaps[2] = HttpUtil.loadBitmap(new URL(scene.icon));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if(bitmaps[0]==null)bitmaps[0] = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
		if(bitmaps[1]==null)bitmaps[1] = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
		if(bitmaps[2]==null)bitmaps[2] = BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_xx);
		// Only the two icons are scaled, to a square of MainActivity.iconSize; bitmaps[2] keeps
		// its own size.
		bitmaps[0] = Bitmap.createScaledBitmap(bitmaps[0],MainActivity.iconSize,MainActivity.iconSize,true);
		bitmaps[1] = Bitmap.createScaledBitmap(bitmaps[1],MainActivity.iconSize,MainActivity.iconSize,true);
		List ringList = new ArrayList();
		// The pipe is escaped because split takes a regex. rings holds key=value pairs joined by
		// '|'; "a=b|c" yields one pair {a,b} and drops "c", and "a=b=c" keeps only a and b.
		String arr[] = scene.rings.split("\\|");
		for(String a:arr){
			String t[] = a.split("=");
			if(t.length>=2)
			ringList.add(new String[]{t[0],t[1]});
		}
		return new SceneItem(scene.sceneId,scene.sceneName, bitmaps, ringList,scene.middleIcon,scene.icon,scene.mode);
	}
	
	/**
	 * Places the add-scene popup at the top of the window, dy pixels below the dial's top edge in
	 * window coordinates.
	 */
	final void showAddScenePopup(float dx,float dy){
		// The popup and its gallery are built once and reused while this page lives; onDestroy
		// drops them, so a page started again builds its own.
		if(addScenePopup==null){
			View addSceneView = View.inflate(this, R.layout.add_scene_lay, null);
			addScenePopup = new PopupWindow(addSceneView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addScenePopup.setBackgroundDrawable(null);
			addScenePopup.setAnimationStyle(R.style.Animation_MoreStyle);
			//add_scenne_gallery
			galleryView = (Gallery) addSceneView.findViewById(R.id.add_scenne_gallery);
			galleryView.setAdapter(galleryAdapter);
			galleryView.setOnItemClickListener(new SceneItemClickListener(this));
		}
		// Calling again while the popup is visible does nothing.
		if(!addScenePopup.isShowing()){
			int coord[] = new int[2];
			sceneDialView.getLocationInWindow(coord);
			addScenePopup.showAtLocation(sceneDialView, Gravity.TOP, 0, (int) (coord[1]+dy));
		}
	}
	
	/**
	 * On first launch the new version is loaded without asking and stored both in preferences and
	 * App.sceneVersionId; otherwise the user is asked and SceneUpdateListener receives the
	 * version.
	 */
	void updateSceneVersion(final int latestVersionId){
		if(HttpUtil.isFirstLaunch(this)){
			showProgress("加载情景列表中...");
			sceneManager.loadScenes(0, messageHandler,latestVersionId);
			sceneManager.loadScenes(messageHandler);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("sceneVersionId", latestVersionId);
			App.sceneVersionId = latestVersionId;
			editor.commit();
		}else{
			new AlertDialog.Builder(this).setTitle("提示").setMessage("发现新情景，是否更新情景列表？").setNegativeButton("取消",null).setPositiveButton("确定", new SceneUpdateListener(this, latestVersionId)).create().show();
		}
	}
	
	/**
	 * Reads the list from the "scenes" bundle entry, saves it through App.saveScenes under 1, and
	 * on the first load ever also copies every scene into the user's scene database.
	 */
	void handleSceneList(Message msg){
		Bundle data = msg.getData();
  		if(data==null)return;
  		SceneListHolder holder = (SceneListHolder) data.getSerializable("scenes");
		((App)getApplication()).saveScenes(1, holder.scenes);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFirstLoad = prefs.getBoolean("isFirstLoad", true);
		// The flag is committed before the inserts, so the copy runs at most once even if an
		// insert throws.
		if(isFirstLoad){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isFirstLoad", false);
			editor.commit();
			SceneDatabaseHelper db = new SceneDatabaseHelper(this);
			Iterator<SceneInfo> iterator = holder.scenes.iterator();
			while(iterator.hasNext()){
				SceneInfo sceneInfo = iterator.next();
				db.addUserScene(sceneInfo.sceneId, sceneInfo.sceneName,sceneInfo.icon,sceneInfo.smallIcon,sceneInfo.middleIcon,sceneInfo.rings);
			}
		}
	}
	
	/**
	 * arr holds the message at 2, the download URL at 3 and a flag at 4. Flag 0 adds a cancel
	 * button and allows back to close the dialog; any other value leaves only the update button.
	 */
	void showUpdateDialog(String[] arr){
		final String updateUrl = arr[3];
		int action = Integer.parseInt(arr[4]);
		AlertDialog.Builder update = new AlertDialog.Builder(this).setTitle(getString(R.string.update_version))
				.setMessage(arr[2])
				.setPositiveButton(getString(R.string.update), new UpdateDownloadListener(this,updateUrl));
		if(action==0)update.setNegativeButton(getString(android.R.string.cancel),null);
		updateDialog = update.create();
		updateDialog.setCancelable(action==0);
		updateDialog.show();
		// Closes any loading spinner still up so it does not sit over the dialog.
		if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
	}
	
	private Dialog updateDialog;
	
	View.OnClickListener buttonClickListener = new ButtonClickListener(this);
	
	private void initViews(){
		sceneIconBg = (ImageView) findViewById(R.id.scene_icon_bg_iv);
		// Icon background height is a quarter of the screen, e.g. 1920 gives 480 pixels.
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,MainActivity.screenHeight/4);
		sceneIconBg.setLayoutParams(param);
		sceneListView = (ExpandableListView) findViewById(R.id.expandableListView);
		sceneListView.setOnGroupClickListener(new GroupClickListener(this));
		sceneListView.setAdapter(groupAdapter);
		// One listener instance handles both expand and collapse events.
		GroupStateListener listener = new GroupStateListener(this);
		sceneListView.setOnGroupExpandListener(listener);
		sceneListView.setOnGroupCollapseListener(listener);
		sceneDialView = (SceneDialView) findViewById(R.id.sceneDialView);
		sceneDialView.setChangeListener(new SceneEventListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_main);
		initViews();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		stateReceiver = new StateRefreshReceiver(this);
		// Registered before anything can trigger the refresh alarm; onDestroy unregisters it.
		registerReceiver(stateReceiver, new IntentFilter("com.meltavik.RingRefresh"));
		// The status notification image is fetched only when App.ringName is set.
		if(App.ringName!=null)SceneTaskManager.executor.execute(new NotificationImageLoader(this,App.stateBitmapUrl,App.stateBitmapBgUrl));
		loadSceneIcons();
		// All server calls below are skipped when no network is available.
		if(HttpUtil.isNetworkAvailable(this)){
			sceneManager.checkSceneVersion(messageHandler);
			// With no known number, a subscriber id is bound when one can be read; otherwise a
			// toast shows and ShowPageRunnable runs two seconds later. A known number leads to
			// checkRingTime instead.
			if(App.userNumber==null){
				String number = HttpUtil.getSubscriberId(this);
				if(number!=null)
					sceneManager.bindUserNumber(messageHandler, number);
				else{
					HttpUtil.showToast(this, "获取手机号码失败，请手动设置！");
					messageHandler.postDelayed(new ShowPageRunnable(this), 2000);
				}
			}else{
				checkRingTime();//检测情景有效时间
			}
			sceneManager.checkUpdate(messageHandler);
		}
	}
	
	void onButtonClick(int viewId){
		switch(viewId){
		case R.id.player_stop:
			if(player!=null && player.isPlaying()){
				player.stop();
				// reset returns the player to the idle state so it can be prepared again for the
				// next preview.
				player.reset();
			}
			if(ringPopup!=null&&ringPopup.isShowing())
				ringPopup.dismiss();
			break;
		case R.id.btn_sure:
			// A missing or empty number skips this block and falls to the toast and tab switch
			// below; each early exit inside uses break to leave the whole switch.
			if(App.userNumber!=null&&App.userNumber.length()>=1){
				if(ringName==null){
					HttpUtil.showToast(this, "请选择铃音");
					break;
				}
				ringMinutes = hourPicker.getCurrentSelectedNum()*60+minutePicker.getCurrentSelectedNum();
				// Both pickers at zero give 0 and are rejected here.
				if(ringMinutes<=0){
					HttpUtil.showToast(this, "铃音开启时间必须大于1分钟");
					break;
				}
				if(!((App)getApplication()).canSetRing()){
					HttpUtil.showToast(this, "铃音设置间隔时间为"+App.ringInterval+"分钟,请稍后再试!");
					break;
				}
				int groupCount = groupAdapter.getGroupCount();
				// Collapses every group before the ring is submitted.
				for(int i=0;i<groupCount;i++){
					sceneListView.collapseGroup(i);
				}
				// For an id not yet recorded, isRingBoxApplied starts the apply task and returns
				// false, so nothing is set and no toast is shown.
				if(isRingBoxApplied(ringId)){
					sceneManager.setRing(messageHandler, App.userNumber, ringId);
					scheduledRingId = ringId;
					App.currentSceneIcon = App.currentScene.iconUrl;
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					// End time in epoch milliseconds; 90 minutes adds 5,400,000.
					editor.putLong("sceneettime",System.currentTimeMillis()+ringMinutes*1000*60);
					editor.commit();
					HttpUtil.showToast(this, "情景设置成功！");
					SceneTaskManager.executor.execute(new NotificationImageLoader(this,App.currentScene.iconUrl,App.currentScene.bgUrl));
				}
				break;
			}
			HttpUtil.showToast(this, "获取手机号码失败，请先设置！");
			MainActivity.viewPager.setCurrentItem(MainActivity.setTab);
			break;
		case R.id.btn_listener:
			if(ringName==null){
				HttpUtil.showToast(this, "请选择铃音");
				break;
			}
			// Requests the chosen ring's music and shows a spinner while it loads.
			sceneManager.loadRingMusic(messageHandler, ringId);
			showProgress("加载铃音音乐中...");
			break;
		default:
			break;
		}
	}
	
	//两个固定铃音无需开通，其余铃音未记录开通时先提交开通
	private boolean isRingBoxApplied(String musicId){
		boolean applied = false;
		if(!"810024400274".equals(musicId)&&!"810024400266".equals(musicId)){
			SharedPreferences prefs = getSharedPreferences("appiedRingBox", MODE_PRIVATE);
			if(prefs.getString(musicId, null)==null){
				// The task gets the current count of stored entries and the id, both as strings.
				int size = prefs.getAll().size();
				new RingBoxApplyTask(this).execute(new String[]{String.valueOf(size), musicId});
			}else{
				applied = true;
			}
		}else{
			applied = true;
		}
		return applied;
	}
	
	final void checkRingTime(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no saved end time the default 0 makes this negative, so the default ring check also
		// runs when nothing was ever set; at exactly zero remaining it does not.
		long remainedTime = prefs.getLong("sceneettime", 0)-System.currentTimeMillis();
		if(remainedTime<0)
			sceneManager.checkDefaultRing(messageHandler, App.userNumber);
	}
	
	/**
	 * Writing 0 makes checkRingTime and updateNotification treat the scene as expired, and 1112 is
	 * the id updateNotification posts under, so the status notification goes too.
	 */
	final void onSceneSetFailed(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("sceneettime", 0);
		editor.commit();
		notificationManager.cancel(1112);
		HttpUtil.showToast(this, "您的设置没有成功，请重试!");
	}
	//加载情景图标
	final synchronized void loadSceneIcons(){
		showProgress("加载情景图标中...");
		SceneTaskManager.executor.execute(new AllStatesLoadRunnable(this));
	}
	
	Runnable retryRunnable = new SureButtonRunnable(this);
	
	final void showUnlockDialog(){
		new AlertDialog.Builder(this).setMessage("您还未开通彩铃,是否现在开通？")
		.setNegativeButton("暂不开通", new SceneExitListener(this))
		.setPositiveButton("现在开通", new SceneActivateListener(this))
		.create().show();
	}
	
	PopupWindow ringPopup = null;
	
	/**
	 * Built once as a full-screen popup; its stop button uses the shared buttonClickListener.
	 */
	final void showRingPopup(){
		if(ringPopup==null){
			View pop = View.inflate(this,R.layout.ring_playing_popu, null);
			ringPopup = new PopupWindow(pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ringPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
			pop.findViewById(R.id.player_stop).setOnClickListener(buttonClickListener);
		}
		if(!ringPopup.isShowing())
			ringPopup.showAtLocation(sceneDialView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * One dialog is reused and later calls only swap its message; it stays cancelable by back.
	 */
	protected Dialog showProgress(String msg){
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}else{
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
		return progressDialog;
	}
	
	protected void dismissProgress(){
		if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		HttpUtil.logMessage(logTag, keyCode+"");
		// Back first closes the add-scene popup and consumes the key; otherwise normal handling
		// applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && addScenePopup!=null&&addScenePopup.isShowing()){
			addScenePopup.dismiss();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);	
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Nulling the player makes onResume build a new one and lets onButtonClick's null check
		// skip the stop.
		if(player!=null){
			player.release();
			player = null;
		}
		if(ringPopup!=null&&ringPopup.isShowing())
			ringPopup.dismiss();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
		if(player==null)player = new MediaPlayer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch reaching the activity while the popup shows closes it and is consumed.
		if(addScenePopup!=null&&addScenePopup.isShowing()){
			addScenePopup.dismiss();
			return true;
		}else return super.onTouchEvent(event);
	}
	
	public void onUserInteraction() {
		HttpUtil.logMessage(logTag, "onUserInteraction");
		super.onUserInteraction();
	}
	
	@Override
	protected void onDestroy() {
		if(stateReceiver!=null){
			unregisterReceiver(stateReceiver);
		}
		// addScenePopup is static, so it is cleared here so that a later page does not reuse this
		// one's popup.
		if(addScenePopup!=null){
			addScenePopup.dismiss();
			addScenePopup = null;
		}
		super.onDestroy();
	}
	
	public void updateNotification(Bitmap bmp,Bitmap sceneBm,String sceneName){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing or past end time drops the scene name, so the text becomes "未设置" and the
		// remaining-time views are hidden.
		long timeRemained = prefs.getLong("sceneettime", 0)-System.currentTimeMillis();
		if(timeRemained<=0)sceneName=null;
		
		currentSceneIcon = sceneBm;
		currentSceneName = (sceneName!=null)?sceneName:"未设置";
		
		Notification notification= new Notification(R.drawable.ic_launcher, "当前情景："+currentSceneName, System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.state_notification);
		notification.contentView.setImageViewBitmap(R.id.state_noti_bg, sceneBm);
		notification.contentView.setTextViewText(R.id.state_noti_sn,currentSceneName);
			
		if(sceneName!=null){
			// Whole minutes plus one: 90,000 ms gives 1+1 = 2, and exactly 120,000 gives 3.
			notification.contentView.setTextViewText(R.id.state_noti_tx_rt, timeRemained/1000/60+1+"");
		}
		else {
			notification.contentView.setViewVisibility(R.id.state_noti_tx_2, View.INVISIBLE);
			notification.contentView.setViewVisibility(R.id.state_noti_tx_3, View.INVISIBLE);
			notification.contentView.setViewVisibility(R.id.state_noti_tx_rt, View.INVISIBLE);
		}
		
		// Assigning replaces any other flags; the notification stays through clear-all.
		notification.flags=Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping brings MainActivity forward, clearing activities stacked above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notificationManager.notify(1112, notification);
		
		// The alarm fires now and then every minute on RTC, which does not wake the device. The
		// same request code and intent yield a matching PendingIntent, so re-arming replaces the
		// earlier repeating alarm.
		if(timeRemained>0){
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent refreshIntent = new Intent("com.meltavik.RingRefresh");
			alarmIntent = PendingIntent.getBroadcast(this, 0,refreshIntent, 0);
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), updateInterval,alarmIntent);
		}
	}
	
}

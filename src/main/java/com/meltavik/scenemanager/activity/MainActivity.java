/*
 * Acts as the launch screen. It records display sizes into static fields, shows the new-user guide
 * once per app version code, and otherwise shows a welcome layout and posts MSG_SPLASH to
 * MainHandler after three seconds. It also keeps two tab buttons styled in step with a static
 * ViewPager, both when a page is selected and when a tab button is clicked. The options menu can
 * open InviteActivity.
 */
package com.meltavik.scenemanager.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.R;
import com.umeng.analytics.MobclickAgent;

import dalvik.system.VMRuntime;

/**
 * 应用主界面
 */
public class MainActivity extends ActivityGroup implements ViewPager.OnPageChangeListener, View.OnClickListener{

	private final String TAG="MainActivity";
	private final int tabOne=1;
	private final int tabTwo=2;
	static final int MSG_SPLASH=403;
	public static ViewPager viewPager;
	/**
	 * Page indexes of the two tabs; they also index tabButtons.
	 */
	public static int sceneTab=0,setTab=1;
	public static int dialSize=0;
	public static int screenHeight=0;
	public static int iconSize=40;
	private Handler handler=new MainHandler(this);
	/**
	 * onPageSelected reads both slots, so both must be filled before it runs.
	 */
	LinearLayout[] tabButtons=new LinearLayout[2];
	/**
	 * For the selected tab, child 0 is hidden and the label is set to size 18.
	 * Other tabs show child 0 at size 13. Each tab needs a TextView at child
	 * 1.
	 */
	public void onPageSelected(int position) {
		//toggle buttons.
		for(int i=0;i<this.tabButtons.length;i++){
			LinearLayout ll=this.tabButtons[i];
			if(position==i){
				ll.setSelected(true);
				ll.getChildAt(0).setVisibility(View.GONE);
				((TextView)ll.getChildAt(1)).setTextSize(18);
			}else{
				ll.setSelected(false);
				ll.getChildAt(0).setVisibility(View.VISIBLE);
				((TextView)ll.getChildAt(1)).setTextSize(13);
			}
		}
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scene_btn:
				this.onPageSelected(sceneTab);
				// The tabs are restyled directly, then the page switches without animation;
				// viewPager must already be non-null here.
				viewPager.setCurrentItem(sceneTab,false);
				break;
			case R.id.set_btn:
				this.onPageSelected(setTab);
				viewPager.setCurrentItem(setTab,false);
				break;
		}
	}

    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Display display = this.getWindowManager().getDefaultDisplay();
        dialSize = display.getWidth();
        screenHeight = display.getHeight();
        // Integer math scales 35 per 322 pixels of width. For example, a 644-pixel-wide display
        // gives 70, and a 480-wide one gives 52.
        iconSize=display.getWidth()*35/322;
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);//读取设置标志
		//检查是否首次运行
		String flag="firststart";
		try {
			flag+=this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			// Only the key's presence is checked; the false value stored under it is not read in
			// this file.
			if(preferences.contains(flag)==false){
				SharedPreferences.Editor edit = preferences.edit();  
				edit.putBoolean(flag, false);  
				edit.remove("hasNewVersion");//清除新版本更新标志
				edit.commit();
				Intent newUserGuide = new Intent(MainActivity.this,NewUserGuideActivity.class);
				this.startActivity(newUserGuide);
				// finish and return skip the welcome layout and the delayed splash message.
				MainActivity.this.finish();
				
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.setContentView(R.layout.welcome);

        this.handler.sendEmptyMessageDelayed(MSG_SPLASH, 3000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent=null;
		switch (item.getItemId()) {
			case tabOne:
				break;
			case tabTwo:
				intent=new Intent(this, InviteActivity.class);
				startActivity(intent);
				break;
		}
		// Every item is reported as handled, including tabOne, which does nothing.
		return true;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

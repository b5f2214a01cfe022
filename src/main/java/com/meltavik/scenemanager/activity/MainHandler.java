package com.meltavik.scenemanager.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.meltavik.scenemanager.R;

class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// MSG_SPLASH swaps in the two-tab layout. Both tab buttons must be found before listeners
		// are attached. The pager is placed on page 0 without animation, and that tab is marked
		// selected to match.
		case MainActivity.MSG_SPLASH:
			activity.setContentView(R.layout.activity_main_2);
			MainActivity.viewPager = (ViewPager) activity.findViewById(R.id.vPager);
			MainActivity.viewPager.setAdapter(new MainPagerAdapter(activity));
			MainActivity.viewPager.setOnPageChangeListener(activity);
			activity.tabButtons[0] = (LinearLayout) activity.findViewById(R.id.scene_btn);
			activity.tabButtons[1] = (LinearLayout) activity.findViewById(R.id.set_btn);
			activity.tabButtons[0].setOnClickListener(activity);
			activity.tabButtons[1].setOnClickListener(activity);
			MainActivity.viewPager.setCurrentItem(MainActivity.sceneTab, false);
			activity.onPageSelected(MainActivity.sceneTab);
			break;
		}
	}
}

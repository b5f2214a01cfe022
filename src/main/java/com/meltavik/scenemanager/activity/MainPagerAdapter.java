/*
 * Supplies the main screen's two pages to a ViewPager by running child activities inside
 * MainActivity's LocalActivityManager. Page 0 is SceneActivity and page 1 is SetActivity, and each
 * is shown through its window's decor view. The views are kept in pages so that destroyItem
 * removes the same view that instantiateItem added.
 */
package com.meltavik.scenemanager.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meltavik.scenemanager.tool.HttpUtil;

class MainPagerAdapter extends PagerAdapter {
	final MainActivity activity;

	MainPagerAdapter(MainActivity a) {
		super();
		activity = a;
	}

	View[] pages = new View[2];

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		HttpUtil.logMessage("MainActivity", "position = " + position);
		switch (position) {
		case 0:
			Intent intent = new Intent(activity, SceneActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pages[0] = activity.getLocalActivityManager().startActivity("mainActivity", intent).getDecorView();
			break;
		case 1:
			intent = new Intent(activity, SetActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pages[1] = activity.getLocalActivityManager().startActivity("setActivity", intent).getDecorView();
			break;
		}
		// getCount limits positions to 0 and 1, which are the only indexes pages holds.
		container.addView(pages[position], 0);
		return pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages[position]);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

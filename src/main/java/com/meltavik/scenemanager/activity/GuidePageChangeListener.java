/*
 * Keeps the row of dot indicators in step with the guide pager: when a page is selected, the dot
 * at that index gets the highlighted image and every other dot the plain one.
 */
package com.meltavik.scenemanager.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.meltavik.scenemanager.R;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	final NewUserGuideActivity activity;

	GuidePageChangeListener(NewUserGuideActivity a) {
		activity = a;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// pointLayout needs an ImageView child at each index up to guideViews.length, because
		// child i is taken as the dot for page i.
		for (int i = 0; i < activity.guideViews.length; i++) {
			if (position != i) {
				((ImageView) activity.pointLayout.getChildAt(i)).setImageResource(R.drawable.point);
			} else {
				((ImageView) activity.pointLayout.getChildAt(i)).setImageResource(R.drawable.point_on);
			}
		}
	}
}

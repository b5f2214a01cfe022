/*
 * Serves the guide screen's fixed array of prebuilt page views to a ViewPager, adding the view at
 * each index when the pager asks for it and removing that same view when the pager drops it.
 */
package com.meltavik.scenemanager.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {
	final NewUserGuideActivity activity;

	GuidePagerAdapter(NewUserGuideActivity a) {
		super();
		activity = a;
	}

	@Override
	public int getCount() {
		return activity.guideViews.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(activity.guideViews[position], 0);
		return activity.guideViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(activity.guideViews[position]);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough
		// here.
		return view == object;
	}
}

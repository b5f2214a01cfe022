/*
 * Must run on the UI thread, as it sets MainActivity's static viewPager to the page
 * MainActivity.setTab.
 */
package com.meltavik.scenemanager.activity;

/**
 * 切换到设置页
 */
class ShowPageRunnable implements Runnable {
	final SceneActivity activity;

	ShowPageRunnable(SceneActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		MainActivity.viewPager.setCurrentItem(MainActivity.setTab);
	}
}

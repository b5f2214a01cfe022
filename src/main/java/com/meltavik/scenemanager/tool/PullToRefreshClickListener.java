package com.meltavik.scenemanager.tool;

import android.view.View;

class PullToRefreshClickListener implements View.OnClickListener {
	final PullToRefreshListView list;

	PullToRefreshClickListener(PullToRefreshListView l){
		list = l;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while refreshing. Otherwise the list is prepared before
		// onRefresh runs.
		if (list.refreshState != PullToRefreshListView.REFRESHING) {
			list.prepareForRefresh();
			list.onRefresh();
		}
	}
}

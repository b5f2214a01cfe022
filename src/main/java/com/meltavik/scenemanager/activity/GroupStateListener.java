/*
 * One instance handles both expand and collapse events of SceneActivity's static sceneListView,
 * and it takes the group count and refresh from the activity's groupAdapter.
 */
package com.meltavik.scenemanager.activity;

import android.widget.ExpandableListView;

/**
 * 同一时间只展开一个铃音组
 */
class GroupStateListener implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
	final SceneActivity activity;

	GroupStateListener(SceneActivity a) {
		activity = a;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// The loop skips groupPosition, so the group just opened stays expanded while each other
		// open group is collapsed.
		int groupCount = activity.groupAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			if (i != groupPosition && SceneActivity.sceneListView.isGroupExpanded(i))
				SceneActivity.sceneListView.collapseGroup(i);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Rebinds the group rows, so the collapsed one takes its plain style again.
		activity.groupAdapter.notifyDataSetChanged();
	}
}

package com.meltavik.scenemanager.activity;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	final SceneActivity activity;

	GroupClickListener(SceneActivity a) {
		activity = a;
	}

	/**
	 * Selects the ring of the row ({ringName, ringId}); false lets the group expand.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		String[] row = (String[]) activity.selectedScene.rings.get(groupPosition);
		activity.ringName = row[0];
		activity.ringId = row[1];
		return false;
	}
}

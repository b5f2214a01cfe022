/*
 * Applies the dial's events to SceneActivity: an add request opens the gallery popup, a removal
 * deletes the user scene from the database, and a selection makes the item current in both the
 * activity and App.
 */
package com.meltavik.scenemanager.activity;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.http.State;
import com.meltavik.scenemanager.model.SceneItem;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;
import com.meltavik.scenemanager.tool.SceneListener;

import java.util.List;

class SceneEventListener implements SceneListener {
	final SceneActivity activity;

	SceneEventListener(SceneActivity a) {
		activity = a;
	}

	//点击"添加"，弹出情景画廊
	@Override
	public void onAddRequested(float x, float y) {
		activity.showAddScenePopup(x, y);
	}

	//情景已从轮子上删除
	@Override
	public void onSceneRemoved(SceneItem item) {
		new SceneDatabaseHelper(activity).deleteUserScene(item.sceneId);
		// The set is only read from the database once the gallery has been shown.
		if (activity.appliedScenes != null) activity.appliedScenes.remove(Integer.valueOf(item.sceneId));
	}

	//情景转到选中位置
	@Override
	public void onSceneSelected(int index, SceneItem item, List items) {
		// The selected item's fields are copied into a new State for App, and its third bitmap
		// becomes the icon background.
		activity.selectedScene = item;
		App.currentScene = new State(item.sceneId, item.sceneName, item.bitmaps, item.rings, item.iconUrl, item.sceneIcon, item.sceneMode);
		SceneActivity.sceneIconBg.setImageBitmap(item.bitmaps[2]);
		// Clears the ring chosen for the previous scene, so a confirm needs a new pick from this
		// scene's rings.
		activity.ringName = null;
		activity.ringId = null;
		// Redraws the ring groups, which now come from the newly selected scene.
		activity.groupAdapter.notifyDataSetChanged();
	}
}

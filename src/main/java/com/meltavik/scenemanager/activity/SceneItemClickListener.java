package com.meltavik.scenemanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.meltavik.scenemanager.model.SceneInfo;
import com.meltavik.scenemanager.model.SceneItem;
import com.meltavik.scenemanager.tool.HttpUtil;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

/**
 * A tap in the add-scene gallery adds that catalog scene. The item is built by a second instance,
 * which runs on the executor and then posts itself to the UI thread to put it on the dial.
 */
class SceneItemClickListener implements AdapterView.OnItemClickListener, Runnable {
	final SceneActivity activity;
	SceneInfo scene = null;
	SceneItem item = null;

	SceneItemClickListener(SceneActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SceneInfo s = (SceneInfo) App.scenes.get(position);
		if (activity.appliedScenes.contains(s.sceneId)) {
			HttpUtil.showToast(activity, "该情景已添加");
			return;
		}
		new SceneDatabaseHelper(activity).addUserScene(s.sceneId, s.sceneName, s.icon, s.smallIcon, s.middleIcon, s.rings);
		activity.appliedScenes.add(s.sceneId);
		SceneActivity.addScenePopup.dismiss();
		activity.galleryAdapter.notifyDataSetChanged();
		SceneItemClickListener loader = new SceneItemClickListener(activity);
		loader.scene = s;
		SceneTaskManager.executor.execute(loader);
	}

	@Override
	public void run() {
		if (item == null) {
			item = activity.buildSceneInfo(scene);
			activity.messageHandler.post(this);
		} else {
			activity.sceneDialView.insertItem(item);
		}
	}
}

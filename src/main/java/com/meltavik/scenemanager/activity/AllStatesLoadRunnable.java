package com.meltavik.scenemanager.activity;

import com.meltavik.scenemanager.model.SceneInfo;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

import java.util.ArrayList;

/**
 * Runs twice: on the executor it builds the user's scenes with their icons, then it posts itself
 * to the UI thread, which puts them on the dial.
 */
class AllStatesLoadRunnable implements Runnable {
	final SceneActivity activity;
	ArrayList items = null;

	AllStatesLoadRunnable(SceneActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		if (items == null) {
			ArrayList list = new ArrayList();
			ArrayList scenes = new SceneDatabaseHelper(activity).getUserScenes();
			for (Object scene : scenes) {
				list.add(activity.buildSceneInfo((SceneInfo) scene));
			}
			items = list;
			activity.messageHandler.post(this);
		} else {
			activity.sceneDialView.setStates(items);
			activity.dismissProgress();
		}
	}
}

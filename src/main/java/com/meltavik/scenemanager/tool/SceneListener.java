package com.meltavik.scenemanager.tool;

import com.meltavik.scenemanager.model.SceneItem;

import java.util.List;

/**
 * SceneDialView's listener: the "+" item was hit at (x, y), a scene was removed from the dial, or
 * the scene at index i reached the selection point.
 */
public interface SceneListener {

	public void onAddRequested(float x, float y);

	public void onSceneRemoved(SceneItem item);

	public void onSceneSelected(int i, SceneItem item, List items);
}

/*
 * Wraps a scene list as one Serializable object; writing it requires serializable elements.
 */
package com.meltavik.scenemanager.model;

import java.io.Serializable;
import java.util.List;

/**
 * 场景列表信息持有者
 */
public class SceneListHolder implements Serializable{
	
	public List scenes;

	public SceneListHolder(List scenes) {
		this.scenes = scenes;
	}
}

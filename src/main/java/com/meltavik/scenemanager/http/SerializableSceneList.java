/*
 * Wraps a Scene list in a Serializable holder, keeping the given list reference.
 */
package com.meltavik.scenemanager.http;

import java.io.Serializable;
import java.util.List;

public class SerializableSceneList implements Serializable{
	public List<Scene> scenes;
	
	public SerializableSceneList(List<Scene> scenes){
		this.scenes = scenes;
	}
}

/*
 * Plain holder that pairs a scene's id, name, mode and icon strings with loaded bitmaps and a raw
 * ring list, all public and stored as given.
 */
package com.meltavik.scenemanager.model;

import android.graphics.Bitmap;

import java.util.List;

public class SceneItem {

	public int sceneId;
	
	public String sceneName;
	
	public Bitmap[] bitmaps;
	
	public List rings = null;
	
	public String iconUrl;
	
	public String sceneIcon;
	
	public int sceneMode;
	
	public SceneItem(int sceneId,String sceneName,Bitmap[] bitmaps,List rings,String iconUrl,String sceneIcon,int sceneMode){
		this.sceneId = sceneId;
		this.sceneName = sceneName;
		this.bitmaps = bitmaps;
		this.rings = rings;
		this.iconUrl = iconUrl;
		this.sceneIcon = sceneIcon;
		this.sceneMode = sceneMode;
	}
}

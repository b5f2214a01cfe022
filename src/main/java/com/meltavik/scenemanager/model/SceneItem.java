package com.meltavik.scenemanager.model;

import android.graphics.Bitmap;

import java.util.List;

public class SceneItem {

	public int sceneId;
	
	public String sceneName;
	
	public Bitmap[] bitmaps;
	
	public List list = null;
	
	public String ringIds;
	
	public String sceneIcon;
	
	public int sceneMode;
	
	public SceneItem(int sceneId,String sceneName,Bitmap[] bitmaps,List list,String ringIds,String sceneIcon,int sceneMode){
		this.sceneId = sceneId;
		this.sceneName = sceneName;
		this.bitmaps = bitmaps;
		this.list = list;
		this.ringIds = ringIds;
		this.sceneIcon = sceneIcon;
		this.sceneMode = sceneMode;
	}
}

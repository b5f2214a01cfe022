/*
 * Plain holder for one scene parsed by SceneApi.getSceneList, with public fields set once by the
 * constructor.
 */
package com.meltavik.scenemanager.model;

/**
 * 场景信息
 * 
 */
public class SceneInfo {
	
	public int sceneId;
	
	public String icon;
	
	/**
	 * Ring pairs as "name=id|" text, for example "A=1|B=2|".
	 */
	public String rings;

	public String sceneName;
	
	/**
	 * getSceneList fills this with the scene type it requested.
	 */
	public int mode;
	
	public String smallIcon;//小图
	
	public String middleIcon;//中图
	
	
	public SceneInfo(int sceneId,String icon,String smallIcon,String middleIcon,String rings,String sceneName,int mode) {
		this.sceneId = sceneId;
		this.icon = icon;
		this.rings = rings;
		this.sceneName = sceneName;
		this.mode = mode;
		this.smallIcon = smallIcon;
		this.middleIcon = middleIcon;
	}
}

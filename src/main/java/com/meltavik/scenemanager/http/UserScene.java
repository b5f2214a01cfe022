/*
 * Public data holder for a user scene: its id, scene, ring and ring mode, plus start and end times
 * as longs.
 */
package com.meltavik.scenemanager.http;

public class UserScene {
	public long usEndTime;
	public int ringId;
	public int ringMode;
	public int sceneId;
	public int userSceneId;
	public long usStartTime;

	/**
	 * The arguments come in a different order from the field declarations, with end time before
	 * start time.
	 */
	public UserScene(int userSceneId,long usEndTime, long usStartTime, int ringId, int sceneId, int ringMode) {
		this.usEndTime = usEndTime;
		this.ringId = ringId;
		this.ringMode = ringMode;
		this.sceneId = sceneId;
		this.userSceneId = userSceneId;
		this.usStartTime = usStartTime;
	}

}

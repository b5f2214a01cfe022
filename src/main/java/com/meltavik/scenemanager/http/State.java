package com.meltavik.scenemanager.http;

import android.graphics.Bitmap;

import java.util.List;

public class State {
	public List<String[]> rings = null;
	public int sceneId;
	public String name;
	public Bitmap[] bitmaps;
	public String iconUrl;
	public String bgUrl;
	public int isDefault;

	/**
	 * References are stored as given; bitmaps and rings are not copied, so later changes to them
	 * show through here.
	 */
	public State(int sceneId, String name, Bitmap[] bitmaps,
			List<String[]> rings, String iconUrl, String bgUrl, int isDefault) {
		this.sceneId = sceneId;
		this.name = name;
		this.bitmaps = bitmaps;
		this.rings = rings;
		this.iconUrl = iconUrl;
		this.bgUrl = bgUrl;
		this.isDefault = isDefault;
	}

}

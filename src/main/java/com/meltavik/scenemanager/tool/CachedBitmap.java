/*
 * Pairs one cached bitmap with its cache key and the ImageCacheTool that owns it.
 */
package com.meltavik.scenemanager.tool;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CachedBitmap implements Serializable {
	public String key;
    public Bitmap  bitmap;
	final ImageCacheTool owner;
	public CachedBitmap(ImageCacheTool o, Bitmap bm, String k){
		owner = o;
		bitmap = bm;
		key = k;
	}
}

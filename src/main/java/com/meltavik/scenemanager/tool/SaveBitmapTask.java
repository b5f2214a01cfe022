/*
 * Runnable that saves one bitmap under its key through the owning ImageCacheTool's saveBitmapToSd,
 * then drops its own bitmap reference.
 */
package com.meltavik.scenemanager.tool;

import android.graphics.Bitmap;

class SaveBitmapTask implements Runnable {
	final ImageCacheTool owner;

	public SaveBitmapTask(ImageCacheTool o,Bitmap bm, String k){
		owner = o;
		this.bitmap = bm;
		this.key = k;
	}
	private Bitmap bitmap;
	private String key;


	@Override
	public void run() {
		owner.saveBitmapToSd(this.bitmap, this.key);
		this.bitmap = null;
	}
}

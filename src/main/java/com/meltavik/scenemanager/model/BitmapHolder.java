package com.meltavik.scenemanager.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Bitmap对象传递的中介
 * 
 */
public class BitmapHolder implements Serializable{
	
	/**
	 * Wraps the bitmap so it can be passed around as one Serializable object.
	 */
	public Bitmap bitmap;
	
	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

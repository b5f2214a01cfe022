package com.meltavik.scenemanager.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Bitmap对象传递的中介
 * 
 */
public class BitmapHolder implements Serializable{
	
	/**
	 * Wraps the bitmap so it can be passed around as one Serializable object; it is written as PNG.
	 */
	public transient Bitmap bitmap;
	
	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		out.writeObject(png.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		byte[] png = (byte[]) in.readObject();
		bitmap = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}

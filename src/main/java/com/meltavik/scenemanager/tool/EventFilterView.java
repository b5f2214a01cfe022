package com.meltavik.scenemanager.tool;

/**
 * Holds only the time SceneDialView last sent the dial past its end (it then asks for the add
 * popup); the first commit uses no other member of it.
 */
public class EventFilterView {
	public static long lastDismissTime = 0;
}

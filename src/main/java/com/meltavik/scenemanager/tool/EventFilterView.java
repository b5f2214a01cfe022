package com.meltavik.scenemanager.tool;

/**
 * Holds the time SceneDialView last sent the dial past its end (it then asks for the add
 * popup).
 */
public class EventFilterView {
	public static long lastDismissTime = 0;
}

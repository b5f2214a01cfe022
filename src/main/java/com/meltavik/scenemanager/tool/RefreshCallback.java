/*
 * Declares one method, refresh(), for objects that can be asked to reload.
 */
package com.meltavik.scenemanager.tool;

public interface RefreshCallback {
	
	void refresh();
}

/*
 * Static fields act as the shared state of all screens. onCreate fills most of them from
 * preference keys and loads the scene catalog through SceneDatabaseHelper, so until the
 * Application has been created they hold their defaults. updateSceneList writes a list to the
 * database before it replaces the catalog in memory. saveLastSetCrbtTime and canSetRing share the
 * "lastSetCrbtTime" preference to space ring settings apart.
 */
package com.meltavik.scenemanager;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltavik.scenemanager.http.State;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

import java.util.List;

/**
 * The state the screens share, restored from the default preferences at start.
 */
public class App extends Application {

	public static String userNumber = null;
	/**
	 * Not restored by onCreate; it stays null until code such as SceneEventListener assigns it on
	 * a selection.
	 */
	public static State currentScene = null;
	/** the catalog: every scene the server offers (SceneInfo) */
	public static List scenes = null;
	public static int sceneVersionId = 0;
	public static boolean isCrbt = false;
	public static String defaultCrbtRing = null;
	public static int defaultCrbtPlayMode = 0;
	public static String ringCode = null;
	public static String ringName = null;
	public static String stateName = null;
	public static String stateBitmapUrl = null;
	public static String stateBitmapBgUrl = null;
	public static String currentSceneIcon = null;
	/** minutes between two ring settings */
	public static final int ringInterval = 3;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		userNumber = prefs.getString("user_number", null);
		isCrbt = prefs.getBoolean("isCRBT", false);
		defaultCrbtRing = prefs.getString("defCrbtRing", null);
		defaultCrbtPlayMode = prefs.getInt("defCrbtPlayMode", 0);
		sceneVersionId = prefs.getInt("sceneVersionId", 0);
		ringName = prefs.getString("currentRingName", null);
		stateName = prefs.getString("currentStateName", null);
		stateBitmapUrl = prefs.getString("currentStateBitmapUrl", null);
		stateBitmapBgUrl = prefs.getString("currentStateBitmapBgUrl", null);
		ringCode = prefs.getString("currentRingCode", null);
		// the whole catalog: the default scenes (stored with mode 1 by the scene page) and the others
		SceneDatabaseHelper db = new SceneDatabaseHelper(this);
		// Default scenes come first in the list, followed by the others.
		scenes = db.getScenesByDefault(1);
		scenes.addAll(db.getScenesByDefault(0));
	}

	public void saveScenes(int type, List list) {
		new SceneDatabaseHelper(this).syncScenes(type, list);
	}

	public void updateSceneList(int type, List list) {
		saveScenes(type, list);
		// From here on, scenes holds only the given list, not the two groups that onCreate joined.
		scenes = list;
	}

	public void saveLastSetCrbtTime(long time) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putLong("lastSetCrbtTime", time);
		editor.commit();
	}

	public boolean canSetRing() {
		long last = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastSetCrbtTime", 0);
		// Example: ringInterval 3 gives 180000 ms. If lastSetCrbtTime was never saved, the stored
		// 0 makes this true; after a save at time t, it stays false until t + 180000.
		return System.currentTimeMillis() - last >= ringInterval * 60 * 1000L;
	}
}

/*
 * Tests SceneDatabaseHelper on a Robolectric SQLite database: syncing the scene catalog per mode
 * together with the user's own scenes, and logging incoming calls. rows flattens a result into one
 * string, so a whole table is compared in a single assert.
 */
package com.meltavik.scenemanager.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.meltavik.scenemanager.model.SceneInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneDatabaseHelperTest {

	final SceneDatabaseHelper db = new SceneDatabaseHelper(RuntimeEnvironment.getApplication());

	static SceneInfo scene(int id, String name, int mode) {
		// Derives every field from name so rows can tell them apart, as in "2 b2 ib2 sb2 mb2 b2=2|
		// 0".
		return new SceneInfo(id, "i" + name, "s" + name, "m" + name, name + "=" + id + "|", name, mode);
	}

	static String rows(List scenes) {
		StringBuilder b = new StringBuilder();
		for (Object o : scenes) {
			SceneInfo s = (SceneInfo) o;
			b.append(s.sceneId).append(' ').append(s.sceneName).append(' ').append(s.icon).append(' ').append(s.smallIcon)
					.append(' ').append(s.middleIcon).append(' ').append(s.rings).append(' ').append(s.mode).append(';');
		}
		return b.toString();
	}

	/** syncScenes upserts, deletes the missing scenes of its mode only and refreshes userscene; a duplicate user scene is refused. */
	@Test
	public void syncScenesAndUserScenes() {
		db.syncScenes(0, Arrays.asList(scene(1, "a", 0), scene(2, "b", 0)));
		db.syncScenes(1, Arrays.asList(scene(3, "c", 1)));
		assertTrue(db.addUserScene(2, "b", "ib", "sb", "mb", "b=2|"));
		// Scene id 2 is refused the second time, whatever the other fields hold.
		assertFalse(db.addUserScene(2, "x", "x", "x", "x", "x"));

		// Drops scene 1, updates scene 2 and adds scene 4 in mode 0; mode 1's scene 3 is
		// untouched.
		db.syncScenes(0, Arrays.asList(scene(2, "b2", 0), scene(4, "d", 0)));
		assertEquals("2 b2 ib2 sb2 mb2 b2=2| 0;4 d id sd md d=4| 0;", rows(db.getScenesByDefault(0)));
		assertEquals("3 c ic sc mc c=3| 1;", rows(db.getScenesByDefault(1)));
		// The user scene added as "b" now carries scene 2's new fields.
		assertEquals("2 b2 ib2 sb2 mb2 b2=2| 0;", rows(db.getUserScenes()));

		// An empty list removes every scene of mode 1 and none of mode 0.
		db.syncScenes(1, new ArrayList());
		assertEquals("", rows(db.getScenesByDefault(1)));
		assertEquals(2, db.getScenesByDefault(0).size());
	}

	/** acceptPhone marks only that number's calls of the last 42 seconds; the rest stay missed. */
	@Test
	public void callsAcceptedWithin42Seconds() {
		db.insertIncomingPhone("1001");
		long t = Long.parseLong(db.getIncomingPhones()[0][1]);
		SQLiteDatabase w = db.getWritableDatabase();
		// Backdates the first call by 43 s, just past the 42 s window that acceptPhone looks at.
		w.execSQL("UPDATE inphone SET time = ?", new Object[] { String.valueOf(t - 43000) });
		w.close();
		db.insertIncomingPhone("1001");
		db.insertIncomingPhone("1002");
		// Marks only the second 1001 call, the one inside the window.
		db.acceptPhone("1001");
		String[][] missed = db.getIncomingPhones();
		assertEquals(2, missed.length);
		// The backdated 1001 call stays missed, listed ahead of 1002.
		assertEquals("1001", missed[0][0]);
		assertEquals(String.valueOf(t - 43000), missed[0][1]);
		assertEquals("1002", missed[1][0]);
	}
}

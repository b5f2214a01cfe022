package com.meltavik.scenemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.model.SceneItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scene page's ring rows and the message branches the screen tests do not reach; no network, so the page asks nothing. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	ActivityController<SceneActivity> page;
	SceneActivity act;

	@Before
	public void scenePage() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity.dialSize = 320; // as MainActivity sets them before its pages start
		MainActivity.screenHeight = 470;
		page = Robolectric.buildActivity(SceneActivity.class).setup();
		act = page.get();
	}

	/** Group i is "i+1.title" from the selected scene's rows; collapsed #dbd8d0, #cac7bf, #b9b6ae... #0f0c04 (the 13th), black 20dip; expanded: #4D4D4D, white 23dip, marks shown. */
	@Test
	public void ringGroups() {
		List<String[]> rows = new ArrayList<String[]>();
		for (String name : "铃一 铃二 铃三 4 5 6 7 8 9 10 11 12 13".split(" ")) rows.add(new String[] { name, name });
		act.selectedScene = new SceneItem(1, "会议", null, rows, null, null, 0);
		act.groupAdapter.notifyDataSetChanged();
		assertEquals(Arrays.asList("铃一", "铃二", "铃三"), act.groupList.subList(0, 3));
		String[] colours = { "#dbd8d0", "#cac7bf", "#b9b6ae" };
		for (int i = 0; i < 3; i++) assertGroup(i, (i + 1) + "." + act.groupList.get(i), colours[i], Color.BLACK, 20, View.INVISIBLE);
		assertGroup(12, "13.13", "#0f0c04", Color.BLACK, 20, View.INVISIBLE);
		SceneActivity.sceneListView.expandGroup(1);
		assertGroup(1, "2.铃二", "#4D4D4D", Color.WHITE, 23, View.VISIBLE);
		SceneActivity.sceneListView.expandGroup(2); // one open at a time
		assertGroup(1, "2.铃二", "#cac7bf", Color.BLACK, 20, View.INVISIBLE);

		act.selectedScene = null;
		act.groupAdapter.notifyDataSetChanged();
		assertEquals(0, act.groupAdapter.getGroupCount());
	}

	/** The add-scene popup of a page started again works for the new page, not the destroyed one. */
	@Test
	public void addScenePopupAfterRestart() {
		act.showAddScenePopup(0, 0);
		page.destroy();
		act = Robolectric.buildActivity(SceneActivity.class).setup().get();
		act.showAddScenePopup(0, 0);
		assertSame(act.galleryAdapter, ((Gallery) SceneActivity.addScenePopup.getContentView().findViewById(R.id.add_scenne_gallery)).getAdapter());
	}

	void assertGroup(int i, String title, String colour, int textColour, int dip, int marks) {
		ViewGroup row = (ViewGroup) ((ViewGroup) act.groupAdapter.getGroupView(i, false, null, SceneActivity.sceneListView)).getChildAt(0);
		TextView tx = (TextView) row.findViewById(R.id.ring_group_tx);
		assertEquals(title, tx.getText().toString());
		assertEquals(Color.parseColor(colour), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(textColour, tx.getCurrentTextColor());
		assertEquals(dip, tx.getTextSize() / act.getResources().getDisplayMetrics().density, 0.01);
		assertEquals(marks, row.findViewById(R.id.ring_group_iv).getVisibility());
		assertEquals(marks, row.findViewById(R.id.ring_group_vline).getVisibility());
	}

	void send(int what, String key, String[] value) {
		Message m = Message.obtain();
		m.what = what;
		m.getData().putStringArray(key, value);
		act.messageHandler.handleMessage(m);
	}

	/** 113 stores nothing for fewer than three entries, a null entry or a non-numeric play mode; 124 ignores a non-numeric or not newer id. */
	@Test
	public void defaultRingAndVersionChecks() {
		App.defaultCrbtRing = null;
		App.defaultCrbtPlayMode = 0;
		String[][] bad = { null, { "r", "n" }, { "r", null, "1" }, { null, "n", "1" }, { "r", "n", "1a" } };
		for (String[] d : bad) send(113, "default_crbt_rs", d);
		assertNull(App.defaultCrbtRing);
		assertEquals(0, App.defaultCrbtPlayMode);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).contains("defCrbtRing"));
		send(113, "default_crbt_rs", new String[] { "r9", "n", "12" }); // the check's other side
		assertEquals("r9", App.defaultCrbtRing);
		assertEquals(12, PreferenceManager.getDefaultSharedPreferences(act).getInt("defCrbtPlayMode", 0));

		App.sceneVersionId = 5;
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog(); // the icons' progress
		send(124, "scene_version", new String[] { "t", "1", "abc" });
		send(124, "scene_version", new String[] { "t", "1", "5" });
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, App.sceneVersionId);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).contains("sceneVersionId"));
	}
}

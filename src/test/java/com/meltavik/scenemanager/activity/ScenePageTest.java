package com.meltavik.scenemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.AppTest;
import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.model.SceneItem;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.SceneServer;

/** The scene page (SceneActivity, MainActivity's page 0), on a phone screen tall enough for its ring rows. */
@Config(qualifiers = "w360dp-h640dp")
public class ScenePageTest extends AppTest {

	SceneActivity scenes;

	@Before
	public void noAppUpdate() {
		server.versionCode = 1;
	}

	/** The dialog with this message, once shown. */
	static AlertDialog dialog(String message) throws Exception {
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts MainActivity and waits for its scene page to show n scenes (and the "+") on the dial. */
	SceneActivity start(int n) throws Exception {
		MainActivity main = startMain();
		scenes = (SceneActivity) main.getLocalActivityManager().getActivity("mainActivity");
		waitFor(() -> items().size() == n + 1);
		quiet();
		settle();
		return scenes;
	}

	List<SceneItem> items() {
		List<SceneItem> l = ReflectionHelpers.getField(scenes.sceneDialView, "items");
		return l == null ? Arrays.asList() : l;
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	void touch(int action, double deg, float radius) {
		long t = SystemClock.uptimeMillis();
		float x = (float) (Math.sin(Math.toRadians(deg)) * radius);
		float y = (float) (scenes.sceneDialView.getHeight() / 2 - Math.cos(Math.toRadians(deg)) * radius);
		scenes.sceneDialView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The radius of the icons on the dial. */
	float iconRadius() {
		return (int) (scenes.sceneDialView.getWidth() * 0.817 - MainActivity.iconSize / 2);
	}

	/** A tap on the dial's icon at deg degrees (90 is the selection point), then the dial turns and draws. */
	void tapIcon(double deg) {
		touch(MotionEvent.ACTION_DOWN, deg, iconRadius());
		touch(MotionEvent.ACTION_UP, deg, iconRadius());
		settle();
	}

	/** A finger turning the dial by deg degrees inside the icons. */
	void turn(int deg) {
		touch(MotionEvent.ACTION_DOWN, 100, 60);
		for (int i = 1; i <= Math.abs(deg) / 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 100 + i * 5 * Math.signum(deg), 60);
		}
		touch(MotionEvent.ACTION_UP, 100 + deg, 60);
		settle();
	}

	/** A long press on the icon at deg (its delete badge shows), then a tap on the badge. */
	void removeIcon(double deg) throws Exception {
		touch(MotionEvent.ACTION_DOWN, deg, iconRadius());
		idle(1000);
		Thread.sleep(300); // the dial times a tap by the wall clock
		touch(MotionEvent.ACTION_UP, deg, iconRadius());
		frame(scenes);
		tapIcon(deg);
	}

	/** The dial's answer to a touch: it turns, draws (reporting its scene), and the ring rows lay out. */
	void settle() {
		idle(1000);
		frame(scenes);
		frame(scenes);
		idle(100);
	}

	static Bitmap serverImage(SceneServer server, String name) {
		return BitmapFactory.decodeFile(new File(server.dir, "files/" + name).getPath());
	}

	/** The first start loads the scene version, the catalog and the default scenes with their icons. */
	@Test
	public void firstStartLoadsSceneList() throws Exception {
		start(3);
		assertEquals(1, prefs().getInt("sceneVersionId", 0));
		assertEquals(server.scenes.size(), App.scenes.size());
		for (int i = 0; i < 3; i++) {
			SceneServer.Scene s = server.scenes.get(i);
			SceneItem item = items().get(i);
			assertEquals(s.name, item.sceneName);
			assertTrue(item.bitmaps[0].sameAs(Bitmap.createScaledBitmap(serverImage(server, s.middleIcon), MainActivity.iconSize, MainActivity.iconSize, true)));
			assertTrue(item.bitmaps[2].sameAs(serverImage(server, s.icon)));
		}
		assertEquals(new HashSet(Arrays.asList(1, 2, 3)), new SceneDatabaseHelper(app).getUserSceneIds());
	}

	/** An unknown IMSI (106) sends to the settings page; a subscriber without CRBT unlocks it by the SMS code. */
	@Test
	public void numberAndCrbt() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460039999999999");
		startMain();
		waitFor(() -> ShadowToast.showedToast("获取手机号码失败，请手动设置！"));
		assertEquals(MainActivity.setTab, MainActivity.viewPager.getCurrentItem());

		shadowOf(tm).setSubscriberId("460030000000002");
		startMain();
		dialog("您还未开通彩铃,是否现在开通？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !server.outbox.isEmpty());
		deliverSms();
		waitFor(() -> App.isCrbt);
		assertTrue(prefs().getBoolean("isCRBT", false));
		assertEquals("18900000002", prefs().getString("user_number", null));
		assertTrue(server.subscribers.get("18900000002").crbt);
	}

	/** A newer scene version on a later start asks, then reloads the list and stores the version. */
	@Test
	public void newerSceneVersionUpdatesList() throws Exception {
		start(3);
		server.sceneVersionId = 2;
		server.scenes.remove(5); // 生日 leaves the catalog
		startMain();
		dialog("发现新情景，是否更新情景列表？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> prefs().getInt("sceneVersionId", 0) == 2);
		assertEquals("情景列表更新完成", ShadowToast.getTextOfLatestToast());
		assertEquals(5, App.scenes.size());
		assertEquals(2, App.sceneVersionId);
	}

	/** Turning the dial selects the next scene: its background and its ring rows. */
	@Test
	public void turnDialSelectsScene() throws Exception {
		start(3);
		turn(-45);
		SceneItem driving = items().get(1);
		assertEquals(driving, scenes.selectedScene);
		touch(MotionEvent.ACTION_DOWN, 5, 70); // a stroke straight out from the centre turns nothing
		touch(MotionEvent.ACTION_MOVE, 5, 105);
		touch(MotionEvent.ACTION_UP, 5, 105);
		settle();
		assertEquals(45f, (float) ReflectionHelpers.getField(scenes.sceneDialView, "dialAngle"), 0);
		assertEquals(driving.bitmaps[2], ((BitmapDrawable) SceneActivity.sceneIconBg.getDrawable()).getBitmap());
		assertEquals(2, SceneActivity.sceneListView.getExpandableListAdapter().getGroupCount());
		assertEquals("1.暂时不便接听", ((TextView) SceneActivity.sceneListView.getChildAt(0).findViewById(R.id.ring_group_tx)).getText().toString());
		assertEquals("2.一路畅通", ((TextView) SceneActivity.sceneListView.getChildAt(1).findViewById(R.id.ring_group_tx)).getText().toString());
	}

	/**
	 * The dial's "+" opens the catalog, added scenes grey; a tap adds one to the dial and the database.
	 * The app's process starts again first (App.onCreate), and a removed default scene is added back.
	 */
	@Test
	public void addScene() throws Exception {
		start(3);
		((App) app).onCreate();
		removeIcon(135); // 开车
		turn(-45);
		tapIcon(135); // the "+"
		assertTrue(SceneActivity.addScenePopup.isShowing());
		Gallery gallery = (Gallery) SceneActivity.addScenePopup.getContentView().findViewById(R.id.add_scenne_gallery);
		gallery.setSelection(1);
		idle(100);
		assertTrue(gallery.getChildCount() > 2);
		for (int i = 0; i < gallery.getChildCount(); i++) {
			SceneViewHolder h = (SceneViewHolder) gallery.getChildAt(i).getTag();
			assertEquals(h.scene.sceneId == 1 || h.scene.sceneId == 3 ? Color.DKGRAY : 0xFFDA5D0A, h.title.getCurrentTextColor());
		}
		View driving = gallery.getChildAt(1 - gallery.getFirstVisiblePosition());
		gallery.performItemClick(driving, 1, 0);
		waitFor(() -> items().size() == 4);
		assertEquals(Arrays.asList("会议", "睡觉", "开车", "添加"), names());
		assertFalse(SceneActivity.addScenePopup.isShowing());
		assertTrue(new SceneDatabaseHelper(app).getUserSceneIds().contains(2));
	}

	/** A long press shows the delete badge, a tap on it removes the scene from the dial and the database; the last one stays. */
	@Test
	public void removeScene() throws Exception {
		start(3);
		removeIcon(135);
		assertEquals(Arrays.asList("会议", "睡觉", "添加"), names());
		assertEquals(new HashSet(Arrays.asList(1, 3)), new SceneDatabaseHelper(app).getUserSceneIds());
		removeIcon(135);
		removeIcon(90); // the last one, at the selection point
		assertEquals(Arrays.asList("会议", "添加"), names());
		assertEquals(new HashSet(Arrays.asList(1)), new SceneDatabaseHelper(app).getUserSceneIds());
	}

	List<String> names() {
		List<String> l = new ArrayList<String>();
		for (SceneItem i : items()) {
			l.add(i.sceneName);
		}
		return l;
	}

	/** A tap on the ring row (a group of the expandable list), then the list lays out. */
	void clickRow(int row) {
		ExpandableListView l = SceneActivity.sceneListView;
		int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row));
		l.performItemClick(l.getChildAt(flat - l.getFirstVisiblePosition()), flat, row);
		idle(600);
	}

	/** "确定" under the open ring row, and the toast it shows. */
	String sure() {
		SceneActivity.sceneListView.findViewById(R.id.btn_sure).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** A quick upward stroke on a wheel of the open ring row, as the finger gives it to the ring list around the wheel. */
	void flick(View wheel) {
		ExpandableListView l = SceneActivity.sceneListView;
		Rect r = new Rect();
		wheel.getDrawingRect(r);
		l.offsetDescendantRectToMyCoords(wheel, r);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, r.centerX(), r.bottom - 5 - i * r.height() / 5f, 0));
		}
		idle(3000);
	}

	/** The state notification once the 60 s refresh alarm has gone off. */
	View stateAfterAlarm(NotificationManager nm) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) scenes.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle(100);
		return shadowOf(nm).getNotification(1112).contentView.apply(app, null);
	}

	/** "试听" under a ring row downloads the ring (132), plays it with the stop popup, again after it ended; "停止" ends it. */
	@Test
	public void hearRing() throws Exception {
		start(3);
		clickRow(0);
		File ring = new File(Environment.getExternalStorageDirectory(), "ring/810024400274");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		SceneActivity.sceneListView.findViewById(R.id.btn_listener).performClick();
		waitFor(() -> scenes.ringPopup != null && scenes.ringPopup.isShowing());
		assertEquals(new File(server.dir, "files/ring.wav").length(), ring.length());
		assertTrue(scenes.player.isPlaying());
		idle(6000); // the ring has played to its end; it is heard again
		assertFalse(scenes.player.isPlaying());
		SceneActivity.sceneListView.findViewById(R.id.btn_listener).performClick();
		waitFor(() -> scenes.player.isPlaying());
		scenes.ringPopup.getContentView().findViewById(R.id.player_stop).performClick();
		assertFalse(scenes.player.isPlaying());
		assertFalse(scenes.ringPopup.isShowing());
	}

	/**
	 * "确定" refuses without a number, a ring or minutes, and within the interval; a free ring is set
	 * (131, 128) with the state notification; another ring is ordered in the ring box and set once its SMS code is verified.
	 */
	@Test
	public void setSceneRing() throws Exception {
		start(3);
		waitFor(() -> App.isCrbt);
		clickRow(0);
		App.userNumber = null; // no number, as after 106
		assertEquals("获取手机号码失败，请先设置！", sure());
		assertEquals(MainActivity.setTab, MainActivity.viewPager.getCurrentItem());
		App.userNumber = NUMBER;
		tapIcon(135); // another scene: the row stays open, its ring not chosen
		assertEquals("请选择铃音", sure());
		clickRow(0); // closed, and opened again
		clickRow(0);
		scenes.minutePicker.setCurrentSelectedNum(0);
		assertEquals("铃音开启时间必须大于1分钟", sure());
		flick(scenes.minutePicker);
		assertTrue(scenes.minutePicker.getCurrentSelectedNum() > 0);
		scenes.minutePicker.setCurrentSelectedNum(30);
		assertEquals("情景设置成功！", sure());
		waitFor(() -> "810024400266".equals(App.ringCode));
		assertEquals("810024400266", server.subscribers.get(NUMBER).scene.ring1);
		assertEquals("810024400266", prefs().getString("currentRingCode", null));
		assertEquals(30, (prefs().getLong("sceneettime", 0) - System.currentTimeMillis() + 30000) / 60000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(1112) != null);
		View state = shadowOf(nm).getNotification(1112).contentView.apply(app, null);
		assertEquals("开车", ((TextView) state.findViewById(R.id.state_noti_sn)).getText().toString());
		assertEquals("30", ((TextView) state.findViewById(R.id.state_noti_tx_rt)).getText().toString());
		prefs().edit().putLong("sceneettime", System.currentTimeMillis() + 10 * 60000 - 30000).commit(); // 20 minutes on
		assertEquals("10", ((TextView) stateAfterAlarm(nm).findViewById(R.id.state_noti_tx_rt)).getText().toString());
		prefs().edit().putLong("sceneettime", System.currentTimeMillis() - 1000).commit(); // the scene has ended
		assertEquals("未设置", ((TextView) stateAfterAlarm(nm).findViewById(R.id.state_noti_sn)).getText().toString());
		clickRow(1); // a ring to order
		assertEquals("铃音设置间隔时间为3分钟,请稍后再试!", sure());
		prefs().edit().putLong("lastSetCrbtTime", System.currentTimeMillis() - 3 * 60000).commit(); // 3 minutes on
		sure();
		waitFor(() -> !server.outbox.isEmpty());
		deliverSms();
		waitFor(() -> "810024400302".equals(App.ringCode));
		assertEquals("810024400302", server.subscribers.get(NUMBER).scene.ring1);
		assertTrue(server.subscribers.get(NUMBER).ownedRings.contains("810024400302"));
	}

	/** A start with the number known and the scene expired stores the default ring and play mode (113). */
	@Test
	public void expiredSceneStoresDefaultRing() throws Exception {
		startMain();
		waitFor(() -> "810024400100".equals(App.defaultCrbtRing));
		server.subscribers.get(NUMBER).defaultRingId = "810024400301";
		server.subscribers.get(NUMBER).defaultPlayMode = "2";
		startMain();
		waitFor(() -> "810024400301".equals(App.defaultCrbtRing));
		assertEquals("810024400301", prefs().getString("defCrbtRing", null));
		assertEquals(2, prefs().getInt("defCrbtPlayMode", 0));
		assertEquals(2, App.defaultCrbtPlayMode);
	}
}

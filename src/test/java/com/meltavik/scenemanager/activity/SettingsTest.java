/*
 * Drives the settings page of MainActivity and the screens it opens, using the inherited helpers
 * (startMain, waitFor, idle, deliverSms) against the test server. Each test first calls
 * settings(), which opens the page, drains pending activity starts and returns the SetActivity
 * hosted by MainActivity. Rows are pressed with a synthetic down/up pair, and dialogs are found by
 * polling the shown dialogs for a message. assertExits temporarily installs a SecurityManager that
 * throws on System.exit, so the exit path can be observed without ending the JVM.
 */
package com.meltavik.scenemanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.AppTest;
import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.meltavik.scenemanager.http.State;
import com.meltavik.scenemanager.tool.UpdateDownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import server.SceneServer;

/** The settings page (MainActivity's page 1) and the screens it opens. */
public class SettingsTest extends AppTest {

	/**
	 * Set by settings(); changeAccount pauses and resumes it to make the settings page refresh its
	 * rows.
	 */
	MainActivity main;

	/** Newer version → dialog → download with its notification → install; same; failure. */
	@Test
	public void checkUpdate() throws Exception {
		SetActivity set = settings();
		// Dismissing this dialog matters because dialogSaying only returns showing dialogs, so the
		// next lookup finds the dialog opened by the tap and not this earlier one.
		dialogSaying(server.updateDesc).dismiss(); // the automatic check of the scene page (its 101)
		touch(set, R.id.check_update_lay);
		dialogSaying(server.updateDesc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click queued on the main looper, so the download service's start intent
		// has been recorded before it is read.
		idle(0);
		// This intent is reused below with only its apk_url extra replaced.
		Intent start = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the service is built from the
		// recorded intent and given start id 1.
		UpdateDownloadService service = Robolectric.buildService(UpdateDownloadService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File(server.dir, "files/" + server.apkFile).toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Notification id 1111 is the download's progress notification, whose text reads complete
		// once the file is saved.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
		View shown = n.contentView.apply(app, null);
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.noti_downpercent)).getText().toString());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// an answer without a length is a whole download too
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A second server is used because its answer carries no content length.
		chunked.createContext("/", ex -> {
			// With a response length of 0, the JDK server sends a chunked body with no
			// Content-Length header.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[10000]);
			ex.close();
		});
		chunked.start();
		start.putExtra("apk_url", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/new.apk");
		// Start id 2 is used because this is a second start command for the same service class.
		Robolectric.buildService(UpdateDownloadService.class, start).create().startCommand(0, 2);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// All 10000 body bytes must reach the saved file even though no length was announced.
		assertEquals(10000, new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length());
		chunked.stop(0);

		// A version code of 1 makes the server report no newer version, which leads to the "latest
		// version" toast and row tip.
		server.versionCode = 1;
		touch(set, R.id.check_update_lay);
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The row tip's wording differs from the toast's, so both are checked.
		assertEquals("已是最新版本", SetActivity.updateTip.getText().toString());

		// With the server stopped, the update request cannot connect, and the page reports the
		// failure toast.
		server.stop();
		touch(set, R.id.check_update_lay);
		waitFor(() -> "检查更新失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The number and update tips; user guide; about popup; feedback. */
	@Test
	public void settingsRows() throws Exception {
		SetActivity set = settings();
		// Both tips are filled in asynchronously, so the test waits until the number and the
		// update notice have arrived.
		waitFor(() -> NUMBER.equals(text(set, R.id.account_tip_tv)) && "有新版本".equals(text(set, R.id.update_tip_tv)));
		touch(set, R.id.user_guide_lay);
		assertEquals(NewUserGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The popup is recorded first so that assertNotSame proves the about row opened a new one.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		touch(set, R.id.about_lay);
		assertNotSame(before, shadowOf(app).getLatestPopupWindow());
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		touch(set, R.id.feedback_lay);
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());
	}

	/** Each cached image file reported (123) and deleted, then the progress dismissed (135). */
	@Test
	public void clearCache() throws Exception {
		SetActivity set = settings();
		File dir = new File(Environment.getExternalStorageDirectory(), "data/com.meltavik.scenemanager/imgCache");
		dir.mkdirs();
		new File(dir, "ic_a.png.cache").createNewFile();
		new File(dir, "bg_a.png.cache").createNewFile();
		Set<String> expected = new HashSet<String>();
		// The expected messages are built from listFiles paths, so they match the exact paths the
		// page reports while deleting.
		for (File f : dir.listFiles()) {
			expected.add("清除" + f.getPath());
		}
		touch(set, R.id.clear_cache_lay);
		// A no-op task is submitted to the same executor and awaited; if that executor runs tasks
		// in order, the clearing task queued by the tap has finished by then.
		SceneTaskManager.executor.submit(() -> null).get();
		Set<String> reported = new HashSet<String>();
		// The main looper is stepped one task at a time, and the dialog message is recorded after
		// each step, so every per-file message is seen and not just the last one; the loop stops
		// at 100 steps if the dialog never closes.
		for (int i = 0; i < 100 && set.progressDialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			reported.add(shadowOf(set.progressDialog).getMessage().toString());
		}
		// The opening message is not a per-file report, so it is removed before the sets are
		// compared.
		reported.remove("开始清除缓存");
		assertFalse(set.progressDialog.isShowing());
		assertEquals(expected, reported);
		assertEquals(0, dir.listFiles().length);
	}

	/** Exit with a scene running: 1 s scene on the server, then exit; with none: exit at once. */
	@Test
	public void exit() throws Exception {
		SetActivity set = settings();
		waitFor(() -> App.defaultCrbtRing != null);
		assertExits(set);
		// With no scene running, exiting leaves the subscriber without a scene on the server.
		assertNull(server.subscribers.get(NUMBER).scene);
		// An end time ten minutes ahead, together with the ring and current scene set below,
		// counts as a running scene at exit.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("sceneettime", System.currentTimeMillis() + 600000).commit();
		App.ringCode = "810024400274";
		App.ringName = "请稍后再拨";
		App.currentScene = new State(1, "会议", null, null, server.fileUrl("ic_meeting.png"), server.fileUrl("bg_meeting.png"), 1);
		assertExits(set);
		SceneServer.Subscriber s = server.subscribers.get(NUMBER);
		assertEquals("810024400274", s.scene.ring1);
		// The scene sent on exit lasts 1000 ms, and its second ring is the subscriber's default
		// ring.
		assertEquals(1000, s.scene.waitEnd);
		assertEquals(s.defaultRingId, s.scene.ring2);
	}

	/** Refusals; codes match → saved, CRBT checked → closes (the account row shows it), or asks to activate; no SMS → timeout. */
	@Test
	public void changeAccount() throws Exception {
		SetActivity set = settings();
		ChangeAccountActivity ca = changeAccount(set);
		// An empty number is refused first with the input hint; a number with the terms unticked
		// is refused next with the agreement hint.
		ca.numberInput.setText("");
		ca.findViewById(R.id.change_account_ok).performClick();
		assertEquals(ca.getString(R.string.input_hit), ShadowToast.getTextOfLatestToast());
		ca.numberInput.setText("18900000002");
		ca.findViewById(R.id.change_account_ok).performClick();
		assertEquals(ca.getString(R.string.checked_agree_hit), ShadowToast.getTextOfLatestToast());

		// no SMS within 10 s
		sendCode(ca);
		// Idling past the 10 s limit without delivering the SMS triggers the verification timeout.
		idle(10000);
		assertEquals("抱歉，验证手机号码超时了!", ShadowToast.getTextOfLatestToast());
		// The undelivered code is cleared so that the next deliverSms does not pick it up.
		server.outbox.clear();

		// the server refuses the code: CRBT stays N → asks to activate
		ca = changeAccount(set);
		ca.numberInput.setText("18900000002");
		sendCode(ca);
		// Setting the pending code to "0" makes the delivered code fail the server's check, so
		// CRBT stays off and the page asks to activate it.
		server.subscribers.get("18900000002").pendingCode = "0";
		deliverSms();
		dialogSaying("您还未开通彩铃,是否现在开通？");
		assertEquals("18900000002", App.userNumber);

		// Resetting the flag lets the final assertTrue show that this third pass turned CRBT on.
		App.isCrbt = false;
		// the code opens CRBT → saved and checked → the screen closes
		ca = changeAccount(set);
		sendCode(ca);
		deliverSms();
		// The lambda needs an effectively final copy of the reassigned ca.
		ChangeAccountActivity last = ca;
		waitFor(() -> last.isFinishing());
		assertEquals("18900000002", PreferenceManager.getDefaultSharedPreferences(app).getString("user_number", null));
		assertTrue(App.isCrbt);
		// back on the settings page, its account row shows the new number
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals("18900000002", text(set, R.id.account_tip_tv));
	}

	/** The terms link opens the agreement URL in a browser. */
	@Test
	public void agreementLink() throws Exception {
		ChangeAccountActivity ca = changeAccount(settings());
		Spanned text = (Spanned) ca.agreeText.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(ca.agreeText);
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://203.0.113.10:8080/SceneServer/agreement.htm", browse.getDataString());
	}

	private SetActivity settings() throws Exception {
		main = startMain();
		main.findViewById(R.id.set_btn).performClick();
		// Started-activity intents are drained, including the first start's guide, so that later
		// reads only see activities started by the test's own taps.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the first start's guide
		}
		return (SetActivity) main.getLocalActivityManager().getActivity("setActivity");
	}

	/** Settings → change account. */
	private ChangeAccountActivity changeAccount(SetActivity set) throws Exception {
		touch(set, R.id.change_account_lay);
		return Robolectric.buildActivity(ChangeAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** Terms ticked, OK: the server's code (134) has come. */
	private static void sendCode(ChangeAccountActivity ca) throws Exception {
		// Ticks the terms box, since OK is refused while it is unticked.
		ca.agreeCheckBox.performClick();
		ca.findViewById(R.id.change_account_ok).performClick();
		// The code has arrived once the handler holds a verify code.
		waitFor(() -> ((ChangeAccountHandler) ca.handler).verifyCode != null);
	}

	/** Exit, confirmed, with System.exit blocked: fails unless the exit is asked for. */
	private static void assertExits(SetActivity set) throws Exception {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			touch(set, R.id.exit_lay);
			dialogSaying("确定退出吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The condition never holds, so the only way out without failing is the
			// SecurityException thrown when System.exit is called.
			waitFor(() -> false);
		} catch (SecurityException e) {
			// System.exit(0)
		} finally {
			// The previous manager is restored on every path so that later tests are not affected.
			System.setSecurityManager(old);
		}
	}

	/** Blocks System.exit, allows the rest. */
	static class NoExit extends SecurityManager {
		/**
		 * Granting every permission check lets the rest of the test run normally with this manager
		 * installed.
		 */
		public void checkPermission(Permission perm) {
		}

		public void checkExit(int status) {
			throw new SecurityException("exit");
		}
	}

	private static String text(SetActivity set, int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	/** The showing alert dialog with this message, once it shows. */
	private static AlertDialog dialogSaying(String message) throws Exception {
		waitFor(() -> showing(message) != null);
		return showing(message);
	}

	private static AlertDialog showing(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs with the same message are skipped so that a dialog that is already
			// closed is never returned.
			if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** A finger on a settings row: down, then up. */
	private static void touch(SetActivity set, int row) {
		View v = set.findViewById(row);
		long t = SystemClock.uptimeMillis();
		// Point (1, 1) lies inside the row, and the up event follows the down by 50 ms, so the
		// pair reads as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}

package com.meltavik.scenemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meltavik.scenemanager.activity.MainActivity;
import com.meltavik.scenemanager.api.SceneTaskManager;
import com.meltavik.scenemanager.activity.SceneActivity;
import com.meltavik.scenemanager.activity.SetActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import server.SceneServer;

/**
 * Base of the screen tests: the SceneServer stand-in on 127.0.0.1 as the app's api_url, a device
 * with a SIM the stand-in knows, and the phone network's part (SMS delivery).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String IMSI = "460030000000001";
	protected static final String NUMBER = "18900000001";

	protected SceneServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = SceneServer.start(0);
		System.setProperty("api_url", server.apiUrl());
		System.setProperty("retry_count", "0");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// statics of an earlier test's screens
		App.currentScene = null;
		SceneActivity.addScenePopup = null;
		SceneActivity.alarmIntent = null;
		SetActivity.updateTip = null;
		MainActivity.viewPager = null;
	}

	/** Lets the calls still running answer here, so that none reaches the next test. */
	@After
	public void stopServer() throws Exception {
		quiet();
		server.stop();
	}

	/** Waits until no call is running and no answer waits on the main looper. */
	protected static void quiet() throws Exception {
		SceneTaskManager.executor.submit(() -> {}).get();
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			ShadowLooper.idleMainLooper();
			SceneTaskManager.executor.submit(() -> {}).get();
		}
	}

	/** Runs the main looper (and its clock) until cond holds, while the executor works. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** MainActivity past the guide (a first start of the version) and the 3 s splash. */
	protected static MainActivity startMain() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle(3100);
		waitFor(() -> MainActivity.viewPager != null && MainActivity.viewPager.getChildCount() == 2);
		return c.get();
	}

	/** One frame of the display: the screen drawn, as the dial reports its scene while it draws. */
	protected static void frame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The carrier's SMS from the stand-in's outbox, delivered as an SMS_RECEIVED broadcast. */
	protected void deliverSms() throws Exception {
		SceneServer.Sms sms = server.outbox.poll(10, TimeUnit.SECONDS);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { deliverPdu("10659000", sms.body) });
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text). */
	static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(from.length());
		out.write(0x81);
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x08);
		byte[] time = { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x23 };
		out.write(time, 0, time.length);
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}
}

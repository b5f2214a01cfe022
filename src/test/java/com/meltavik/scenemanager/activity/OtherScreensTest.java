/*
 * Drives three secondary screens. The invite list is built from a ContentProvider that answers
 * from the static tables contacts and phones. The ring recorder is fed by a shadowed AudioRecord
 * that counts every byte it hands out, so the WAV header can be checked against that count. The
 * missed-call list is filled through SceneDatabaseHelper. Each test lets the executor and the main
 * looper run through AppTest's waitFor and idle before it asserts.
 */
package com.meltavik.scenemanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.AppTest;
import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends AppTest {

	/** The device's contacts: {id, name} and {contact id, number}. */
	static String[][] contacts;
	/**
	 * Each row is {contact id, number}. cursors keeps every cursor handed out so the invite test
	 * can check at its end that each one was closed. The list is synchronized because the cursors
	 * are added by whichever thread queries.
	 */
	static String[][] phones;
	static List<Cursor> cursors = Collections.synchronizedList(new ArrayList<Cursor>());

	/** The contacts provider as the device answers InviteActivity's two queries. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes the caller's projection, and rows are filled by position. The
			// values must therefore follow the column order of InviteActivity's projection.
			MatrixCursor c = new MatrixCursor(projection);
			cursors.add(c);
			boolean people = uri.equals(ContactsContract.Contacts.CONTENT_URI);
			// A query on the contacts URI lists every contact. Any other query lists only the
			// phone rows whose id matches the exact selection "contact_id=" plus that id.
			for (String[] r : people ? contacts : phones) {
				if (people) c.addRow(new Object[] { r[1], 1, r[0] });
				else if (selection.equals("contact_id=" + r[0])) c.addRow(new Object[] { r[1], "", 2 });
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Options item 2 → the contacts with numbers, each number once; a tap ticks; the header reloads,
	 * added contacts too; "邀请" opens the SMS composer to the ticked numbers. No contacts: a toast, and no
	 * progress or refreshing header stays.
	 */
	@Test
	public void invite() throws Exception {
		// Starts with no contacts: the screen must toast, close its progress dialog, and show no
		// list.
		contacts = new String[0][];
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		MainActivity main = startMain();
		InviteActivity empty = invite(main);
		waitFor(() -> ShadowToast.showedToast("没有读取到联系人."));
		assertFalse(empty.progressDialog.isShowing());

		contacts = new String[][] { { "1", "张三" }, { "2", "李四" } };
		// Contact 1 has two numbers, one of them shared with contact 2. Contact id 3 has a number
		// but no contact yet, so its number must not show until a contact 3 exists.
		phones = new String[][] { { "1", "13800000001" }, { "1", "13800000002" }, { "2", "13800000002" }, { "3", "13800000003" } };
		InviteActivity invite = invite(main);
		waitFor(() -> invite.adapter != null);
		ShadowLooper.idleMainLooper();
		ListView list = invite.contactList;
		assertEquals(Arrays.asList("张三:13800000001", "李四:13800000002"), texts(invite));
		// Position 0 is the header, so list position 1 is contactItems index 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(true, ((Map) invite.contactItems.get(0)).get("checked"));
		assertEquals(false, ((Map) invite.contactItems.get(1)).get("checked"));

		contacts = new String[0][];
		refresh(list); // ends, and the list stays
		// The adapter count includes the header. 3 - 1 = 2 shows the old two contacts kept after a
		// refresh that read none.
		assertEquals(2, list.getAdapter().getCount() - 1);

		contacts = new String[][] { { "1", "张三丰" }, { "2", "李四" }, { "3", "王五" } };
		refresh(list);
		assertEquals(Arrays.asList("张三丰:13800000001", "李四:13800000002", "王五:13800000003"), texts(invite));
		// The first entry keeps its tick through the reload, even though its name changed.
		assertEquals(true, ((Map) invite.contactItems.get(0)).get("checked"));

		// List position 3 is index 2, the newly added contact 3.
		list.performItemClick(list.getChildAt(3), 3, 0);
		invite.findViewById(R.id.title_bar_rightBt).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The ticked numbers of index 0 and index 2 are joined with ';' in list order.
		assertEquals("smsto:13800000001;13800000003", sms.getDataString());
		// The screen must close every cursor the provider returned, across all its queries and
		// refreshes.
		for (Cursor c : cursors) assertTrue(c.isClosed());
	}

	private static InviteActivity invite(MainActivity main) {
		// Menu item id 2 is the one the test's doc says opens the invite screen.
		main.onOptionsItemSelected(new RoboMenuItem(2));
		// Builds InviteActivity from the intent MainActivity just started, so it runs with the
		// same extras.
		return Robolectric.buildActivity(InviteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** A tap on the list's header: it refreshes until the contacts are read again. */
	private static void refresh(ListView list) throws Exception {
		// Child 0 of the list is the header row, not a contact.
		TextView header = (TextView) list.getChildAt(0);
		header.performClick();
		// The header text changes on the click itself, before any contacts are read.
		assertEquals("正在刷新...", header.getText().toString());
		waitFor(() -> header.getText().toString().equals("点击刷新"));
		// Lets the list rebind after the header is reset, so the next asserts see the new rows.
		ShadowLooper.idleMainLooper();
	}

	private static List<Object> texts(InviteActivity a) {
		List<Object> l = new ArrayList<Object>();
		for (Object m : a.contactItems) l.add(((Map) m).get("text"));
		return l;
	}

	/**
	 * The microphone (host gap: Robolectric's ShadowAudioRecord gives stereo 16-bit a minimum
	 * buffer of 22050 bytes, no whole frame, which AudioRecord refuses): 20 ms buffers, each read taking readMillis
	 * and giving half a buffer.
	 */
	@Implements(AudioRecord.class)
	public static class Mic {
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// One 20 ms buffer of 16-bit samples: rate / 50 samples per channel, times channels,
			// times 2 bytes. For example, 8000 Hz mono gives 160 × 1 × 2 = 320 bytes, which is
			// always whole frames.
			return rate / 50 * channels * 2;
		}

		static int readMillis;
		static AtomicLong bytes = new AtomicLong();

		@Implementation
		protected int native_read_in_byte_array(byte[] data, int off, int size, boolean blocking) {
			// Fills only half the requested size with 7s and returns that count, so the recorder
			// has to cope with short reads. The 7 is what wav[44] is checked against later.
			Arrays.fill(data, off, off + size / 2, (byte) 7);
			try { Thread.sleep(readMillis); } catch (InterruptedException e) { }
			// The running total of bytes handed out, which the WAV data chunk's length must equal.
			bytes.addAndGet(size / 2);
			return size / 2;
		}
	}

	/** A name, 45 s countdown, the microphone's PCM → WAV, once written, uploaded whole (126); failing upload → 127. */
	@Test
	@Config(shadows = Mic.class)
	public void recordRing() throws Exception {
		App.userNumber = NUMBER;
		Mic.readMillis = 20;
		Mic.bytes.set(0);
		RecorderActivity rec = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
		// With no name yet, this first click only toasts and starts nothing.
		rec.startButton.performClick();
		assertEquals(rec.getString(R.string.input_recorder_name), ShadowToast.getTextOfLatestToast());
		rec.nameEdit.setText("我的铃声");
		rec.startButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("00:45", rec.remainTimeText.getText().toString());
		idle(1000);
		assertEquals("00:44", rec.remainTimeText.getText().toString());
		// A non-empty output file shows the recording thread has written PCM before the 45 s run
		// out.
		waitFor(() -> new File(rec.outputPath).length() > 0);
		Mic.readMillis = 1000; // the recording thread is slow to end: its last read and the WAV come after the stop
		// Runs the main looper clock through the rest of the countdown, which ends the recording.
		idle(45000);
		waitFor(() -> "上传录音成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rec.progressDialog.isShowing());
		byte[] wav = server.uploads.get(0).data;
		assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("WAVE", new String(wav, 8, 4, StandardCharsets.US_ASCII));
		assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
		// The data chunk's size, a little-endian 32-bit value at bytes 40–43 of the 44-byte
		// header.
		int len = (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16 | (wav[43] & 0xff) << 24;
		assertEquals(Mic.bytes.get(), len);
		// The size must also match exactly what follows the header, so no read was lost or
		// duplicated.
		assertEquals(wav.length - 44, len);
		assertEquals(7, wav[44]);
		// The uploaded bytes must equal the WAV file kept on disk.
		assertArrayEquals(Files.readAllBytes(new File(rec.wavPath).toPath()), wav);

		// With the server down, the next recording's upload has to fail, and the progress dialog
		// must still close.
		server.stop();
		rec.startButton.performClick();
		rec.startButton.performClick();
		waitFor(() -> "上传录音失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rec.progressDialog.isShowing());
	}

	/** The calls not accepted with their times; call back, SMS; clear all. */
	@Test
	public void missedCalls() {
		SceneDatabaseHelper db = new SceneDatabaseHelper(app);
		db.insertIncomingPhone("13800000001");
		db.insertIncomingPhone("13800000002");
		// The accepted call drops out, leaving 0001 and 0003 in the list.
		db.acceptPhone("13800000002");
		db.insertIncomingPhone("13800000003");
		// Taken right after the inserts, so the check relies on both falling in the same displayed
		// second of toLocaleString.
		String time = new Date(System.currentTimeMillis()).toLocaleString();
		UnAcceptPhoneActivity a = Robolectric.buildActivity(UnAcceptPhoneActivity.class, new Intent(app, UnAcceptPhoneActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.unaccept_lv);
		assertEquals(2, list.getChildCount());
		// Rows keep insertion order: child 0 is 0001 and child 1 is 0003.
		assertEquals("13800000003", ((TextView) list.getChildAt(1).findViewById(R.id.unaccept_item_number_tv)).getText().toString());
		assertEquals(time, ((TextView) list.getChildAt(1).findViewById(R.id.unaccept_item_time_tv)).getText().toString());

		// The tap opens a dialog; its positive button places a call to that row's number.
		list.performItemClick(list.getChildAt(1), 1, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		// The negative button of the same dialog opens the SMS composer instead.
		list.performItemClick(list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());

		// Clearing asks for confirmation. Once confirmed, both the list and the table are emptied.
		a.findViewById(R.id.clear_unaccept_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getChildCount());
		assertEquals(0, db.getIncomingPhones().length);
	}
}

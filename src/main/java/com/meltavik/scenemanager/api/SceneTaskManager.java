/*
 * Each public method wraps its arguments in an ApiTask with a kind constant and queues it on the
 * single-thread executor. ApiTask.run calls SceneApi, packs the result into a Bundle and sends a
 * numbered message to the given Handler, so answers arrive on that handler's thread. Several kinds
 * report a null result with a separate code (130, 106, 102, 120, 108) rather than an exception.
 * The three SMS code requests also register an SmsCodeReceiver and return it to the caller. Static
 * helpers download ring audio and upload recordings over HttpURLConnection.
 */
package com.meltavik.scenemanager.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.meltavik.scenemanager.AppConfig;
import com.meltavik.scenemanager.model.BitmapHolder;
import com.meltavik.scenemanager.model.SceneApi;
import com.meltavik.scenemanager.model.SceneListHolder;
import com.meltavik.scenemanager.tool.HttpUtil;
import com.meltavik.scenemanager.tool.ImageCacheTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the server calls off the UI thread, one after another, and answers the caller's handler
 * with the message codes and bundle keys it reads.
 */
public class SceneTaskManager {

	/** One thread, so the calls of a screen run in the order they were made. */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();

	private static final String TAG = "SceneTaskManager";

	/**
	 * Created lazily, and synchronized so that two threads can't build two instances; all
	 * instances share the static executor anyway.
	 */
	private static SceneTaskManager instance;

	public synchronized static SceneTaskManager getInstance() {
		if (instance == null) {
			instance = new SceneTaskManager();
		}
		return instance;
	}

	// what each ApiTask does
	static final int SCENE_VERSION = 1;
	static final int DEFAULT_SCENES = 2;
	static final int SCENE_LIST = 3;
	static final int BIND_NUMBER = 4;
	static final int CRBT_STATUS = 5;
	static final int DEFAULT_RING = 6;
	static final int APP_UPDATE = 7;
	static final int SET_RING = 8;
	static final int RING_BOX_CODE = 9;
	static final int USER_CODE = 10;
	static final int VERIFY_CODE = 11;
	static final int SUBMIT_CODE = 12;
	static final int SAVE_ACCOUNT = 13;
	static final int SUBMIT_SCENE_CODE = 14;
	static final int START_RING = 15;
	static final int RING_MUSIC = 16;
	static final int IMAGE = 17;
	static final int CLEAR_CACHE = 18;
	/**
	 * Each constant selects one case of ApiTask.run, so the values only need to differ; an unknown
	 * kind reaches default and sends nothing.
	 */
	static final int UPLOAD_RECORD = 19;

	public void checkSceneVersion(Handler h) {
		// Answers 124 with "scene_version"; the array is put without a null check.
		executor.execute(new ApiTask(SCENE_VERSION, h));
	}

	/** the default scenes, for the dial */
	public void loadScenes(Handler h) {
		// Asks for type 1 and answers 129 with "scenes", or 130 when the list is null.
		executor.execute(new ApiTask(DEFAULT_SCENES, h));
	}

	/** the catalog of the given type, stored with versionId */
	public void loadScenes(int type, Handler h, int versionId) {
		// Answers 103 with "scenes" and "sceneVersion", the given versionId passed back unchanged,
		// or 130 when the list is null.
		executor.execute(new ApiTask(SCENE_LIST, h, type, versionId));
	}

	public void bindUserNumber(Handler h, String imsi) {
		// Answers 105 with "user_phonenumber", or 106 when no number is found for the IMSI.
		executor.execute(new ApiTask(BIND_NUMBER, h, imsi));
	}

	public void checkCrbtStatus(Handler h, String number) {
		executor.execute(new ApiTask(CRBT_STATUS, h, number));
	}

	public void checkDefaultRing(Handler h, String number) {
		// Answers 113 with "default_crbt_rs", which may be null.
		executor.execute(new ApiTask(DEFAULT_RING, h, number));
	}

	public void checkUpdate(Handler h) {
		// Answers 101 with "versions", or 102 when there is no answer.
		executor.execute(new ApiTask(APP_UPDATE, h));
	}

	public void setRing(Handler h, String number, String ringId) {
		// Answers 131 with "has_ring_tag" true only when the first field is "200", or 120 when
		// there is no answer.
		executor.execute(new ApiTask(SET_RING, h, number, ringId));
	}

	/** asks for the SMS code of the number's ring box order */
	public BroadcastReceiver requestCode(Context ctx, Handler h, String number) {
		// The receiver is registered before the task is queued, so an SMS that arrives while the
		// request runs is still caught; the RING_BOX_CODE case sends nothing itself, and the
		// caller must unregister what is returned.
		BroadcastReceiver receiver = registerSmsReceiver(ctx, h);
		executor.execute(new ApiTask(RING_BOX_CODE, h, number));
		return receiver;
	}

	/** asks the server to send the number a code that opens CRBT */
	public BroadcastReceiver activate(Context ctx, Handler h, String number) {
		BroadcastReceiver receiver = registerSmsReceiver(ctx, h);
		// USER_CODE sends no message, so only the receiver reports back to h.
		executor.execute(new ApiTask(USER_CODE, h, number));
		return receiver;
	}

	/** as activate, and also answers 134 with the code the server sent */
	public BroadcastReceiver requestVerifyCode(String number, Handler h, Context ctx) {
		BroadcastReceiver receiver = registerSmsReceiver(ctx, h);
		// Unlike activate, this also answers 134 with "code", the value the server returned, which
		// may be null.
		executor.execute(new ApiTask(VERIFY_CODE, h, number));
		return receiver;
	}

	public void submitCode(Handler h, String number, String code) {
		// After confirming the code, the task checks the same number's CRBT status and answers 107
		// or 108.
		executor.execute(new ApiTask(SUBMIT_CODE, h, number, code));
	}

	public void saveAccount(String number, String code) {
		// No handler is given: the SAVE_ACCOUNT case never calls send, so null does no harm.
		executor.execute(new ApiTask(SAVE_ACCOUNT, null, number, code));
	}

	public void submitSceneCode(Handler h, String number, String token, String code) {
		// number is not queued; the task passes only token and code to verifyOrder and then sends
		// 119 whatever the result.
		executor.execute(new ApiTask(SUBMIT_SCENE_CODE, h, token, code));
	}

	/**
	 * Plays ringCode from start for playMs, then defaultRing. The rest is handed back with the
	 * answer, so the handler can store what is playing.
	 */
	public void startCrbtRing(Context ctx, String label, Handler h, String number, String start, String playMs,
			int mode1, int mode2, String ringCode, String stateName, String ringName, String iconUrl,
			String bgUrl, String defaultRing) {
		HttpUtil.logMessage(TAG, label + " " + ringCode + " " + playMs);
		// START_RING reads args by position, so this order must match the indexes in ApiTask.run.
		executor.execute(new ApiTask(START_RING, h, number, start, playMs, mode1, mode2, ringCode, stateName,
				ringName, iconUrl, bgUrl, defaultRing));
	}

	public void loadRingMusic(Handler h, String ringId) {
		// Answers 132 with "ring_file_tag", the downloaded File or null.
		executor.execute(new ApiTask(RING_MUSIC, h, ringId));
	}

	public void loadImage(Handler h, String url) {
		// Answers ImageCacheTool.READ_PRE_IMAGE with "image" and "url" from the cache or the
		// network; if both fail, nothing is sent.
		executor.execute(new ApiTask(IMAGE, h, url));
	}

	public void clearCache(Handler h, String packageName) {
		// packageName is not passed on; the task clears the image cache and then sends 135.
		executor.execute(new ApiTask(CLEAR_CACHE, h));
	}

	public void uploadRecord(Handler h, String number, String wavPath, String name) {
		// Answers 126 when the upload gets HTTP 200, else 127.
		executor.execute(new ApiTask(UPLOAD_RECORD, h, number, wavPath, name));
	}

	private BroadcastReceiver registerSmsReceiver(Context ctx, Handler h) {
		BroadcastReceiver receiver = new SmsCodeReceiver(h);
		// Receiving this system broadcast needs the RECEIVE_SMS permission.
		ctx.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		return receiver;
	}

	private static void send(Handler h, int what, Bundle data) {
		// obtainMessage targets h, so sendMessage delivers it on h's thread.
		Message msg = h.obtainMessage(what);
		if (data != null) msg.setData(data);
		h.sendMessage(msg);
	}

	/** 107 with "crbt_rs" (Y/N), or 108 */
	private static void answerCrbtStatus(SceneApi api, Handler h, String number) {
		// A null answer stands for failure and is reported as 108.
		String rs = api.getUserResponse(number);
		if (rs == null) {
			send(h, 108, null);
			return;
		}
		Bundle data = new Bundle();
		data.putString("crbt_rs", rs);
		send(h, 107, data);
	}

	/** the ring's audio in the "ring" folder on external storage, or null */
	private static File downloadRing(String ringId) {
		File file = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "ring");
			// The result of mkdirs is ignored; it is false also when the folder already exists.
			dir.mkdirs();
			// Named by ringId, so a second download of the same ring overwrites the earlier file.
			file = new File(dir, ringId);
			HttpURLConnection con = (HttpURLConnection) new URL(new SceneApi().buildRingUrl(ringId)).openConnection();
			con.setConnectTimeout(AppConfig.getConnectionTimeout());
			con.setReadTimeout(AppConfig.getReadTimeout());
			// On a non-200 answer the file has not been opened yet, so there is nothing to delete.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			copy(con.getInputStream(), new FileOutputStream(file));
			con.disconnect();
			return file;
		} catch (Exception e) {
			HttpUtil.logError(TAG, e);
			// Removes a partly written file; delete on a file that was never created just returns
			// false.
			if (file != null) file.delete();
			return null;
		}
	}

	/** POSTs the .wav to api_url + "record": true on HTTP 200 */
	private static boolean postRecord(String number, String wavPath, String name) {
		try {
			// apikey and name are URL-encoded as UTF-8 and joined onto the "record" path as query
			// parameters.
			String url = AppConfig.getApiUrl() + "record?apikey=" + URLEncoder.encode(AppConfig.getApiKey(), "UTF-8")
					+ "&number=" + number + "&name=" + URLEncoder.encode(name, "UTF-8");
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(AppConfig.getConnectionTimeout());
			con.setReadTimeout(AppConfig.getReadTimeout());
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "audio/wav");
			con.setDoOutput(true);
			// The body is the raw .wav bytes; copy closes the connection's output stream, which
			// ends the request body.
			copy(new FileInputStream(wavPath), con.getOutputStream());
			// getResponseCode waits for the server's answer.
			int code = con.getResponseCode();
			con.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			HttpUtil.logError(TAG, e);
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream; each pass writes only the n bytes just read.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			// Both streams are closed even when the copy throws.
			in.close();
			out.close();
		}
	}

	/**
	 * One server call and its answer, run on the executor.
	 */
	private static class ApiTask implements Runnable {
		final int kind;
		final Handler handler;
		/**
		 * Variadic: int arguments arrive boxed as Integer, so the cases cast them back by index.
		 */
		final Object[] args;

		ApiTask(int kind, Handler handler, Object... args) {
			this.kind = kind;
			this.handler = handler;
			this.args = args;
		}

		private String arg(int i) {
			// Throws ClassCastException when the argument at i is not a String.
			return (String) args[i];
		}

		@Override
		public void run() {
			SceneApi api = new SceneApi();
			Bundle data = new Bundle();
			switch (kind) {
			case SCENE_VERSION:
				data.putStringArray("scene_version", api.getLatestVersion());
				send(handler, 124, data);
				break;
			case DEFAULT_SCENES: {
				List list = api.getSceneList(1);
				if (list == null) {
					send(handler, 130, null);
					break;
				}
				// The list is wrapped in SceneListHolder, as putSerializable needs a Serializable
				// value.
				data.putSerializable("scenes", new SceneListHolder(list));
				send(handler, 129, data);
				break;
			}
			case SCENE_LIST: {
				List list = api.getSceneList((Integer) args[0]);
				if (list == null) {
					send(handler, 130, null);
					break;
				}
				data.putSerializable("scenes", new SceneListHolder(list));
				data.putInt("sceneVersion", (Integer) args[1]);
				send(handler, 103, data);
				break;
			}
			case BIND_NUMBER: {
				String number = api.queryUserByImsi(arg(0));
				if (number == null) {
					send(handler, 106, null);
					break;
				}
				data.putString("user_phonenumber", number);
				send(handler, 105, data);
				break;
			}
			case CRBT_STATUS:
				answerCrbtStatus(api, handler, arg(0));
				break;
			case DEFAULT_RING:
				data.putStringArray("default_crbt_rs", api.getRingtoneDetail(arg(0)));
				send(handler, 113, data);
				break;
			case APP_UPDATE: {
				String[] versions = api.getVersionInfo();
				if (versions == null) {
					send(handler, 102, null);
					break;
				}
				data.putStringArray("versions", versions);
				send(handler, 101, data);
				break;
			}
			case SET_RING: {
				String[] rs = api.checkRingtone(arg(0), arg(1));
				if (rs == null) {
					send(handler, 120, null);
					break;
				}
				data.putBoolean("has_ring_tag", "200".equals(rs[0]));
				send(handler, 131, data);
				break;
			}
			case RING_BOX_CODE:
				// No message is sent; the SMS receiver registered by requestCode delivers the
				// answer.
				api.printRingBox(arg(0));
				break;
			case USER_CODE:
				api.queryUserByNumber(arg(0));
				break;
			case VERIFY_CODE:
				data.putString("code", api.queryUserByNumber(arg(0)));
				send(handler, 134, data);
				break;
			case SUBMIT_CODE:
				api.confirmUserCode(arg(0), arg(1));
				// Reuses the status check, so the handler learns the CRBT state right after the
				// confirmation.
				answerCrbtStatus(api, handler, arg(0));
				break;
			case SAVE_ACCOUNT:
				api.confirmUserCode(arg(0), arg(1));
				break;
			case SUBMIT_SCENE_CODE:
				api.verifyOrder(arg(0), arg(1));
				// Sent without checking what verifyOrder returned.
				send(handler, 119, null);
				break;
			case START_RING: {
				// args: number, start, playMs, mode1, mode2, ringCode, stateName, ringName, iconUrl, bgUrl, defaultRing
				String info = api.saveScene(arg(0), arg(1), arg(2), (Integer) args[3], (Integer) args[4], arg(5), arg(10));
				data.putString("launch_scene", info);
				data.putString("ringName", arg(7));
				data.putString("iconUrl", arg(8));
				data.putString("bgUrl", arg(9));
				data.putString("stateName", arg(6));
				data.putString("ringCode", arg(5));
				// The end time is now plus playMs, so a playMs of "600000" gives ten minutes
				// ahead; a non-numeric playMs throws here, and no 128 is sent.
				data.putLong("sceneettime", System.currentTimeMillis() + Long.parseLong(arg(2)));
				send(handler, 128, data);
				break;
			}
			case RING_MUSIC:
				// File is Serializable; null means the download failed.
				data.putSerializable("ring_file_tag", downloadRing(arg(0)));
				send(handler, 132, data);
				break;
			case IMAGE: {
				String url = arg(0);
				ImageCacheTool cache = ImageCacheTool.getInstance();
				// fileExist returns a record on a cache hit and null otherwise.
				ImageCacheTool.ImageRecord record = cache.fileExist(url);
				Bitmap bitmap = record != null ? record.image : null;
				if (bitmap == null) {
					try {
						bitmap = HttpUtil.loadBitmap(new URL(url));
					} catch (Exception e) {
						HttpUtil.logError(TAG, e);
					}
					// Neither cache nor network gave a bitmap, so the handler hears nothing for
					// this url.
					if (bitmap == null) break;
					// Only freshly downloaded bitmaps are written back, so the next request for
					// this url hits the cache.
					cache.nonSyncSaveBmpToSd(bitmap, url);
				}
				data.putSerializable("image", new BitmapHolder(bitmap));
				data.putString("url", url);
				send(handler, ImageCacheTool.READ_PRE_IMAGE, data);
				break;
			}
			case CLEAR_CACHE:
				ImageCacheTool.getInstance().clearAllCache(handler);
				// Sent only after clearAllCache returns, since both run on this worker thread.
				send(handler, 135, null);
				break;
			case UPLOAD_RECORD:
				send(handler, postRecord(arg(0), arg(1), arg(2)) ? 126 : 127, null);
				break;
			default:
				// Unknown kinds send nothing.
				break;
			}
		}
	}
}

/*
 * Static helpers with no state of their own: logging that swaps null tags and messages for the
 * text "null", short toasts, a blocking bitmap fetch bounded by AppConfig's timeouts, and checks
 * of connectivity, the SIM's subscriber id, and whether the "sceneVersionId" preference exists.
 */
package com.meltavik.scenemanager.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.meltavik.scenemanager.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Logging, toasts, image download and the phone's network and SIM state.
 */
public class HttpUtil {

	private static final String TAG = "SceneManager";

	public static void logMessage(String tag, String msg) {
		// Log rejects a null message, so both values are replaced before the call.
		Log.d(tag != null ? tag : "null", msg != null ? msg : "null");
	}

	public static void log(String msg) {
		logMessage(TAG, msg);
	}

	public static void logError(String tag, Throwable e) {
		Log.e(tag != null ? tag : "null", String.valueOf(e), e);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns null when the download or the decoding fails.
	 */
	public static Bitmap loadBitmap(URL url) {
		// Declared outside the try so that finally can disconnect even when opening or reading
		// throws.
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(AppConfig.getConnectionTimeout());
			con.setReadTimeout(AppConfig.getReadTimeout());
			InputStream in = con.getInputStream();
			// decodeStream returns null for bytes that are not an image, so callers get null for
			// that case too, not only for network errors. The whole fetch blocks the calling
			// thread for up to both timeouts.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			logMessage(TAG, "loadBitmap " + url + ": " + e);
			return null;
		} finally {
			if (con != null) con.disconnect();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which is treated as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The IMSI, or null when it can't be read.
	 */
	public static String getSubscriberId(Context context) {
		try {
			// Uses the application context, so a short-lived activity context is not tied to the
			// system service.
			TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Throws SecurityException without READ_PHONE_STATE. That case is caught below and
			// becomes null, and the tests grant the permission for this reason.
			return tm.getSubscriberId();
		} catch (Exception e) {
			logMessage(TAG, "getSubscriberId: " + e);
			return null;
		}
	}

	/**
	 * True until a scene version has been stored.
	 */
	public static boolean isFirstLaunch(Context context) {
		// Only whether the key exists counts, not its value.
		return !PreferenceManager.getDefaultSharedPreferences(context).contains("sceneVersionId");
	}
}

/*
 * Caches bitmaps as PNG files under a directory on external storage, one file per URL, with the
 * name taken from the URL's last path segment. A single shared instance comes from getInstance.
 * Saves and reads can run on SceneTaskManager.executor, and reads report back to a caller Handler
 * with READ_PRE_IMAGE or READ_PRE_IMAGE_FAIL messages. Before a save, removeCache may delete the
 * oldest cache files when the directory grows past CACHE_SIZE MB or free space falls below
 * FREE_SD_SPACE_NEEDED_TO_CACHE MB, and it drops the target file if it is over a day old. Reading
 * a file resets its modified time, so recently read images are pruned later.
 */
package com.meltavik.scenemanager.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.meltavik.scenemanager.api.SceneTaskManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 用于缓存图片的工具类。
 */
public class ImageCacheTool {
	/**
	 * Below this many free MB, saves are skipped and removeCache prunes.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 50;// 单位M
	private static final double MB = 1024.0 * 1024.0;
	private static final String TAG = "ImageCacheTool";
	private static final String CACHE_SUFFIX = ".cache";
	public static final String IMAGE_TAG = "image_tag";
	public static final String IMAGE_INDEX = "image_index";
	/**
	 * Size limit in MB, compared against the total length of files whose names contain
	 * CACHE_SUFFIX: 30 MB is 31,457,280 bytes.
	 */
	private static final int CACHE_SIZE = 30;
	private static final String APP_NAME = "com.meltavik.scenemanager";
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, which fits in an int.
	 */
	private static final long MAX_CACHE_AGE = 24 * 3600 * 1000;
	private String cacheDir;
	/**
	 * Set by saveBitmapToSd before it calls removeCache and cleared at the end of removeCache, so
	 * saves that find it set skip pruning. Being volatile, its writes are seen across executor
	 * threads.
	 */
	private volatile boolean isRemoving = false;

	/**
	 * Each file's time is read once per sort and stays fixed for that sort, which keeps the
	 * comparator consistent even if files change on disk meanwhile.
	 */
	static HashMap<File, Long> comparatorFiles = new HashMap<File, Long>();// 用于FileLastModifSort比较器中对文件最后修改时间的引用。

	/**
	 * READ_PRE_IMAGE carries the record and index, READ_PRE_IMAGE_FAIL carries no data, and
	 * DELETE_FILE carries the path under the key "file".
	 */
	public static final int READ_PRE_IMAGE = 118;
	public static final int READ_PRE_IMAGE_FAIL = 120;
	public static final int DELETE_FILE = 123;

	private void log(String m) {
		if (m == null) {
			m = "null";
		}
		Log.v(TAG, m);
	}

	private void log(String t, String m) {
		if (t == null) {
			t = "null";
		}
		if (m == null) {
			m = "null";
		}
		Log.v(t, m);
	}

	private static ImageCacheTool instance;

	/**
	 * Synchronized so that concurrent first calls build only one instance. cacheDir is relative
	 * and is later joined to the external storage path.
	 */
	public synchronized static ImageCacheTool getInstance() {
		if (instance == null) {
			instance = new ImageCacheTool();
			instance.cacheDir = "data/" + APP_NAME + "/" + "imgCache";
		}
		return instance;
	}

	/**
	 * 清空用于缓存图片所在文件夹下的所有缓存文件。
	 */
	public void clearAllCache(Handler obsHandler) {
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			// When external storage is not mounted, nothing is deleted and no message is sent.
			File dir = new File(getSDPath() + "/" + cacheDir);
			deleteDir(dir, obsHandler);
		}
	}

	/**
	 * 递归删除目录下的文件，每删除一个文件向obsHandler发送一条DELETE_FILE消息。
	 */
	private void deleteDir(File dir, Handler obsHandler) {
		// listFiles returns null for a missing or unreadable path, which also ends the recursion
		// on plain files.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f != null) {
				if (f.isDirectory()) {
					// Children are emptied first because File.delete fails on a directory that is
					// not empty.
					deleteDir(f, obsHandler);
				}
				// The message is sent before the delete and whatever its result, so it reports an
				// attempt rather than a confirmed removal.
				Message m = obsHandler.obtainMessage();
				m.what = DELETE_FILE;
				Bundle data = new Bundle();
				data.putString("file", f.getPath());
				m.setData(data);
				obsHandler.sendMessage(m);
				f.delete();
			}
		}
	}

	/**
	 * The bitmap is recycled once the save finishes, so the caller must not use it afterwards.
	 */
	public void nonSyncSaveBmpToSdThenRecycle(Bitmap bm, String url) {
		SceneTaskManager.executor.execute(new SaveImageToSdThenRecycleThread(bm,
				url));
	}

	/**
	 * Like the method above, but the bitmap stays usable after the save.
	 */
	public void nonSyncSaveBmpToSd(Bitmap bm, String url) {
		SceneTaskManager.executor.execute(new SaveThread(bm, url));
	}

	/**
	 * 将一张图片bm存储到缓存目录中，必要时先清理旧的缓存文件。
	 * <p>
	 * 此方法一定是要在非UI线程中调用 <br>
	 * 缓存文件名由url决定。
	 */
	public void saveBitmapToSd(Bitmap bm, String url) {
		// url must be non-null and contain '/', because the name conversion runs before any check.
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		// 判断是否需要删除图片缓存
		if (isRemoving == false) {
			isRemoving = true;
			removeCache(url);
		}
		log(TAG, "SaveToSDcard:" + url);
		// Pruning above has already run even when the bitmap turns out to be unusable.
		if (bm == null || bm.isRecycled()) {
			log(TAG, "Trying to save null or recycled bitmap");
			return;
		}
		// 判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			log(TAG, "Low free space on sd, do not cache");
			return;
		}
		String filepath = dir + "/" + filename;
		File file = new File(filepath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream outStream = null;
		try {
			// createNewFile returns false for an existing file, and the stream then overwrites it.
			file.createNewFile();
			outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 is ignored.
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
		} catch (FileNotFoundException eFile) {
			// Failures are only logged, so the caller gets no signal and a partly written file may
			// remain.
			log(TAG, "FileNotFoundException");
		} catch (IOException eIo) {
			log(TAG, "IOException" + eIo.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					log(TAG, "IOException" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns true only when the cached file existed and was removed. A blank URL returns false.
	 */
	public boolean deleteFile(String url) {
		if (url == null || "".equals(url.trim())) {
			log(TAG, "Null bitmap");
			return false;
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		String filepath = dir + "/" + filename;
		File file = new File(filepath);
		if (file.exists()) {
			if (file.delete()) {
				return true;
			}
		}
		return false;
	}

	public boolean isFileExist(String url) {
		if (url == null || "".equals(url.trim())) {
			log(TAG, "Null bitmap");
			return false;
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		String filepath = dir + "/" + filename;
		File file = new File(filepath);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	private class SaveImageToSdThenRecycleThread implements Runnable {

		private Bitmap bitmap;
		private String url;

		public SaveImageToSdThenRecycleThread(Bitmap bm, String url) {
			this.bitmap = bm;
			this.url = url;
		}

		public void run() {
			// bitmap must be non-null, because recycle is called on it whatever the save did.
			ImageCacheTool.this.saveBitmapToSd(this.bitmap, this.url);
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void nonSyncReadFile(int index, String url, Handler handler) {
		log(TAG, "nonSyncReadFile:" + url);
		SceneTaskManager.executor.execute(new NoSyncReadFileThread(index, url,
				handler));
	}

	public class NoSyncReadFileThread implements Runnable {
		private String url;
		private Handler mHandler;
		private int position;

		public NoSyncReadFileThread(int index, String url, Handler handler) {
			this.mHandler = handler;
			this.url = url;
			this.position = index;
		}

		public void run() {
			// Decoding happens on the executor thread, and only the result is handed to the
			// Handler's thread.
			ImageRecord b = fileExist(url);
			if (b != null) {
				Bundle bData = new Bundle();
				// The index tells the receiver which requested slot the image belongs to.
				bData.putInt(IMAGE_INDEX, position);
				bData.putSerializable(IMAGE_TAG, b);
				Message msg = new Message();
				msg.setData(bData);
				msg.what = READ_PRE_IMAGE;
				mHandler.sendMessage(msg);
			} else {
				log(TAG, "nonSyncReadFile:" + url + "Load NULL!");
				mHandler.sendEmptyMessage(READ_PRE_IMAGE_FAIL);
			}
		}

	}

	private class SaveThread implements Runnable {

		private Bitmap bitmap;
		private String url;

		public SaveThread(Bitmap bm, String url) {
			this.bitmap = bm;
			this.url = url;
		}

		public void run() {
			ImageCacheTool.this.saveBitmapToSd(this.bitmap, this.url);
			bitmap = null;
		}
	}

	/**
	 * 内部封装类
	 */
	public class ImageRecord implements Serializable {

		public Bitmap image;
		public String url;

		public ImageRecord(Bitmap bitmap, String url) {
			this.image = bitmap;
			this.url = url;
		}
	}

	/**
	 * Returns null for a blank URL, a missing file, an undecodable file, or an OutOfMemoryError
	 * while decoding. An existing file has its modified time set to now first, which keeps it
	 * among the newest during pruning and restarts its one-day expiry.
	 */
	public ImageRecord fileExist(String url) {
		if (url == null || "".equals(url.trim())) {
			log("Null bitmap");
			return null;
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		String filepath = dir + "/" + filename;
		File file = new File(filepath);
		ImageRecord rm = null;
		if (file.exists()) {
			this.updateFileTime(dir, filename);
			Bitmap b;
			try {
				b = BitmapFactory.decodeFile(file.getPath());
				if (b != null) {
					rm = new ImageRecord(b, url);
				}
			} catch (OutOfMemoryError e) {
				log(e.toString());
			}
		}
		return rm;
	}

	/**
	 * 把URL转变为文件名。
	 */
	private String convertUrlToFileName(String url) {
		return url.subSequence(url.lastIndexOf('/'), url.length()) + CACHE_SUFFIX;
	}

	/**
	 * 注意:调用该方法前请先检查SD卡是否存在。 获取缓存目录，不存在时创建。
	 */
	private String getDirectory() {
		// When storage is not mounted, getSDPath gives "" and this becomes "/data/...", which
		// still has the four characters the substring needs.
		String dir = getSDPath() + "/" + cacheDir + "/";
		if (dir.substring(0, 4).equals("/mnt")) {
			// replace removes every "/mnt" in the path, not only the leading one:
			// "/mnt/sdcard/data/..." becomes "/sdcard/data/...".
			dir = dir.replace("/mnt", "");
		}
		File file = new File(dir);
		if (!file.exists()) {
			Log.e(TAG, "create dir");
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * 获得当前sdcard的目录路径。
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * 获得当前sdcard的空闲空间。
	 * 
	 * @return 返回大小，单位为M
	 */
	private int freeSpaceOnSd() {
		int ret = 0;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as doubles avoids int overflow. For example, 100,000 blocks of 4096 bytes is
		// 409,600,000 bytes, which is 390 MB after truncation.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize());
		ret = (int) (sdFreeMB / MB);
		return ret;
	}

	/**
	 * 修改文件的最后修改时间。
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		// The boolean result of setLastModified is not checked, so a failed update goes unnoticed.
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 在SDcard中的缓存文件是否满足条件，如果已经满了，就删除旧的缓存文件。<br>
	 * 由于在之前定义的缓存目录中，不只有一类型的文件，因此在此检查并不能完成比较准确的缓存大小检查。<br>
	 * 不过，这样依然可以作为一个缓存清理的方法。
	 */
	private synchronized void removeCache(String url) {
		String dirPath = this.getDirectory();
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			long dirSize = 0L;
			for (int i = 0; i < files.length; i++) {
				// Other files in the directory add nothing to the size but still count toward
				// removeFactor below.
				if (files[i].getName().contains(CACHE_SUFFIX))
					dirSize += files[i].length();
			}
			// 如果图片缓存文件夹大于缓存大小或者sdcard卡可用空间小于预定大小将删除40%的最老的缓存文件
			if ((CACHE_SIZE * MB) < dirSize
					|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// Forty percent of all entries plus one, truncated; e.g. 10 files gives 5. Only
				// names with CACHE_SUFFIX are deleted among them.
				int removeFactor = (int) (0.4 * files.length + 1);
				try {
					// The comparator sorts oldest first. If the sort throws, the catch lets
					// deletion go on over an array that may be only partly sorted.
					Arrays.sort(files, new FileLastModifSort());
				} catch (IllegalArgumentException e) {
					log(e.getMessage());
				}
				comparatorFiles.clear();// 删除时才清除,在此只是做删除0.4的文件时进行清理
				Log.i(TAG, "Clear 40% cache files for new cache");
				// The bound on files.length matters for small arrays: 1 file gives a removeFactor
				// of 1, and 2 files give 1 as well.
				for (int i = 0; i < removeFactor && files.length > i; i++) {
					if (files[i].getName().contains(CACHE_SUFFIX)) {
						files[i].delete();
					}
				}
			}
			// The expiry check runs whether or not pruning happened, and only for the file about
			// to be written.
			String filename = this.convertUrlToFileName(url);
			this.removeExpiredCache(dirPath, filename);
		}
		// The flag is reset here, at the end of the pass, so saves that start during the pass skip
		// pruning.
		this.isRemoving = false;
	}

	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		// lastModified returns 0 for a missing file, so there is nothing to expire.
		if (file.lastModified() == 0) {
			return;
		}
		long localModifiedMiTime = file.lastModified();
		long currentMiTime = System.currentTimeMillis();
		// A file last written or read 25 hours ago is 90,000,000 ms old, which is over 86,400,000,
		// so it is deleted.
		if ((currentMiTime - localModifiedMiTime) > MAX_CACHE_AGE) {
			Log.i(TAG, "Clear some expiredcache files");
			file.delete();
		}
	}

	class FileLastModifSort implements Comparator<File> {

		/**
		 * The first lookup stores the file's time in comparatorFiles, and later lookups in the
		 * same sort reuse it. A null file counts as time 0.
		 */
		private Long getLastModifTime(File f) {
			Long l = 0l;
			if (f == null) {
				l = 0l;
			} else if (comparatorFiles.containsKey(f)) {
				l = comparatorFiles.get(f);
			} else {
				comparatorFiles.put(f, f.lastModified());
				l = f.lastModified();
			}
			return l;
		}

		public int compare(File arg0, File arg1) {
			long first = getLastModifTime(arg0);
			long second = getLastModifTime(arg1);
			// An older file compares lower and so sorts first, which puts the deletion candidates
			// at the front.
			return first > second ? 1 : first == second ? 0 : -1;
		}
	}
}

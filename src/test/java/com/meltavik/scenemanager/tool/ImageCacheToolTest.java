/*
 * Tests the SD-card image cache on mounted Robolectric external storage, with free space
 * registered through ShadowStatFs. The tests make cache files directly with a chosen size and age,
 * call saveBitmapToSd, then read the folder to see which files the save removed.
 */
package com.meltavik.scenemanager.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheToolTest {

	final ImageCacheTool cache = ImageCacheTool.getInstance();
	File dir;

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000); // ~390 MB free
		dir = new File(sd, "data/com.meltavik.scenemanager/imgCache");
	}

	/**
	 * Makes a file of mb MiB without writing data (5 gives 5 << 20 = 5,242,880 bytes) and
	 * backdates it by ageMs, so the test decides which file counts as oldest.
	 */
	File cached(String name, long mb, long ageMs) throws Exception {
		File f = new File(dir, name);
		dir.mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(mb << 20);
		}
		f.setLastModified(System.currentTimeMillis() - ageMs);
		return f;
	}

	/** The file is named after the URL's last part; a save past 30 MB first removes the oldest 40 % (+1) cache files. */
	@Test
	public void namesAndRemovalOfTheOldest() throws Exception {
		cache.saveBitmapToSd(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://h/icons/a.png");
		assertTrue(new File(dir, "a.png.cache").isFile());
		assertTrue(cache.isFileExist("http://other/b/a.png"));

		File[] f = new File[5];
		for (int i = 0; i < 5; i++) f[i] = cached(i + ".cache", 5, 60000 - i * 1000);
		File other = cached("note.txt", 0, 70000);
		// A null bitmap adds no file, as the count of 7 shows, but the save still runs the size
		// check.
		cache.saveBitmapToSd(null, "http://h/x.png");
		assertEquals(7, dir.list().length); // 25 MB: not past the size

		// Growing 4.cache to 11 MB makes the total 31 MB, past the 30 MB limit.
		f[4] = cached("4.cache", 11, 56000);
		// By age, the three oldest are note.txt at 70 s, 0.cache at 60 s and 1.cache at 59 s;
		// a.png.cache is the newest.
		cache.saveBitmapToSd(null, "http://h/x.png");
		// 7 files: (int) (0.4 * 7 + 1) = 3 oldest, of which note.txt is kept
		assertFalse(f[0].exists() || f[1].exists());
		assertTrue(other.exists() && f[2].exists() && f[3].exists() && f[4].exists());
	}

	/** The saved URL's own file is dropped once expired, and kept while fresh. */
	@Test
	public void expiry() throws Exception {
		// Both files are empty, so the size sweep cannot be what removes one; only their age
		// differs.
		File old = cached("old.png.cache", 0, 2 * 86400000L);
		File fresh = cached("new.png.cache", 0, 10000);
		cache.saveBitmapToSd(null, "http://h/old.png");
		cache.saveBitmapToSd(null, "http://h/new.png");
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	/** clearAllCache reports each deleted entry (123, "file"), a folder's content before the folder. */
	@Test
	public void clearReportsEachFile() throws Exception {
		File a = cached("a.cache", 0, 0);
		File sub = new File(dir, "sub");
		sub.mkdirs();
		File b = new File(sub, "b.cache");
		b.createNewFile();
		List<String> got = new ArrayList<>();
		// Records each message as "what file" on the main looper.
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.getData().getString("file")));
		cache.clearAllCache(h);
		// Runs the messages posted to the main looper so got is filled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, got.size());
		assertTrue(got.containsAll(Arrays.asList("123 " + a.getPath(), "123 " + b.getPath(), "123 " + sub.getPath())));
		assertTrue(got.indexOf("123 " + b.getPath()) < got.indexOf("123 " + sub.getPath()));
		// The cache folder itself stays; only its content is removed.
		assertEquals(0, dir.list().length);
	}
}

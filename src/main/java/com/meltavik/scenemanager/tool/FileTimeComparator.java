package com.meltavik.scenemanager.tool;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by modification time, oldest first; a null file sorts as time 0. Times are memoised
 * in ImageCacheTool.comparatorFiles so a file touched mid-sort keeps one key.
 */
class FileTimeComparator implements Comparator {
	final ImageCacheTool imageCache;

	FileTimeComparator(ImageCacheTool f){
		imageCache = f;
	}

	private Long getTimestamp(File file) {
		Long time;
		if (file == null)
			time = 0L;
		else if (ImageCacheTool.comparatorFiles.containsKey(file))
			time = ImageCacheTool.comparatorFiles.get(file);
		else {
			ImageCacheTool.comparatorFiles.put(file, file.lastModified());
			time = file.lastModified();
		}
		return time;
	}

	public int compareFiles(File f1, File f2) {
		long time1 = getTimestamp(f1);
		long time2 = getTimestamp(f2);
		return time1 == time2 ? 0 : time1 > time2 ? 1 : -1;
	}

	@Override
	public int compare(Object f1, Object f2) {
		return compareFiles((File) f1, (File) f2);
	}
}

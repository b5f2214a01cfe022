/*
 * Finishes a recording and sends it, in dependent order: it saves the raw data, converts
 * outputPath into the .wav file at wavPath, then uploads that file under recordName. The results
 * arrive on the activity's handler.
 */
package com.meltavik.scenemanager.activity;

import com.meltavik.scenemanager.App;

class RecorderUploadRunnable implements Runnable {
	final RecorderActivity activity;

	RecorderUploadRunnable(RecorderActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.saveRecording();
		activity.convertRawToWav(activity.outputPath, activity.wavPath);
		activity.uploader.uploadRecord(activity.handler, App.userNumber, activity.wavPath, activity.recordName);
	}
}

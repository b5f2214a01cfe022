package com.meltavik.scenemanager.activity;

class RecorderUploadRunnable implements Runnable {
	final RecorderActivity activity;

	RecorderUploadRunnable(RecorderActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.saveRecording();
		activity.convertRawToWav(activity.outputPath, activity.uploadUrl);
	}
}

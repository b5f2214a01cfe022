package com.meltavik.scenemanager.activity;

class RecorderUploadRunnable implements Runnable {
	final RecorderActivity activity;

	RecorderUploadRunnable(RecorderActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.prepareUpload();
		activity.uploadRecording(activity.uploadTarget, activity.recorderPath);
	}
}

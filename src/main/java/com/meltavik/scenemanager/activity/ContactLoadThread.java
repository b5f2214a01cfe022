package com.meltavik.scenemanager.activity;

class ContactLoadThread extends Thread {
	final InviteActivity activity;

	public ContactLoadThread(InviteActivity a) {
		activity = a;
		start();
	}

	@Override
	public void run() {
		super.run();
		activity.contacts = activity.loadContacts();
		// Jumps ahead of queued messages so the list updates right after loading.
		activity.handler.postAtFrontOfQueue(activity.loadContactsTask);
	}
}

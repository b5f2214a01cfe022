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
		// fills the shared map; its null for no contacts leaves the map as it is
		activity.loadContacts();
		// Jumps ahead of queued messages so the list updates right after loading.
		activity.handler.postAtFrontOfQueue(activity.listUpdater);
	}
}

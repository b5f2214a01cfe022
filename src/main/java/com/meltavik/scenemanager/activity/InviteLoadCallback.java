/*
 * Pull-to-refresh callback for the invite screen, which starts a new contact-loading thread on
 * every refresh.
 */
package com.meltavik.scenemanager.activity;

import com.meltavik.scenemanager.tool.RefreshCallback;

class InviteLoadCallback implements RefreshCallback {
	final InviteActivity activity;

	InviteLoadCallback(InviteActivity a) {
		activity = a;
	}

	@Override
	public void refresh() {
		// the thread starts itself
		new ContactLoadThread(activity);
	}
}

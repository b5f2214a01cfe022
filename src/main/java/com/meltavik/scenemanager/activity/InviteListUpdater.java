package com.meltavik.scenemanager.activity;

import android.widget.SimpleAdapter;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.HttpUtil;

import java.util.ArrayList;

class InviteListUpdater implements Runnable {
	final InviteActivity activity;

	InviteListUpdater(InviteActivity a) {
		activity = a;
	}

	/**
	 * The adapter is built on the first run; later runs refill its list from the map (the same
	 * entry maps, so the ticks stay) and notify it. An empty map shows a toast. Either way the
	 * refresh and the progress end.
	 */
	@Override
	public void run() {
		if (activity.contacts != null && activity.contacts.size() != 0) {
			if (activity.adapter == null) {
				activity.contactItems = new ArrayList(activity.contacts.values());
				activity.adapter = new SimpleAdapter(activity, activity.contactItems,
						R.layout.invite_item, new String[] { "checked", "text" },
						new int[] { R.id.invite_item_cb, R.id.invite_item_txt });
				activity.contactList.setAdapter(activity.adapter);
			} else {
				activity.contactItems.clear();
				activity.contactItems.addAll(activity.contacts.values());
				activity.adapter.notifyDataSetChanged();
			}
		} else {
			HttpUtil.showToast(activity, "没有读取到联系人.");
		}
		activity.contactList.onRefreshComplete();
		activity.dismissProgress();
	}
}

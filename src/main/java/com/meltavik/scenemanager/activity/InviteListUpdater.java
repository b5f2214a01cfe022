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
	 * The adapter is built only on the first run, from the values of contactMap at that moment.
	 * Later runs only notify it. A null or empty map just shows a toast.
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
			} else
				activity.adapter.notifyDataSetChanged();
			activity.contactList.onRefreshComplete();
			activity.dismissProgress();
		} else {
			HttpUtil.showToast(activity, "没有读取到联系人.");
		}
	}
}

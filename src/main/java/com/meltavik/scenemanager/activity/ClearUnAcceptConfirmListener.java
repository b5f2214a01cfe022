/*
 * Runs when the clear is confirmed: deletes the stored incoming-call rows, then empties the
 * in-memory records and refreshes the list.
 */
package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;

import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

class ClearUnAcceptConfirmListener implements
		DialogInterface.OnClickListener {

	final ClearUnAcceptClickListener parent;

	ClearUnAcceptConfirmListener(ClearUnAcceptClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		new SceneDatabaseHelper(parent.activity)
				.clearIncomingPhones();
		// The adapter takes its count from records, so an empty array followed by the notify shows
		// an empty list.
		parent.activity.records = new String[0][0];
		parent.activity.adapter.notifyDataSetChanged();
	}
}

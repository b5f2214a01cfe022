/*
 * Dialog listener bound to one list position; on click it sends an SMS to the number in column 0
 * of that record.
 */
package com.meltavik.scenemanager.activity;

import android.content.DialogInterface;

class UnAcceptPhoneOptionListener implements
		DialogInterface.OnClickListener {

	final UnAcceptPhoneActivity activity;
	private final int position;

	UnAcceptPhoneOptionListener(UnAcceptPhoneActivity activity,
			int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendSms(activity.records[position][0]);
	}
}

/*
 * On click, asks the user to confirm clearing every missed-call record, passing itself to the
 * confirm listener so that listener can reach the activity.
 */
package com.meltavik.scenemanager.activity;

import android.view.View;

class ClearUnAcceptClickListener implements View.OnClickListener {

	final UnAcceptPhoneActivity activity;

	ClearUnAcceptClickListener(UnAcceptPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showConfirm(
				"清楚全部未接来电记录？",
				new ClearUnAcceptConfirmListener(this));
	}
}

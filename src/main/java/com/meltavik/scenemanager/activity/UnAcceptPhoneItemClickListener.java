/*
 * Forwards a tap on a missed-call row to the activity's call-options dialog, using the row
 * position as the index into records.
 */
package com.meltavik.scenemanager.activity;

import android.view.View;
import android.widget.AdapterView;

class UnAcceptPhoneItemClickListener implements
		AdapterView.OnItemClickListener {

	final UnAcceptPhoneActivity activity;

	UnAcceptPhoneItemClickListener(UnAcceptPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.showCallOptions(position);
	}
}

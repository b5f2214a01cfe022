/*
 * Holds the number and time views of one missed-call row, so the adapter can refill a recycled row
 * without finding the views again.
 */
package com.meltavik.scenemanager.activity;

import android.widget.TextView;

class UnAcceptPhoneViewHolder {

	final UnAcceptPhoneActivity activity;

	TextView numberView;
	TextView timeView;

	public UnAcceptPhoneViewHolder(UnAcceptPhoneActivity activity,
			TextView numberView, TextView timeView) {
		this.activity = activity;
		this.numberView = numberView;
		this.timeView = timeView;
	}
}

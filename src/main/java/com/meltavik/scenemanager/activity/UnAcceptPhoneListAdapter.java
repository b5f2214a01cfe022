/*
 * Feeds the activity's records array to the missed-call list. Each record holds a number in column
 * 0 and a millisecond timestamp string in column 1. A row view is built once and then reused
 * through the view holder stored in its tag.
 */
package com.meltavik.scenemanager.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavik.scenemanager.R;

import java.util.Date;

class UnAcceptPhoneListAdapter extends BaseAdapter {

	final UnAcceptPhoneActivity activity;

	UnAcceptPhoneListAdapter(UnAcceptPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.records.length;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		UnAcceptPhoneViewHolder holder;
		if (view == null) {
			view = View.inflate(activity,
					R.layout.unaccept_list_item, null);
			TextView numberView = (TextView) view
					.findViewById(R.id.unaccept_item_number_tv);
			TextView timeView = (TextView) view
					.findViewById(R.id.unaccept_item_time_tv);
			holder = new UnAcceptPhoneViewHolder(activity,
					numberView, timeView);
			view.setTag(holder);
		}

		// Read back from the tag, so new rows and recycled rows take the same path.
		holder = (UnAcceptPhoneViewHolder) view.getTag();
		holder.numberView.setText(activity.records[i][0]);
		// Column 1 must parse as a long of epoch milliseconds; it is shown in the device's locale
		// format.
		holder.timeView.setText((new Date(Long
				.parseLong(activity.records[i][1]))).toLocaleString());

		return view;
	}
}

package com.meltavik.scenemanager.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose header row reloads it when tapped: PullToRefreshClickListener calls
 * prepareForRefresh() and onRefresh(); the owner calls onRefreshComplete() when done. The header is
 * no list item, so list positions are one ahead of the adapter's entries.
 */
public class PullToRefreshListView extends ListView {
	static final int TAP_TO_REFRESH = 1;
	static final int REFRESHING = 4;

	int refreshState = TAP_TO_REFRESH;
	private TextView header;
	private RefreshCallback refreshCallback;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		header.setPadding(0, padding, 0, padding);
		header.setText("点击刷新");
		header.setOnClickListener(new PullToRefreshClickListener(this));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(RefreshCallback callback) {
		refreshCallback = callback;
	}

	void prepareForRefresh() {
		refreshState = REFRESHING;
		header.setText("正在刷新...");
	}

	void onRefresh() {
		refreshCallback.refresh();
	}

	public void onRefreshComplete() {
		refreshState = TAP_TO_REFRESH;
		header.setText("点击刷新");
	}
}

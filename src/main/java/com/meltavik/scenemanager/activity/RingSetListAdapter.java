/*
 * Feeds SceneActivity's ring-setting expandable list: each group is one ring row of the selected
 * scene, labelled from activity.groupList, and each group has exactly one child, a settings panel
 * with two pickers and two buttons. The adapter keeps no data of its own. It reads and writes
 * fields on the activity: it stores the child's pickers there, caches generated collapsed
 * backgrounds in groupBackgrounds and records collapsed group views in groupViews.
 * notifyDataSetChanged refills groupList from selectedScene.rings, so calling it is how the list
 * picks up a newly selected scene.
 */
package com.meltavik.scenemanager.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.NumberListView;

import java.util.List;

/**
 * 铃音设置列表的适配器
 */
class RingSetListAdapter extends BaseExpandableListAdapter {
	final SceneActivity activity;
	
	RingSetListAdapter(SceneActivity act) {
		activity = act;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids come from positions alone. With one child per group, childPosition is always
		// 0, so group 3's child gets id 300.
		return groupPosition*100 + childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating and wiring happen only for a fresh view. A recycled convertView already
			// has its listeners, and the activity's hourPicker and minutePicker are assigned only
			// here.
			convertView = View.inflate(activity, R.layout.ring_set_lay, null);
			convertView.findViewById(R.id.btn_listener).setOnClickListener(activity.buttonClickListener);
			convertView.findViewById(R.id.btn_sure).setOnClickListener(activity.buttonClickListener);
			activity.hourPicker = (NumberListView)convertView.findViewById(R.id.numberListView1);
			activity.minutePicker = (NumberListView)convertView.findViewById(R.id.numberListView2);
		}
		// This is posted on every bind, even with a recycled view. After 500 ms,
		// SceneMessageHandler's case 407 sets the hour picker to 0 and the minute picker to 30.
		activity.messageHandler.sendEmptyMessageDelayed(407, 500);
		return convertView;
	}

	
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}
	
	
	@Override
	public int getGroupCount() {
		return activity.groupList.size();
	}
	
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.ring_group_lay, null);
		}
		
		if (groupPosition >= activity.groupList.size()) { //出现错误，应当阻止
			return convertView;
		}
		
		LinearLayout lay = (LinearLayout)convertView;
		RelativeLayout rlay = (RelativeLayout) lay.getChildAt(0);

		TextView groupText = (TextView)rlay.findViewById(R.id.ring_group_tx);
		// Labels are 1-based, so the group at position 1 titled Morning reads "2.Morning".
		groupText.setText((groupPosition+1)+"." + activity.groupList.get(groupPosition));

		ImageView groupIcon = (ImageView)rlay.findViewById(R.id.ring_group_iv);
		View line = rlay.findViewById(R.id.ring_group_vline);
		
		// Expansion is read from the activity's static sceneListView, not from the isExpanded
		// argument.
		boolean expanded = SceneActivity.sceneListView.isGroupExpanded(groupPosition);
		if (expanded) { //展开
			rlay.setBackgroundDrawable(activity.bgDrawable);
			groupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
			groupText.setTextColor(Color.WHITE);
			
			groupIcon.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			Drawable d = null;
			// A cached background is used when groupBackgrounds has a non-null entry at this
			// position. Otherwise a colour is derived from the position, and the new drawable is
			// appended to the cache.
			if (activity.groupBackgrounds.size()<=groupPosition || (d = activity.groupBackgrounds.get(groupPosition)) == null) {
				// Each position lowers the value by 1118481: position 0 gives 14407888, and
				// position 2 gives 14407888 - 2237962 = 12169926. The 0xffffff mask keeps 24 bits,
				// so even a negative result for a large position formats as six hex digits, which
				// Color.parseColor reads as an opaque colour.
				int defaultColor = 14407888 - 1118481*groupPosition;
				String hexColor = String.format("#%06x", defaultColor & 0xffffff);
				ColorDrawable background = new ColorDrawable(Color.parseColor(hexColor));
				rlay.setBackgroundDrawable(background);
				activity.groupBackgrounds.add(background);
			} else {
				rlay.setBackgroundDrawable(d);
			}
			groupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			groupText.setTextColor(Color.BLACK);
			groupIcon.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
			
			// groupViews holds the collapsed group views by position, growing when a new position
			// appears.
			if (groupPosition < activity.groupViews.size()) {
				activity.groupViews.set(groupPosition, convertView);
			} else {
				activity.groupViews.add(convertView);
			}
		}
		
		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids are computed purely from positions, so the list view matches views across a refresh
		// by position.
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// groupList is rebuilt after the super call. With no selected scene or no list it
		// stays empty, so getGroupCount returns 0.
		super.notifyDataSetChanged();
		activity.groupList.clear();
		if (activity.selectedScene == null || activity.selectedScene.rings == null )	return ;
		for (String[] row : (List<String[]>) activity.selectedScene.rings) {
			activity.groupList.add(row[0]);
		}		
	}
}

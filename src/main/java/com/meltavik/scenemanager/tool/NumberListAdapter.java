/*
 * Builds the rows of NumberListView: a centred TextView for each number, plus a blank row at each
 * end. Every numbered view is stored in list.itemMap under its position. NumberListScrollListener
 * and NumberListSelectHandler later read those views from the map to restyle them, without going
 * through the adapter.
 */
package com.meltavik.scenemanager.tool;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

class NumberListAdapter extends BaseAdapter {
	final NumberListView list;

	NumberListAdapter(NumberListView l){
		list = l;
	}
	
	@Override
	public int getCount() {
		// 因为添加了最前面和最后面的《滚空格》，命数要各加一
		return list.maxNumber + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = null;
		if (convertView == null) {
			text = new TextView(list.context);
			text.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			text.setGravity(Gravity.CENTER);
		} else {
			text = (TextView) convertView;
		}
		// Height and selection styling wait until itemHeight is known; while it is 0, rows keep
		// their default size and colour.
		if (list.itemHeight != 0) {
			text.setHeight(list.itemHeight);
			// The selected row uses selectedTextColor at 25dip; the others use textColor at 20dip.
			text.setTextColor(list.selectedPosition == position ? list.selectedTextColor
					: list.textColor);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					list.selectedPosition == position ? 25 : 20);
		}
		// Example: maxNumber 60 gives 62 rows; positions 1 to 60 show "00" to "59", and positions
		// 0 and 61 stay blank.
		if (position > 0 && position <= list.maxNumber) {
			// 转换为从00开始计时
			text.setText(String.format("%02d", position - 1));
			list.itemMap.put(position, text);
		} else {
			// 添加的滚空格
			text.setText("");
		}
		return text;
	}
}

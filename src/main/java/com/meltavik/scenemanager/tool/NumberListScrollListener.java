/*
 * Snaps NumberListView to whole rows when scrolling stops, and moves the highlight. onScroll only
 * remembers the first visible position. Once the list is idle and itemHeight is known,
 * onScrollStateChanged aligns the list on that row and highlights the row after it.
 */
package com.meltavik.scenemanager.tool;

import android.util.Log;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.TextView;

class NumberListScrollListener implements AbsListView.OnScrollListener{
	final NumberListView list;
	int scrollPosition;

	NumberListScrollListener(NumberListView l){
		list = l;
		scrollPosition=0;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
		scrollPosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& list.itemHeight != 0) {
			list.setSelection(scrollPosition);
			list.scrollBy(0, (int) (list.itemHeight * 0.3));
			TextView old = (TextView) list.itemMap.get(list.selectedPosition);
			if (old != null) {
				old.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
				old.setTextColor(list.textColor);
			}
			// The selected row is one past the first visible row, because row 0 is blank padding:
			// a first visible row of 0 selects row 1, which shows "00".
			list.selectedPosition = scrollPosition+1;
			TextView tv = (TextView) list.itemMap.get(scrollPosition+1);
			if (tv != null) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
				tv.setTextColor(list.selectedTextColor);
			}else{
				Log.e("NumberListView","selectedView = null p="+scrollPosition);
			}
			
		}
	}
}

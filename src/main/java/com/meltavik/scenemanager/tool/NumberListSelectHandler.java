/*
 * On any message, scrolls NumberListView back to the top, offsets it by 30% of a row as the scroll
 * listener does, and highlights the "00" row.
 */
package com.meltavik.scenemanager.tool;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TextView;

class NumberListSelectHandler extends Handler{
	final NumberListView list;
	NumberListSelectHandler(NumberListView l){
		list = l;
	}
	@Override
	public void handleMessage(Message msg) {
		list.setSelection(0);
		list.scrollBy(0, (int) (list.itemHeight * 0.3));
		TextView tv = (TextView) list.itemMap.get(1);//第一个是空白的
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
			tv.setTextColor(list.selectedTextColor);
		}
	}
}

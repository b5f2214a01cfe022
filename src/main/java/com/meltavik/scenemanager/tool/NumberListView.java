package com.meltavik.scenemanager.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavik.scenemanager.R;

import java.util.HashMap;

/**
 * A wheel of the numbers 00 to maxNumber - 1 (app:maxNumber in the layout). Three rows show and the
 * middle one is the selection; a blank row before and after lets the first and last numbers reach
 * the middle.
 */
public class NumberListView extends ListView {
	Context context;
	int maxNumber;
	/**
	 * 0 until the view has its size.
	 */
	int itemHeight = 0;
	/**
	 * position → the TextView last bound to it
	 */
	HashMap itemMap = new HashMap();
	int textColor = Color.parseColor("#999999");
	/**
	 * The selected row's text colour.
	 */
	int selectedTextColor = Color.parseColor("#BE9054");
	/**
	 * Position 1 shows "00".
	 */
	int selectedPosition = 1;
	private NumberListSelectHandler selectHandler;

	public NumberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberListView);
		maxNumber = a.getInt(R.styleable.NumberListView_maxNumber, 0);
		a.recycle();
		setAdapter(new NumberListAdapter(this));
		setOnScrollListener(new NumberListScrollListener(this));
		selectHandler = new NumberListSelectHandler(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = h / 3;
		// First size: put the wheel at "00".
		if (oldh == 0) {
			selectHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * A touch that starts on the wheel stays with it: the ring list around it would take a quick
	 * stroke as its own scroll.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	public int getCurrentSelectedNum() {
		return selectedPosition - 1;
	}

	/**
	 * Shows n in the middle row: position n at the top, n + 1 selected.
	 */
	public void setCurrentSelectedNum(int n) {
		TextView tv = (TextView) itemMap.get(selectedPosition);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
			tv.setTextColor(textColor);
		}
		setSelection(n);
		selectedPosition = n + 1;
		tv = (TextView) itemMap.get(selectedPosition);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
			tv.setTextColor(selectedTextColor);
		}
	}
}

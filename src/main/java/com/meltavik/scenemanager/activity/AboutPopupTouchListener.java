/*
 * Makes a settings row act as a pressable button that opens the about screen as a popup. Touch
 * down paints the row in the selected colour. Release inflates the about layout into a focusable
 * popup centred on screen and restores the normal colour. Any other action, such as a move or
 * cancel, restores the colour and returns false so the event is not consumed.
 */
package com.meltavik.scenemanager.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.meltavik.scenemanager.R;

class AboutPopupTouchListener implements View.OnTouchListener {

	final SetActivity activity;
	private final LinearLayout layout;

	AboutPopupTouchListener(SetActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			layout.setBackgroundResource(R.color.setting_item_selected);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 关于
			View root = activity.inflater.inflate(R.layout.about, null);
			PopupWindow popupWindow = new PopupWindow(root,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.Animation_MoreStyle);
			// Gives the popup a background drawable rather than leaving it without one.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow
					.showAtLocation(root, Gravity.CENTER, 10, 10);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			// The touch and focus settings are changed after the popup is already showing, so
			// update() is called to apply them.
			popupWindow.update();

			layout.setBackgroundResource(R.color.setting_item_normal);
		} else {
			layout.setBackgroundResource(R.color.setting_item_normal);
			return false;
		}
		return true;
	}
}

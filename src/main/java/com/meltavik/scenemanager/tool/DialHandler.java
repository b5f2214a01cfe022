package com.meltavik.scenemanager.tool;

import android.os.Handler;
import android.os.Message;

/**
 * SceneDialView's messages: 101 long press, 102 one rotation step toward targetDegree, 103 rotate
 * to selectionOffset, 104 redraw.
 */
class DialHandler extends Handler {
	/**
	 * Degrees turned per step and the delay between steps in ms.
	 */
	private static final float STEP = 5;
	private static final int STEP_DELAY = 15;

	final SceneDialView view;

	DialHandler(SceneDialView v) {
		view = v;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			// The pressed item shows its delete badge.
			view.focusedItem = view.pressedItem;
			view.invalidate();
			break;
		case 102:
			// One pending step at a time, however often rotation was asked for.
			removeMessages(102);
			float off = view.targetDegree - view.dialAngle;
			if (Math.abs(off) <= STEP) {
				// Exactly on the target, so the item there is reported as loaded.
				view.dialAngle = view.targetDegree;
			} else {
				view.dialAngle += off > 0 ? STEP : -STEP;
				sendEmptyMessageDelayed(102, STEP_DELAY);
			}
			view.invalidate();
			break;
		case 103:
			view.targetDegree = view.selectionOffset;
			sendEmptyMessage(102);
			break;
		case 104:
			view.invalidate();
			break;
		default:
			break;
		}
	}
}

/*
 * A content observer that passes each change to the listener given at construction and then to the
 * base class. The Handler sets the thread onChange runs on.
 */
package com.meltavik.scenemanager.receiver;

import android.database.ContentObserver;
import android.os.Handler;

public class SMSContentObserver extends ContentObserver {
	SMSChangeListener changeListener;

	public interface SMSChangeListener {
		void onChange(boolean selfChange);
	}

	public SMSContentObserver(Handler handler, SMSChangeListener changeListener) {
		super(handler);
		this.changeListener = changeListener;
	}

	@Override
	public void onChange(boolean selfChange) {
		changeListener.onChange(selfChange);
		super.onChange(selfChange);
	}
}

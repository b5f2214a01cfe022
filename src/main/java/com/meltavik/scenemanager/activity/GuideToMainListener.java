/*
 * Leaves the guide screen for the main screen by finishing the guide activity and starting
 * MainActivity with CLEAR_TOP, which clears any activities stacked above an existing MainActivity.
 */
package com.meltavik.scenemanager.activity;

import android.content.Intent;
import android.view.View;

class GuideToMainListener implements View.OnClickListener {
	final NewUserGuideActivity activity;

	GuideToMainListener(NewUserGuideActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		Intent i = new Intent(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}
}

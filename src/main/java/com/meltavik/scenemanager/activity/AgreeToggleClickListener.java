/*
 * Flips the selected state of the account screen's agreement box on each click;
 * SendCodeClickListener checks that state before it requests a code.
 */
package com.meltavik.scenemanager.activity;

import android.view.View;

class AgreeToggleClickListener implements View.OnClickListener {

	final ChangeAccountActivity activity;

	AgreeToggleClickListener(ChangeAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.agreeCheckBox.setSelected(!activity.agreeCheckBox
				.isSelected());
	}
}

/*
 * Has no logic: it keeps its owning SceneActivity, and its package-private fields are filled and
 * read by other classes of this package.
 */
package com.meltavik.scenemanager.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.model.SceneInfo;

/**
 * 添加情景画廊中一项的控件与其情景
 */
class SceneViewHolder {
	final SceneActivity activity;

	LinearLayout itemLayout;
	ImageView icon;
	TextView title;
	SceneInfo scene;

	SceneViewHolder(SceneActivity a) {
		activity = a;
	}
}

/*
 * Feeds the scene list from the shared App.scenes list, showing each scene's name and small icon.
 * Icons come from imageCache, keyed by URL. A missing icon shows the launcher icon while a load is
 * requested, and ImageLoadHandler later caches the result and triggers a redraw. Scenes whose ids
 * are in the activity's applied set are drawn greyed out.
 */
package com.meltavik.scenemanager.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.App;
import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.model.SceneInfo;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

class SceneListAdapter extends BaseAdapter {
    final SceneActivity activity;
    HashMap imageCache;
	private Handler handler;

	SceneListAdapter(SceneActivity a) {
		super();
		imageCache = new HashMap();
		items = new ArrayList();
		handler = new ImageLoadHandler(this);
		activity = a;
	}

	/**
	 * Holds every row view inflated so far, with one entry added per new view.
	 */
	ArrayList items;

	@Override
	public int getCount() {
		// The row count follows App.scenes directly, so any change to that list must be followed
		// by notifyDataSetChanged.
		return App.scenes.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(activity, R.layout.add_scene_lay_item, null);
			SceneViewHolder holder = new SceneViewHolder(activity);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.add_scene_lay);
			holder.icon = (ImageView) view.findViewById(R.id.item_iv);
			holder.title = (TextView) view.findViewById(R.id.item_tv);
			view.setTag(holder);
			items.add(view);
		}
		// The applied ids are read from the database once, on the first row drawn, and reused
		// until appliedScenes is set back to null.
		if (activity.appliedScenes == null) {
			SceneDatabaseHelper sceneDatabaseHelper = new SceneDatabaseHelper(activity);
			activity.appliedScenes = sceneDatabaseHelper.getUserSceneIds();
		}
		SceneViewHolder holder = (SceneViewHolder) view.getTag();
		holder.scene = (SceneInfo) App.scenes.get(position);
		holder.title.setText(holder.scene.sceneName);
		Bitmap bitmap = (Bitmap) imageCache.get(holder.scene.smallIcon);
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			holder.icon.setImageResource(R.drawable.ic_launcher);
			// A load is requested each time an uncached row is drawn, so one URL may be requested
			// more than once before its result arrives.
			activity.sceneManager.loadImage(handler, holder.scene.smallIcon);
		}
		// scenes already applied are shown in grey
		if (activity.appliedScenes.contains(holder.scene.sceneId)) {
			holder.title.setTextColor(Color.DKGRAY);
			Drawable drawable = holder.icon.getDrawable();
			ColorMatrix colorMatrix = new ColorMatrix();
			// Saturation 0 turns the icon grey, and mutate keeps the filter from reaching other
			// drawables that share the same state.
			colorMatrix.setSaturation(0.0F);
			drawable.mutate();
			drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			holder.icon.setImageDrawable(drawable);
		} else {
			holder.title.setTextColor(0xFFDA5D0A);
		}
		return view;
	}
}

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

/**
 * getCount reads App.scenes directly, so that list must not change without a later notify. Bitmaps
 * are cached by their smallIcon URL.
 */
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

	ArrayList items;

	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = View.inflate(activity, R.layout.add_scene_lay_item, null);
			SceneViewHolder sceneviewholder = new SceneViewHolder(activity);
			sceneviewholder.itemLayout = (LinearLayout) view.findViewById(R.id.add_scene_lay);
			sceneviewholder.icon = (ImageView) view.findViewById(R.id.item_iv);
			sceneviewholder.title = (TextView) view.findViewById(R.id.item_tv);
			view.setTag(sceneviewholder);
			items.add(view);
		}
		// Applied scene ids are read from the database once, on the first getView, and reused
		// afterwards.
		if (activity.appliedScenes == null) {
			SceneDatabaseHelper sceneDatabaseHelper = new SceneDatabaseHelper(activity);
			activity.appliedScenes = sceneDatabaseHelper.getUserSceneIds();
		}
		SceneViewHolder addscenelayitemviewholder = (SceneViewHolder) view.getTag();
		addscenelayitemviewholder.scene = (SceneInfo) App.scenes.get(position);
		addscenelayitemviewholder.title.setText(addscenelayitemviewholder.scene.sceneName);
		Bitmap bitmap = (Bitmap) imageCache.get(addscenelayitemviewholder.scene.smallIcon);
		if (bitmap != null) {
			addscenelayitemviewholder.icon.setImageBitmap(bitmap);
		} else {
			addscenelayitemviewholder.icon.setImageResource(R.drawable.ic_launcher);
			activity.sceneManager.loadImage(handler, addscenelayitemviewholder.scene.smallIcon);
		}
		// scenes already applied are shown in grey
		if (activity.appliedScenes.contains(addscenelayitemviewholder.scene.sceneId)) {
			addscenelayitemviewholder.title.setTextColor(Color.DKGRAY);
			Drawable drawable = addscenelayitemviewholder.icon.getDrawable();
			ColorMatrix colormatrix = new ColorMatrix();
			colormatrix.setSaturation(0.0F);
			// mutate keeps the grey filter from spreading to other views that share this
			// drawable's state, such as the launcher placeholder.
			drawable.mutate();
			drawable.setColorFilter(new ColorMatrixColorFilter(colormatrix));
			addscenelayitemviewholder.icon.setImageDrawable(drawable);
		} else {
			addscenelayitemviewholder.title.setTextColor(0xFFDA5D0A);
		}
		return view;
	}
}

/*
 * Shows a four-page introduction in a ViewPager. Each page is inflated from the same layout and
 * filled with its own image, title and text. Only the last page makes its end button visible and
 * gives it a GuideToMainListener. The pager's adapter and page-change listener are each built with
 * this activity.
 */
package com.meltavik.scenemanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.R;
import com.umeng.analytics.MobclickAgent;

public class NewUserGuideActivity extends Activity {
	

	ViewPager viewPager;
	LinearLayout pointLayout;

	/**
	 * The size must match the four pages filled in onCreate; any slot left unfilled would stay
	 * null.
	 */
	View[] guideViews=new View[4];

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which requestFeature
		// requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_user_guide);
		this.guideViews[0]=View.inflate(this, R.layout.guid_view, null);
		((ImageView)this.guideViews[0].findViewById(R.id.guid_iv)).setImageResource(R.drawable.guide_1);
		((TextView)this.guideViews[0].findViewById(R.id.title)).setText(this.getText(R.string.guide_1_title));
		((TextView)this.guideViews[0].findViewById(R.id.txt)).setText(this.getText(R.string.guide_1_txt));
		this.guideViews[1]=View.inflate(this, R.layout.guid_view, null);
		((ImageView)this.guideViews[1].findViewById(R.id.guid_iv)).setImageResource(R.drawable.guide_2);
		((TextView)this.guideViews[1].findViewById(R.id.title)).setText(this.getText(R.string.guide_2_title));
		((TextView)this.guideViews[1].findViewById(R.id.txt)).setText(this.getText(R.string.guide_2_txt));
		this.guideViews[2]=View.inflate(this, R.layout.guid_view, null);
		((ImageView)this.guideViews[2].findViewById(R.id.guid_iv)).setImageResource(R.drawable.guide_3);
		((TextView)this.guideViews[2].findViewById(R.id.title)).setText(this.getText(R.string.guide_3_title));
		((TextView)this.guideViews[2].findViewById(R.id.txt)).setText(this.getText(R.string.guide_3_txt));
		this.guideViews[3]=View.inflate(this, R.layout.guid_view, null);
		((ImageView)this.guideViews[3].findViewById(R.id.guid_iv)).setImageResource(R.drawable.guide_4);
		((TextView)this.guideViews[3].findViewById(R.id.title)).setText(this.getText(R.string.guide_4_title));
		((TextView)this.guideViews[3].findViewById(R.id.txt)).setText(this.getText(R.string.guide_4_txt));

		// The button comes from the shared page layout and is made visible only on the fourth
		// page, so the first three pages keep the layout's default visibility.
		View endGuideBtn = this.guideViews[3].findViewById(R.id.end_guide_btn);
		endGuideBtn.setVisibility(View.VISIBLE);
		endGuideBtn.setOnClickListener(new GuideToMainListener(this));
		this.pointLayout=((LinearLayout)this.findViewById(R.id.guide_point_lay));
		this.viewPager = (ViewPager) this
				.findViewById(R.id.guide_vp);
		// All four guideViews are filled before the adapter is set.
		this.viewPager.setAdapter(new GuidePagerAdapter(this));
		this.viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	private final String TAG=this.getClass().getSimpleName();
}

/*
 * Checks the two ways MainActivity starts. On a first launch it finishes at once and opens
 * NewUserGuideActivity, whose four pages move a highlighted dot and whose last page's button goes
 * back to MainActivity. On later launches a splash of about three seconds comes first, then a
 * two-page pager, and each page switch restyles the two tabs.
 */
package com.meltavik.scenemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavik.scenemanager.AppTest;
import com.meltavik.scenemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuideAndTabsTest extends AppTest {

	/** The first start shows the four-page guide; its last button opens MainActivity. */
	@Test
	public void firstLaunchShowsGuide() {
		// Fresh preferences hold no scene version, so this build takes the first-launch path.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewUserGuideActivity.class.getName(), next.getComponent().getClassName());

		NewUserGuideActivity guide = Robolectric.buildActivity(NewUserGuideActivity.class, next).setup().get();
		assertEquals(4, guide.viewPager.getAdapter().getCount());
		// Without smooth scrolling the page change, and so the dot update, happens at once.
		guide.viewPager.setCurrentItem(3, false);
		assertEquals(R.drawable.point_on, shadowOf(((ImageView) guide.pointLayout.getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point, shadowOf(((ImageView) guide.pointLayout.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Only the last page's view holds end_guide_btn, which is why it is looked up on
		// guideViews[3].
		guide.guideViews[3].findViewById(R.id.end_guide_btn).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/** Later starts show the splash, then the two pages; tabs and swipes switch both. */
	@Test
	public void splashThenTwoPages() throws Exception {
		// This throwaway first build takes the guide path, so the controller built next takes the
		// later-launch path.
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// While the splash shows, the pager layout is not yet set.
		assertTrue(c.get().findViewById(R.id.vPager) == null);
		// Idles just past three seconds so the splash's delayed switch to the pager runs.
		idle(3100);
		MainActivity main = c.get();
		assertEquals(0, MainActivity.viewPager.getCurrentItem());
		main.findViewById(R.id.set_btn).performClick();
		assertEquals(1, MainActivity.viewPager.getCurrentItem());
		assertTabSelected(main, 1);
		MainActivity.viewPager.setCurrentItem(0);
		assertTabSelected(main, 0);
	}

	private static void assertTabSelected(MainActivity main, int tab) {
		for (int i = 0; i < 2; i++) {
			LinearLayout ll = (LinearLayout) main.findViewById(i == 0 ? R.id.scene_btn : R.id.set_btn);
			assertEquals(i == tab, ll.isSelected());
			assertEquals(i == tab ? View.GONE : View.VISIBLE, ll.getChildAt(0).getVisibility());
			// getTextSize is in pixels, so dividing by scaledDensity gives sp: 18 for the selected
			// tab and 13 for the other. The 0.01 delta absorbs float rounding.
			assertEquals(i == tab ? 18f : 13f, ((TextView) ll.getChildAt(1)).getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01);
		}
	}
}

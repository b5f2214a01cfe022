/*
 * Tests the scrolling number picker in the ring_set_lay layout: the rows its adapter gives, and
 * how the selection moves with setCurrentSelectedNum and with a scroll that comes to rest.
 * Selection shows as text colour: #BE9054 for the selected row and #999999 for the rest.
 */
package com.meltavik.scenemanager.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meltavik.scenemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberListViewTest {

	/**
	 * Appends "*" when the row has the selected colour, so one string shows both text and
	 * selection.
	 */
	static String row(ListAdapter a, int position) {
		TextView t = (TextView) a.getView(position, null, null);
		return t.getText() + (t.getCurrentTextColor() == Color.parseColor("#BE9054") ? "*" : "");
	}

	/** Rows "00".."23" between two blank spacers; the middle row is the selection, set, scrolled to or read. */
	@Test
	public void numberingAndSelection() {
		View lay = View.inflate(RuntimeEnvironment.getApplication(), R.layout.ring_set_lay, null);
		NumberListView hours = (NumberListView) lay.findViewById(R.id.numberListView1);
		ListAdapter a = hours.getAdapter();
		// 24 hours plus the two blank spacers.
		assertEquals(26, a.getCount());
		assertEquals("", row(a, 0));
		assertEquals("00", row(a, 1));
		assertEquals("23", row(a, 24));
		assertEquals("", row(a, 25));
		// The second picker holds 60 numbers besides its two spacers.
		assertEquals(60, ((NumberListView) lay.findViewById(R.id.numberListView2)).getAdapter().getCount() - 2);

		// The view needs a size and a layout, then a looper run, before itemMap holds rows and a
		// selection is made.
		hours.measure(MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY));
		hours.layout(0, 0, 90, 150);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, hours.getCurrentSelectedNum());
		// itemMap is keyed by adapter position, so position 1 holds "00".
		TextView first = (TextView) hours.itemMap.get(1);
		assertEquals(Color.parseColor("#BE9054"), first.getCurrentTextColor());

		hours.setCurrentSelectedNum(1);
		assertEquals(1, hours.getCurrentSelectedNum());
		assertEquals(Color.parseColor("#999999"), first.getCurrentTextColor());
		assertEquals("01*", row(a, 2));

		NumberListScrollListener scroll = new NumberListScrollListener(hours);
		// With position 7 first and 3 rows visible, position 8, which shows "07", is in the
		// middle.
		scroll.onScroll(hours, 7, 3, 26);
		scroll.onScrollStateChanged(hours, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(7, hours.getCurrentSelectedNum());
		assertEquals("07*", row(a, 8));
		assertEquals(Color.parseColor("#999999"), ((TextView) hours.itemMap.get(2)).getCurrentTextColor()); // "01" no longer selected
	}
}

/*
 * Opens the report screen with the intent extra "current" set to 2 and checks that the pager
 * starts on that page. It then clicks the oil and day tab views and checks that the pager moves to
 * pages 3 and 0. After each step, page reads the activity's private fragment list at the current
 * index and asserts that the fragment is attached. Each check therefore covers both the
 * tab-to-index mapping and the fragment actually shown.
 */
package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eldatro.app.activity.ReportActivity;
import com.eldatro.app.fragment.DayReportFragment;
import com.eldatro.app.fragment.OilReportFragment;
import com.eldatro.app.fragment.SectionReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ReportActivity (nothing in the app starts it yet): its four tabs over the ViewPager. */
@RunWith(RobolectricTestRunner.class)
public class ReportTabsTest {

	@Test
	public void opensOnTheAskedTabAndEachTabShowsItsPage() {
		ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("current", 2))
				.setup().get();
		// Runs pending main-looper work so the pager's fragment transaction completes before
		// isAdded is checked on the page.
		CarScreens.idle();
		ViewPager pager = CarScreens.field(screen, "mPager");
		assertEquals(2, pager.getCurrentItem());
		assertTrue(page(screen, pager) instanceof SectionReportFragment);

		// A click only moves the pager; idle is needed again before the fragment at index 3 is
		// attached and can be checked.
		CarScreens.<TextView>field(screen, "oilTab").performClick();
		CarScreens.idle();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(page(screen, pager) instanceof OilReportFragment);
		CarScreens.<TextView>field(screen, "dayTab").performClick();
		CarScreens.idle();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(page(screen, pager) instanceof DayReportFragment);
	}

	private static Fragment page(ReportActivity screen, ViewPager pager) {
		java.util.List<Fragment> pages = CarScreens.field(screen, "listFragments");
		// Relies on listFragments being in the same order as the pager pages, so index 2 yields
		// the SectionReportFragment and index 0 the DayReportFragment.
		Fragment f = pages.get(pager.getCurrentItem());
		assertTrue(f.isAdded());
		return f;
	}
}

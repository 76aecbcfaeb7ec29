package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.eldatro.app.R;
import com.eldatro.app.activity.CarSimpleInfoActivity;
import com.eldatro.app.activity.MarketingActivitiesActivity;
import com.eldatro.app.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news list of the content server: paged by ten, refreshed, and a row opened in CarSimpleInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

	@Test
	public void newsPagesRefreshesAndOpensAnItem() {
		MarketingActivitiesActivity screen = Screens.open(MarketingActivitiesActivity.class, null);
		XListView list = (XListView) screen.findViewById(R.id.x_list_view);
		Screens.waitForRows(list, 10);
		assertEquals("春季保养节，工时费八折", CustomerManagerTest.text(Screens.row(list, 0), R.id.market_car_title));
		assertEquals("2026-03-01", CustomerManagerTest.text(Screens.row(list, 0), R.id.market_car_publish_time));
		assertTrue(Screens.loadMoreShown(list));

		// the second page has the last two of twelve, and no more to load
		Screens.footer(list).performClick();
		Screens.waitForRows(list, 12);
		assertEquals("二手车免费评估", CustomerManagerTest.text(Screens.row(list, 11), R.id.market_car_title));
		assertFalse(Screens.loadMoreShown(list));

		// a refresh starts again at page one instead of adding to the list
		list.startRefresh();
		Screens.waitForRows(list, 10);
		assertTrue(Screens.loadMoreShown(list));

		Screens.clickRow(list, 2);
		Intent detail = Screens.next(screen);
		assertEquals(CarSimpleInfoActivity.class.getName(), detail.getComponent().getClassName());
		CarSimpleInfoActivity info = Screens.start(CarSimpleInfoActivity.class, detail);
		View page = info.getWindow().getDecorView();
		assertEquals("空调清洗免费送", CustomerManagerTest.text(page, R.id.car_simple_title));
		assertEquals("入夏前为爱车做一次空调系统清洗，会员免费，非会员五十元。", CustomerManagerTest.text(page, R.id.car_simple_content));
	}
}

/*
 * Checks the customer-manager screen, the three complaint forms and the consultant picker against
 * the platform endpoints reached through Screens, which keep sent suggestions in a list the tests
 * read back. Each test starts from fresh state through Screens.open or Screens.signIn, then uses
 * TestApp.waitFor for asynchronous loads or toasts before it asserts. The three forms share one
 * check, complain, which steps a form through its two validation errors and then one successful
 * send. The static text helper is also used by the other tests of this package to read a TextView
 * by id.
 */
package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.CustomerAfterSaleComplaintActivity;
import com.eldatro.app.activity.CustomerManagerActivity;
import com.eldatro.app.activity.CustomerSaleComplaintActivity;
import com.eldatro.app.activity.CustomerServiceComplaintActivity;
import com.eldatro.app.activity.SalesConsultantActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;
import standin.ServiceEndpoints;

/** Customer managers, the three complaint forms and choosing a consultant, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerManagerTest {

	@Test
	public void myManagersShowWithDialAndTheComplaintLink() {
		final CustomerManagerActivity screen = Screens.open(CustomerManagerActivity.class, null);
		final LinearLayout area = (LinearLayout) screen.findViewById(R.id.customer_manager_item_area);
		// The manager rows are added only after the server answers, so the test waits for the
		// first child before reading the layout.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return area.getChildCount() > 0;
			}
		});
		// a divider and a row for the sale and the service manager; the after-sale one has no row
		assertEquals(4, area.getChildCount());
		// Manager type 1 is the sale manager and type 3 the service manager, matching children 1
		// and 3 of the area, each placed after its divider.
		AccountEndpoints.Manager sale = Screens.endpoints().managerOf(Screens.demo(), 1);
		View row = area.getChildAt(1);
		assertEquals(screen.getString(R.string.sale_manager), text(row, R.id.manager_item_type));
		assertEquals(sale.nickName, text(row, R.id.manager_item_name));
		assertEquals(sale.phone, text(row, R.id.manager_item_tel));
		AccountEndpoints.Manager service = Screens.endpoints().managerOf(Screens.demo(), 3);
		assertEquals(screen.getString(R.string.customer_service_manager), text(area.getChildAt(3), R.id.manager_item_type));
		assertEquals(service.nickName, text(area.getChildAt(3), R.id.manager_item_name));

		// The dial link starts ACTION_DIAL with a tel: URI built from the sale manager's phone.
		row.findViewById(R.id.manager_item_dial_txt).performClick();
		Intent dial = Screens.next(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + sale.phone, dial.getDataString());

		// The complaint link opens the service complaint form.
		screen.findViewById(R.id.customer_manager_service_complaint).performClick();
		assertEquals(CustomerServiceComplaintActivity.class.getName(), Screens.next(screen).getComponent().getClassName());
	}

	@Test
	public void complaintFormsCheckTextAndTypeThenSend() {
		// The three forms share one sign-in, so their suggestions pile up in the same list;
		// complain records the list's size before each send.
		Screens.signIn();
		// The last two numbers are the type ids the two chips are sent as, in ascending order; for
		// the service form one of them is 0, so an id of zero must still reach the sent list.
		complain(CustomerSaleComplaintActivity.class, R.id.complaint_sale_content, R.id.btn_complaint_sale_submit,
				1, new int[] {R.id.complaint_type_sale_xsjg, R.id.complaint_type_sale_sjxl}, 2, 15);
		complain(CustomerAfterSaleComplaintActivity.class, R.id.complaint_content, R.id.btn_complaint_submit,
				2, new int[] {R.id.complaint_type_wxjg, R.id.complaint_type_pjzl}, 1, 10);
		complain(CustomerServiceComplaintActivity.class, R.id.complaint_service_content, R.id.btn_complaint_service_submit,
				3, new int[] {R.id.complaint_type_service_fwjy, R.id.complaint_type_service_qt}, 0, 20);
	}

	/** Empty text, then no type (a chip tapped on and off), then two chips: sent as positionID and ascending ids. */
	private static void complain(Class<? extends Activity> form, int contentId, int submitId, int positionID,
			int[] chips, int firstId, int secondId) {
		// start, not open, keeps the session and the suggestions already sent.
		Activity screen = Screens.start(form, null);
		View submit = screen.findViewById(submitId);
		// With empty content the form stops at the text check before it looks at the type.
		submit.performClick();
		assertEquals("请填写投诉或建议", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(contentId)).setText("等待时间太长");
		// Two taps on the same chip turn it on and off again, leaving text but no type.
		screen.findViewById(chips[0]).performClick();
		screen.findViewById(chips[0]).performClick();
		submit.performClick();
		assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());

		final int before = Screens.endpoints().suggestions.size();
		screen.findViewById(chips[0]).performClick();
		screen.findViewById(chips[1]).performClick();
		// chips[0] has now had three taps (on, off, on), so it is selected.
		assertTrue(screen.findViewById(chips[0]).isSelected());
		submit.performClick();
		// The send is asynchronous, so the test waits for the success toast before reading the
		// suggestion list.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("投诉建议提交成功");
			}
		});
		assertEquals(before + 1, Screens.endpoints().suggestions.size());
		ServiceEndpoints.Suggestion sent = Screens.endpoints().suggestions.get(before);
		assertEquals(positionID, sent.positionID);
		// The lists are compared in order, so the ids must be sent sorted ascending.
		assertEquals(Arrays.asList(firstId, secondId), sent.suggestTypeIDs);
		assertEquals("等待时间太长", sent.memo);
		// Clearing the toasts keeps the next form's showedToast from matching this form's success
		// message.
		ShadowToast.reset();
	}

	@Test
	public void consultantOfATypeIsChosenAndBecomesMyManager() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesConsultantActivity.class)
				.putExtra("CustomerManagerType", "3");
		SalesConsultantActivity screen = Screens.open(SalesConsultantActivity.class, intent);
		assertEquals(screen.getString(R.string.title_activity_service_consultant), text(screen.getWindow().getDecorView(), R.id.head_title));
		ListView list = (ListView) screen.findViewById(R.id.list_sales_consultant);
		Screens.waitForRows(list, 2);
		View second = Screens.row(list, 1);
		// Name and phone are shown after the label strings user_name and phone.
		assertEquals(screen.getString(R.string.user_name) + "周顾问", text(second, R.id.tv_consultant_name));
		assertEquals(screen.getString(R.string.phone) + "13900000032", text(second, R.id.tv_consultant_tel));

		second.findViewById(R.id.btn_consultant_ok).performClick();
		final String done = screen.getString(R.string.sales_consultant_successful);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(done);
			}
		});
		// After a successful choice the screen finishes, and the demo customer's type-3 manager
		// becomes user 32.
		assertTrue(screen.isFinishing());
		assertEquals(32, Screens.endpoints().managerOf(Screens.demo(), 3).userID);

		// A new manager screen started in the same session shows the updated choice.
		CustomerManagerActivity mine = Screens.start(CustomerManagerActivity.class, null);
		final LinearLayout area = (LinearLayout) mine.findViewById(R.id.customer_manager_item_area);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four children means both manager rows are in place, the same count as in the
				// first test.
				return area.getChildCount() == 4;
			}
		});
		assertEquals("周顾问", text(area.getChildAt(3), R.id.manager_item_name));
	}

	/**
	 * Throws NullPointerException when no view has the id, and ClassCastException when the view is
	 * not a TextView.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

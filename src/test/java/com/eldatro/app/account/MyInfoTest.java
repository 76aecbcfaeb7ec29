/*
 * Tests MyInfoActivity, opened by tapping the logo on MainActivity's "my" tab. The avatar test
 * runs the whole photo path: the popup's camera item, a picture written to the camera's output
 * file, cropping in ClipActivity, upload, the cached file and the row's new image. Other tests
 * click rows by list position and check the started screen, the toast for a customer without a
 * car, and the reuse of a recycled row view. The consultant test waits for the list, confirms one
 * consultant and checks the endpoints' record.
 */
package com.eldatro.app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.BindTerminalActivity;
import com.eldatro.app.activity.CarArchivesActivity;
import com.eldatro.app.activity.ClipActivity;
import com.eldatro.app.activity.InsuranceInfoActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.ModifyPwdActivity;
import com.eldatro.app.activity.MyInfoActivity;
import com.eldatro.app.activity.ResetPhoneActivity;
import com.eldatro.app.activity.SalesConsultantActivity;
import com.eldatro.app.activity.UserInfoActivity;
import com.eldatro.app.adapter.SalesConsultantAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.tsz.afinal.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** MyInfoActivity, opened from the "my" tab: the avatar, its rows, and the consultants. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

	private static MyInfoActivity openFromMyTab(MainActivity main) {
		main.findViewById(R.id.ib_tab_my).performClick();
		// Idling lets the tab switch finish before its logo is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_logo).performClick();
		return Account.next(main, MyInfoActivity.class);
	}

	private static void clickRow(MyInfoActivity info, int position) {
		// Positions count the list's header rows, and the position is passed as the row id too.
		info.mListview.performItemClick(info.mListview, position, position);
	}

	@Test
	public void photoIsCroppedAndUploadedAndBecomesTheAvatar() throws Exception {
		// The photo flow runs with external storage reported mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer.Customer me = Account.newCustomer();
		MainActivity main = Account.signIn(me);
		// MainActivity's download of the account's avatar is over before the new one is made
		final File downloaded = new File(Utils.getDiskCacheDir(main, "afinalCache"), "userlogo");
		final byte[] old = me.headIcon;
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Waiting for the old bytes, not just for the file, means the download is complete
				// before the new avatar is made.
				return downloaded.exists() && java.util.Arrays.equals(old, Files.readAllBytes(downloaded.toPath()));
			}
		});
		final MyInfoActivity info = openFromMyTab(main);

		// Row 1 opens the popup with the photo choices.
		clickRow(info, 1);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.photograph).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes its picture where it was asked to
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is a 120-pixel PNG; that width later identifies it on screen.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(PlatformServer.png(120, 0xCC3300));
		}
		// The result carries no data because the picture is already at the EXTRA_OUTPUT path.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The camera result makes the screen start the crop activity, whose request intent is used
		// to start ClipActivity.
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		final ClipActivity clip = Account.start(ClipActivity.class, crop.intent);
		clip.findViewById(R.id.id_action_clip).performClick();
		// The clip screen finishes only once its work is done, which may take time, so the test
		// waits.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clip.isFinishing();
			}
		});
		Intent cropped = shadowOf(clip).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

		Account.waitForToast(info.getString(R.string.set_head_icon_sucesse));
		byte[] picture = Files.readAllBytes(new File(cropped.getStringExtra("filepath")).toPath());
		assertArrayEquals(picture, me.headIcon);
		File userlogo = new File(Utils.getDiskCacheDir(info, "afinalCache"), "userlogo");
		assertArrayEquals(picture, Files.readAllBytes(userlogo.toPath()));
		// the avatar row, the adapter's first, shows the new picture
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The child index is the header count minus the first visible position: one header
				// with position 0 visible gives child 1, the avatar row.
				android.view.View avatarRow = info.mListview.getChildAt(info.mListview.getHeaderViewsCount()
						- info.mListview.getFirstVisiblePosition());
				android.graphics.drawable.Drawable shown = ((android.widget.ImageView) avatarRow
						.findViewById(R.id.img_forward_circle)).getDrawable();
				// A bitmap 120 pixels wide matches the picture written above.
				return shown instanceof android.graphics.drawable.BitmapDrawable
						&& ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth() == 120;
			}
		});
		// the drawer reloads its logos on this broadcast; the "my" tab reads the file when shown again
		assertFalse(TestApp.broadcasts("car_logo_broad_aciton").isEmpty());
	}

	@Test
	public void rowsOpenTheAccountScreens() {
		MyInfoActivity info = openFromMyTab(Account.signInDemo());
		// Each pair is a list position, counted with the header, and the screen its click must
		// start; positions 11 and 12 both open the consultants.
		Object[][] rows = {{2, UserInfoActivity.class}, {3, ModifyPwdActivity.class}, {5, ResetPhoneActivity.class},
				{6, BindTerminalActivity.class}, {8, CarArchivesActivity.class}, {9, InsuranceInfoActivity.class},
				{11, SalesConsultantActivity.class}, {12, SalesConsultantActivity.class}};
		for (Object[] row : rows) {
			clickRow(info, (Integer) row[0]);
			Intent started = shadowOf(info).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aRecycledRowShowsItsOwnTextAndArrow() {
		MyInfoActivity info = openFromMyTab(Account.signInDemo());
		ListAdapter rows = ((HeaderViewListAdapter) info.mListview.getAdapter()).getWrappedAdapter();
		// Row 0's view is passed as convertView for row 2, so the adapter must reset the text and
		// swap the round image for the arrow.
		View reused = rows.getView(2, rows.getView(0, null, info.mListview), info.mListview);
		assertEquals(info.getString(R.string.set_pass_word), ((TextView) reused.findViewById(R.id.tv_settings)).getText().toString());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.img_forward).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.img_forward_circle).getVisibility());
	}

	@Test
	public void carRowsNeedACar() {
		MyInfoActivity info = openFromMyTab(Account.signIn(Account.newCustomer()));
		// A new customer has no car, so the archive row shows a toast and the insurance row starts
		// nothing.
		clickRow(info, 8);
		assertEquals(info.getString(R.string.no_car_info), ShadowToast.getTextOfLatestToast());
		clickRow(info, 9);
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void salesConsultantIsChosenFromTheList() {
		PlatformServer.Customer me = Account.newCustomer();
		MyInfoActivity info = openFromMyTab(Account.signIn(me));
		clickRow(info, 11);
		final SalesConsultantActivity sales = Account.next(info, SalesConsultantActivity.class);
		ListView list = sales.mListview;
		// The consultant adapter sits inside the header wrapper, so its count excludes the header
		// rows.
		final SalesConsultantAdapter adapter = (SalesConsultantAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getCount() == 2;
			}
		});
		// A fresh view of row 1 is built, so the check does not depend on which rows are on
		// screen.
		View row = adapter.getView(1, null, list);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.tv_consultant_name)).getText().toString().endsWith("赵顾问"));
		row.findViewById(R.id.btn_consultant_ok).performClick();
		Account.waitForToast(sales.getString(R.string.sales_consultant_successful));
		// After confirming, the screen shows the success toast and closes.
		assertTrue(sales.isFinishing());
		// The endpoints record 12 at index 1 of this customer's chosen managers.
		assertEquals(Integer.valueOf(12), Account.endpoints().chosenManagers.get(me.id).get(1));
	}
}

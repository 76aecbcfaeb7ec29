package com.eldatro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.ModifyNameActivity;
import com.eldatro.app.activity.ModifyPwdActivity;
import com.eldatro.app.activity.MyInfoActivity;
import com.eldatro.app.activity.ResetPhoneActivity;
import com.eldatro.app.activity.UserInfoActivity;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.StandIns;

/** The profile screens: user info, name, password, phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Opens the My tab, taps the logo to start MyInfoActivity, then taps list row `row` to start
	 * the screen of class `type`. The tests rely on row 2 opening UserInfoActivity, row 3
	 * ModifyPwdActivity and row 5 ResetPhoneActivity; Account.next fails if a different screen
	 * starts.
	 */
	private static <T extends android.app.Activity> T fromMyInfo(MainActivity main, int row, Class<T> type) {
		main.findViewById(R.id.ib_tab_my).performClick();
		// Runs the tab switch queued on the main looper, so the logo looked up next belongs to the
		// tab now shown.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_logo).performClick();
		MyInfoActivity info = Account.next(main, MyInfoActivity.class);
		// The row index is passed as both position and id, so a listener reading either one sees
		// the same row.
		info.mListview.performItemClick(info.mListview, row, row);
		return Account.next(info, type);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the code and taps next, again while the screen says the code is wrong (it knows the code only once the
	 * platform's answer has reached it, which may come after the platform has sent it), until the next view shows. */
	private static void nextWithCodeUntil(final android.app.Activity screen, final String code, final int nextView) {
		// A one-element array, because the anonymous Callable can only read final locals. Once a
		// click is not answered with the wrong-code toast, the loop stops clicking and only waits
		// for nextView, so an accepted code is not sent again while its request is running.
		final boolean[] accepted = {false};
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (screen.findViewById(nextView) != null) {
					return true;
				}
				if (!accepted[0]) {
					// Clearing toasts first means the latest toast read below can only come from
					// this click. An older wrong-code toast would otherwise keep the loop clicking
					// forever.
					ShadowToast.reset();
					type(screen, R.id.id_reset_phone_smscode_edit, code);
					screen.findViewById(R.id.id_reset_phone_next_btn).performClick();
					// Any other result counts as accepted, including no toast at all (a null
					// text).
					accepted[0] = !"输入的手机验证码不正确".equals(ShadowToast.getTextOfLatestToast());
				}
				return false;
			}
		});
	}

	/** MainActivity started with exit=true: the app's logout. */
	private static void assertLogsOut(android.app.Activity from) {
		// The dialog must already be open when this is called, since the latest dialog is taken as
		// the logout confirmation.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the positive button's work queued on the main looper before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("exit", false));
		assertTrue(from.isFinishing());
	}

	@Test
	public void userInfoSavesNameGenderAndBirthday() {
		// A fresh customer, so the asserts on the platform record start from an account no other
		// test has touched.
		PlatformServer.Customer me = Account.newCustomer();
		UserInfoActivity form = fromMyInfo(Account.signIn(me), 2, UserInfoActivity.class);
		form.nameEdit.setText("张三");
		form.genderLinear.performClick();
		// The gender choice opens as a popup window rather than a dialog, so it is found through
		// the application's latest popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.id_user_info_gender_w).performClick();
		form.birthdayLinear.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 4 with day 20 is shown as "1990-05-20".
		picker.updateDate(1990, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-20", form.birthdayTxt.getText().toString());

		// The platform is answered on another thread, so the test waits for the success toast
		// before reading me and the screen's finishing state.
		form.submitBtn.performClick();
		Account.waitForToast(form.getString(R.string.modify_user_info_sucesse));
		assertTrue(form.isFinishing());
		assertEquals("张三", me.name);
		// Choosing the gender_w item is expected to store sex 2 on the platform.
		assertEquals(2, me.sex);
		assertEquals("1990-05-20", me.birthday);
	}

	@Test
	public void modifyNameSavesTheName() {
		PlatformServer.Customer me = Account.newCustomer();
		Account.signIn(me);
		ModifyNameActivity screen = Account.start(ModifyNameActivity.class, new Intent());
		// The empty-name toast is read straight after the click with no wait, so this check must
		// run without a network call.
		type(screen, R.id.modify_name, "");
		screen.txtConfirm.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.modify_name, "李四");
		screen.txtConfirm.performClick();
		Account.waitForToast(screen.getString(R.string.modify_user_info_sucesse));
		assertEquals("李四", me.name);
		// The new name must also reach the serialized Option, not only the platform record.
		assertEquals("李四", SerializableFileUtil.readerObject().getCustomer().getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void modifyPasswordChecksItsInput() {
		StandIns.start();
		ModifyPwdActivity noAccount = Account.start(ModifyPwdActivity.class, new Intent());
		type(noAccount, R.id.modify_pwd_old, "a");
		type(noAccount, R.id.modify_pwd_new, "b");
		type(noAccount, R.id.modify_pwd_comfirm, "b");
		noAccount.txtConfirm.performClick();
		assertEquals("无账号相关信息", ShadowToast.getTextOfLatestToast());

		PlatformServer.Customer me = Account.newCustomer();
		ModifyPwdActivity screen = fromMyInfo(Account.signIn(me), 3, ModifyPwdActivity.class);
		// Each row is old, new, confirm, then the expected toast. The rows go from empty old
		// password, to empty new password, to mismatched confirm, to a wrong old password. Each
		// toast is read at once after the click, so every check, the last included, must finish
		// before performClick returns.
		String[][] cases = {{"", "", "", "请输入旧密码"}, {"x", "", "", "请输入新密码"}, {"x", "new1", "new2", "新密码和确认密码不一致"},
				{"wrong", "new1", "new1", "输入密码错误"}};
		for (String[] c : cases) {
			type(screen, R.id.modify_pwd_old, c[0]);
			type(screen, R.id.modify_pwd_new, c[1]);
			type(screen, R.id.modify_pwd_comfirm, c[2]);
			screen.txtConfirm.performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void modifyPasswordSavesItAndLogsOut() {
		PlatformServer.Customer me = Account.newCustomer();
		final ModifyPwdActivity screen = fromMyInfo(Account.signIn(me), 3, ModifyPwdActivity.class);
		type(screen, R.id.modify_pwd_old, me.password);
		type(screen, R.id.modify_pwd_new, "new123");
		type(screen, R.id.modify_pwd_comfirm, "new123");
		screen.txtConfirm.performClick();
		// The saved password in shared preferences changes only after the platform accepts it, so
		// it marks the moment the later asserts can run.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "new123".equals(SharedPreferenceUtil.getStringValue(screen, "UserPwd"));
			}
		});
		assertEquals("new123", SerializableFileUtil.readerObject().getCustomer().getCustomerPassword());
		assertLogsOut(screen);
		// Signing in with the new password proves the platform record changed, not just the local
		// copies.
		Account.signIn(me.userName, "new123");
		assertEquals("new123", me.password);
	}

	@Test
	public void resetPhoneTakesTwoCodesThenLogsOut() {
		final PlatformServer.Customer me = Account.newCustomer();
		final String oldPhone = me.phone;
		String password = me.password;
		// Row 5 of the info list opens the phone reset screen; the idle lets its start-up work run
		// before the first tap.
		final ResetPhoneActivity screen = fromMyInfo(Account.signIn(me), 5, ResetPhoneActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.id_reset_phone_getsms_btn).performClick();
		// The code exists on the platform once its authCodes map has an entry for the old phone.
		// The idle after it delivers the platform's reply to the screen.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.platform().authCodes.containsKey(oldPhone);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// A code that cannot match is refused with the wrong-code toast straight after the click.
		type(screen, R.id.id_reset_phone_smscode_edit, "000000x");
		screen.findViewById(R.id.id_reset_phone_next_btn).performClick();
		assertEquals("输入的手机验证码不正确", ShadowToast.getTextOfLatestToast());
		nextWithCodeUntil(screen, StandIns.platform().authCodes.get(oldPhone), R.id.id_reset_phone_new_phone_edit);

		// Takes a second new customer's phone and, if it starts with 137, turns that prefix into
		// 135. otherPhone then swaps 135 for 136, giving a number no code was sent to.
		final String newPhone = Account.newCustomer().phone.replaceFirst("^137", "135");
		type(screen, R.id.id_reset_phone_new_phone_edit, newPhone);
		screen.findViewById(R.id.id_reset_phone_getsms_btn).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.platform().authCodes.containsKey(newPhone);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// a number other than the one the code went to is refused
		final String otherPhone = newPhone.replaceFirst("^135", "136");
		// Retypes and clicks until the mismatch toast appears, because the screen may not yet know
		// the code for newPhone on the first tries.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				type(screen, R.id.id_reset_phone_new_phone_edit, otherPhone);
				type(screen, R.id.id_reset_phone_smscode_edit, StandIns.platform().authCodes.get(newPhone));
				screen.findViewById(R.id.id_reset_phone_next_btn).performClick();
				return "手机号与获取验证码的号码不一致".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused attempt must not register the other number on the platform.
		assertNull(StandIns.platform().customer(otherPhone));
		type(screen, R.id.id_reset_phone_new_phone_edit, newPhone);
		nextWithCodeUntil(screen, StandIns.platform().authCodes.get(newPhone), R.id.id_reset_phone_finish_btn);
		// The same Customer object is now found under the new phone and no longer under the old
		// one, and the saved user name follows it.
		assertSame(me, StandIns.platform().customer(newPhone));
		assertNull(StandIns.platform().customer(oldPhone));
		assertEquals(newPhone, SharedPreferenceUtil.getStringValue(screen, "UserName"));

		screen.findViewById(R.id.id_reset_phone_finish_btn).performClick();
		assertLogsOut(screen);
		// The old password still works with the new phone as the user name after logging out.
		Account.signIn(newPhone, password);
		assertEquals(newPhone, SerializableFileUtil.readerObject().getCustomer().getCustomerUserName());
	}
}

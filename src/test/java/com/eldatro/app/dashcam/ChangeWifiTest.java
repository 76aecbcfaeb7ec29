/*
 * Checks the dashcam WiFi name and password screens against a DashcamServer created by
 * Dashcam.fresh. The name screen is filled from the phone's joined SSID, which is set through
 * Robolectric's WifiManager shadow before the screen starts. Input is trimmed and checked before
 * any request, and a saved change finishes the settings screen already open. The password test
 * steps through empty, too short, mismatched and valid input, checking the toast or the server's
 * stored password at each step.
 */
package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.eldatro.app.R;
import com.eldatro.app.activity.ChangeWifiNameActivity;
import com.eldatro.app.activity.ChangeWifiPwdActivity;
import com.eldatro.app.activity.SetMainActivity;
import com.eldatro.app.application.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.DashcamServer;

/** The dashcam's WiFi name and password, with their checks; a change drops the dashcam screens. */
@RunWith(RobolectricTestRunner.class)
public class ChangeWifiTest {

	@Test
	public void nameStartsAsTheJoinedNetworkAndIsChanged() {
		DashcamServer cam = Dashcam.fresh();
		WifiInfo joined = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(joined).setSSID("CARDV-0001");
		WifiManager wifi = (WifiManager) AppApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		// Must be set before the name screen starts, since the field is filled from the connection
		// info when it opens.
		Shadows.shadowOf(wifi).setConnectionInfo(joined);
		// Started only so its isFinishing can be checked after the name changes.
		SetMainActivity settings = Robolectric.buildActivity(SetMainActivity.class).setup().get();

		ChangeWifiNameActivity screen = Dashcam.start(ChangeWifiNameActivity.class, null);
		EditText name = (EditText) screen.findViewById(R.id.change_wifi_name_edit);
		assertEquals("CARDV-0001", name.getText().toString());
		name.setText("   ");
		screen.findViewById(R.id.change_wifi_name_store).performClick();
		// A name of only spaces counts as empty: the store click shows a toast and sends nothing.
		assertEquals("请输入wifi名称", ShadowToast.getTextOfLatestToast());

		name.setText(" My Car Cam ");
		screen.findViewById(R.id.change_wifi_name_store).performClick();
		Dashcam.waitFinished(screen);
		// Leading and trailing spaces are trimmed before the name is sent, so " My Car Cam " is
		// stored as "My Car Cam".
		assertEquals("My Car Cam", cam.ssid());
		assertTrue("the dashcam screens close with the old network", settings.isFinishing());
	}

	@Test
	public void passwordIsCheckedAndChanged() {
		DashcamServer cam = Dashcam.fresh();
		ChangeWifiPwdActivity screen = Dashcam.start(ChangeWifiPwdActivity.class, null);
		EditText input = (EditText) screen.findViewById(R.id.change_wifi_pwd_edit);
		EditText confirm = (EditText) screen.findViewById(R.id.change_wifi_pwd_confirm_edit);
		// Both fields empty: only a toast, and the screen stays open.
		screen.findViewById(R.id.change_wifi_pwd_store).performClick();
		assertEquals("请输入新wifi密码", ShadowToast.getTextOfLatestToast());

		// Eight characters including a trailing space are rejected by the length check, before the
		// two fields are compared.
		input.setText("1234567 ");
		confirm.setText("1234567 ");
		screen.findViewById(R.id.change_wifi_pwd_store).performClick();
		assertEquals("输入的新wifi密码长度必须大于8", ShadowToast.getTextOfLatestToast());

		input.setText("secret-99");
		confirm.setText("secret-98");
		screen.findViewById(R.id.change_wifi_pwd_store).performClick();
		// Mismatched fields neither finish the screen nor reach the server, which keeps its
		// initial password.
		assertFalse("no save while they differ", screen.isFinishing());
		assertEquals("12345678", cam.password());

		// a '+' reaches the dashcam as typed
		input.setText("secret+99");
		confirm.setText("secret+99");
		screen.findViewById(R.id.change_wifi_pwd_store).performClick();
		Dashcam.waitFinished(screen);
		assertEquals("secret+99", cam.password());
	}
}

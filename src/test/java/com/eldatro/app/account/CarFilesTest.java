package com.eldatro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.CarArchivesActivity;
import com.eldatro.app.activity.InsuranceCompanySelectActivity;
import com.eldatro.app.activity.InsuranceInfoActivity;
import com.eldatro.app.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountEndpoints;
import standin.PlatformServer;

/** The car archive and the insurance screens. */
@RunWith(RobolectricTestRunner.class)
public class CarFilesTest {

	@Test
	public void archiveShowsCarTerminalAndInsurance() {
		MainActivity main = Account.signInDemo();
		Account.drawer(main).txtCarInfo.performClick();
		final CarArchivesActivity archive = Account.next(main, CarArchivesActivity.class);
		assertEquals("演示用户", archive.tvUserName.getText().toString());
		assertEquals("京A00001", archive.tvPlat.getText().toString());
		assertEquals("LDEMO000000000001", archive.tvVin.getText().toString());
		assertEquals("示例车型 1.6L 自动", archive.tvModel.getText().toString());
		assertEquals("1.6L", archive.tvEmission.getText().toString());
		assertEquals("860000000000001", archive.tvCarNetSerial.getText().toString());
		assertEquals("14500000001", archive.tvCarNetMsisdn.getText().toString());
		// The insurance rows fill in after the car fields, so the test waits for the number before
		// comparing.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return archive.tvInsuranceNo.getText().length() > 0;
			}
		});
		AccountEndpoints.Insurance saved = Account.endpoints().insurances.get(1001);
		assertEquals(saved.insuranceNo, archive.tvInsuranceNo.getText().toString());
		assertEquals(saved.insuranceCompanyName, archive.tvInsuranceName.getText().toString());
		assertEquals(saved.endTimeStr, archive.tvInsuranceExpirationTime.getText().toString());
	}

	private static InsuranceInfoActivity openInsurance(MainActivity main) {
		Account.drawer(main).txtInsuranceInfo.performClick();
		return Account.next(main, InsuranceInfoActivity.class);
	}

	@Test
	public void insuranceIsFilledInWithACompanyFromTheListAndSaved() {
		PlatformServer.Car car = Account.newCustomerWithCar();
		final InsuranceInfoActivity form = openInsurance(Account.signIn(Account.owner(car)));
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll opens the company dialog; while it has not yet got all three companies
				// it is dismissed and reopened on the next poll, so the latest dialog is always
				// the loaded one.
				form.companyLinear.performClick();
				AlertDialog companies = (AlertDialog) ShadowDialog.getLatestDialog();
				boolean loaded = companies.getListView().getCount() == 3;
				if (!loaded) {
					companies.dismiss();
				}
				return loaded;
			}
		});
		AlertDialog companies = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 is 安心保险, with company id 2 and phone 95511, as the checks show.
		companies.getListView().performItemClick(companies.getListView(), 1, 1);
		// Idling runs the click's posted work before the form's fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安心保险", form.companyTxt.getText().toString());
		assertEquals("95511", form.servicePhoneTxt.getText().toString());
		form.numEidt.setText("AX-2026-7");
		// The month argument counts from zero: (2026, 2, 1) is saved as "2026-03-01" and (2027, 1,
		// 28) as "2027-02-28".
		Account.pickDate(form.startDateLinear, 2026, 2, 1);
		Account.pickDate(form.endDateLinear, 2027, 1, 28);

		form.insuranceSubmit.performClick();
		Account.waitForToast(form.getString(R.string.insurance_sucesse));
		// The form closes itself after the success toast.
		assertTrue(form.isFinishing());
		AccountEndpoints.Insurance saved = Account.endpoints().insurances.get(car.vehicleID);
		assertEquals(2, saved.insuranceCompanyID);
		assertEquals("安心保险", saved.insuranceCompanyName);
		assertEquals("95511", saved.customerServicePhone);
		assertEquals("AX-2026-7", saved.insuranceNo);
		assertEquals("2026-03-01", saved.effectTimeStr);
		assertEquals("2027-02-28", saved.endTimeStr);

		// Signing in again and reopening shows the form loaded from the platform, not left over
		// from the earlier screen.
		final InsuranceInfoActivity again = openInsurance(Account.signIn(Account.owner(car)));
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The number field fills asynchronously, so its arrival marks the end of the load.
				return again.numEidt.getText().toString().equals("AX-2026-7");
			}
		});
		assertEquals("安心保险", again.companyTxt.getText().toString());
		assertEquals("2027-02-28", again.endDateTxt.getText().toString());
	}

	@Test
	public void companyListReturnsTheChosenCompany() {
		Account.signInDemo();
		final InsuranceCompanySelectActivity list = Account.start(InsuranceCompanySelectActivity.class, new Intent());
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// header and footer rows around the three companies
				return list.mListView.getAdapter().getCount() >= 4;
			}
		});
		// After the header row, position 3 is the third company, 平安无忧保险, with id 3.
		list.mListView.performItemClick(list.mListView, 3, 3);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("平安无忧保险", result.getStringExtra("InsuranceCompanyName"));
		// The default 0 would show if the id extra were missing.
		assertEquals(3, result.getIntExtra("InsuranceCompanyId", 0));
		assertEquals("95512", result.getStringExtra("InsuranceCompanyPhone"));
	}
}

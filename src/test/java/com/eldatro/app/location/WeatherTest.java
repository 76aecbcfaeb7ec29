/*
 * Checks that the phone's fix decides the weather shown in MainActivity's drawer. After sign-in
 * the test advances the main looper two seconds and polls until weather is stored under the
 * WeatherInfo preference. It then pauses and resumes the activity so the drawer reloads, and
 * compares city and temperature range with what WeatherServer gives for that city.
 */
package com.eldatro.app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void theFixGivesTheCityWhoseWeatherTheDrawerShows() {
		LocationScreen.setFix(31.2304, 121.4737);
		ActivityController<MainActivity> controller =
				LocationScreen.signInAndStartMain(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);

		// MainActivity locates 2 s after it resumes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TextUtils.isEmpty(SharedPreferenceUtil.getStringValue(RuntimeEnvironment.getApplication(),
						"WeatherInfo"));
			}
		});

		// the drawer reads the stored weather when the screen comes back
		controller.pause().resume();
		MainActivity main = controller.get();
		// The expected city is the fix cut to one decimal: 31.2304 gives 31.2 and 121.4737 gives
		// 121.4.
		String city = "31.2,121.4市";
		int high = WeatherServer.highOf(city);
		assertEquals(city, ((TextView) main.findViewById(R.id.current_city)).getText().toString());
		// The low is eight below the high: if highOf returns 30, the drawer must read "30 ~ 22℃".
		assertEquals(high + " ~ " + (high - 8) + "℃",
				((TextView) main.findViewById(R.id.current_temperature)).getText().toString());
	}
}

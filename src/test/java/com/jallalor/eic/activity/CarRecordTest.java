/*
 * Checks the car condition record screen against the latest sample: title, battery voltage, fault
 * warning, total miles, top speed and an odometer drawn as one digit image per place. Refresh is
 * tested by adding a newer sample and tapping linear_finish, and service 25 is given broken
 * replies to check the error toasts.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import backend.Backend;
import java.util.Map;
import org.junit.Test;

public class CarRecordTest extends StatsTestBase {
	@Test
	public void recordShowsTheCarRefreshesAndGoesBackHome() {
		CarConditionRecordActivity record = record();
		Map<String, String> now = last("samples");
		assertEquals(string(R.string.carbrand_record), text(record, R.id.textView_title));
		assertEquals(now.get("voltage") + "V", text(record, R.id.textView_record_battery));
		assertEquals(string(R.string.text_record_havetrouble), text(record, R.id.textView_record_troublewarn));
		assertEquals("152.6公里", text(record, R.id.textView_record_allmiles));
		assertEquals("65公里/小时", text(record, R.id.textView_record_maxspeed));
		// 里程表：每一位一张数字图
		String km = String.valueOf((long) Double.parseDouble(now.get("mileage")));
		LinearLayout odometer = record.findViewById(R.id.linearLayout_record);
		assertEquals(km.length(), odometer.getChildCount());
		for (int i = 0; i < km.length(); i++) {
			// Digit images are expected at consecutive ids from R.drawable.b0, so digit 7 is b0 +
			// 7.
			assertEquals(R.drawable.b0 + km.charAt(i) - '0', resId(odometer.getChildAt(i)));
		}
		// 刷新：新的读数
		backend.store.insert("samples", "sn", SN, "day", "0", "time", "23:59:59", "voltage", "11.9", "oil", "20.0",
				"temperature", "20", "rpm", "0", "mileage", "123456.7");
		try {
			click(record, R.id.linear_finish);
			waitFor("the new reading", () -> text(record, R.id.textView_record_battery).equals("11.9V"));
			// 123456.7 truncates to 123456, six digits, so six images.
			assertEquals(6, odometer.getChildCount());
		} finally {
			// The extra sample goes even when an assertion fails, so later tests keep the original
			// latest reading.
			backend.store.delete("samples", "time", "23:59:59");
		}
		back(record, R.id.linear_back, MainActivity.class);
	}

	@Test
	public void badRepliesAreToldAndTheSpinnerGoes() {
		CarConditionRecordActivity record = record();
		answer(Backend.MAIN, "25", form -> "not json");
		click(record, R.id.linear_finish);
		told(R.string.net_noresponse);
		// A readable reply carrying 1234 gives net_network_reposeninenodate instead of the
		// unreadable-reply toast.
		answer(Backend.MAIN, "25", form -> Backend.reply("1234"));
		click(record, R.id.linear_finish);
		told(R.string.net_network_reposeninenodate);
	}
}

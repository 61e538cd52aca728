package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import backend.Store;
import java.util.Map;
import org.junit.Test;

public class SafetyCheckTest extends StatsTestBase {
	@Test
	public void todaysChecksFromHomeThenOtherDaysAndBackHome() {
		MainActivity home = MainScreenTest.home();
		click(home, R.id.imageView_main_test);
		SafetyCheckActivity check = follow(home, SafetyCheckActivity.class);
		assertEquals(string(R.string.check), text(check, R.id.textView_title));
		waitFor("today's checks", () -> text(check, R.id.textView_today_fault).equals("1"));
		assertEquals("3", text(check, R.id.textView_today_ok));
		assertEquals("发动机系统", first(check, R.id.listView_today_fault).get("SYSTEM_NAME"));
		click(check, R.id.linear_check_date);
		pick(Store.day(4), DialogInterface.BUTTON_POSITIVE);
		waitFor("that day's checks", () -> "制动系统".equals(first(check, R.id.listView_today_fault).get("SYSTEM_NAME")));
		assertEquals(Store.day(4) + " 07:31:40", first(check, R.id.listView_today_ok).get("TIME"));
		// a day without checks
		click(check, R.id.linear_check_date);
		pick(Store.day(3), DialogInterface.BUTTON_POSITIVE);
		waitForToast(string(R.string.null_safecheck));
		assertEquals(View.GONE, check.findViewById(R.id.linearLayout_today_fault).getVisibility());
		assertEquals(View.GONE, check.findViewById(R.id.linearLayout_today_ok).getVisibility());
		assertEquals("00", text(check, R.id.textView_today_fault) + text(check, R.id.textView_today_ok));
		back(check, R.id.linear_back, MainActivity.class);
	}

	@Test
	public void fromTheRecordBackToTheRecord() {
		CarConditionRecordActivity record = record();
		click(record, R.id.linear_record_troublewarn);
		SafetyCheckActivity check = follow(record, SafetyCheckActivity.class);
		waitFor("today's checks", () -> text(check, R.id.textView_today_ok).equals("3"));
		back(check, R.id.linear_back, CarConditionRecordActivity.class);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> first(SafetyCheckActivity check, int list) {
		return (Map<String, Object>) ((ListView) check.findViewById(list)).getAdapter().getItem(0);
	}
}

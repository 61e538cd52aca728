/*
 * Tests the safety-check screen, which lists failed and passed checks per day. The screen is
 * entered from the home screen or from the car-condition record, and going back returns to
 * whichever opened it. Dates are picked with the StatsTestBase date picker. The counts and both
 * lists change only once the 49 reply has been handled, so each step waits on a view's state. The
 * last two tests cover a non-JSON reply, a recreated screen keeping its user, and a reply that
 * arrives after the screen is destroyed.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import backend.Backend;
import backend.Store;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SafetyCheckTest extends StatsTestBase {
	@Test
	public void todaysChecksFromHomeThenOtherDaysAndBackHome() {
		MainActivity home = MainScreenTest.home();
		click(home, R.id.imageView_main_test);
		SafetyCheckActivity check = follow(home, SafetyCheckActivity.class);
		assertEquals(string(R.string.check), text(check, R.id.textView_title));
		// The fault count changes only once the reply has been handled, so it serves as the signal
		// that today's data is in.
		waitFor("today's checks", () -> text(check, R.id.textView_today_fault).equals("1"));
		assertEquals("3", text(check, R.id.textView_today_ok));
		assertEquals("发动机系统", first(check, R.id.listView_today_fault).get("SYSTEM_NAME"));
		click(check, R.id.linear_check_date);
		pick(Store.day(4), DialogInterface.BUTTON_POSITIVE);
		waitFor("that day's checks", () -> "制动系统".equals(first(check, R.id.listView_today_fault).get("SYSTEM_NAME")));
		// Each entry's TIME holds the date followed by a time of day.
		assertEquals(Store.day(4) + " 07:31:40", first(check, R.id.listView_today_ok).get("TIME"));
		// a day without checks
		click(check, R.id.linear_check_date);
		pick(Store.day(3), DialogInterface.BUTTON_POSITIVE);
		waitFor("no checks that day", () -> check.findViewById(R.id.linearLayout_today_ok).getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast(string(R.string.null_safecheck)));
		assertEquals(View.GONE, check.findViewById(R.id.linearLayout_today_fault).getVisibility());
		assertEquals(View.GONE, check.findViewById(R.id.linearLayout_today_ok).getVisibility());
		// On a day without checks both counts drop back to 0, so joined together they read 00.
		assertEquals("00", text(check, R.id.textView_today_fault) + text(check, R.id.textView_today_ok));
		back(check, R.id.linear_back, MainActivity.class);
	}

	@Test
	public void fromTheRecordBackToTheRecord() {
		CarConditionRecordActivity record = record();
		click(record, R.id.linear_record_troublewarn);
		SafetyCheckActivity check = follow(record, SafetyCheckActivity.class);
		// Entered from the record's trouble-warn row, the checks load the same way.
		waitFor("today's checks", () -> text(check, R.id.textView_today_ok).equals("3"));
		back(check, R.id.linear_back, CarConditionRecordActivity.class);
	}

	@Test
	public void aBadReplyIsToldAndARecreatedCheckKeepsItsUser() {
		answer(Backend.MAIN, "49", form -> "not json");
		start(SafetyCheckActivity.class, intent(SafetyCheckActivity.class).putExtra("trouble", "main"));
		told(R.string.net_noresponse);
		// usersAcrossRecreating must report driver01 both before and after the screen is
		// recreated.
		assertEquals("[driver01, driver01]", usersAcrossRecreating(SafetyCheckActivity.class,
				intent(SafetyCheckActivity.class).putExtra("trouble", "main"), "49").toString());
	}

	@Test
	public void leavingBeforeTheChecksArrive() throws Exception {
		// the checks (today's has a fault) are answered only once the screen is gone
		CountDownLatch left = new CountDownLatch(1);
		Backend.Service real = backend.service(Backend.MAIN, "49");
		// The wrapper holds the real 49 answer until the latch opens after destroy, with a
		// ten-second cap.
		answer(Backend.MAIN, "49", form -> {
			try {
				left.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return real.answer(form);
		});
		ActivityController<SafetyCheckActivity> check = Robolectric.buildActivity(SafetyCheckActivity.class,
				intent(SafetyCheckActivity.class).putExtra("trouble", "main")).setup();
		waitFor("the spinner", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		check.pause().stop().destroy();
		left.countDown();
		// The spinner closing shows that the late reply was handled after the screen was
		// destroyed.
		waitFor("the spinner to go", () -> !ShadowDialog.getLatestDialog().isShowing());
		idleFor(500); // the lists' message follows the spinner's
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> first(SafetyCheckActivity check, int list) {
		return (Map<String, Object>) ((ListView) check.findViewById(list)).getAdapter().getItem(0);
	}
}

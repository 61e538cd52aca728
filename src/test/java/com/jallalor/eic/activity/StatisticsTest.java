/*
 * Checks driver01's statistics screen, which the tests reach from the app's start through the
 * record screen and its total-mileage detail. Each test reads the seven totals as one string built
 * by totals(), where an unknown value shows as "--". Ranges are changed with the date range dialog
 * helpers from StatsTestBase. The tests cover today's and a week's totals with the SMS share and
 * its linked page, the range checks, a range with no trips, an unknown user and bad backend
 * replies.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import backend.Backend;
import backend.Store;
import com.jallalor.eic.activity.wxapi.WXEntryActivity;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatisticsTest extends StatsTestBase {
	/**
	 * Today's date as DateNow formats it, the same form the date labels and ranges use.
	 */
	private static final String TODAY = DateNow.TimeNow();

	/** From the app's start: home, record, mileage bars, statistics. */
	static StatisticalActivity statistics() {
		CarConditionInforActivity miles = detail(R.id.linear_record_allmiles, 4);
		click(miles, R.id.imageView_record_allmiles_statistical);
		StatisticalActivity statistics = follow(miles, StatisticalActivity.class);
		// The totals read "--" until the backend's answer is shown.
		waitFor("the totals", () -> !text(statistics, R.id.tv_record_allmiles).equals("--"));
		return statistics;
	}

	@Test
	public void todayThenAWeekAndItsShare() throws Exception {
		StatisticalActivity sta = statistics();
		// On opening, both the start and the end are today.
		assertEquals(TODAY + TODAY, text(sta, R.id.textview_starttime) + text(sta, R.id.textView_endtime));
		assertEquals("7.0 0.58 4.26 2 3 29 43", totals(sta));
		click(sta, R.id.linear_statistical_endtime);
		range(Store.day(6), TODAY);
		waitFor("the week", () -> text(sta, R.id.tv_record_allmiles).equals("103.8"));
		assertEquals("103.8 8.68 63.8 29 21 28 21", totals(sta));
		String sms = share(sta, R.id.linear_record_sta_share);
		assertTrue(sms, sms.contains(string(R.string.share_content_str) + "爱车油耗 8.68升,油费63.8元"));
		String page = get(sms.substring(sms.indexOf("https://"), sms.indexOf(string(R.string.share_sms_name))));
		assertTrue(page, page.contains(Store.day(6) + " 00:00:00 至 " + TODAY + " 23:59:59") && page.contains("103.8 公里"));
		click(sta, R.id.imageView_record_statistical_back);
		assertTrue(sta.isFinishing());
	}

	@Test
	public void rangeChecksNoTripsAndUnknownUser() {
		StatisticalActivity sta = statistics();
		click(sta, R.id.linear_statistical_starttime);
		// A start after the end only gives a toast.
		range(TODAY, Store.day(1));
		waitForToast(string(R.string.toast_date_choose_result));
		click(sta, R.id.linear_statistical_starttime);
		// Day 90 to today brings up the reminder dialog with the date4 text.
		range(Store.day(90), TODAY);
		assertEquals(string(R.string.toast_record_date4), reminder());
		// 1304: no trips in the range
		click(sta, R.id.linear_statistical_starttime);
		range(Store.day(89), Store.day(60));
		waitForToast(string(R.string.nothing));
		assertEquals("-- -- -- -- -- -- --", totals(sta));
		assertEquals(View.GONE, sta.findViewById(R.id.imageView_sta_share).getVisibility());
		click(sta, R.id.linear_record_sta_share);
		assertEquals(string(R.string.share_str_s), reminder());
		// With a username the backend does not know, a new statistics screen toasts and keeps
		// every total as "--".
		SharePreferenceUtils.setUsername(RuntimeEnvironment.getApplication(), "nobody");
		StatisticalActivity other = start(StatisticalActivity.class);
		waitForToast(string(R.string.record_usernameNullExists));
		assertEquals("-- -- -- -- -- -- --", totals(other));
	}

	@Test
	public void badRepliesAreToldAndLeaveNothingToShare() {
		StatisticalActivity sta = statistics();
		// Service "37" answers the range request; after an unparsable reply nothing is shown and
		// sharing only reminds.
		answer(Backend.MAIN, "37", form -> "not json");
		click(sta, R.id.linear_statistical_endtime);
		range(Store.day(6), TODAY);
		told(R.string.net_noresponse);
		assertEquals("-- -- -- -- -- -- --", totals(sta));
		click(sta, R.id.linear_record_sta_share);
		assertEquals(string(R.string.share_str_s), reminder());
		// A reply with code 1234 gives a toast of its own.
		answer(Backend.MAIN, "37", form -> Backend.reply("1234"));
		click(sta, R.id.linear_statistical_endtime);
		range(Store.day(5), TODAY);
		told(R.string.net_network_reposenine);
		assertEquals("-- -- -- -- -- -- --", totals(sta));
	}

	@Test
	public void weChatCallbackHandsOnToItsStandIn() {
		assertTrue(start(WXEntryActivity.class).isFinishing());
	}

	private static String totals(StatisticalActivity sta) {
		StringBuilder all = new StringBuilder();
		for (int id : new int[] {R.id.tv_record_allmiles, R.id.textView_statistical_oil, R.id.textView_statistical_money,
				R.id.textView_statistical_fastup, R.id.textView_statistical_fastdown,
				R.id.textView_statistical_hundred_fastup, R.id.textView_statistical_hundred_fastdown}) {
			// A space goes before every value but the first, giving for example "7.0 0.58 4.26 2 3
			// 29 43".
			all.append(all.length() > 0 ? " " : "").append(text(sta, id));
		}
		return all.toString();
	}
}

/*
 * Tests the route manager screen reached from the home map. It covers the tab switch between trip
 * records and the live monitor, the trip list for today or a chosen date range, sharing a range's
 * trips by SMS link, and the handling of odd replies and date ranges. On opening, a dialog asks
 * about today's trips: yes loads them, and no leaves the list empty until query picks dates. The
 * list's adapter puts a totals header before the trips, which trips and row account for. The
 * static helpers are package-visible so other tests can drive the same screen.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import backend.Store;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.RealTimeMonitorFragment;
import com.jallalor.eic.fragment.RecordRouteFragment;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RouteManagerTest extends AppTestBase {
	/**
	 * Reuses the home screen test's serial, so the stored trips queried below belong to the
	 * logged-in device.
	 */
	static final String SN = MainScreenTest.SN;

	/** From the app's start: logs in as driver01 and opens the route manager from the home map's button. */
	static ActivityController<RouteManageActivity> open() {
		return manager(MainScreenTest.home());
	}

	static ActivityController<RouteManageActivity> manager(MainActivity main) {
		click(main, R.id.imageView_main_manager);
		Intent intent = nextStarted(main);
		assertEquals(RouteManageActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is built from the very intent the click started, so it receives the extras
		// the app sent.
		return Robolectric.buildActivity(RouteManageActivity.class, intent).setup();
	}

	/** Shares through the share board's SMS and returns the page that the message links to. */
	static String sharedPage(android.app.Activity screen) throws Exception {
		// Item 0 of the share board is taken as the SMS entry. The intent it starts must be
		// ACTION_SENDTO.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent sms = nextStarted(screen);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Pulls the first https link to replay.jsp, with its query, out of the message body and
		// fetches that page.
		Matcher url = Pattern.compile("https://[\\w.:/]+replay\\.jsp\\?[\\w%.*+-]+").matcher(sms.getStringExtra("sms_body"));
		assertTrue(url.find());
		return get(url.group());
	}

	/** The trip list's rows once the query has answered (the list's header aside). */
	static ListView trips(RouteManageActivity screen, int rows) {
		ListView list = screen.findViewById(R.id.listView_manager_record);
		// The adapter is null until the first query answers. The count is rows plus one for the
		// header.
		waitFor(rows + " trips", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list;
	}

	static View row(ListView list, int i) {
		// Shifts past the header, so i = 0 gives the first trip and i = -1 gives the header
		// itself, which the totals checks use.
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Picks the dates in the date dialog (opened by the date row) and confirms. */
	static void query(RouteManageActivity screen, String from, String to) {
		click(screen, R.id.linear_querydate);
		StatsTestBase.range(from, to);
	}

	@Test
	public void tabsSwitchBetweenTripsAndLiveMonitor() {
		RouteManageActivity screen = open().get();
		// Both tabs swap fragments in the same container, and the tab just left becomes clickable
		// again.
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.linearLayout_monitor) instanceof RecordRouteFragment);
		click(screen, R.id.imageView_manager_monitor);
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.linearLayout_monitor) instanceof RealTimeMonitorFragment);
		assertTrue(screen.findViewById(R.id.imageView_manager_record).isEnabled());
		click(screen, R.id.imageView_manager_record);
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.linearLayout_monitor) instanceof RecordRouteFragment);
		assertTrue(screen.findViewById(R.id.imageView_manager_monitor).isEnabled());
	}

	@Test
	public void firstVisitListsTodaysTripsWithTheirTotals() {
		RouteManageActivity screen = open().get();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Yes on the opening dialog loads today's trips, the rows stored with day 0.
		ask.findViewById(R.id.imageView_yes).performClick();
		List<Map<String, String>> today = backend.store.where("trips", "sn", SN, "day", "0");
		ListView list = trips(screen, today.size());
		Map<String, String> trip = today.get(0);
		View row = row(list, 0);
		assertEquals(Store.day(0), text(row, R.id.textView_routemanager_date));
		// Start and end times show only the first five characters of the stored values.
		assertEquals(trip.get("start").substring(0, 5), text(row, R.id.textView_routemanager_starttime));
		assertEquals(trip.get("end").substring(0, 5), text(row, R.id.textView_routemanager_endtime));
		assertEquals(trip.get("km"), text(row, R.id.textView_manager_record_drive_miles));
		assertEquals(trip.get("fuel"), text(row, R.id.textView_manager_record_oil));
		assertEquals(trip.get("from"), text(row, R.id.textView_manager_record_start));
		assertEquals(trip.get("to"), text(row, R.id.textView_manager_record_arrive));
		// 汇总：一段行程时就是它的里程、油耗和急加速次数
		View header = row(list, -1);
		// Compared as numbers, so differences in decimal formatting between the store and the
		// header don't fail the check.
		assertEquals(Double.parseDouble(trip.get("km")), Double.parseDouble(text(header, R.id.textView_manager_record_drive_miles_total)), 0);
		assertEquals(trip.get("up"), text(header, R.id.textView_record_passup));
		// Answering yes also saves recordnow_time as true in the recordnow preferences.
		assertTrue(screen.getSharedPreferences("recordnow", 0).getBoolean("recordnow_time", false));
	}

	@Test
	public void shareLinksToThePageOfTheRangesTrips() throws Exception {
		RouteManageActivity screen = open().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.imageView_yes).performClick();
		trips(screen, 1);
		// The share icon is checked only after the list has loaded with one trip.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView_share_route_record).getVisibility());
		click(screen, R.id.linear_total_share);
		Map<String, String> trip = backend.store.where("trips", "sn", SN, "day", "0").get(0);
		String page = sharedPage(screen);
		// The page text is passed as the failure message, so a failing check shows what the page
		// held.
		assertTrue(page, page.contains(trip.get("from") + " → " + trip.get("to")));
		assertTrue(page, page.contains("行驶 " + trip.get("km") + " 公里"));
	}

	@Test
	public void anArrivalWithOnlyADateIsListed() {
		// The real 41 service is kept before answer replaces it. The wrapper can then pass each
		// request on and change only ARRIVALTIME.
		Backend.Service real = backend.service(Backend.MAIN, "41");
		answer(Backend.MAIN, "41", form -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> reply = (Map<String, Object>) real.answer(form);
			((List<Map<String, String>>) reply.get("DRIVELLOGS")).forEach(log -> log.put("ARRIVALTIME", Store.day(0)));
			return reply;
		});
		RouteManageActivity screen = open().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.imageView_yes).performClick();
		Map<String, String> trip = backend.store.where("trips", "sn", SN, "day", "0").get(0);
		View row = row(trips(screen, 1), 0);
		assertEquals(trip.get("start").substring(0, 5), text(row, R.id.textView_routemanager_starttime));
		assertEquals(trip.get("km"), text(row, R.id.textView_manager_record_drive_miles));
	}

	@Test
	public void badRepliesToTheTripQueryAreReported() {
		RouteManageActivity screen = open().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.imageView_no).performClick();
		// A non-JSON reply draws net_noresponse, and the unknown reply code 1234 draws
		// net_network_reposenine. Neither leaves the list shown.
		answer(Backend.MAIN, "41", form -> "not json");
		query(screen, Store.day(0), Store.day(0));
		waitForToast(string(R.string.net_noresponse));
		answer(Backend.MAIN, "41", form -> Backend.reply("1234"));
		query(screen, Store.day(0), Store.day(0));
		waitForToast(string(R.string.net_network_reposenine));
		assertEquals(View.GONE, screen.findViewById(R.id.listView_manager_record).getVisibility());
	}

	@Test
	public void dateRangeChecks() {
		RouteManageActivity screen = open().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.imageView_no).performClick();
		// 结束早于开始
		query(screen, Store.day(1), Store.day(2));
		assertTrue(ShadowToast.showedToast(string(R.string.toast_date_choose_result)));
		// 相差 30 天
		query(screen, Store.day(30), Store.day(0));
		// A 30-day span is answered with the reminder that StatsTestBase.reminder reads back.
		assertEquals(string(R.string.toast_record_date3), StatsTestBase.reminder());
		// 29 天：查到这些天的全部行程
		query(screen, Store.day(29), Store.day(0));
		// The 29-day span covers every stored trip for SN, so the expected row count is all of
		// them.
		trips(screen, backend.store.where("trips", "sn", SN).size());
		// 没有行程的日子
		query(screen, Store.day(20), Store.day(20));
		waitForToast(string(R.string.nothing));
		// A day with no trips hides the list as well as showing the toast.
		assertEquals(View.GONE, screen.findViewById(R.id.listView_manager_record).getVisibility());
	}

	@Test
	public void todaysRecordSwitchOffAsksForDatesInstead() {
		RouteManageActivity first = open().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.imageView_yes).performClick();
		// Leaves by the back button, then switches the record setting from the side menu's
		// settings before reopening the manager.
		click(first, R.id.imageView_routemanager_record_back);
		MainActivity main = follow(first, MainActivity.class);
		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_set);
		click(main, R.id.linear_set_showorhide_record);
		click(main, R.id.imageView_set_setmain);
		click(main, R.id.relative_menu_main);
		RouteManageActivity screen = manager(main).get();
		// With the setting switched, the date dialog opens instead of the question, and no list
		// adapter is set.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textView_dialog_starttime) != null);
		assertNull(((ListView) screen.findViewById(R.id.listView_manager_record)).getAdapter());
	}
}

/*
 * Opens each detail screen of the car record, chosen by the temp extra, and checks its curve or
 * bar chart against the shared sample and GPS data. A curve is one SurfaceView inside its layout;
 * touch and draw read the text drawn on it, and dates are chosen through the range and pick
 * dialogs using Store.day offsets. Bar chart screens replace the single child of chart_show, which
 * chart waits on by identity. Bad service replies, an unknown user, recreated screens and a day of
 * flat readings are covered last.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import backend.Backend;
import backend.Store;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** The record screen's detail screens: the curves and the bar charts. */
public class ChartsTest extends StatsTestBase {
	/**
	 * Taken once when the class loads; the dates drawn on curves and listed on the share page are
	 * matched against it.
	 */
	private static final String TODAY = DateNow.TimeNow();

	@Test
	public void batteryCurveOfUpToSevenDays() {
		CarConditionInforActivity battery = detail(R.id.linear_record_battery, 0);
		assertEquals(string(R.string.carbrand_record_battery), text(battery, R.id.textView_title));
		waitFor("the curve", () -> childCount(battery, R.id.linearLayout_batterySurface) == 1);
		Map<String, String> first = backend.store.where("samples", "sn", SN, "day", "0").get(0);
		List<String> texts = touch(curve(battery, R.id.linearLayout_batterySurface), 10);
		// Touching the curve must show today's date, the first sample's time and its voltage with
		// the (V) unit.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(TODAY, first.get("time"), first.get("voltage") + "(V)")));
		click(battery, R.id.linear_record_battery_datechoose);
		// A range that ends before it starts is rejected with toast_date_choose_result.
		range(TODAY, Store.day(1));
		waitForToast(string(R.string.toast_date_choose_result));
		click(battery, R.id.linear_record_battery_datechoose);
		// Store.day(7) to today spans eight dates and only brings the toast_record_date reminder;
		// Store.day(6) to today, seven dates, is drawn.
		range(Store.day(7), TODAY);
		assertEquals(string(R.string.toast_record_date), reminder());
		click(battery, R.id.linear_record_battery_datechoose);
		range(Store.day(6), TODAY);
		waitFor("the week's curve", () -> touch(curve(battery, R.id.linearLayout_batterySurface), 10).contains(Store.day(6)));
		back(battery, R.id.linear_back, CarConditionRecordActivity.class);
	}

	@Test
	public void remainingFuelCurveOfUnderThirtyDays() {
		CarConditionInforActivity fuel = detail(R.id.linear_record_fuel_remain, 1);
		waitFor("the curve", () -> childCount(fuel, R.id.linearLayout_oilremainSurface) == 1);
		Map<String, String> first = backend.store.where("samples", "sn", SN, "day", "0").get(0);
		assertTrue(touch(curve(fuel, R.id.linearLayout_oilremainSurface), 10).contains(first.get("oil") + "(L)"));
		click(fuel, R.id.linear_record_remainfuel_datechoose);
		// Thirty-one dates bring the toast_record_date2 reminder instead of a curve.
		range(Store.day(30), TODAY);
		assertEquals(string(R.string.toast_record_date2), reminder());
		click(fuel, R.id.linear_record_remainfuel_datechoose);
		// A range with no samples says nothing and empties the curve area.
		range(Store.day(40), Store.day(20));
		waitForToast(string(R.string.nothing));
		assertEquals(0, childCount(fuel, R.id.linearLayout_oilremainSurface));
		click(fuel, R.id.linear_record_remainfuel_datechoose);
		range(Store.day(29), TODAY);
		waitFor("the month's curve", () -> childCount(fuel, R.id.linearLayout_oilremainSurface) == 1);
		// The accepted range reaches back past Store.day(9), so that date must appear on the
		// curve.
		assertTrue(touch(curve(fuel, R.id.linearLayout_oilremainSurface), 10).contains(Store.day(9)));
		back(fuel, R.id.linear_back, CarConditionRecordActivity.class);
	}

	@Test
	public void averageSpeedCurveOfOneDay() {
		CarConditionInforActivity speed = detail(R.id.linear_record_averagespeed, 8);
		waitFor("the curve", () -> childCount(speed, R.id.linearLayout_speedSurface) == 1);
		Map<String, String> first = backend.store.where("gps", "sn", SN, "day", "0").get(0);
		List<String> texts = touch(curve(speed, R.id.linearLayout_speedSurface), 10);
		assertTrue(texts.toString(), texts.contains(first.get("time")));
		click(speed, R.id.linear_record_speed);
		// The speed screen takes a single day, confirmed with the positive button; a day without
		// GPS rows says nothing and clears the curve.
		pick(Store.day(20), DialogInterface.BUTTON_POSITIVE);
		waitForToast(string(R.string.nothing));
		assertEquals(0, childCount(speed, R.id.linearLayout_speedSurface));
		click(speed, R.id.linear_record_speed);
		pick(Store.day(3), DialogInterface.BUTTON_POSITIVE);
		waitFor("that day's curve", () -> childCount(speed, R.id.linearLayout_speedSurface) == 1);
		assertTrue(touch(curve(speed, R.id.linearLayout_speedSurface), 10).contains(Store.day(3)));
		back(speed, R.id.imageView_record_averagespeed, CarConditionRecordActivity.class);
	}

	@Test
	public void mileageBarsByDayMonthAndYear() {
		CarConditionInforActivity miles = detail(R.id.linear_record_allmiles, 4);
		View day = chart(miles, null);
		// The share text holds the smallest and largest daily mileage of the fixture.
		assertTrue(share(miles, R.id.imageView_allmiles_share).contains("爱车里程最少7.0公里,最多17.1公里"));
		click(miles, R.id.imageView_record_allmiles_month);
		// The button of the mode being shown is disabled, and the day button is enabled again once
		// year is chosen.
		assertFalse(miles.findViewById(R.id.imageView_record_allmiles_month).isEnabled());
		// Passing the previous chart makes the wait end only when a different view has replaced
		// it.
		View month = chart(miles, day);
		click(miles, R.id.imageView_record_allmiles_year);
		chart(miles, month);
		assertTrue(miles.findViewById(R.id.imageView_record_allmiles_day).isEnabled());
		back(miles, R.id.imageView_record_allmiles_back, CarConditionRecordActivity.class);
	}

	@Test
	public void fuelBarsShareTheirPageAndLeadToTheStatistics() throws Exception {
		CarConditionInforActivity fuel = detail(R.id.linear_record_allfuel, 5);
		chart(fuel, null);
		String sms = share(fuel, R.id.imageView_allfuel_share);
		assertTrue(sms, sms.contains(string(R.string.share_content_allfuel) + "爱车油耗最少0.58升,最多1.45升"));
		String url = sms.substring(sms.indexOf("https://"), sms.indexOf(string(R.string.share_sms_name)));
		assertTrue(url, url.startsWith("https://server.example:8080/4s_web/histogram.jsp?"));
		String page = get(url);
		// The fetched page must list today's consumption and the highest value as table cells in
		// litres.
		assertTrue(page, page.contains("<td>" + TODAY + "</td><td>0.58 升</td>") && page.contains("<td>1.45 升</td>"));
		click(fuel, R.id.imageView_record_allfuel_statictical);
		// The statistics button starts StatisticalActivity; only the started intent is checked.
		assertEquals(StatisticalActivity.class.getName(), nextStarted(fuel).getComponent().getClassName());
		back(fuel, R.id.imageView_record_allfuel_back, CarConditionRecordActivity.class);
	}

	@Test
	public void hundredKmBarsOfADayWithoutTrips() {
		CarConditionInforActivity hundred = detail(R.id.linear_record_fuel_hundredmiles, 6);
		chart(hundred, null);
		assertEquals(View.VISIBLE, hundred.findViewById(R.id.imageView_hundredmiles_share).getVisibility());
		click(hundred, R.id.linear_allfuel_date);
		// This screen confirms its date with the neutral button.
		pick(Store.day(20), DialogInterface.BUTTON_NEUTRAL);
		waitForToast(string(R.string.nothing));
		// With no trips the share button is hidden and the chart area left empty.
		assertEquals(View.INVISIBLE, hundred.findViewById(R.id.imageView_hundredmiles_share).getVisibility());
		assertEquals(0, childCount(hundred, R.id.chart_show));
		back(hundred, R.id.imageView_record_hundred_back, CarConditionRecordActivity.class);
	}

	@Test
	public void anUnknownUserIsToldAndLeavesTheBatteryCurve() {
		// With a username the backend does not know, the screen shows record_usernameNullExists
		// and finishes.
		SharePreferenceUtils.setUsername(RuntimeEnvironment.getApplication(), "nobody");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarConditionInforActivity.class).putExtra("temp", 0);
		CarConditionInforActivity battery = start(CarConditionInforActivity.class, intent);
		waitForToast(string(R.string.record_usernameNullExists));
		assertTrue(battery.isFinishing());
	}

	@Test
	public void chartScreensTellOfABadReply() {
		// temp of each detail screen, and its service
		for (int[] screen : new int[][] {{0, 38}, {1, 39}, {4, 29}, {5, 29}, {6, 30}, {8, 18}}) {
			answer(Backend.MAIN, String.valueOf(screen[1]), form -> "not json");
			start(CarConditionInforActivity.class, intent(CarConditionInforActivity.class).putExtra("temp", screen[0]));
			told(R.string.net_noresponse);
			// A readable reply carrying 1304 gives the nothing toast.
			answer(Backend.MAIN, String.valueOf(screen[1]), form -> Backend.reply("1304"));
			start(CarConditionInforActivity.class, intent(CarConditionInforActivity.class).putExtra("temp", screen[0]));
			told(R.string.nothing);
		}
	}

	@Test
	public void chartScreensKeepTheirUserWhenRecreated() {
		for (int[] screen : new int[][] {{0, 38}, {4, 29}, {5, 29}, {6, 30}, {8, 18}}) {
			// The same user, driver01, must be asked for before and after the screen is recreated.
			assertEquals("[driver01, driver01]", usersAcrossRecreating(CarConditionInforActivity.class,
					intent(CarConditionInforActivity.class).putExtra("temp", screen[0]), String.valueOf(screen[1])).toString());
		}
	}

	@Test
	public void aYearReplyLandingInDayModeKeepsItsLabels() {
		// temp, year and day buttons of each bar chart screen
		for (int[] screen : new int[][] {{4, R.id.imageView_record_allmiles_year, R.id.imageView_record_allmiles_day},
				{5, R.id.imageView_record_allfuel_year, R.id.imageView_record_allfuel_day},
				{6, R.id.imageView_record_hundred_year, R.id.imageView_record_hundred_day}}) {
			CarConditionInforActivity bars = start(CarConditionInforActivity.class,
					intent(CarConditionInforActivity.class).putExtra("temp", screen[0]));
			chart(bars, null);
			// A one-element array lets the listener below change the count from inside the
			// anonymous class.
			int[] added = {0};
			((ViewGroup) bars.findViewById(R.id.chart_show)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				public void onChildViewAdded(View parent, View child) {
					added[0]++;
				}

				public void onChildViewRemoved(View parent, View child) {
				}
			});
			// both taps before either reply is handled
			bars.findViewById(screen[1]).performClick();
			// Year is tapped and day right after, so the year reply arrives when the screen is
			// already in day mode.
			bars.findViewById(screen[2]).performClick();
			// Each reply must add its own chart, so two additions are needed before the wait ends.
			waitFor("the year's and the day's bars", () -> added[0] == 2);
		}
	}

	@Test
	public void aDayStandingStillHasItsCurvesScales() {
		// service, page, curve area, list and value keys: speed, battery voltage, fuel left
		Object[][] curves = {{"18", 8, R.id.linearLayout_speedSurface, "SPEEDDATA", "SPEED"},
				{"38", 0, R.id.linearLayout_batterySurface, "VOLTAGEDATA", "VOLTAGE"},
				{"39", 1, R.id.linearLayout_oilremainSurface, "OILDATA", "OIL"}};
		for (Object[] c : curves) {
			// Two samples ten seconds apart, both 0, give a curve whose highest and lowest value
			// are equal.
			answer(Backend.MAIN, (String) c[0], form -> Backend.reply("1000", "COUNT", 2, c[3], Arrays.asList(
					Map.of("TIME", TODAY + " 08:00:00", c[4], "0"), Map.of("TIME", TODAY + " 08:00:10", c[4], "0"))));
			CarConditionInforActivity page = start(CarConditionInforActivity.class,
					intent(CarConditionInforActivity.class).putExtra("temp", (int) c[1]));
			waitFor("the curve", () -> childCount(page, (int) c[2]) == 1);
			// Drawing the curve once onto a shadowed canvas records every label with its position.
			ShadowCanvas drawn = shadowOf(draw(curve(page, (int) c[2]), 10));
			assertTrue(drawn.getTextHistoryCount() > 0);
			for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
				// No label may have a NaN y, such as one scaled by a span of zero.
				assertFalse(c[4] + " " + drawn.getDrawnTextEvent(i).text, Float.isNaN(drawn.getDrawnTextEvent(i).y));
			}
		}
	}

	/** Waits for the bar chart that replaces the one given (null: the first). */
	static View chart(Activity screen, View old) {
		ViewGroup area = screen.findViewById(R.id.chart_show);
		// With old null any single child ends the wait, since getChildAt(0) is then not null.
		waitFor("a new chart", () -> area.getChildCount() == 1 && area.getChildAt(0) != old);
		return area.getChildAt(0);
	}

	static SurfaceView curve(Activity screen, int id) {
		// The curve is the layout's first child; with no child getChildAt returns null, so the
		// cast yields null.
		return (SurfaceView) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
	}
}

/*
 * Walks through navigation as a user does it: from the driver01 login and side menu into
 * navigation home, then destination search, the results map, the map-point picker, and setting
 * home and company places, ending in the navigator screen. Screens are followed from one to the
 * next with the base class helper follow, and backToNavigation checks the return path through
 * MainActivity with fragment_show set. Place history is read and written directly in history_table
 * through MyLiteOpenHelper, and other state is checked in the fragment, pmsa, meplace and
 * companyplace preferences. Most tests first give the phone a fix with locate; the tests without
 * one check that nothing navigates and nothing is stored.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.RoadNavFragment;
import com.jallalor.eic.helper.MyLiteOpenHelper;
import com.jallalor.eic.share.LocationPlace;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Navigation: its home, destination search, results on a map, home and company places, navigating to them. */
public class NavigationTest extends AppTestBase {

	/** Gives the phone a position near 王府井 and lets the screens' location clients report it. */
	private static void locate() {
		// Tests that locate expect the navigator's start to read 北京市东城区王府井大街255号.
		MainScreenTest.locate(39.9146, 116.4172);
	}

	/** Navigation home from the app's start: driver01 logs in, opens the side menu and taps navigation. */
	private static MainActivity openNavigation() {
		MainActivity main = MainScreenTest.home();
		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_roadnav);
		idleFor(1000);
		assertTrue(MainScreenTest.content(main) instanceof RoadNavFragment);
		return main;
	}

	/** A screen that goes back to MainActivity, which shows navigation home again (fragment_show=1). */
	private static MainActivity backToNavigation(Activity from) {
		// Asserts that the leaving screen finishes and that the MainActivity it starts shows
		// RoadNavFragment after a second of queued work.
		MainActivity main = follow(from, MainActivity.class);
		assertTrue(from.isFinishing());
		idleFor(1000);
		assertTrue(MainScreenTest.content(main) instanceof RoadNavFragment);
		return main;
	}

	/** Navigation home's search box: destination search. */
	private static PlaceMapSearchActivity openSearch(Activity nav) {
		click(nav, R.id.linear_roadnav_search);
		assertTrue(nav.isFinishing());
		PlaceMapSearchActivity search = follow(nav, PlaceMapSearchActivity.class);
		idleFor(1000);
		return search;
	}

	private static List<String> rows(Activity screen, int list) {
		ListView view = screen.findViewById(list);
		List<String> rows = new ArrayList<String>();
		// Each adapter item is turned into text with String.valueOf, so the comparison uses the
		// text those items produce.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(view.getAdapter().getItem(i)));
		}
		return rows;
	}

	private static void clickRow(Activity screen, int list, int position) {
		ListView view = screen.findViewById(list);
		// Builds the row's view and clicks position with the position also as the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		idleFor(100);
	}

	/** Taps the right-hand part of a result row (choose or navigate). */
	private static void chooseResult(Activity guide, int position) {
		ListView list = guide.findViewById(R.id.listView_road_guide_place);
		// Clicks the linear_road_guide_adapter view inside the row, not the row itself.
		list.getAdapter().getView(position, null, list).findViewById(R.id.linear_road_guide_adapter).performClick();
		idleFor(100);
	}

	private static void history(String place, double lat, double lon) {
		ContentValues cv = new ContentValues();
		cv.put("place", place);
		cv.put("lat", lat);
		cv.put("lon", lon);
		// try-with-resources closes the helper after the insert.
		try (MyLiteOpenHelper db = new MyLiteOpenHelper(RuntimeEnvironment.getApplication())) {
			db.getWritableDatabase().insert("history_table", null, cv);
		}
	}

	/** The places of history_table, newest first. */
	private static List<String> history() {
		List<String> places = new ArrayList<String>();
		try (MyLiteOpenHelper db = new MyLiteOpenHelper(RuntimeEnvironment.getApplication());
				Cursor c = db.getReadableDatabase().rawQuery("select place from history_table order by _id desc", null)) {
			for (Map<String, Object> row : db.cursorToList(c)) {
				places.add(row.get("place") + "");
			}
		}
		return places;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void assertNavigator(Activity from, String start, String end) {
		Activity navigator = follow(from, BNavigatorActivity.class);
		// The collected texts also serve as the assertion message, so a failure shows everything
		// the navigator showed.
		String texts = texts(navigator.getWindow().getDecorView());
		// A null start skips the start check.
		assertTrue(texts, start == null || texts.contains("起点：" + start));
		assertTrue(texts, texts.contains("终点：" + end));
	}

	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		// The loop condition tests for ViewGroup, so a view that is neither a TextView nor a group
		// contributes nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void navigationHomeShowsHistoryClearsItAndOpensSearchAndPreferences() {
		history("天坛公园", 39.88613, 116.41701);
		history("北京站", 39.909653, 116.434999);
		locate();
		MainActivity nav = openNavigation();
		click(nav, R.id.imageView_roadnav_left);
		assertTrue(nav.getSlidingMenu().isMenuShowing());
		click(nav, R.id.imageView_roadnav_left);
		assertEquals("点击设置", text(nav, R.id.textView_home));
		assertEquals("点击设置", text(nav, R.id.textView_company));
		// 北京站 was inserted last, so it comes first; subList(0, 2) leaves out the extra row after
		// the history.
		assertEquals(List.of("北京站", "天坛公园"), rows(nav, R.id.listView_roadnav_history).subList(0, 2));

		click(nav, R.id.set_road_nav);
		assertEquals(SetRoadNavActivity.class.getName(), nextStarted(nav).getComponent().getClassName());

		// the footer asks, then clears the table and the list
		clickRow(nav, R.id.listView_roadnav_history, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes).performClick();
		// After the confirmation only the footer row is left, and history_table is empty.
		assertEquals(1, rows(nav, R.id.listView_roadnav_history).size());
		assertEquals(List.of(), history());

		openSearch(nav);
		// Leaving for search stores fragment_show 1, which makes the later return show navigation
		// home.
		assertEquals(1, prefs("fragment").getInt("fragment_show", 0));
	}

	@Test
	public void historyRowNavigatesFromThePhonesPosition() {
		history("天坛公园", 39.88613, 116.41701);
		locate();
		Activity nav = openNavigation();
		clickRow(nav, R.id.listView_roadnav_history, 0);
		assertNavigator(nav, "北京市东城区王府井大街255号", "天坛公园");
	}

	@Test
	public void destinationSearchSuggestsKeepsHistoryAndOpensTheResultsMap() {
		locate();
		PlaceMapSearchActivity search = openSearch(openNavigation());
		type(search, R.id.editText_place_search, "天坛");
		idleFor(100);
		assertEquals(View.VISIBLE, search.findViewById(R.id.listView_suggest_search).getVisibility());
		assertEquals(List.of("北京市东城区天坛公园"), rows(search, R.id.listView_suggest_search));
		clickRow(search, R.id.listView_suggest_search, 0);
		// Choosing a suggestion stores it in pmsa under the key "place==city", with the same text
		// as the value.
		assertEquals("北京市东城区天坛公园==北京市", prefs("pmsa").getString("北京市东城区天坛公园==北京市", null));
		Activity guide = follow(search, PlaceSearchRouteGuideActivity.class);
		assertEquals(List.of("天坛公园"), rows(guide, R.id.listView_road_guide_place));

		// the history is offered next time; a keyword search answers one page of places
		click(guide, R.id.imageView_place_guide);
		search = openSearch(backToNavigation(guide));
		// The stored suggestion is offered first in the search history; the keyword search that
		// follows returns 10 results.
		assertEquals(List.of("北京市东城区天坛公园"), rows(search, R.id.listView_place_search).subList(0, 1));
		type(search, R.id.editText_place_search, "加油站");
		click(search, R.id.linear_place_search);
		guide = follow(search, PlaceSearchRouteGuideActivity.class);
		assertEquals(10, rows(guide, R.id.listView_road_guide_place).size());
	}

	@Test
	public void resultsMapShowsMarkersAndNavigatesToTheChosenPlace() {
		locate();
		PlaceMapSearchActivity search = openSearch(openNavigation());
		type(search, R.id.editText_place_search, "停车场");
		click(search, R.id.linear_place_search);
		PlaceSearchRouteGuideActivity guide = follow(search, PlaceSearchRouteGuideActivity.class);
		idleFor(1000);
		List<String> names = rows(guide, R.id.listView_road_guide_place);
		assertEquals(List.of("王府井停车场", "东方广场停车场", "北京站停车场", "协和医院停车场"), names);
		// One marker per result: four places, four overlays.
		assertEquals(4, ((MapView) guide.findViewById(R.id.bmapView_routeguide)).getMap().getOverlays().size());

		// Result 2 is 北京站停车场; navigating to it makes it the only history entry.
		chooseResult(guide, 2);
		assertNavigator(guide, "北京市东城区王府井大街255号", "北京站停车场");
		assertEquals(List.of("北京站停车场"), history());
	}

	@Test
	public void homeSetBySearchAndCompanyByALongPressShowOnNavigationHome() {
		locate();
		Activity nav = openNavigation();
		click(nav, R.id.linear_home);
		CommonEditPlaceActivity edit = follow(nav, CommonEditPlaceActivity.class);
		idleFor(1000);
		type(edit, R.id.editText_place_common, "天坛");
		click(edit, R.id.linear_place_commen);
		PlaceSearchRouteGuideActivity guide = follow(edit, PlaceSearchRouteGuideActivity.class);
		chooseResult(guide, 0);
		nav = backToNavigation(guide);
		assertEquals("天坛公园", text(nav, R.id.textView_home));

		click(nav, R.id.imageView_company);
		edit = follow(nav, CommonEditPlaceActivity.class);
		click(edit, R.id.linear_place_map);
		MapSeclectPointActivity map = follow(edit, MapSeclectPointActivity.class);
		((MapView) map.findViewById(R.id.roadnav_map_point)).getChildAt(0).performLongClick();
		idleFor(100);
		assertEquals("北京市东城区东长安街", text(map, R.id.textView_map_point_place));
		click(map, R.id.imageView_roadnav_map_point_finish);
		nav = backToNavigation(map);
		assertEquals("北京市东城区东长安街", text(nav, R.id.textView_company));
	}

	@Test
	public void homeAndCompanyShortcutsNavigateOnceSet() {
		// Home is stored directly as text plus latitude and longitude strings, so no setting
		// screen is needed.
		prefs("meplace").edit().putString("meplace_info", "天坛公园").putString("meplace_lat", "39.88613").putString("meplace_lon", "116.41701").commit();
		prefs("companyplace").edit().putString("companyplace_info", "国贸商城").putString("companyplace_lat", "39.9151").putString("companyplace_lon", "116.46605").commit();
		locate();
		Activity nav = openNavigation();
		click(nav, R.id.linear_home);
		assertNavigator(nav, "北京市东城区王府井大街255号", "天坛公园");
		click(nav, R.id.linear_company);
		assertNavigator(nav, "北京市东城区王府井大街255号", "国贸商城");
		// The shortcuts start the navigator while navigation home stays open.
		assertFalse(nav.isFinishing());
	}

	@Test
	public void withoutAFixNothingNavigatesNorIsStored() {
		prefs("meplace").edit().putString("meplace_info", "天坛公园").putString("meplace_lat", "39.88613").putString("meplace_lon", "116.41701").commit();
		// No locate call, so the screens never get a fix.
		MainActivity nav = openNavigation();
		click(nav, R.id.linear_home);
		waitForToast("未获取当前位置信息");
		assertNull(shadowOf(nav).getNextStartedActivity());

		PlaceMapSearchActivity search = openSearch(nav);
		type(search, R.id.editText_place_search, "天坛");
		click(search, R.id.linear_place_search);
		PlaceSearchRouteGuideActivity guide = follow(search, PlaceSearchRouteGuideActivity.class);
		chooseResult(guide, 0);
		waitForToast(string(R.string.location));
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals(List.of(), history());

		click(guide, R.id.imageView_place_guide);
		nav = backToNavigation(guide);
		click(nav, R.id.imageView_home);
		CommonEditPlaceActivity edit = follow(nav, CommonEditPlaceActivity.class);
		click(edit, R.id.linear_place_me);
		waitForToast("获取位置信息失败");
		// The failed "my position" attempt leaves the stored home unchanged.
		assertEquals("天坛公园", prefs("meplace").getString("meplace_info", null));
	}

	@Test
	public void aHistoryEntryEditedToAnotherPlaceIsNotSearchedInItsCity() {
		// Seeds one search-history entry whose text carries the city after "==".
		prefs("pmsa").edit().putString("北京市东城区天坛公园==北京市", "北京市东城区天坛公园==北京市").commit();
		PlaceMapSearchActivity search = openSearch(openNavigation());
		// Picking that entry and then typing 外滩 must search the new text, not the entry's place in
		// its city, so the single result is 外滩.
		clickRow(search, R.id.listView_place_search, 0);
		type(search, R.id.editText_place_search, "外滩");
		click(search, R.id.linear_place_search);
		Activity guide = follow(search, PlaceSearchRouteGuideActivity.class);
		assertEquals(List.of("外滩"), rows(guide, R.id.listView_road_guide_place));
	}

	@Test
	public void screensLeftBeforeAFixLocateNoMore() {
		Activity nav = openNavigation();
		click(nav, R.id.imageView_map_point);
		Intent point = nextStarted(nav);
		// The screens are built through controllers so they can be destroyed before any fix
		// exists.
		ActivityController<MapSeclectPointActivity> map = Robolectric.buildActivity(MapSeclectPointActivity.class, point).setup();
		PlaceMapSearchActivity search = openSearch(nav);
		type(search, R.id.editText_place_search, "天坛");
		click(search, R.id.linear_place_search);
		ActivityController<PlaceSearchRouteGuideActivity> guide = Robolectric.buildActivity(PlaceSearchRouteGuideActivity.class, nextStarted(search)).setup();
		// A LocationPlace with a null first argument that is stopped before the fix arrives.
		LocationPlace place = new LocationPlace(null, RuntimeEnvironment.getApplication());
		map.pause().stop().destroy();
		guide.pause().stop().destroy();
		place.stopLocation();
		// 离开之后才有定位：不再传给它们
		locate();
		// After the fix, the destroyed picker's map still has no location data, the guide still
		// has no position to navigate from, and the stopped LocationPlace has no place.
		idleFor(1500);
		assertNull(((MapView) map.get().findViewById(R.id.roadnav_map_point)).getMap().getLocationData());
		chooseResult(guide.get(), 0);
		waitForToast(string(R.string.location));
		assertNull(shadowOf(guide.get()).getNextStartedActivity());
		assertNull(place.getMyLocationPlace());
	}

	@Test
	public void searchWithoutTextOrWithoutResultsStays() {
		PlaceMapSearchActivity search = openSearch(openNavigation());
		click(search, R.id.linear_place_search);
		waitForToast(string(R.string.place_search_edit));
		type(search, R.id.editText_place_search, "火星基地");
		click(search, R.id.linear_place_search);
		waitForToast("未找到结果");
		assertNull(shadowOf(search).getNextStartedActivity());
		assertFalse(search.isFinishing());
	}

	@Test
	public void mapPointNeedsALongPressThenNavigatesAndIsRemembered() {
		locate();
		Activity nav = openNavigation();
		click(nav, R.id.imageView_map_point);
		MapSeclectPointActivity map = follow(nav, MapSeclectPointActivity.class);
		idleFor(1000);
		// Finishing before any long press starts nothing.
		click(map, R.id.imageView_roadnav_map_point_finish);
		assertNull(shadowOf(map).getNextStartedActivity());
		((MapView) map.findViewById(R.id.roadnav_map_point)).getChildAt(0).performLongClick();
		idleFor(100);
		click(map, R.id.imageView_roadnav_map_point_finish);
		assertNavigator(map, "北京市东城区王府井大街255号", "北京市东城区东长安街");
		assertTrue(map.isFinishing());
		assertEquals(List.of("北京市东城区东长安街"), history());
	}

	@Test
	public void homeFromMyPositionAndCompanyFromHistory() {
		history("北京南站", 39.86523, 116.37852);
		locate();
		MainActivity nav = openNavigation();
		click(nav, R.id.imageView_home);
		CommonEditPlaceActivity edit = follow(nav, CommonEditPlaceActivity.class);
		idleFor(1000);
		click(edit, R.id.linear_place_me);
		nav = backToNavigation(edit);
		assertEquals("北京市东城区王府井大街255号", text(nav, R.id.textView_home));
		// Home's latitude is stored as the text "39.9146", the same value that locate gave.
		assertEquals("39.9146", prefs("meplace").getString("meplace_lat", null));

		click(nav, R.id.imageView_company);
		edit = follow(nav, CommonEditPlaceActivity.class);
		// Company is taken from the first history row, 北京南站, and its longitude is stored as text.
		clickRow(edit, R.id.listView_every, 0);
		nav = backToNavigation(edit);
		assertEquals("北京南站", text(nav, R.id.textView_company));
		assertEquals("116.37852", prefs("companyplace").getString("companyplace_lon", null));
	}
}

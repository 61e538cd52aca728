/*
 * Robolectric tests drive the track replay screen against the shared test backend and check what
 * it shows against the backend's own store. The helpers build the expected track from the store's
 * trips and gps tables and read the map's overlays and the play button's icon. They reach the
 * screen in one of two ways: through the route manager (openReplay, then loaded) or directly with
 * a whole-day intent (dayReplay). A loaded screen holds exactly four overlays, and the tests rely
 * on their order: start marker, end marker, polyline, car marker.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import backend.Backend;
import backend.Store;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.infor.ToReplaySerializable;
import com.jallalor.eic.share.DateNow;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackReplayTest extends AppTestBase {
	/**
	 * The same device as the route manager tests, so the store queries here pick the rows that the
	 * manager lists and the screen replays.
	 */
	static final String SN = RouteManagerTest.SN;

	static List<Overlay> overlays(TrackReplayActivity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap().getOverlays();
	}

	static int icon(TrackReplayActivity screen) {
		return resId(screen.findViewById(R.id.imageView_replay_play));
	}

	/** The GPS points of today's first trip, as the map shows them. */
	static List<LatLng> track() {
		Map<String, String> trip = backend.store.where("trips", "sn", SN, "day", "0").get(0);
		List<LatLng> points = new ArrayList<>();
		for (Map<String, String> p : backend.store.where("gps", "sn", SN, "day", "0")) {
			// Both ends are inclusive and the times are compared as strings, so a point stamped
			// exactly at the trip's start or end belongs to the track.
			if (p.get("time").compareTo(trip.get("start")) >= 0 && p.get("time").compareTo(trip.get("end")) <= 0) {
				// The same conversion is applied as on the map, so the expected points compare
				// equal to the marker and polyline positions.
				points.add(DateNow.jiupian(new LatLng(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")))));
			}
		}
		return points;
	}

	/** From the app's start: today's trips, then the replay of the first one, started. */
	static ActivityController<TrackReplayActivity> openReplay() {
		RouteManageActivity manager = RouteManagerTest.open().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.imageView_yes).performClick();
		ListView list = RouteManagerTest.trips(manager, 1);
		// Position 1 is taken as today's first trip, the one that track() reads with get(0).
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted(manager);
		assertEquals(TrackReplayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TrackReplayActivity.class, intent).setup();
	}

	/** The replay screen once its track has loaded. */
	static TrackReplayActivity loaded(ActivityController<TrackReplayActivity> controller) {
		TrackReplayActivity screen = controller.get();
		// Fewer than four overlays means the track has not arrived yet; all four appear once it is
		// drawn.
		waitFor("the track", () -> overlays(screen).size() == 4);
		return screen;
	}

	/** Logged in as driver01: the replay screen's intent for the whole day n days back. */
	static Intent dayReplay(int day) {
		logIn("driver01", "123456");
		ToReplaySerializable ser = new ToReplaySerializable();
		ser.setStartTime(Store.day(day) + " 00:00:00");
		ser.setEndTime(Store.day(day) + " 23:59:59");
		return new Intent(RuntimeEnvironment.getApplication(), TrackReplayActivity.class).putExtra("replay", ser);
	}

	/** From the app's start: today's trips, then the replay of the first one, loaded. */
	static TrackReplayActivity replay() {
		return loaded(openReplay());
	}

	@Test
	public void aTripIsDrawnAndTheCarPlaysAlongIt() throws Exception {
		TrackReplayActivity screen = replay();
		List<LatLng> track = track();
		List<Overlay> overlays = overlays(screen);
		assertEquals(track.get(0), ((Marker) overlays.get(0)).getPosition());
		assertEquals(track.get(track.size() - 1), ((Marker) overlays.get(1)).getPosition());
		assertEquals(track, ((Polyline) overlays.get(2)).getPoints());
		Marker car = (Marker) overlays.get(3);
		assertEquals(track.get(0), car.getPosition());
		// 播放：每秒走一个点；暂停后停住
		click(screen, R.id.imageView_replay_play);
		// The car starts at index 0, so reaching index 2 proves that it moved twice on its own
		// after play.
		waitFor("the car at the third point", () -> car.getPosition().equals(track.get(2)));
		assertEquals(R.drawable.replay_pause, icon(screen));
		click(screen, R.id.imageView_replay_play);
		assertEquals(R.drawable.replay_play, icon(screen));
		// Each 1.5 s pause is longer than one playback step, so a car that was still moving would
		// be caught between the two reads.
		Thread.sleep(1500);
		idleFor(100);
		LatLng stopped = car.getPosition();
		Thread.sleep(1500);
		idleFor(100);
		assertEquals(stopped, car.getPosition());
		// The car may take one more step between reaching index 2 and the pause click, so index 3
		// is still accepted.
		assertTrue(track.indexOf(stopped) <= 3);
		// The seek bar tracks the car by point index, for example progress 2 while the car stands
		// on the third point.
		assertEquals(track.indexOf(stopped), ((SeekBar) screen.findViewById(R.id.seekBar_replay)).getProgress());
	}

	@Test
	public void playAfterAPauseWithoutStopStillPlays() {
		ActivityController<TrackReplayActivity> controller = openReplay();
		TrackReplayActivity screen = loaded(controller);
		// 暂停后直接恢复（例如上面盖了一个对话框式的界面），再播放
		controller.pause().resume();
		List<LatLng> track = track();
		Marker car = (Marker) overlays(screen).get(3);
		click(screen, R.id.imageView_replay_play);
		waitFor("the car at the third point", () -> car.getPosition().equals(track.get(2)));
	}

	@Test
	public void aBadReplyEndsTheLoadingWithANotice() {
		Intent intent = dayReplay(0);
		// 未知的返回码
		answer(Backend.MAIN, "14", form -> Backend.reply("1234"));
		start(TrackReplayActivity.class, intent);
		waitForToast(string(R.string.net_noresponse));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 不是 JSON
		ShadowToast.reset();
		answer(Backend.MAIN, "14", form -> "not json");
		TrackReplayActivity screen = start(TrackReplayActivity.class, intent);
		waitForToast(string(R.string.net_noresponse));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(overlays(screen).isEmpty());
	}

	@Test
	public void shareLinksToTheTripsPage() throws Exception {
		TrackReplayActivity screen = replay();
		Map<String, String> trip = backend.store.where("trips", "sn", SN, "day", "0").get(0);
		click(screen, R.id.linear_replay_share);
		String page = RouteManagerTest.sharedPage(screen);
		assertTrue(page, page.contains(Store.day(0) + " " + trip.get("start") + " - " + Store.day(0) + " " + trip.get("end")));
		// Counting "<li>" by splitting gives one piece more than there are items, for example
		// "a<li>b<li>c" gives 3 pieces for 2 items.
		assertEquals(track().size(), page.split("<li>").length - 1);
	}

	@Test
	public void aTimeWithoutPointsSaysThereIsNoRoute() {
		// Twenty days back is a day for which the test data holds no points, so the screen must
		// report that it found no route.
		Intent intent = dayReplay(20);
		TrackReplayActivity screen = start(TrackReplayActivity.class, intent);
		waitFor("the no-route notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(string(R.string.manager_record_noroute), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// With nothing to replay, the share button stays hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.linear_replay_share).getVisibility());
		assertTrue(overlays(screen).isEmpty());
	}
}

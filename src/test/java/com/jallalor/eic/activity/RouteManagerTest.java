package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Store;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.RealTimeMonitorFragment;
import com.jallalor.eic.fragment.RecordRouteFragment;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RouteManagerTest extends AppTestBase {
	static final String SN = "BJ15A00000000001";

	/** Logs in as driver01 and opens the route manager. */
	static ActivityController<RouteManageActivity> open() {
		logIn("driver01", "123456");
		return Robolectric.buildActivity(RouteManageActivity.class).setup();
	}

	/** The trip list's rows once the query has answered (the list's header aside). */
	static ListView trips(RouteManageActivity screen, int rows) {
		ListView list = screen.findViewById(R.id.listView_manager_record);
		waitFor(rows + " trips", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list;
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Picks the dates in the date dialog (opened by the date row) and confirms. */
	static void query(RouteManageActivity screen, String from, String to) {
		click(screen, R.id.linear_querydate);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.textView_dialog_starttime)).setText(from);
		((TextView) dialog.findViewById(R.id.textView_dialog_endtime)).setText(to);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
	}

	@Test
	public void tabsSwitchBetweenTripsAndLiveMonitor() {
		RouteManageActivity screen = open().get();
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
		ask.findViewById(R.id.imageView_yes).performClick();
		List<Map<String, String>> today = backend.store.where("trips", "sn", SN, "day", "0");
		ListView list = trips(screen, today.size());
		Map<String, String> trip = today.get(0);
		View row = row(list, 0);
		assertEquals(Store.day(0), text(row, R.id.textView_routemanager_date));
		assertEquals(trip.get("start").substring(0, 5), text(row, R.id.textView_routemanager_starttime));
		assertEquals(trip.get("end").substring(0, 5), text(row, R.id.textView_routemanager_endtime));
		assertEquals(trip.get("km"), text(row, R.id.textView_manager_record_drive_miles));
		assertEquals(trip.get("fuel"), text(row, R.id.textView_manager_record_oil));
		assertEquals(trip.get("from"), text(row, R.id.textView_manager_record_start));
		assertEquals(trip.get("to"), text(row, R.id.textView_manager_record_arrive));
		// 汇总：一段行程时就是它的里程、油耗和急加速次数
		View header = row(list, -1);
		assertEquals(Double.parseDouble(trip.get("km")), Double.parseDouble(text(header, R.id.textView_manager_record_drive_miles_total)), 0);
		assertEquals(trip.get("up"), text(header, R.id.textView_record_passup));
		assertTrue(screen.getSharedPreferences("recordnow", 0).getBoolean("recordnow_time", false));
	}
}

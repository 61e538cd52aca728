/*
 * Checks the real-time monitor page of the route-management screen: a running car's readings,
 * marker and range; polling that repeats while the screen is resumed and stops when it pauses; and
 * the dashes or locating text shown when the car is off or has no position. Readings are inserted
 * as sample rows for today at 23:59:58 so they are the newest, and gps rows are inserted or
 * removed next to them. monitorRuns looks for the fragment's threads in the JVM, so the tests can
 * wait until pausing has really ended them. Every inserted row is removed in finally, and a
 * removed gps table is refilled with its earlier rows.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.view.CustomProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MonitorTest extends AppTestBase {
	/**
	 * The device that RouteManagerTest uses.
	 */
	static final String SN = RouteManagerTest.SN;

	static void reading(String time, String voltage, String rpm) {
		// Only voltage and rpm vary between readings; oil 20.5, temperature 88 and the mileage are
		// fixed, and an rpm of 0 marks the car as off.
		backend.store.insert("samples", "sn", SN, "day", "0", "time", time, "voltage", voltage, "oil", "20.5", "temperature", "88", "rpm", rpm, "mileage", "23310.0");
	}

	/** Whether a thread of the monitor (its polling or its progress bar) still runs. */
	static boolean monitorRuns() {
		// Scans every live thread's stack for a frame of RealTimeMonitorFragment or any of its
		// inner classes, which covers the polling loop and the progress bar thread.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith("com.jallalor.eic.fragment.RealTimeMonitorFragment")));
	}

	static RouteManageActivity monitor(ActivityController<RouteManageActivity> controller) {
		click(controller.get(), R.id.imageView_manager_monitor);
		return controller.get();
	}

	@Test
	public void theRunningCarIsShownAndPolledEvery10sUntilPaused() throws Exception {
		// Both rows are today's newest at 23:59:58, and an rpm of 2100 makes the car count as
		// running.
		reading("23:59:58", "13.9", "2100");
		backend.store.insert("gps", "sn", SN, "day", "0", "time", "23:59:58", "lat", "39.95", "lon", "116.35", "speed", "42", "direction", "90");
		try {
			ActivityController<RouteManageActivity> controller = RouteManagerTest.open();
			RouteManageActivity screen = monitor(controller);
			waitFor("the voltage", () -> text(screen, R.id.textView_real_voltage).equals("13.9V"));
			Marker car = (Marker) ((MapView) screen.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
			assertEquals(DateNow.jiupian(new LatLng(39.95, 116.35)), car.getPosition());
			assertEquals("42" + string(R.string.unit_kmh), text(screen, R.id.textView_fragment_monitor_speednow));
			assertEquals("2100" + string(R.string.unit_rpm), text(screen, R.id.textView_real_speed));
			assertEquals("88" + string(R.string.unit_c), text(screen, R.id.textView_real_temperature));
			assertEquals("20.5" + string(R.string.unit_l), text(screen, R.id.textView_real_oil));
			assertEquals("----", text(screen, R.id.textView_monitor_starttime));
			// 续航 = 剩余油量 / 百公里油耗 * 100
			double per100 = Double.parseDouble(text(screen, R.id.textView_real_oil100km).replace(string(R.string.unit_l), ""));
			// For example, if the per-100-km figure were 8.2, the range would be 20.5 * 100 / 8.2
			// = 250 before formatting by DateNow.bumberDouble.
			assertEquals(DateNow.bumberDouble(20.5 * 100 / per100) + string(R.string.unit_km), text(screen, R.id.textView_real_endurancekm));
			// 下一次读数在 10 秒内的下一轮查询里显示（轮询用真实的 sleep，idleFor 推不动）
			backend.store.delete("samples", "sn", SN, "time", "23:59:58");
			reading("23:59:58", "14.1", "2100");
			Thread.sleep(5000);
			waitFor("the next voltage", () -> text(screen, R.id.textView_real_voltage).equals("14.1V"));
			controller.pause();
			// After the pause, the test waits until no monitor thread is left running.
			waitFor("the monitor's threads to end", () -> !monitorRuns());
			// 暂停后直接恢复（没有经过 stop）：重新开始查询
			backend.store.delete("samples", "sn", SN, "time", "23:59:58");
			reading("23:59:58", "14.3", "2100");
			controller.resume();
			waitFor("the voltage after resuming", () -> text(screen, R.id.textView_real_voltage).equals("14.3V"));
			controller.pause();
			waitFor("the monitor's threads to end", () -> !monitorRuns());
			controller.stop().destroy();
		} finally {
			backend.store.delete("samples", "sn", SN, "time", "23:59:58");
			backend.store.delete("gps", "sn", SN, "time", "23:59:58");
		}
	}

	@Test
	public void aCarOffShowsDashesAndOneWithoutPositionIsLocating() {
		ActivityController<RouteManageActivity> controller = RouteManagerTest.open();
		RouteManageActivity screen = monitor(controller);
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		// 种子数据里车停着（最新读数转速为 0）：车在最后的位置，各项为 "--"
		Map<String, String> last = backend.store.where("gps", "sn", SN).stream()
				.min(Comparator.<Map<String, String>>comparingInt(p -> Integer.parseInt(p.get("day"))).thenComparing(p -> p.get("time"), Comparator.reverseOrder())).get();
		waitFor("the parked car", () -> !map.getOverlays().isEmpty());
		assertEquals(DateNow.jiupian(new LatLng(Double.parseDouble(last.get("lat")), Double.parseDouble(last.get("lon")))),
				((Marker) map.getOverlays().get(0)).getPosition());
		assertEquals("--", text(screen, R.id.textView_real_voltage));
		assertEquals("--", text(screen, R.id.textView_real_endurancekm));
		// While the car is off, the now-showing block stays hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.linearLayout_monitor_nowshow).getVisibility());
		// 发动机开着但没有 GPS 点：定位中
		List<Map<String, String>> gps = backend.store.table("gps"), all = new ArrayList<>(gps);
		backend.store.delete("gps", "sn", SN);
		reading("23:59:58", "13.9", "2100");
		try {
			click(screen, R.id.imageView_manager_record);
			// 记录页的查询先让转圈出现，再切回监控：否则转圈的消息可能落到已经换下的记录页上
			waitFor("the record page's spinner", () -> ShadowDialog.getLatestDialog() instanceof CustomProgress);
			click(screen, R.id.imageView_manager_monitor);
			waitFor("the voltage", () -> text(screen, R.id.textView_real_voltage).equals("13.9V"));
			assertEquals("定位中...", text(screen, R.id.textView_fragment_monitor_fuelevery));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_monitor_nowshow).getVisibility());
			// The activity is paused, stopped and destroyed while the gps table is still empty,
			// before finally restores it.
			controller.pause().stop().destroy();
		} finally {
			backend.store.delete("samples", "sn", SN, "time", "23:59:58");
			gps.clear();
			gps.addAll(all);
		}
	}
}

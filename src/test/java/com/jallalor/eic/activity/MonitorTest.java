package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.share.DateNow;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MonitorTest extends AppTestBase {
	static final String SN = RouteManagerTest.SN;

	static void reading(String time, String voltage, String rpm) {
		backend.store.insert("samples", "sn", SN, "day", "0", "time", time, "voltage", voltage, "oil", "20.5", "temperature", "88", "rpm", rpm, "mileage", "23310.0");
	}

	/** Whether a thread of the monitor (its polling or its progress bar) still runs. */
	static boolean monitorRuns() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith("com.jallalor.eic.fragment.RealTimeMonitorFragment")));
	}

	static RouteManageActivity monitor(ActivityController<RouteManageActivity> controller) {
		click(controller.get(), R.id.imageView_manager_monitor);
		return controller.get();
	}

	@Test
	public void theRunningCarIsShownAndPolledEvery10sUntilPaused() throws Exception {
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
			assertEquals(DateNow.bumberDouble(20.5 * 100 / per100) + string(R.string.unit_km), text(screen, R.id.textView_real_endurancekm));
			// 下一次读数在 10 秒内的下一轮查询里显示（轮询用真实的 sleep，idleFor 推不动）
			backend.store.delete("samples", "sn", SN, "time", "23:59:58");
			reading("23:59:58", "14.1", "2100");
			Thread.sleep(5000);
			waitFor("the next voltage", () -> text(screen, R.id.textView_real_voltage).equals("14.1V"));
			controller.pause();
			waitFor("the monitor's threads to end", () -> !monitorRuns());
			controller.stop().destroy();
		} finally {
			backend.store.delete("samples", "sn", SN, "time", "23:59:58");
			backend.store.delete("gps", "sn", SN, "time", "23:59:58");
		}
	}
}

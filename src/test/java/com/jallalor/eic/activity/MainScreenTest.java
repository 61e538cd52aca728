/*
 * Checks the main screen that a driver01 login opens: the map with the car marker and the phone's
 * position, the find-car walking route and the refresh, the side menu's page switches, the home
 * buttons and the back key. The static helpers home, content, map, car and locate are also used by
 * the message-centre and navigation tests to reach and inspect this screen. Positions read from
 * the store go through DateNow.jiupian before they are compared with the map. Rows inserted for a
 * test are deleted again in finally.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import backend.Backend;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.MainFragment;
import com.jallalor.eic.fragment.MessageFragment;
import com.jallalor.eic.fragment.RoadNavFragment;
import com.jallalor.eic.fragment.SetFragment;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home map, the side menu and the home buttons, from the login. */
public class MainScreenTest extends AppTestBase {
	/**
	 * The serial of driver01's bound device in the seeded data; other test classes reuse it.
	 */
	static final String SN = "BJ15A00000000001";
	private final Context app = RuntimeEnvironment.getApplication();

	/** Logs in driver01 and opens the main screen that the login starts. */
	static MainActivity home() {
		MainActivity main = start(MainActivity.class, logIn("driver01", "123456"));
		// Lets the screen's queued work run for 100 ms before callers look at its fragments and
		// views.
		idleFor(100);
		return main;
	}

	static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static BaiduMap map(MainActivity main) {
		return ((MapView) main.findViewById(R.id.bmapView_main)).getMap();
	}

	static Marker car(BaiduMap map) {
		// Returns the first Marker on the map, or null while none is drawn; that is why callers
		// wait until car(map) is not null.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				return (Marker) o;
			}
		}
		return null;
	}

	/** The phone's position as its location provider gives it. */
	static void locate(double lat, double lon) {
		// The fix is passed to the shadow LocationManager, which delivers it to the listeners that
		// the screens have registered.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(15);
		l.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static LatLng shown(String lat, String lon) {
		// Stored coordinates are converted the same way before being compared with the marker,
		// which the tests compare to within 1e-9.
		return DateNow.jiupian(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
	}

	@Test
	public void homeMapShowsTheCarAndThePhoneAndFindsTheCar() {
		locate(39.9150, 116.4040);
		MainActivity main = home();
		assertTrue(content(main) instanceof MainFragment);
		BaiduMap map = map(main);
		waitFor("the car marker", () -> car(map) != null);
		// 最新的 GPS 点：今天最晚的那一个
		Map<String, String> last = backend.store.find("gps", "sn", SN, "day", "0", "time", "07:46:29");
		assertEquals(shown(last.get("lat"), last.get("lon")).latitude, car(map).getPosition().latitude, 1e-9);
		// The map is centred on the car: its target longitude equals the marker's.
		assertEquals(car(map).getPosition().longitude, map.getMapStatus().target.longitude, 1e-9);
		waitFor("the phone's position", () -> map.getLocationData() != null);
		assertEquals(39.9150, map.getLocationData().latitude, 1e-9);

		click(main, R.id.imageView_main_findcar);
		// Two overlays: the car marker first and the walking route second, running from the
		// phone's fix to the car.
		waitFor("the walking route", () -> map.getOverlays().size() == 2);
		Polyline route = (Polyline) map.getOverlays().get(1);
		assertEquals(39.9150, route.getPoints().get(0).latitude, 1e-9);
		assertEquals(car(map).getPosition(), route.getPoints().get(1));

		// 刷新：车辆又报了一个新位置
		backend.store.insert("gps", "sn", SN, "day", "0", "time", "23:59:59", "lat", "39.950000", "lon", "116.300000", "speed", "0", "direction", "0");
		try {
			click(main, R.id.imageView_main_refresh);
			waitFor("the moved car", () -> car(map) != null && car(map).getPosition().longitude < 116.35);
			// After the refresh only the marker is left, so the walking route has been removed.
			assertEquals(1, map.getOverlays().size());
		} finally {
			backend.store.delete("gps", "sn", SN, "time", "23:59:59");
		}
	}

	@Test
	public void thePhonesPositionIsFollowedAgainAfterTheAppComesBack() {
		locate(31.2397, 121.4998);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn("driver01", "123456")).setup();
		BaiduMap map = map(screen.get());
		waitFor("the phone's position", () -> map.getLocationData() != null);
		// A full pause to resume cycle; the second fix must still reach the map, so the location
		// listener has to be active again after the cycle. Exact equality holds because the
		// latitude is passed on unchanged.
		screen.pause().stop().restart().start().resume();
		locate(31.251, 121.510);
		waitFor("the phone's new position", () -> map.getLocationData().latitude == 31.251);
	}

	@Test
	public void aRecreatedMainScreenKeepsItsPage() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn("driver01", "123456")).setup();
		// Parallel arrays: after tapping rows[i] and recreating the activity, the content must
		// still be an instance of pages[i].
		int[] rows = {R.id.relative_menu_set, R.id.relative_menu_messagecenter};
		Class<?>[] pages = {SetFragment.class, MessageFragment.class};
		for (int i = 0; i < rows.length; i++) {
			click(screen.get(), rows[i]);
			screen.recreate();
			idleFor(100);
			assertTrue(pages[i].getSimpleName(), pages[i].isInstance(content(screen.get())));
		}
	}

	@Test
	public void sideMenuOpensAndSwitchesPagesAndHidesTheNewMessageDot() {
		MainActivity main = home();
		View dot = main.findViewById(R.id.imageView_push_message_point);
		assertEquals(View.VISIBLE, dot.getVisibility());
		click(main, R.id.imageView_main_left);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.imageView_main_left);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_messagecenter);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(content(main) instanceof MessageFragment);
		// Opening the message centre hides the red dot and also clears the stored new-message flag
		// for the device.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertFalse(SharePreferenceUtils.getMessageNew(app, SN));
		click(main, R.id.relative_menu_roadnav);
		assertTrue(content(main) instanceof RoadNavFragment);
		click(main, R.id.relative_menu_set);
		assertTrue(content(main) instanceof SetFragment);
		click(main, R.id.relative_menu_main);
		assertTrue(content(main) instanceof MainFragment);

		// 没有绑定设备：首页和消息中心先请绑定
		SharePreferenceUtils.setSn(app, null);
		click(main, R.id.relative_menu_messagecenter);
		assertTrue(content(main) instanceof MainFragment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.dialog_device_bound), ((TextView) dialog.findViewById(R.id.button_finish)).getText().toString());
	}

	@Test
	public void withoutACarModelTheCarTypePromptShows() {
		// Blanks car_model in driver before the login, so the main screen opens with the car-type
		// prompt.
		driver.put("car_model", "");
		home();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.dialog_mode), ((TextView) dialog.findViewById(R.id.textView_dialog_one)).getText().toString());
		assertEquals(string(R.string.dialog_type), ((TextView) dialog.findViewById(R.id.button_finish)).getText().toString());
	}

	@Test
	public void carPositionErrorsGiveTheirToasts() {
		// 设备还没有 GPS 数据：1604
		driver.put("sn", "BJ15A00000000002");
		MainActivity main = home();
		waitForToast(string(R.string.nothing_main));
		assertTrue(car(map(main)) == null);
		// 用户不存在：1001
		SharePreferenceUtils.setUsername(app, "nobody01");
		main = start(MainActivity.class, new Intent(app, MainActivity.class));
		waitForToast(string(R.string.record_usernameNullExists));
		// 回复里没有 RESULT：当作没有位置
		answer(Backend.MAIN, "19", form -> "{}");
		// nothing_main was already shown earlier in this test, so the toasts are cleared before
		// the refresh, or the old toast would satisfy the wait.
		ShadowToast.reset();
		click(main, R.id.imageView_main_refresh);
		waitForToast(string(R.string.nothing_main));
		// 没有网络
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main, R.id.imageView_main_refresh);
		waitForToast(string(R.string.no_network));
	}

	@Test
	public void homeButtonsOpenRecordRoutesAndSafetyCheck() {
		Intent login = logIn("driver01", "123456");
		int[] buttons = {R.id.imageView_main_record, R.id.imageView_main_manager, R.id.imageView_main_test};
		Class<?>[] screens = {CarConditionRecordActivity.class, RouteManageActivity.class, SafetyCheckActivity.class};
		// Each tap finishes the main screen, so every button gets a fresh MainActivity started
		// from the same login Intent.
		for (int i = 0; i < buttons.length; i++) {
			MainActivity main = start(MainActivity.class, login);
			click(main, buttons[i]);
			Intent intent = nextStarted(main);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("driver01", intent.getStringExtra("username"));
			// Only the safety check, the third button, gets trouble set to "main".
			assertEquals(i == 2 ? "main" : null, intent.getStringExtra("trouble"));
			assertTrue(main.isFinishing());
		}
		assertEquals(0, SharePreferenceUtils.getIntentToMainOrRoadnav(app));
	}

	@Test
	public void firstBackPressAsksForASecond() throws InterruptedException {
		MainActivity main = start(MainActivity.class, logIn("driver01", "123456"));
		// The first back press returns false, shows the confirm toast and leaves the activity
		// running.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 第二次按下会 System.exit：等退出状态过期（2 秒），别的测试再按也只是第一次
		Thread.sleep(2100);
	}
}

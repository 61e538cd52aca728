/*
 * Drives driver01's settings page, reached through the home screen's side menu, and each page its
 * rows open. Most tests start from settings(), then use row() to tap a row and capture the
 * SetInfoShowActivity intent with its "info" page number. They start that activity from the
 * captured intent and work its views. The backend is shared through AppTestBase: answer() swaps
 * the reply for one service code, and rows a test adds to backend.store are deleted in finally
 * blocks so later tests see the stored data unchanged. The checks read the toasts, the latest
 * dialog and the shared preferences the screens write.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;
import backend.Backend;
import backend.Store;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.SetFragment;
import com.jallalor.eic.utils.FuelPriceSurfaceview;
import org.junit.Test;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page and the pages it opens, from the login through the side menu. */
public class SettingsTest extends AppTestBase {
	/**
	 * Application context through which the tests read the shared preference files the screens
	 * write.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** driver01's main screen, switched to the settings page through the side menu. */
	static MainActivity settings() {
		// The side menu is opened with the left image first, since the settings entry is tapped
		// inside it; the fragment check fails early if the menu did not switch the content.
		MainActivity main = MainScreenTest.home();
		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_set);
		assertTrue(MainScreenTest.content(main) instanceof SetFragment);
		return main;
	}

	/** Taps a settings row and checks that it opens SetInfoShowActivity with the page number. */
	static Intent row(MainActivity main, int id, int info) {
		click(main, id);
		Intent intent = nextStarted(main);
		assertEquals(SetInfoShowActivity.class.getName(), intent.getComponent().getClassName());
		// The -1 default means a missing "info" extra fails here instead of passing as page 0, the
		// fuel price page.
		assertEquals(info, intent.getIntExtra("info", -1));
		return intent;
	}

	@Test
	public void carRowsOpenTheCarPages() {
		// Rows 1 and 2 are only checked for their intent; their pages are never started.
		MainActivity main = settings();
		row(main, R.id.linear_set_carrecord, 1);
		row(main, R.id.linear_set_carpeople, 2);
	}

	@Test
	public void fuelPriceShowsTheHistoryAndSavesANewPrice() throws Exception {
		MainActivity main = settings();
		// A wait is needed because the price is filled in from a backend reply after the page
		// shows.
		waitFor("the latest price", () -> text(main, R.id.textView_set_oilprice).equals("7.28" + string(R.string.unit_moneyl)));
		Intent request = row(main, R.id.linear_set_fuelprice, 0);
		SetInfoShowActivity fuel = start(SetInfoShowActivity.class, request);
		ListView history = fuel.findViewById(R.id.listView_set_oilprice_histroy);
		// The adapter is only set when the history reply arrives, so the wait checks both that it
		// exists and that it holds the three stored rows.
		waitFor("the history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
		// Each history row is a map keyed by the reply's field names, such as TIME.
		assertEquals(Store.day(12), ((Map<?, ?>) history.getAdapter().getItem(0)).get("TIME"));
		ViewGroup curves = fuel.findViewById(R.id.linearLayout_set_oilprice_curve);
		assertEquals(1, curves.getChildCount());
		// 再点列表：历史重新取回，曲线换成新的一条
		Object shown = history.getAdapter();
		click(fuel, R.id.imageView_set_oilprice_list);
		waitFor("the history again", () -> history.getAdapter() != shown);
		assertEquals(1, curves.getChildCount());
		// The curve button only swaps visibility between the curve and list layouts.
		click(fuel, R.id.imageView_set_oilprice_curve);
		assertEquals(View.VISIBLE, fuel.findViewById(R.id.linearLayout_set_oilprice_curve).getVisibility());
		assertEquals(View.GONE, fuel.findViewById(R.id.linearLayout_set_oilprice_list).getVisibility());
		// 画面不能画时（这里总是如此）点曲线什么也不画，画线的线程不出错
		Throwable[] died = new Throwable[1];
		// The drawing runs on its own thread, so an error there could only reach the default
		// handler; the old handler is saved to be put back.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died[0] = e);
		try {
			// A touch on the curve view starts the drawing thread it holds in the private field
			// mythread1.
			curves.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
			// The field is read by reflection so the test can join that thread for up to five
			// seconds, which lets any error it throws be recorded before the check below.
			Field drawing = FuelPriceSurfaceview.class.getDeclaredField("mythread1");
			drawing.setAccessible(true);
			((Thread) drawing.get(curves.getChildAt(0))).join(5000);
		} finally {
			// Restored even when the touch or the reflection throws, so other tests keep the
			// runner's handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(died[0]);

		// Each row is an input and the name of the toast string it must raise, looked up by name
		// after the save; 2.99 and 15.01 both give the limits toast while 7.66 below is accepted.
		String[][] wrong = {{"", "toast_set_fuelprice_null"}, {"2.99", "toast_set_fuelprice_limits"}, {"15.01", "toast_set_fuelprice_limits"}};
		for (String[] price : wrong) {
			type(fuel, R.id.editText_set_oilprice_price, price[0]);
			click(fuel, R.id.imageView_set_oilprice_save);
			assertEquals(string(fuel.getResources().getIdentifier(price[1], "string", fuel.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		type(fuel, R.id.editText_set_oilprice_price, "7.66");
		click(fuel, R.id.imageView_set_oilprice_save);
		try {
			waitForToast(string(R.string.toast_set_oilprice));
			assertTrue(fuel.isFinishing());
			// The row for day "0" under driver01 is the one the save wrote to the backend.
			assertEquals("7.66", backend.store.find("fuel_prices", "user", "driver01", "day", "0").get("price"));
			// The started page's result is handed back to the settings screen by hand, which is
			// how that screen gets the new price to show.
			shadowOf(main).receiveResult(request, shadowOf(fuel).getResultCode(), shadowOf(fuel).getResultIntent());
			assertEquals("7.66元/升", text(main, R.id.textView_set_oilprice));
		} finally {
			// Deleting the saved price keeps the latest price at 7.28 for the other tests.
			backend.store.delete("fuel_prices", "user", "driver01", "day", "0");
		}
	}

	@Test
	public void fuelPriceBadRepliesCloseTheSpinnerAndTellTheUser() {
		MainActivity main = settings();
		// Service "50" answers the fuel page's history request; an unparsable reply gives the
		// no-response toast and must still dismiss the loading dialog.
		answer(Backend.MAIN, "50", form -> "not json");
		SetInfoShowActivity fuel = start(SetInfoShowActivity.class, row(main, R.id.linear_set_fuelprice, 0));
		waitForToast(string(R.string.net_noresponse));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An empty JSON object parses but carries no history, which gives a different toast.
		answer(Backend.MAIN, "50", form -> "{}");
		click(fuel, R.id.imageView_set_oilprice_list);
		waitForToast(string(R.string.net_network_set_null));

		// Service "51" answers the save, tried with the same two bad replies.
		answer(Backend.MAIN, "51", form -> "not json");
		type(fuel, R.id.editText_set_oilprice_price, "7.66");
		// The no-response toast already appeared for the history request, so clearing the toasts
		// makes sure the wait is met by the save's own toast.
		ShadowToast.reset();
		click(fuel, R.id.imageView_set_oilprice_save);
		waitForToast(string(R.string.net_noresponse));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		answer(Backend.MAIN, "51", form -> "{}");
		click(fuel, R.id.imageView_set_oilprice_save);
		// An empty reply to the save counts as a failed save, told with the save's fail toast.
		waitForToast(string(R.string.toast_set_oilprice_fail));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recreatedSettingsAndFuelPricePagesAskForTheUsersPrices() {
		// Built through a controller instead of start() so the screen can be recreated, as on
		// rotation; the intent is the one logIn returns.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn("driver01", "123456")).setup();
		click(screen.get(), R.id.relative_menu_set);
		// Recreated while the settings page shows, so the restored page must fetch the latest
		// price again.
		screen.recreate();
		waitFor("the latest price", () -> text(screen.get(), R.id.textView_set_oilprice).equals("7.28" + string(R.string.unit_moneyl)));

		// usersAsking records the USER of every request to service "50", each answered with an
		// empty history.
		List<String> users = usersAsking("50", Backend.reply("1000", "COUNT", "0"));
		ActivityController<SetInfoShowActivity> fuel = Robolectric.buildActivity(SetInfoShowActivity.class,
				row(screen.get(), R.id.linear_set_fuelprice, 0)).setup();
		waitFor("the history", () -> users.size() == 1);
		// 重建时恢复的油价页和新换上的油价页都按这个用户取历史
		fuel.recreate();
		waitFor("the history of the recreated page", () -> users.size() == 3);
		// Every request, from the first page and from both pages after recreating, names the
		// logged-in user.
		assertEquals(List.of("driver01", "driver01", "driver01"), users);
	}

	@Test
	public void todaysRecordSwitchInviteAndLogOut() {
		MainActivity main = settings();
		ImageView icon = main.findViewById(R.id.imageView_set_showorhide_record);
		// The switch starts on, shown by the set_open image.
		assertEquals(R.drawable.set_open, resId(icon));
		click(main, R.id.linear_set_showorhide_record);
		// The default passed to getBoolean is true, so false can only come from the value the
		// click stored.
		assertFalse(app.getSharedPreferences("recordnow", 0).getBoolean("recordnow_time", true));
		assertEquals(R.drawable.set_close, resId(icon));
		// The icon toggles as well as the row; the default is now false, so true proves the switch
		// was stored back on.
		click(main, R.id.imageView_set_showorhide_record);
		assertTrue(app.getSharedPreferences("recordnow", 0).getBoolean("recordnow_time", false));

		click(main, R.id.linear_set_phone_people);
		Intent sms = nextStarted(main);
		// The invite is an SMS with no recipient and the invite text as its body.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(string(R.string.share_invite_people), sms.getStringExtra("sms_body"));

		click(main, R.id.linearLayout_set_cancel);
		// Answering no keeps the screen open and the stored password in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_no).performClick();
		assertFalse(main.isFinishing());
		assertEquals("123456", app.getSharedPreferences("login", 0).getString("password", null));
		click(main, R.id.linearLayout_set_cancel);
		// Answering yes opens the login screen, finishes this one, removes the stored password and
		// empties the alias and tags in the jpush preferences.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(app.getSharedPreferences("login", 0).getString("password", null));
		assertEquals("", app.getSharedPreferences("jpush", 0).getString("alias", null));
		assertTrue(app.getSharedPreferences("jpush", 0).getStringSet("tags", null).isEmpty());
	}

	@Test
	public void changePasswordChecksTheInputAndTheNewOneLogsIn() {
		MainActivity main = settings();
		// Row 3 opens the password page.
		SetInfoShowActivity safe = start(SetInfoShowActivity.class, row(main, R.id.linear_set_safe, 3));
		// Each case fills the old, new and confirm fields and names the toast expected: empty old,
		// empty new, a five-character and a sixteen-character new password with their own limits
		// toasts, empty confirm, a mismatched confirm, and a wrong old password that makes the
		// change fail.
		String[][] wrong = {{"", "", "", "toast_oldpassword"}, {"123456", "", "", "toast_newpassword"},
				{"123456", "12345", "", "toast_newpasswordlimits"}, {"123456", "1234567890123456", "", "toast_newpasswordlimits2"},
				{"123456", "654321", "", "toast_surepassword"}, {"123456", "654321", "654320", "toast_sure"},
				{"111111", "654321", "654321", "toast_password_fail"}};
		for (String[] input : wrong) {
			// Cleared every round so a toast left from an earlier round cannot satisfy this
			// round's wait.
			ShadowToast.reset();
			type(safe, R.id.et_set_safe_uoldpassword, input[0]);
			type(safe, R.id.et_set_safe_newpassword, input[1]);
			type(safe, R.id.et_set_safe_sure, input[2]);
			click(safe, R.id.button_safeset_sure);
			waitForToast(string(safe.getResources().getIdentifier(input[3], "string", safe.getPackageName())));
		}
		// 空格和汉字输入不进去
		type(safe, R.id.et_set_safe_uoldpassword, "123456 ");
		type(safe, R.id.et_set_safe_newpassword, "654321中");
		assertEquals("654321", text(safe, R.id.et_set_safe_newpassword));
		type(safe, R.id.et_set_safe_sure, "654321");
		// The old password field dropped the trailing space and holds 123456, so the change goes
		// through.
		click(safe, R.id.button_safeset_sure);
		waitForToast(string(R.string.toast_password_sure));
		assertTrue(safe.isFinishing());
		// Logging in with the new password shows the backend stored it.
		logIn("driver01", "654321");
	}

	/** Adds a newer version than the app's to the backend's released versions. */
	private static void newerVersion() {
		// Version 9.9 stays in the store until the caller deletes it, which each test does in
		// finally.
		backend.store.insert("versions", "version", "9.9", "notes", "新增油价曲线", "url", "https://app.example:8080/4s_web/download/eic-9.9.apk");
	}

	private static String updateDialogText() {
		// The wait needs a showing dialog that has the update content view, so a loading dialog
		// shown first does not count.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textView_update_content) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_update_content)).getText().toString();
	}

	@Test
	public void aboutChecksTheVersionAndOpensTheAboutAndAgreementPages() throws Exception {
		MainActivity main = settings();
		SetInfoShowActivity about = start(SetInfoShowActivity.class, row(main, R.id.linear_set_about, 4));
		// The newer-version text becoming visible marks the end of the check the page runs when it
		// opens; with no newer version the marker image stays invisible.
		waitFor("the version check", () -> about.findViewById(R.id.textView_about_newversion).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, about.findViewById(R.id.imageView_app_new).getVisibility());
		// Tapping the version row checks again; with no newer version it only toasts.
		click(about, R.id.linear_set_about_version);
		waitForToast(string(R.string.version_new));
		newerVersion();
		try {
			click(about, R.id.linear_set_about_version);
			assertEquals("新增油价曲线", updateDialogText());
			// After the newer version is found, the marker image turns visible.
			assertEquals(View.VISIBLE, about.findViewById(R.id.imageView_app_new).getVisibility());
		} finally {
			backend.store.delete("versions", "version", "9.9");
		}

		click(about, R.id.linear_set_aboutapp);
		// The "about" extra chooses the page: 0 for the app's about page, 2 for the agreement.
		assertEquals(0, nextStarted(about).getIntExtra("about", -1));
		click(about, R.id.linear_set_about_xieyi);
		Intent agreement = nextStarted(about);
		assertEquals(2, agreement.getIntExtra("about", -1));
		AboutInfoActivity page = start(AboutInfoActivity.class, agreement);
		// The agreement page loads its article into a WebView; get() then fetches the same URL to
		// check it serves the agreement.
		String url = shadowOf((WebView) page.findViewById(R.id.webView_set_agreement)).getLastLoadedUrl();
		assertEquals("https://server.example:8080/ce_web/article.html", url);
		assertTrue(get(url).contains("<h3>用户服务协议</h3>"));
	}

	@Test
	public void versionScreenChecksForANewerVersion() {
		// The version screen checks as soon as it starts; with no newer version it only toasts.
		start(VersionActivity.class);
		waitForToast("当前为最新版本");
		newerVersion();
		try {
			start(VersionActivity.class);
			assertEquals("新增油价曲线", updateDialogText());
		} finally {
			backend.store.delete("versions", "version", "9.9");
		}
	}

	@Test
	public void webPageScreenLoadsItsPage() {
		JinbenTengActivity web = start(JinbenTengActivity.class);
		assertEquals("http://home.example/", shadowOf((WebView) web.findViewById(R.id.webView_set_jinben)).getLastLoadedUrl());
	}

	@Test
	public void navigationPreferencesAreKept() {
		MainActivity main = MainScreenTest.home();
		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_roadnav);
		// The navigation settings open from the road navigation page reached through the side
		// menu; the intent is kept to open the screen a second time below.
		click(main, R.id.set_road_nav);
		Intent intent = nextStarted(main);
		SetRoadNavActivity set = start(SetRoadNavActivity.class, intent);
		// Each radio group starts on its default choice.
		int[] defaults = {R.id.radio_recommend, R.id.radio_new, R.id.radio_day_or_night};
		for (int id : defaults) {
			assertTrue(((RadioButton) set.findViewById(id)).isChecked());
		}
		int[] chosen = {R.id.radio_minmoney, R.id.radio_silence, R.id.radio_night};
		for (int id : chosen) {
			click(set, id);
		}
		// Each choice is stored as an int under its own preference file and key; opening the
		// screen again below shows it restores the choices.
		assertEquals(8, app.getSharedPreferences("rcp", 0).getInt("rcpm", 0));
		assertEquals(2, app.getSharedPreferences("pmp", 0).getInt("pmpm", 0));
		assertEquals(3, app.getSharedPreferences("dan", 0).getInt("danm", 0));
		// The back image finishes the screen.
		click(set, R.id.imageView_set_roadnav_back);
		assertTrue(set.isFinishing());
		set = start(SetRoadNavActivity.class, intent);
		for (int id : chosen) {
			assertTrue(((RadioButton) set.findViewById(id)).isChecked());
		}
	}

	@Test
	public void aFailedPasswordChangeKeepsThePage() {
		SetInfoShowActivity safe = start(SetInfoShowActivity.class, row(settings(), R.id.linear_set_safe, 3));
		// Service "36" answers the change: an unparsable reply gives the no-response toast, while
		// a RESULT of 1234 and an empty object both fail the change.
		String[] replies = {"not json", "{\"RESULT\":\"1234\"}", "{}"};
		int[] toasts = {R.string.net_noresponse, R.string.toast_password_fail, R.string.toast_password_fail};
		for (int i = 0; i < replies.length; i++) {
			// Copied into a local so the lambda captures this round's reply; i itself is not
			// effectively final.
			String reply = replies[i];
			answer(Backend.MAIN, "36", form -> reply);
			ShadowToast.reset();
			type(safe, R.id.et_set_safe_uoldpassword, "123456");
			type(safe, R.id.et_set_safe_newpassword, "654321");
			type(safe, R.id.et_set_safe_sure, "654321");
			click(safe, R.id.button_safeset_sure);
			waitForToast(string(toasts[i]));
			// After every failure the page stays open and its loading dialog is gone, so the user
			// can try again.
			assertFalse(safe.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}

/*
 * Tests the car record page reached through the main screen's Settings, and the screens it opens:
 * device rebinding, the brand, series and model chooser, and the VIN, engine number and plate
 * editors. carInfo logs in, and openCarInfo goes through fromSettings and waits in shown until the
 * record is filled. After each child screen finishes, back restarts the host and waits again,
 * because the page is replaced on start. chooseModel and pick click through the catalogue lists,
 * checking their letter order. refused checks that an editor stays open with the expected toast.
 * Other tests make the backend answer badly through answer or usersAsking.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import backend.Backend;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.infor.CarPinpaiInfo;
import com.jallalor.eic.infor.CarSerializable;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.sortlistview.SideBar;
import com.jallalor.eic.sortlistview.SortModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarInfoTest extends AppTestBase {
	@Test
	public void showsTheDeviceAndTheCar() {
		Activity info = carInfo("driver01").get();
		assertEquals("BJ15A00000000001", text(info, R.id.textView_register_device_sn));
		// With a serial bound the status row reads set_carinfo_snyes; with sn emptied it reads
		// set_carinfo_snno.
		assertEquals(string(R.string.set_carinfo_snyes), text(info, R.id.textView_set_snhasorno));
		assertEquals("LSVCC6A46DN123456", text(info, R.id.textView_register_device_test));
		assertEquals("CEA123456", text(info, R.id.tv_set_device_fadong));
		assertEquals("京N12345", text(info, R.id.tv_register_device_carnum));
		assertEquals("大众 帕萨特 2.0T 自动尊荣版", text(info, R.id.tv_register_device_cartype));
	}

	@Test
	public void rebindsTheDeviceAfterThePrompt() {
		ActivityController<SetInfoShowActivity> host = carInfo("driver01");
		click(host.get(), R.id.linear_set_sn_bound);
		SnBoundActivity bound = follow(host.get(), SnBoundActivity.class);
		type(bound, R.id.editText_forget_sn, "bj15a00000000002");
		type(bound, R.id.editText_forget_sncode, "9K1M");
		click(bound, R.id.imageView_forget_snnext);
		// Rebinding first asks for confirmation; the yes button sends the request, and the binding
		// screen finishes once it succeeds.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes).performClick();
		waitFor("the rebind", bound::isFinishing);
		assertEquals("BJ15A00000000002", SharePreferenceUtils.getSn(RuntimeEnvironment.getApplication()));
		// The host only shows the new serial after back restarts it.
		assertEquals("BJ15A00000000002", text(back(host), R.id.textView_register_device_sn));
	}

	@Test
	public void withoutADeviceBindsOneThenTheModelChainEndsOnCarInfo() {
		Intent main = logIn("driver01", "123456");
		// Emptied after login and before the page opens, so the page reads a record without a
		// device; restoreDriver01 puts it back.
		driver.put("sn", "");
		ActivityController<SetInfoShowActivity> host = openCarInfo(main);
		assertEquals(string(R.string.set_carinfo_snno), text(host.get(), R.id.textView_set_snhasorno));
		click(host.get(), R.id.linear_set_sn_bound);
		SnBoundActivity bound = follow(host.get(), SnBoundActivity.class);
		type(bound, R.id.editText_forget_sn, "BJ15A00000000003");
		type(bound, R.id.editText_forget_sncode, "2B8E");
		click(bound, R.id.imageView_forget_snnext);
		CarModelActivity model = chooseModel(follow(bound, CarBrandActivity.class), "别克", "英朗", "1.6L 自动进取版");
		waitFor("the model saved", model::isFinishing);
		// From the car record the chain ends by finishing the model screen and starts nothing.
		// From binding after login it goes on to MainActivity.
		assertNull(shadowOf(model).getNextStartedActivity());
		Activity info = back(host);
		assertEquals("BJ15A00000000003", text(info, R.id.textView_register_device_sn));
		assertEquals("别克 英朗 1.6L 自动进取版", text(info, R.id.tv_register_device_cartype));
	}

	@Test
	public void editsTheVinEngineNumberAndPlate() {
		ActivityController<SetInfoShowActivity> host = carInfo("driver01");
		click(host.get(), R.id.linear_set_device_vin);
		CarVinActivity vin = follow(host.get(), CarVinActivity.class);
		assertEquals("LSVCC6A46DN123456", text(vin, R.id.editText_edit));
		// Typed in lower case; the later check on the record shows it saved upper-cased.
		type(vin, R.id.editText_edit, "lfv2a21k8c4000001");
		click(vin, R.id.linear_finish);
		waitFor("the VIN saved", vin::isFinishing);

		// Each editor finishes first; back restarts the record so the next click lands on the new
		// page's views.
		click(back(host), R.id.linear_set__device_fadong);
		FaDongActivity engine = follow(host.get(), FaDongActivity.class);
		type(engine, R.id.editText_edit_fadong, "ckx778899");
		click(engine, R.id.imageView_set_carinfo_fadong_save);
		waitFor("the engine number saved", engine::isFinishing);

		click(back(host), R.id.linear_set_carinfo_num);
		CarInfoCarNumActivity plate = follow(host.get(), CarInfoCarNumActivity.class);
		type(plate, R.id.editText_carinfo_carnum_edit, "沪B67890");
		click(plate, R.id.imageView_set_carinfo_save);
		waitFor("the plate saved", plate::isFinishing);

		Activity info = back(host);
		assertEquals("LFV2A21K8C4000001", text(info, R.id.textView_register_device_test));
		assertEquals("CKX778899", text(info, R.id.tv_set_device_fadong));
		assertEquals("沪B67890", text(info, R.id.tv_register_device_carnum));
	}

	@Test
	public void choosesTheModelByBrandAndSeriesInPinyinOrder() {
		ActivityController<SetInfoShowActivity> host = carInfo("driver01");
		click(host.get(), R.id.linear_set_device_cartype);
		Intent intent = nextStarted(host.get());
		// regeistintent 1 marks a change made from the car record, unlike 0 from binding.
		assertEquals(1, intent.getIntExtra("regeistintent", -1));
		CarBrandActivity brands = start(CarBrandActivity.class, intent);
		ListView list = brands.findViewById(R.id.listView_register_device);
		waitFor("the brands", () -> list.getAdapter() != null);
		// Rows are sorted by first letter, so the first brand starts with A.
		assertEquals("奥迪", names(list).get(0));
		// the side bar's B jumps to the first brand under B
		SideBar bar = brands.findViewById(R.id.sidrbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / SideBar.LETTERS.length, 0));
		// The looper must run before the letter popup and the list jump can be seen.
		idleFor(100);
		assertEquals("B", text(brands, R.id.dialog));
		assertEquals(names(list).indexOf("本田"), list.getFirstVisiblePosition());

		CarModelActivity model = chooseModel(brands, "本田", "思域", "1.8L 自动经典版");
		waitFor("the model saved", model::isFinishing);
		assertNull(shadowOf(model).getNextStartedActivity());
		assertEquals("1202", SharePreferenceUtils.getCarModel(RuntimeEnvironment.getApplication()));
		assertEquals("本田 思域 1.8L 自动经典版", text(back(host), R.id.tv_register_device_cartype));
	}

	@Test
	public void fromDeviceBindingTheModelChainEndsOnTheMainScreen() {
		// Kept so the finally block can clear sn and car_model again: binding writes to this
		// account, and no After method restores it.
		Map<String, String> user = backend.store.find("users", "user", "newuser01");
		try {
			SnBoundActivity bound = BindDeviceTest.toBind("newuser01");
			type(bound, R.id.editText_forget_sn, "BJ15A00000000004");
			type(bound, R.id.editText_forget_sncode, "5H6Q");
			click(bound, R.id.imageView_forget_snnext);
			CarModelActivity model = chooseModel(follow(bound, CarBrandActivity.class), "奥迪", "A4L", "2.0T 自动舒适型");
			// After binding from login the chain opens MainActivity and finishes the model screen.
			assertEquals(MainActivity.class.getName(), nextStarted(model).getComponent().getClassName());
			assertTrue(model.isFinishing());
			assertEquals("1401", user.get("car_model"));
		} finally {
			user.put("sn", "");
			user.put("car_model", "");
		}
	}

	@Test
	public void theVisitorCannotRebindOrChooseTheModel() {
		LoginActivity login = toLogin();
		click(login, R.id.textView_login_tiyan);
		Activity info = openCarInfo(nextStarted(login)).get();
		for (int row : new int[] {R.id.linear_set_sn_bound, R.id.linear_set_device_cartype}) {
			ShadowToast.reset();
			click(info, row);
			// Both rows give the same toast, and neither may open a screen.
			assertEquals("体验账号不能使用此功能，请注册后使用", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void screensNothingStartsWorkWhenStarted() {
		// The login leaves the app using driver01, whose row the save screens below then change.
		logIn("driver01", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarEngineActivity.class);
		intent.putExtra("BRAND", "大众");
		intent.putExtra("pinpai", new CarPinpaiInfo());
		CarEngineActivity engines = start(CarEngineActivity.class, intent);
		ListView list = engines.findViewById(R.id.country_lvcountry);
		waitFor("the brand's models", () -> list.getAdapter() != null);
		// Three models come back for the BRAND given, with an empty CarPinpaiInfo.
		assertEquals(3, list.getCount());

		CarInfoCarTypeActivity type = start(CarInfoCarTypeActivity.class);
		type(type, R.id.editText_carinfo_cartype_edit, "1101");
		click(type, R.id.imageView_set_carinfo_cartype_save);
		// Each save screen reports which field it changed through the info extra: 1 for the model
		// code, 2 for the nickname.
		assertEquals(1, nextStarted(type).getIntExtra("info", -1));
		assertEquals("1101", driver.get("car_model"));

		CarPeopleUserNameActivity name = start(CarPeopleUserNameActivity.class);
		type(name, R.id.editText_carpeople_username_edit, "老张");
		click(name, R.id.imageView_set_carpeople_username_save);
		assertEquals(2, nextStarted(name).getIntExtra("info", -1));
		assertEquals("老张", driver.get("nick"));
	}

	@Test
	public void editorsRefuseWhatTheCarRecordCannotTake() {
		logIn("driver01", "123456");
		// An empty vin extra starts the editors blank; the same intent is retargeted with setClass
		// for the engine and plate editors.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarVinActivity.class).putExtra("vin", "");
		CarVinActivity vin = start(CarVinActivity.class, intent);
		// 16 characters are refused on the phone with toast_set_classic. 18 characters end with
		// toast_fix_fail, which is what refused expects for 0.
		refused(vin, R.id.editText_edit, "LSVCC6A46DN12345", R.id.linear_finish, R.string.toast_set_classic);
		refused(vin, R.id.editText_edit, "LSVCC6A46DN1234567", R.id.linear_finish, 0);
		FaDongActivity engine = start(FaDongActivity.class, intent.setClass(vin, FaDongActivity.class));
		refused(engine, R.id.editText_edit_fadong, "", R.id.imageView_set_carinfo_fadong_save, R.string.toast_set_carinfo_fadong);
		refused(engine, R.id.editText_edit_fadong, "CEA123", R.id.imageView_set_carinfo_fadong_save, R.string.toast_set_fadong);
		CarInfoCarNumActivity plate = start(CarInfoCarNumActivity.class, intent.setClass(vin, CarInfoCarNumActivity.class));
		refused(plate, R.id.editText_carinfo_carnum_edit, "", R.id.imageView_set_carinfo_save, R.string.toast_set_carinfo_carnum);
		refused(plate, R.id.editText_carinfo_carnum_edit, "京N123456789", R.id.imageView_set_carinfo_save, R.string.toast_set_carinfo_carnum2);
		CarInfoCarTypeActivity type = start(CarInfoCarTypeActivity.class);
		refused(type, R.id.editText_carinfo_cartype_edit, "", R.id.imageView_set_carinfo_cartype_save, R.string.toast_set_carinfo_cartype);
		CarPeopleUserNameActivity name = start(CarPeopleUserNameActivity.class);
		refused(name, R.id.editText_carpeople_username_edit, "", R.id.imageView_set_carpeople_username_save, R.string.usernameNOtNull);
		refused(name, R.id.editText_carpeople_username_edit, "abcdefghijklmnop", R.id.imageView_set_carpeople_username_save, R.string.toast_set_username);
		refused(name, R.id.editText_carpeople_username_edit, "newuser01", R.id.imageView_set_carpeople_username_save, R.string.toast_fix_fail);
		// No refusal may have changed driver01's row.
		assertEquals(saved, driver);
	}

	@Test
	public void aWrongDeviceOrAnotherAccountsDeviceIsNotRebound() {
		ActivityController<SetInfoShowActivity> host = carInfo("driver01");
		click(host.get(), R.id.linear_set_sn_bound);
		SnBoundActivity bound = follow(host.get(), SnBoundActivity.class);
		// Each case is a serial, a code and the error code whose toast must appear.
		String[][] cases = {{"BJ15A00000000002", "0000", "1017"}, {"BJ15A00000000099", "9K1M", "1016"},
				{"TY15A00000000001", "7A3C", "1011"}};
		for (String[] c : cases) {
			ShadowToast.reset();
			type(bound, R.id.editText_forget_sn, c[0]);
			type(bound, R.id.editText_forget_sncode, c[1]);
			click(bound, R.id.imageView_forget_snnext);
			// Every attempt passes through the confirmation dialog before its request.
			ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes).performClick();
			waitForToast(com.jallalor.eic.utils.Config.setNetReturnToast(0).get(c[2]));
		}
		// The binding screen stays open and driver01 keeps its serial.
		assertFalse(bound.isFinishing());
		assertEquals("BJ15A00000000001", driver.get("sn"));
	}

	@Test
	public void aRecreatedCarRecordAsksForItsUserAndSaysWhenTheReplyIsUnreadable() {
		ActivityController<SetInfoShowActivity> host = carInfo("driver01");
		// Service 32 answers text that is not JSON, and each request's USER is recorded.
		recreateAsksForDriver01(host, usersAsking("32", "not json"));
	}

	/** Recreates the page's host: the restored page asks for driver01, then the page that replaces it; "no response". */
	static void recreateAsksForDriver01(ActivityController<SetInfoShowActivity> host, List<String> users) {
		ShadowToast.reset();
		// recreate rebuilds the host. The restored page and the page that replaces it each send a
		// request, both for driver01, so exactly two are awaited.
		host.recreate();
		waitFor("both pages' requests", () -> users.size() == 2);
		waitForToast(string(R.string.net_noresponse));
		assertEquals(Arrays.asList("driver01", "driver01"), users);
		// The waiting dialog must be gone after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theCatalogueListsCloseWhenTheirReplyIsWrong() {
		Intent intent = new Intent().putExtra("BRAND", "大众").putExtra("SERIES", "帕萨特").putExtra("pinpai", new CarPinpaiInfo());
		// codes[i] is the service that screens.get(i) is made to fail through. Each is tried with
		// a non-JSON body and with Backend.reply("1234").
		String[] codes = {"5", "6", "56"};
		List<Class<? extends Activity>> screens = Arrays.asList(CarLineActivity.class, CarModelActivity.class, CarEngineActivity.class);
		for (int i = 0; i < codes.length; i++) {
			for (Object reply : new Object[] {"not json", Backend.reply("1234")}) {
				answer(Backend.MAIN, codes[i], form -> reply);
				ShadowToast.reset();
				// The same intent is retargeted to each screen; its extras are what all three
				// read.
				Activity list = start(screens.get(i), intent.setClass(RuntimeEnvironment.getApplication(), screens.get(i)));
				waitFor("the list closed", list::isFinishing);
				// A failed list closes with the no-response toast and leaves no waiting dialog.
				assertEquals(string(R.string.net_noresponse), ShadowToast.getTextOfLatestToast());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		}
	}

	@Test
	public void editorsAndTheModelListSayWhenTheSaveReplyIsUnreadable() {
		logIn("driver01", "123456");
		// Services 42, 43 and 44 all answer text that is not JSON, covering the saves below.
		for (String code : new String[] {"42", "43", "44"}) {
			answer(Backend.MAIN, code, form -> "not json");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaDongActivity.class).putExtra("BRAND", "大众")
				.putExtra("SERIES", "帕萨特").putExtra("allname", new CarSerializable());
		FaDongActivity engine = start(FaDongActivity.class, intent);
		refused(engine, R.id.editText_edit_fadong, "CKX778899", R.id.imageView_set_carinfo_fadong_save, R.string.net_noresponse);
		CarInfoCarNumActivity plate = start(CarInfoCarNumActivity.class, intent.setClass(engine, CarInfoCarNumActivity.class));
		refused(plate, R.id.editText_carinfo_carnum_edit, "沪B67890", R.id.imageView_set_carinfo_save, R.string.net_noresponse);
		CarInfoCarTypeActivity type = start(CarInfoCarTypeActivity.class);
		refused(type, R.id.editText_carinfo_cartype_edit, "1101", R.id.imageView_set_carinfo_cartype_save, R.string.net_noresponse);
		CarModelActivity models = start(CarModelActivity.class, intent.setClass(engine, CarModelActivity.class));
		ShadowToast.reset();
		pick(models.findViewById(R.id.country_lvcountry), "2.0T 自动尊荣版");
		waitForToast(string(R.string.net_noresponse));
		// On a failed save the model list stays open.
		assertFalse(models.isFinishing());
	}

	/** Logs in and opens the car record from Settings; returns its host once the car is shown. */
	private static ActivityController<SetInfoShowActivity> carInfo(String user) {
		return openCarInfo(logIn(user, "123456"));
	}

	private static ActivityController<SetInfoShowActivity> openCarInfo(Intent main) {
		ActivityController<SetInfoShowActivity> host = fromSettings(main, R.id.linear_set_carrecord);
		shown(host.get());
		return host;
	}

	/** The main screen (started with the login's intent), its side menu's Settings, then the row's page. */
	static ActivityController<SetInfoShowActivity> fromSettings(Intent intent, int row) {
		MainActivity main = start(MainActivity.class, intent);
		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_set);
		click(main, row);
		// Built with a controller rather than start, so tests can pause, restart and recreate the
		// host.
		return Robolectric.buildActivity(SetInfoShowActivity.class, nextStarted(main)).setup();
	}

	/** Back on the car record from a screen it opened: started again, it asks for the car again. */
	private static Activity back(ActivityController<SetInfoShowActivity> host) {
		return back(host, CarInfoTest::shown);
	}

	/** Back on a record page from a screen it opened: started again, the page asks again, and is shown. */
	static Activity back(ActivityController<SetInfoShowActivity> host, Consumer<Activity> shown) {
		// pause, stop, restart and resume replay the host coming back from a child screen.
		host.pause().stop().restart().resume();
		// the page is replaced in onStart: wait on the new one, not on the old one's views
		host.get().getSupportFragmentManager().executePendingTransactions();
		shown.accept(host.get());
		return host.get();
	}

	private static void shown(Activity info) {
		// The view is missing until the new page is attached, and empty texts mean the reply has
		// not arrived yet.
		waitFor("the car record", () -> info.findViewById(R.id.textView_set_snhasorno) != null
				&& !text(info, R.id.textView_set_snhasorno).isEmpty() && !text(info, R.id.tv_register_device_carnum).isEmpty());
	}

	/** Picks the brand, then the series, then taps the model. */
	private static CarModelActivity chooseModel(CarBrandActivity brands, String brand, String series, String model) {
		pick(brands.findViewById(R.id.listView_register_device), brand);
		CarLineActivity line = follow(brands, CarLineActivity.class);
		pick(line.findViewById(R.id.country_lvcountry), series);
		CarModelActivity models = follow(line, CarModelActivity.class);
		pick(models.findViewById(R.id.country_lvcountry), model);
		return models;
	}

	private static void pick(ListView list, String name) {
		waitFor("the row " + name, () -> list.getAdapter() != null && names(list).contains(name));
		assertInLetterOrder(names(list));
		// The position counts rows from the adapter, and no row view is passed. idleFor(0) runs
		// what the click posted without moving the clock.
		list.performItemClick(null, names(list).indexOf(name), 0);
		idleFor(0);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((SortModel) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private static void assertInLetterOrder(List<String> names) {
		String last = "";
		for (String name : names) {
			// Takes the first letter of the name's spelling, upper-cased. Anything outside A-Z
			// becomes "[", which sorts just after Z, so such names must come last.
			String letter = com.jallalor.eic.sortlistview.CharacterParser.getInstance().getSpelling(name).substring(0, 1).toUpperCase();
			letter = letter.matches("[A-Z]") ? letter : "[";
			// Equal letters are allowed: A, A, B passes while B, A fails.
			assertTrue(names.toString(), letter.compareTo(last) >= 0);
			last = letter;
		}
	}

	/** Types the value and saves: the toast tells why (0: the server refuses it and the screen stays). */
	private static void refused(Activity editor, int field, String value, int save, int toast) {
		ShadowToast.reset();
		type(editor, field, value);
		click(editor, save);
		waitForToast(string(toast == 0 ? R.string.toast_fix_fail : toast));
		// Checked straight after the toast, so an editor that closed on a refusal fails here.
		assertFalse(editor.isFinishing());
	}
}

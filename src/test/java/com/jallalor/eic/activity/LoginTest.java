/*
 * Drives the login screen with Robolectric against the test backend and checks what each outcome
 * leaves behind: the Intent that opens the main screen, the values saved through
 * SharePreferenceUtils, the push alias and tags, and the toasts and dialogs shown. The tests reach
 * the screen through the base class helpers (logIn, toLogin, type, click, nextStarted, answer) and
 * share backend.store with the other screen tests. Any row a test inserts into the store is
 * deleted again in a finally block, so the following tests still see the seeded data.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import backend.Backend;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	/**
	 * The same device serial as MainScreenTest, so both files check driver01's one seeded device.
	 */
	private static final String SN = MainScreenTest.SN;
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginWithABoundDeviceOpensTheMainScreen() {
		Intent main = logIn("driver01", "123456");
		assertEquals("driver01", main.getStringExtra("username"));
		assertEquals(SN, SharePreferenceUtils.getSn(app));
		assertEquals("1003", SharePreferenceUtils.getCarModel(app));
		assertEquals("driver01", SharePreferenceUtils.getUsername(app));
		assertEquals(0, SharePreferenceUtils.getVistor(app));
		// 推送：别名是用户名，标签是 SN
		assertEquals("driver01", app.getSharedPreferences("jpush", 0).getString("alias", null));
		assertEquals(Collections.singleton(SN), app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
	}

	@Test
	public void newMessageFlagFollowsTheNewestMessageTime() {
		logIn("driver01", "123456");
		// The first login finds the seeded newest message not yet seen. The second login, with no
		// newer message, turns the flag off, so the flag follows the newest stored time and not
		// the mere presence of messages.
		assertTrue(SharePreferenceUtils.getMessageNew(app, SN));
		logIn("driver01", "123456");
		assertFalse(SharePreferenceUtils.getMessageNew(app, SN));
		// Day 0 at 23:59:59 is later than any seeded message, so this row becomes the newest one;
		// the finally block removes it by its time.
		backend.store.insert("messages", "sn", SN, "day", "0", "time", "23:59:59", "type", "2002", "text", "车辆发生碰撞");
		try {
			logIn("driver01", "123456");
			assertTrue(SharePreferenceUtils.getMessageNew(app, SN));
			assertTrue(SharePreferenceUtils.getMessageTime(app, SN).contains("23:59:59"));
		} finally {
			backend.store.delete("messages", "sn", SN, "time", "23:59:59");
		}
	}

	@Test
	public void tryAsGuestLogsInAsTheTrialUser() {
		LoginActivity login = toLogin();
		click(login, R.id.textView_login_tiyan);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(1, SharePreferenceUtils.getVistor(app));
		assertEquals("trial_user", SharePreferenceUtils.getUsername(app));
	}

	@Test
	public void wrongInputAndAccountsGiveTheirToasts() {
		LoginActivity login = toLogin();
		submit(login, "", "123456", R.string.usernameNOtNull);
		submit(login, "driver01", "", R.string.passwordNOtNull);
		// The name is not trimmed, so a leading space makes driver01 an unknown account.
		submit(login, " driver01", "123456", R.string.record_usernameNullExists);
		submit(login, "nobody01", "123456", R.string.record_usernameNullExists);
		submit(login, "driver01", "654321", R.string.usernamePasswordNOtMatch);
		// With no active network the login stops at the network check, and across all these failed
		// attempts no other screen was ever started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit(login, "driver01", "123456", R.string.no_network);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withoutADeviceTheDeviceDialogOffersBuyBindOrLater() {
		LoginActivity login = toLogin();
		type(login, R.id.editText_userName, "newuser01");
		type(login, R.id.editText_password, "123456");
		click(login, R.id.imageView_login);
		deviceDialog().findViewById(R.id.button_buy_device).performClick();
		assertEquals(Intent.ACTION_DIAL, nextStarted(login).getAction());
		deviceDialog().findViewById(R.id.button_finish).performClick();
		Intent bind = nextStarted(login);
		assertEquals(SnBoundActivity.class.getName(), bind.getComponent().getClassName());
		// The account has no device, so the bind screen gets regeistintent 0 and no SN is stored.
		assertEquals(0, bind.getIntExtra("regeistintent", -1));
		assertNull(SharePreferenceUtils.getSn(app));

		// A second tap on login shows the device dialog again; its cancel button goes on to the
		// main screen without a device.
		click(login, R.id.imageView_login);
		deviceDialog().findViewById(R.id.button_cancle).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void badLoginRepliesGiveTheNoResponseToast() {
		LoginActivity login = toLogin();
		// Three malformed replies: text that is not JSON, an unexpected RESULT, and no RESULT at
		// all. Each must end with the no-response toast and with the latest dialog dismissed.
		for (String reply : new String[] {"not json", "{\"RESULT\":\"1234\"}", "{}"}) {
			// Replaces the backend's reply to service "1" of Backend.MAIN for the following
			// submit.
			answer(Backend.MAIN, "1", form -> reply);
			submit(login, "driver01", "123456", R.string.net_noresponse);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFailedMessageCheckStillOpensTheMainScreen() {
		// The login goes on to the main screen even when the message check on Backend.PUSH answers
		// with text that is not JSON, or with a MESSAGES array whose item is not an object.
		for (String reply : new String[] {"not json", "{\"RESULT\":\"1000\",\"MESSAGES\":[0]}"}) {
			answer(Backend.PUSH, "4", form -> reply);
			logIn("driver01", "123456");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** The device dialog, once it shows. */
	static Dialog deviceDialog() {
		// Also requiring button_buy_device keeps a progress dialog that happens to be showing from
		// being taken for the device dialog.
		waitFor("the device dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_buy_device) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void submit(LoginActivity login, String user, String password, int toast) {
		// Clearing the toasts first stops waitForToast from matching a toast left over from the
		// previous submit.
		ShadowToast.reset();
		type(login, R.id.editText_userName, user);
		type(login, R.id.editText_password, password);
		click(login, R.id.imageView_login);
		waitForToast(string(toast));
	}
}

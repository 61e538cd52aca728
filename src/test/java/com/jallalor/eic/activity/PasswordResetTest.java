/*
 * Drives the forgot-password flow end to end under Robolectric against the in-process backend.
 * Each test starts at the login screen, reaches the forget screen by its phone tab or its
 * serial-number tab, opens the reset screen and submits a new password. The @Before step stores
 * the account resetuser with phone PHONE, serial SN and the password 123456, and the @After step
 * removes it and its SMS codes, so every test starts from the same state. The helpers toForget,
 * toSnTab and toReset chain in that order, and assertLoggedIn checks each place the new password
 * must reach.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import backend.Backend;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.utils.Config;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordResetTest extends AppTestBase {
	/**
	 * SN is upper-case here, while the device test types it in lower case. The reset screen's
	 * extra is then compared with this upper-case form.
	 */
	private static final String PHONE = "13700000007", SN = "BJ15A00000000004";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void addAnAccount() {
		// The stored password is the hash of 123456, which the failed-reset test later expects to
		// find unchanged.
		backend.store.insert("users", "user", "resetuser", "password", DateNow.encryptionMD5("123456"), "phone", PHONE,
				"sn", SN, "car_model", "1001");
	}

	@After
	public void dropIt() {
		// Removing the SMS codes as well means each test's code request for PHONE starts with no
		// leftover row.
		backend.store.delete("users", "user", "resetuser");
		backend.store.delete("sms_codes", "phone", PHONE);
	}

	@Test
	public void resetByPhoneThenLogInAutomatically() {
		ForgetPasswordActivity forget = toForget();
		type(forget, R.id.editText_forget_phone, PHONE);
		click(forget, R.id.button_forget_getcode);
		type(forget, R.id.editText_forget_code, smsCode(PHONE));
		click(forget, R.id.imageView_forget_phonenext);
		ResetPasswordActivity reset = follow(forget, ResetPasswordActivity.class);
		// The phone path marks its hand-off to the reset screen with snandphone set to 1.
		assertEquals(1, reset.getIntent().getIntExtra("snandphone", -1));
		assertLoggedIn(reset, "newpass1");
	}

	@Test
	public void resetByDeviceThenLogInAutomatically() {
		// The serial is typed in lower case, yet the next line expects the phone extra to carry it
		// upper-cased as SN.
		ResetPasswordActivity reset = toReset(toSnTab(), "bj15a00000000004", "5H6Q");
		assertEquals(SN, reset.getIntent().getStringExtra("phone"));
		assertLoggedIn(reset, "newpass2");
	}

	@Test
	public void wrongInputAndAFailedResetLeaveTheScreenUsable() {
		ForgetPasswordActivity forget = toSnTab();
		// A serial one character short of SN draws toast_forget_snfind, and a code one character
		// short draws toast_forget_sncode. Both attempts leave the forget screen open for the next
		// one.
		BindDeviceTest.bind(forget, "BJ15A0000000000", "5H6Q", string(R.string.toast_forget_snfind));
		BindDeviceTest.bind(forget, SN, "5H6", string(R.string.toast_forget_sncode));

		// The code 0000 still opens the reset screen, so the password checks below run on that
		// screen.
		ResetPasswordActivity reset = toReset(forget, SN, "0000");
		// Five characters are refused locally, and mismatched entries are refused next. Only
		// matching six-character entries reach the backend, whose reply maps to the 1017 toast.
		submit(reset, "12345", "12345", string(R.string.toast_regeist_password));
		submit(reset, "123456", "123457", string(R.string.toast_sure));
		submit(reset, "123456", "123456", Config.setNetReturnToast(0).get("1017"));
		Dialog spinner = ShadowDialog.getLatestDialog();
		// After the rejected reset the spinner must close so the screen stays usable, and the
		// stored hash must still be that of 123456.
		waitFor("the spinner to go", () -> !spinner.isShowing());
		assertEquals(DateNow.encryptionMD5("123456"), backend.store.find("users", "user", "resetuser").get("password"));
	}

	@Test
	public void leavingBeforeTheCodeIsCheckedOpensNothing() {
		// The latch holds the 62 answer until the screen has been destroyed. The ten-second cap
		// keeps a stuck test from hanging, and an interrupt fails the test.
		CountDownLatch left = new CountDownLatch(1);
		answer(Backend.MAIN, "62", form -> {
			try {
				left.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return Backend.reply("1000");
		});
		LoginActivity login = toLogin();
		click(login, R.id.textView_forget_password);
		// Built through a controller rather than follow, so the test can run pause, stop and
		// destroy itself.
		ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(login)).setup();
		type(forget.get(), R.id.editText_forget_phone, PHONE);
		type(forget.get(), R.id.editText_forget_code, "123456");
		click(forget.get(), R.id.imageView_forget_phonenext);
		// Waiting for the spinner makes sure the request is in flight before the screen goes away.
		waitFor("the spinner", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog spinner = ShadowDialog.getLatestDialog();
		forget.pause().stop().destroy();
		left.countDown();
		// The spinner closing shows that the late 1000 reply was handled. The destroyed screen
		// must still not start anything from it.
		waitFor("the code checked", () -> !spinner.isShowing());
		assertNull(shadowOf(forget.get()).getNextStartedActivity());
	}

	private static ForgetPasswordActivity toForget() {
		LoginActivity login = toLogin();
		click(login, R.id.textView_forget_password);
		return follow(login, ForgetPasswordActivity.class);
	}

	private static ForgetPasswordActivity toSnTab() {
		ForgetPasswordActivity forget = toForget();
		click(forget, R.id.button_sn_password);
		return forget;
	}

	private static ResetPasswordActivity toReset(ForgetPasswordActivity forget, String sn, String code) {
		type(forget, R.id.editText_forget_sn, sn);
		type(forget, R.id.editText_forget_sncode, code);
		click(forget, R.id.imageView_forget_snnext);
		return follow(forget, ResetPasswordActivity.class);
	}

	private static void submit(ResetPasswordActivity reset, String password, String again, String toast) {
		// Clearing earlier toasts first keeps waitForToast from passing on a message left by a
		// previous submission.
		ShadowToast.reset();
		type(reset, R.id.editText_reset_password, password);
		type(reset, R.id.editText_sure_password, again);
		click(reset, R.id.imageView_reset_password);
		waitForToast(toast);
	}

	/** Sets the new password; the automatic login opens the main screen and the new password works. */
	private void assertLoggedIn(ResetPasswordActivity reset, String password) {
		type(reset, R.id.editText_reset_password, password);
		type(reset, R.id.editText_sure_password, password);
		click(reset, R.id.imageView_reset_password);
		Intent main = nextStarted(reset);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("resetuser", main.getStringExtra("username"));
		assertEquals(DateNow.encryptionMD5(password), backend.store.find("users", "user", "resetuser").get("password"));
		// The login preferences keep the password as typed, while the store holds only its hash.
		assertEquals(password, app.getSharedPreferences("login", 0).getString("password", null));
	}
}

/*
 * Exercises sign-up under Robolectric against the in-process backend. The path runs from the login
 * screen to the phone screen, where an SMS code is read back from the store, then to the finish
 * screen for username and password, and ends in an automatic login. Each next or finish attempt
 * clears toasts and waits for one specific message. That message is given either as a string
 * resource id or as the text the reply-code table maps to. The @After step removes whatever
 * account and codes were created under PHONE.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {
	private static final String PHONE = "13912345678";
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void dropTheNewAccount() {
		// Deleted by phone rather than by username, since the successful test creates newdriver9
		// under PHONE.
		backend.store.delete("users", "phone", PHONE);
		backend.store.delete("sms_codes", "phone", PHONE);
	}

	@Test
	public void registerThenLogInAutomatically() {
		// 先体验过，再注册
		LoginActivity trial = toLogin();
		// The trial login sets the visitor flag to 1, which registration must clear back to 0.
		click(trial, R.id.textView_login_tiyan);
		nextStarted(trial);
		assertEquals(1, SharePreferenceUtils.getVistor(app));

		PhoneRegeistActivity phone = toRegister();
		RegeistFinishActivity finish = verify(phone, codeFor(phone, PHONE));
		assertEquals(PHONE, finish.getIntent().getStringExtra("phone"));
		finish(finish, "abc12", "abcdef", R.string.toast_regeist_username);
		// driver01 is an existing account, so the backend's reply maps to the 1010 toast.
		finish(finish, "driver01", "abcdef", Config.setNetReturnToast(0).get("1010"));
		// Only the username is retyped here. The password field still holds abcdef from the
		// refused attempt, which the stored hash below confirms.
		type(finish, R.id.editText_register_username, "newdriver9");
		click(finish, R.id.imageView_regeist_finish);
		// Pressing cancel on the dialog that LoginTest.deviceDialog returns is what lets the main
		// screen start.
		LoginTest.deviceDialog().findViewById(R.id.button_cancle).performClick();
		Intent main = nextStarted(finish);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("newdriver9", main.getStringExtra("username"));

		Map<String, String> user = backend.store.find("users", "user", "newdriver9");
		assertEquals(PHONE, user.get("phone"));
		assertEquals(DateNow.encryptionMD5("abcdef"), user.get("password"));
		assertEquals("newdriver9", SharePreferenceUtils.getUsername(app));
		assertEquals(0, SharePreferenceUtils.getVistor(app));
		assertEquals("newdriver9", app.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void registeredPhoneLeadsToLogin() {
		PhoneRegeistActivity phone = toRegister();
		type(phone, R.id.editText_register_phone, "13800000001");
		click(phone, R.id.button_regeist_getcode);
		// Several dialogs can appear in turn, so the wait holds until the latest one has the
		// prompt's yes button.
		waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(phone).getComponent().getClassName());
	}

	@Test
	public void agreementAndPhoneAndCodeChecks() {
		PhoneRegeistActivity phone = toRegister();
		// A seven-digit phone and a three-digit code are each refused with a local toast.
		next(phone, "1380000", "123456", R.string.toast_set_phoneele);
		next(phone, PHONE, "123", R.string.toast_regeist_phonecode);
		click(phone, R.id.imageView_register_xieyi);
		// The first click turns the agreement off, shown by the register_notchoose image. The
		// click at the end of this block turns it back on.
		assertEquals(R.drawable.register_notchoose, resId(phone.findViewById(R.id.imageView_register_xieyi)));
		next(phone, PHONE, "123456", R.string.toast_regeist_xieyi);
		click(phone, R.id.imageView_register_xieyi);

		String code = codeFor(phone, PHONE);
		// Guarantees a six-digit code that differs from the real one, so the 1500 reply can be
		// checked.
		String wrong = code.equals("000000") ? "111111" : "000000";
		next(phone, PHONE, wrong, Config.setNetReturnToast(0).get("1500"));
		// With sent set to 0 on the row that find returns, the correct code now draws the 1501
		// toast.
		backend.store.find("sms_codes", "phone", PHONE).put("sent", "0");
		next(phone, PHONE, code, Config.setNetReturnToast(0).get("1501"));

		click(phone, R.id.textView_register_xieyi);
		// The agreement link's intent is read from the application shadow and started by hand, to
		// check the page its WebView loads.
		Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Config.SERVER_URL_AGREEMENT, shadowOf(((android.webkit.WebView) start(AgreeMentActivity.class, agreement)
				.findViewById(R.id.webView_set_agreement))).getLastLoadedUrl());
	}

	private static PhoneRegeistActivity toRegister() {
		LoginActivity login = toLogin();
		click(login, R.id.textview_regeist_new);
		return follow(login, PhoneRegeistActivity.class);
	}

	/** Asks for the phone's SMS code and reads it where the backend keeps it. */
	private static String codeFor(PhoneRegeistActivity screen, String phone) {
		type(screen, R.id.editText_register_phone, phone);
		click(screen, R.id.button_regeist_getcode);
		// The get-code button is disabled straight after a request is sent.
		assertFalse(screen.findViewById(R.id.button_regeist_getcode).isEnabled());
		return smsCode(phone);
	}

	private static RegeistFinishActivity verify(PhoneRegeistActivity screen, String code) {
		type(screen, R.id.editText_register_code, code);
		click(screen, R.id.imageView_regeist_next);
		return follow(screen, RegeistFinishActivity.class);
	}

	private static void next(PhoneRegeistActivity screen, String phone, String code, Object toast) {
		ShadowToast.reset();
		type(screen, R.id.editText_register_phone, phone);
		type(screen, R.id.editText_register_code, code);
		click(screen, R.id.imageView_regeist_next);
		// Integer toasts are string resource ids; any other value is already the message text.
		waitForToast(toast instanceof Integer ? string((Integer) toast) : (String) toast);
	}

	private static void finish(RegeistFinishActivity screen, String user, String password, Object toast) {
		ShadowToast.reset();
		type(screen, R.id.editText_register_username, user);
		type(screen, R.id.editText_register_password, password);
		click(screen, R.id.imageView_regeist_finish);
		waitForToast(toast instanceof Integer ? string((Integer) toast) : (String) toast);
	}
}

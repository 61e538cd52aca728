/*
 * Drives the car owner's record screen as driver01 through Robolectric: it checks the fields
 * loaded from the backend, edits the real name, address and sex, and changes the phone through two
 * code-checked screens. Each test starts from carOwner, which logs in, opens the record from the
 * settings and waits until the phone field has text. Screens opened from the record are reached
 * with follow and left by finishing, and back then restarts the host and waits for the record
 * again, so assertions after it read freshly loaded values. Codes are read from the backend's
 * sms_codes table.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import backend.Backend;
import com.jallalor.eic.AppTestBase;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarOwnerTest extends AppTestBase {
	@Test
	public void showsTheOwner() {
		Activity owner = carOwner().get();
		assertEquals("driver01", text(owner, R.id.et_set_carpeople_userName));
		assertEquals("张伟", text(owner, R.id.tv_set_carpeople_realname));
		// Sex is compared through the set_man string, so the check follows the app's resources
		// rather than fixed text.
		assertEquals(string(R.string.set_man), text(owner, R.id.tv_set_carpeople_sex));
		assertEquals("13800000001", text(owner, R.id.tv_set_carpeople_phone));
		assertEquals("北京市海淀区中关村大街1号", text(owner, R.id.tv_set_carpeople_place));
	}

	@Test
	public void editsTheRealNameAddressAndSex() {
		ActivityController<SetInfoShowActivity> host = carOwner();
		click(host.get(), R.id.linear_set_carpeople_realname);
		CarPeopleNameActivity name = follow(host.get(), CarPeopleNameActivity.class);
		assertEquals("张伟", text(name, R.id.editText_carpeople_name_edit));
		type(name, R.id.editText_carpeople_name_edit, "张小伟");
		click(name, R.id.imageView_set_carpeople_name_save);
		// Waiting until the name screen finishes keeps the address edit from starting before the
		// name save is done.
		waitFor("the name saved", name::isFinishing);

		click(back(host), R.id.linear_set_carpeople_place);
		CarPeoplePlaceActivity place = follow(host.get(), CarPeoplePlaceActivity.class);
		type(place, R.id.editText_carpeople_place_edit, "上海市浦东新区世纪大道100号");
		click(place, R.id.imageView_set_carpeople_place_save);
		waitFor("the address saved", place::isFinishing);

		Activity owner = back(host);
		click(owner, R.id.linear_set_carpeople_sex);
		// The sex picker is a dialog on the record screen itself, not a new activity, so it is
		// taken from ShadowDialog; radioButton2 is the choice later read back as set_woman.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.radioButton2).performClick();
		ShadowToast.reset(); // the editors above showed the same toast
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(string(R.string.toast_fix_success));
		// The sex label changes in place without a restart; the restart below then checks that all
		// three edits come back from the backend.
		assertEquals(string(R.string.set_woman), text(owner, R.id.tv_set_carpeople_sex));

		owner = back(host);
		assertEquals("张小伟", text(owner, R.id.tv_set_carpeople_realname));
		assertEquals("上海市浦东新区世纪大道100号", text(owner, R.id.tv_set_carpeople_place));
		assertEquals(string(R.string.set_woman), text(owner, R.id.tv_set_carpeople_sex));
	}

	@Test
	public void changesThePhoneWithCodesToTheOldAndTheNewOne() {
		ActivityController<SetInfoShowActivity> host = carOwner();
		click(host.get(), R.id.linear_set_carpeople_phone);
		// The first phone screen holds the current number and must accept a code sent to it before
		// the second screen, titled set_new_phone, opens from it.
		PhoneRegeistActivity old = follow(host.get(), PhoneRegeistActivity.class);
		assertEquals("13800000001", text(old, R.id.editText_register_phone));
		enterCode(old, "13800000001");
		PhoneRegeistActivity fresh = follow(old, PhoneRegeistActivity.class);
		assertEquals(string(R.string.set_new_phone), text(fresh, R.id.textView_title));
		type(fresh, R.id.editText_register_phone, "13900000007");
		enterCode(fresh, "13900000007");
		// Both phone screens must finish while the record screen stays open, and the restarted
		// record then shows the new number.
		waitFor("the change", () -> fresh.isFinishing() && old.isFinishing());
		assertFalse(host.get().isFinishing());
		assertEquals("13900000007", text(back(host), R.id.tv_set_carpeople_phone));
	}

	@Test
	public void theNewPhoneMustBeFreeAndItsCodeRight() {
		ActivityController<SetInfoShowActivity> host = carOwner();
		click(host.get(), R.id.linear_set_carpeople_phone);
		PhoneRegeistActivity old = follow(host.get(), PhoneRegeistActivity.class);
		enterCode(old, "13800000001");
		PhoneRegeistActivity fresh = follow(old, PhoneRegeistActivity.class);
		type(fresh, R.id.editText_register_phone, "13800000002");
		click(fresh, R.id.button_regeist_getcode);
		// A number already in use is refused with register_phone_have before any code is checked.
		waitForToast(string(R.string.register_phone_have));
		// a code sent to the new phone, then a wrong one typed
		backend.store.insert("sms_codes", "phone", "13900000007", "code", "123456", "sent", String.valueOf(System.currentTimeMillis()));
		ShadowToast.reset();
		type(fresh, R.id.editText_register_phone, "13900000007");
		type(fresh, R.id.editText_register_code, "654321");
		click(fresh, R.id.imageView_regeist_next);
		// The expected text is whatever Config.setNetReturnToast(0) maps to reply code 1500, so
		// the test tracks that table.
		waitForToast(com.jallalor.eic.utils.Config.setNetReturnToast(0).get("1500"));
		assertFalse(fresh.isFinishing());
		// After the refused code the stored phone is still the old one, and the hand-made code row
		// is removed so later tests do not see it.
		assertEquals("13800000001", driver.get("phone"));
		backend.store.delete("sms_codes", "phone", "13900000007");
	}

	@Test
	public void aRecreatedOwnerPageAsksForItsUserAndSaysWhenRepliesAreUnreadable() {
		ActivityController<SetInfoShowActivity> host = carOwner();
		// Service 34 answers with unreadable text while recording the users asked for, and service
		// 52 is made unreadable too, so the sex change below meets a bad reply.
		List<String> users = usersAsking("34", "not json");
		answer(Backend.MAIN, "52", form -> "not json");
		CarInfoTest.recreateAsksForDriver01(host, users);

		click(host.get(), R.id.linear_set_carpeople_sex);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.radioButton2).performClick();
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(string(R.string.net_noresponse));
		// Even with an unreadable reply the sex dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static ActivityController<SetInfoShowActivity> carOwner() {
		ActivityController<SetInfoShowActivity> host = CarInfoTest.fromSettings(logIn("driver01", "123456"),
				R.id.linear_set_carpeople);
		// Waiting here means every test begins with the record already loaded.
		shown(host.get());
		return host;
	}

	/** Back on the owner's record from a screen it opened: started again, it asks for the record again. */
	private static Activity back(ActivityController<SetInfoShowActivity> host) {
		return CarInfoTest.back(host, CarOwnerTest::shown);
	}

	private static void shown(Activity owner) {
		// The null check covers a screen whose views are not in place yet, and the phone text
		// stays empty until the record has been filled in.
		waitFor("the owner's record", () -> owner.findViewById(R.id.tv_set_carpeople_phone) != null
				&& !text(owner, R.id.tv_set_carpeople_phone).isEmpty());
	}

	/** Asks for a code for the phone and goes on with the code that the backend sent. */
	private static void enterCode(PhoneRegeistActivity screen, String phone) {
		// Clearing the phone's stored codes first leaves smsCode only the one that this click
		// sends to read.
		backend.store.delete("sms_codes", "phone", phone);
		click(screen, R.id.button_regeist_getcode);
		type(screen, R.id.editText_register_code, smsCode(phone));
		click(screen, R.id.imageView_regeist_next);
	}
}

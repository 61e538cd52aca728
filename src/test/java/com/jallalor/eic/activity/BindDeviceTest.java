/*
 * Tests binding a serial number to an account that has none. Before each test, binduser is
 * inserted with the encryptionMD5 form of 123456 and an empty sn; it is deleted afterwards. toBind
 * logs in and takes the login screen's no-device dialog to SnBoundActivity. The tests cover a
 * typed serial, a scanned one fed to the capture screen as a generated camera frame, and refusals
 * that must each end in their own toast.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.thirdparty.MipcaActivityCapture;
import com.jallalor.eic.utils.Config;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BindDeviceTest extends AppTestBase {
	private static final String SN = "BJ15A00000000002";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void addAnAccountWithoutDevice() {
		backend.store.insert("users", "user", "binduser", "password", DateNow.encryptionMD5("123456"), "phone",
				"13700000008", "sn", "");
	}

	@After
	public void dropIt() {
		backend.store.delete("users", "user", "binduser");
	}

	@Test
	public void bindATypedSnThenChooseTheCar() {
		SnBoundActivity bound = toBind("binduser");
		// Typed in lower case, so the upper-case value stored afterwards shows the screen
		// upper-cases it.
		type(bound, R.id.editText_forget_sn, SN.toLowerCase());
		type(bound, R.id.editText_forget_sncode, "9K1M");
		click(bound, R.id.imageView_forget_snnext);
		Intent brand = nextStarted(bound);
		assertEquals(CarBrandActivity.class.getName(), brand.getComponent().getClassName());
		// regeistintent 0 marks the chooser as opened from binding; the car record opens it with
		// 1.
		assertEquals(0, brand.getIntExtra("regeistintent", -1));
		assertEquals(SN, SharePreferenceUtils.getSn(app));
		assertEquals(SN, backend.store.find("users", "user", "binduser").get("sn"));
		// The serial also becomes the only tag saved in the jpush preferences.
		assertEquals(Collections.singleton(SN), app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
	}

	@Test
	public void scanTheSnAndSeeWhereItIsPrinted() throws Exception {
		SnBoundActivity bound = toBind("binduser");
		click(bound, R.id.linear_forget_getcode);
		ShadowActivity.IntentForResult scan = shadowOf(bound).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan.intent);
		// The capture screen keeps its camera in a private field. It is read by reflection to
		// learn the preview size and to feed the screen a frame.
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One frame holding the code should finish the capture screen. Its result is then handed
		// to the binding screen by hand with receiveResult.
		shadowOf(camera).invokePreviewCallback(qrFrame(SN, size.width, size.height));
		assertTrue(capture.isFinishing());
		shadowOf(bound).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(SN, text(bound, R.id.editText_forget_sn));

		View place = bound.findViewById(R.id.linear_register_sn);
		click(bound, R.id.imageView_show_sn_place);
		assertEquals(View.VISIBLE, place.getVisibility());
		// Any touch on the shown picture hides it again.
		place.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, place.getVisibility());
	}

	@Test
	public void wrongSnsAndCodesGiveTheirToasts() {
		SnBoundActivity bound = toBind("binduser");
		// A 15-character serial and a three-character code are refused with local toasts. The next
		// four attempts reach the backend and show the toasts mapped from 1016, 1017, 1019 and
		// 1011.
		bind(bound, "BJ15A0000000002", "9K1M", string(R.string.toast_forget_snfind));
		bind(bound, SN, "9K1", string(R.string.toast_forget_sncode));
		bind(bound, "BJ15A00000000099", "9K1M", Config.setNetReturnToast(0).get("1016"));
		bind(bound, SN, "0000", Config.setNetReturnToast(0).get("1017"));
		bind(bound, SN, "9K!M", Config.setNetReturnToast(0).get("1019"));
		bind(bound, "BJ15A00000000001", "4F2D", Config.setNetReturnToast(0).get("1011"));
		// None of the failed attempts may bind anything.
		assertEquals("", backend.store.find("users", "user", "binduser").get("sn"));
	}

	/** Logs in as an account without a device and takes the dialog's way to binding one. */
	static SnBoundActivity toBind(String user) {
		LoginActivity login = toLogin();
		type(login, R.id.editText_userName, user);
		type(login, R.id.editText_password, "123456");
		click(login, R.id.imageView_login);
		LoginTest.deviceDialog().findViewById(R.id.button_finish).performClick();
		return follow(login, SnBoundActivity.class);
	}

	/** Types the SN and its code on a screen that asks for them (binding, or a reset by device) and waits for the toast. */
	static void bind(Activity bound, String sn, String code, String toast) {
		// Reset first, so waitForToast cannot match a toast left over from the previous attempt.
		ShadowToast.reset();
		type(bound, R.id.editText_forget_sn, sn);
		type(bound, R.id.editText_forget_sncode, code);
		click(bound, R.id.imageView_forget_snnext);
		waitForToast(toast);
	}

	/** A camera frame (NV21: the luminance plane, then the colour) with the text as a QR code in the middle. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is three quarters of the shorter edge, centred: a 640x480 preview gives side
		// 360, left 140 and top 60.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 takes width*height luminance bytes plus half as many for the colour pairs; 640x480
		// gives 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// The luminance starts all white and the colour neutral; dark modules are then set to 0.
		Arrays.fill(frame, 0, width * height, (byte) 0xff);
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}
}

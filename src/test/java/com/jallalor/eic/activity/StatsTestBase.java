/*
 * Shared helpers for the car record tests, all run as driver01 against the shared backend.
 * record() and detail() walk from the home map into the record screen and one of its detail
 * screens. range(), pick(), share() and reminder() work the dialogs those screens show, always
 * through Robolectric's latest dialog, so each must be called right after the click that opens it.
 * told() and usersAcrossRecreating() check the loading dialog and the user each request sends.
 * touch() and draw() make curve views draw onto a bitmap-backed canvas so the drawn text can be
 * read.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import backend.Backend;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The car record screens' tests: driver01's record screen, its detail screens and their dialogs. */
abstract class StatsTestBase extends AppTestBase {
	/**
	 * The device serial the backend keys driver01's rows by, in the sn column.
	 */
	static final String SN = MainScreenTest.SN;

	/** Logged in as driver01, from the home map's record button: the record screen once its answer is shown. */
	static CarConditionRecordActivity record() {
		MainActivity home = MainScreenTest.home();
		click(home, R.id.imageView_main_record);
		CarConditionRecordActivity record = follow(home, CarConditionRecordActivity.class);
		// linear_record_newtime turns visible once the record answer is shown, which marks the
		// screen as ready.
		waitFor("the record", () -> record.findViewById(R.id.linear_record_newtime).getVisibility() == View.VISIBLE);
		return record;
	}

	/** The detail screen that the record screen's row opens with the given "temp". */
	static CarConditionInforActivity detail(int row, int temp) {
		CarConditionRecordActivity record = record();
		click(record, row);
		CarConditionInforActivity detail = follow(record, CarConditionInforActivity.class);
		// Both extras are checked, so a row wired to the wrong page or the wrong user fails here.
		assertEquals(temp, detail.getIntent().getIntExtra("temp", -1));
		assertEquals("driver01", detail.getIntent().getStringExtra("username"));
		return detail;
	}

	/** In the date range dialog: sets both dates and confirms. */
	static void range(String start, String end) {
		// The dates are written straight into the dialog's text views instead of being picked;
		// confirming reads them from there.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.textView_dialog_starttime)).setText(start);
		((TextView) dialog.findViewById(R.id.textView_dialog_endtime)).setText(end);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idleFor(0) runs the tasks the confirm posted before the caller checks anything.
		idleFor(0);
	}

	/** In the date picker dialog showing: picks the date (yyyy-MM-dd) and presses 确定 (the given button). */
	static void pick(String date, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The month is lowered by one because DatePicker months count from zero: a month part of
		// 03 is passed as 2.
		String[] ymd = date.split("-");
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		// The button is a DialogInterface button constant such as BUTTON_POSITIVE.
		dialog.getButton(button).performClick();
		idleFor(0);
	}

	/** Shares through the board, which offers SMS only, and returns the SMS text (the share title first). */
	static String share(Activity screen, int id) {
		click(screen, id);
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The board must offer exactly one item, the SMS entry, so item 0 is that entry.
		assertEquals("[短信]", Arrays.toString(board.getItems()));
		board.clickOnItem(0);
		Intent sms = nextStarted(screen);
		// Action and data are joined into one string so a single assertion checks both.
		assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
		String text = sms.getStringExtra("sms_body");
		assertTrue(text, text.startsWith(string(R.string.share_title)));
		return text;
	}

	/** The text of the reminder dialog showing. */
	static String reminder() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.textView_dialog_reminder)).getText().toString();
	}

	/** The last row of driver01's device in a table (the data files are in time order). */
	static Map<String, String> last(String table) {
		// The rows come back in the data files' order, so the last is the newest; an empty table
		// makes rows.get(-1) throw.
		List<Map<String, String>> rows = backend.store.where(table, "sn", SN);
		return rows.get(rows.size() - 1);
	}

	static void back(Activity screen, int id, Class<?> to) {
		click(screen, id);
		// Leaving must start the given screen and finish this one.
		assertEquals(to.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	static int childCount(Activity screen, int id) {
		return ((ViewGroup) screen.findViewById(id)).getChildCount();
	}

	/** An intent to the screen as the app opens it for driver01 (kept as the logged-in user). */
	static Intent intent(Class<? extends Activity> screen) {
		SharePreferenceUtils.setUsername(RuntimeEnvironment.getApplication(), "driver01");
		// The username is stored both in the preferences and in the extra, so the screen gets it
		// whichever one it reads.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("username", "driver01");
	}

	/** Waits for the toast, checks that the spinner has gone, and forgets the toasts shown so far. */
	static void told(int text) {
		waitForToast(string(text));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cleared so a later wait for the same text needs a new toast.
		ShadowToast.reset();
	}

	/**
	 * Opens the screen, recreates it (as on rotation) once its request has gone, and gives the USER of its request and
	 * of the recreated screen's (SERVICE=code answers 1304).
	 */
	List<String> usersAcrossRecreating(Class<? extends Activity> screen, Intent intent, String code) {
		// Every request to the service is answered 1304 and its USER recorded in order.
		List<String> users = usersAsking(code, Backend.reply("1304"));
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen, intent).setup();
		waitFor("the first request", () -> users.size() == 1);
		shown.recreate();
		// One request comes from the first screen and one from the recreated screen.
		waitFor("the request after recreating", () -> users.size() == 2);
		idleFor(500); // its reply is handled in this test, not in the next
		return users;
	}

	/** Touches the curve at x and returns the texts drawn. */
	static List<String> touch(SurfaceView curve, float x) {
		List<String> texts = new ArrayList<>();
		// ShadowCanvas records each drawText call, read back here in the order drawn.
		ShadowCanvas drawn = shadowOf(draw(curve, x));
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * Touches the curve at x on a 480x320 surface (Robolectric gives surfaces no canvas, so the view's holder
	 * is handed one) and returns that canvas.
	 */
	static Canvas draw(SurfaceView curve, float x) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		try {
			// The field is looked up on the curve's own runtime class, so it must be declared
			// there and not in a superclass; any reflection failure fails the test.
			Field holder = curve.getClass().getDeclaredField("surfaceHolder");
			holder.setAccessible(true);
			// The proxy returns the canvas for lockCanvas and null for every other holder call.
			holder.set(curve, Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
					(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Measured at exactly 480 by 320 so the view's size matches the canvas it draws on.
		curve.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		// The touch is always at height 100; only x comes from the caller.
		curve.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		return canvas;
	}
}

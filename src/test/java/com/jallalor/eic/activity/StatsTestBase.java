package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import com.jallalor.eic.AppTestBase;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The car record screens' tests: driver01's record screen, its detail screens and their dialogs. */
abstract class StatsTestBase extends AppTestBase {
	static final String SN = "BJ15A00000000001";

	/** Logged in as driver01, the record screen once its answer is shown. */
	static CarConditionRecordActivity record() {
		logIn("driver01", "123456");
		CarConditionRecordActivity record = start(CarConditionRecordActivity.class);
		waitFor("the record", () -> record.findViewById(R.id.linear_record_newtime).getVisibility() == View.VISIBLE);
		return record;
	}

	/** The detail screen that the record screen's row opens with the given "temp". */
	static CarConditionInforActivity detail(int row, int temp) {
		CarConditionRecordActivity record = record();
		click(record, row);
		CarConditionInforActivity detail = follow(record, CarConditionInforActivity.class);
		assertEquals(temp, detail.getIntent().getIntExtra("temp", -1));
		assertEquals("driver01", detail.getIntent().getStringExtra("username"));
		return detail;
	}

	/** In the date range dialog: sets both dates and confirms. */
	static void range(String start, String end) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.textView_dialog_starttime)).setText(start);
		((TextView) dialog.findViewById(R.id.textView_dialog_endtime)).setText(end);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	/** In the date picker dialog showing: picks the date (yyyy-MM-dd) and presses 确定 (the given button). */
	static void pick(String date, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String[] ymd = date.split("-");
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(button).performClick();
		idleFor(0);
	}

	/** The text of the reminder dialog showing. */
	static String reminder() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.textView_dialog_reminder)).getText().toString();
	}

	/** The last row of driver01's device in a table (the data files are in time order). */
	static Map<String, String> last(String table) {
		List<Map<String, String>> rows = backend.store.where(table, "sn", SN);
		return rows.get(rows.size() - 1);
	}

	static void back(android.app.Activity screen, int id, Class<?> to) {
		click(screen, id);
		assertEquals(to.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(true, screen.isFinishing());
	}

	static int childCount(android.app.Activity screen, int id) {
		return ((android.view.ViewGroup) screen.findViewById(id)).getChildCount();
	}

	static int resId(View image) {
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}
}

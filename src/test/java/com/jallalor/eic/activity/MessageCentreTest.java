/*
 * Tests the message centre (list pages, pull to refresh, per-type icons, the empty list) and the
 * push settings screen that is opened from it. Every test is reached from driver01's main screen
 * through the side menu. Before each test the messages and push_settings tables are copied, and
 * afterwards the same table lists are refilled from those copies, so rows a test inserts, deletes
 * or saves do not leak into the next one. rows and row read the list through its wrapped adapter
 * and build row views directly, so assertions see exactly what the user would see.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import backend.Store;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.MessageFragment;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.view.AutoListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre (SERVICE 7 by SN) and the push settings (5, 6, 3), from the login through the side menu. */
public class MessageCentreTest extends AppTestBase {
	private static final String SN = MainScreenTest.SN;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Snapshots taken before each test and written back after it.
	 */
	private List<Map<String, String>> messages, pushSettings;

	@Before
	public void keepTheData() {
		// Copies, because the test changes the live lists that table returns; putTheDataBack then
		// refills those same lists instead of replacing them.
		messages = new ArrayList<>(backend.store.table("messages"));
		pushSettings = new ArrayList<>(backend.store.table("push_settings"));
	}

	@After
	public void putTheDataBack() {
		backend.store.table("messages").clear();
		backend.store.table("messages").addAll(messages);
		backend.store.table("push_settings").clear();
		backend.store.table("push_settings").addAll(pushSettings);
	}

	/** driver01's main screen, switched to the message centre through the side menu. */
	private static MainActivity messageCentre() {
		MainActivity main = MainScreenTest.home();
		click(main, R.id.imageView_main_left);
		click(main, R.id.relative_menu_messagecenter);
		return main;
	}

	private static MessageFragment fragment(MainActivity main) {
		return (MessageFragment) MainScreenTest.content(main);
	}

	private static ListAdapter rows(MainActivity main) {
		// AutoListView wraps its adapter to add header and footer views; the wrapped adapter
		// counts only the message rows.
		return ((HeaderViewListAdapter) ((AutoListView) main.findViewById(R.id.listView_message)).getAdapter()).getWrappedAdapter();
	}

	private static View row(MainActivity main, int i) {
		// Builds each row view fresh with no convertView, so the view reflects only the item at i.
		return rows(main).getView(i, null, (AutoListView) main.findViewById(R.id.listView_message));
	}

	/** Adds n messages of the seeded device, days back. */
	private static void addMessages(int n, String... types) {
		for (int i = 0; i < n; i++) {
			// Each message is six days back, at 10:00, 10:01 and so on, with its type taken from
			// types[i % types.length]. For example, with n=10 and only "2002", all ten are of type
			// 2002 and the texts run from 消息0 to 消息9.
			backend.store.insert("messages", "sn", SN, "day", "6", "time", String.format("10:%02d:00", i), "type", types[i % types.length], "text", "消息" + i);
		}
	}

	@Test
	public void messageCentreShowsPagesRefreshesAndTheEmptyList() {
		addMessages(10, "2002");
		MainActivity main = messageCentre();
		// The first page holds 15 rows. onLoad then adds 2 more, so after the 10 added messages
		// the device has 17, and the last row is the oldest one added, 消息0 at 10:00.
		waitFor("the first page", () -> rows(main).getCount() == 15);
		// 最新的在最前面
		assertEquals("车辆发生震动", ((TextView) row(main, 0).findViewById(R.id.textView_message_content)).getText().toString());
		assertEquals(Store.day(0) + " 07:55:00", ((TextView) row(main, 0).findViewById(R.id.textView_message_time)).getText().toString());

		fragment(main).onLoad();
		waitFor("the second page", () -> rows(main).getCount() == 17);
		assertEquals("消息0", ((TextView) row(main, 16).findViewById(R.id.textView_message_content)).getText().toString());
		// Once the last page is in, the list's loadFull footer shows.
		assertEquals(View.VISIBLE, ((AutoListView) main.findViewById(R.id.listView_message)).loadFull.getVisibility());

		fragment(main).onRefresh();
		waitFor("the first page again", () -> rows(main).getCount() == 15);

		// With every message of the device deleted, a refresh empties the list and shows the
		// null_message toast.
		backend.store.delete("messages", "sn", SN);
		fragment(main).onRefresh();
		waitFor("the empty list", () -> rows(main).getCount() == 0);
		waitForToast(string(R.string.null_message));
	}

	@Test
	public void eachMessageTypeHasItsIcon() {
		backend.store.delete("messages", "sn", SN);
		// Eight types but only seven icons, so the last type, 3000, must show no icon.
		String[] types = {"1001", "1005", "2001", "2002", "2003", "2004", "2005", "3000"};
		int[] icons = {R.drawable.startcar, R.drawable.stopcar, R.drawable.shock, R.drawable.crash, R.drawable.turnover,
				R.drawable.upspeed, R.drawable.downspeed};
		addMessages(types.length, types);
		MainActivity main = messageCentre();
		waitFor("the messages", () -> rows(main).getCount() == types.length);
		for (int i = 0; i < types.length; i++) {
			// 新的在前：第 i 行是倒数第 i 条
			ImageView icon = row(main, i).findViewById(R.id.imageView_message_start);
			// Rows run newest first. For example, i=0 maps to type index 7 ("3000", added last at
			// 10:07), whose icon is invisible, and i=7 maps to index 0 ("1001"), which shows
			// startcar.
			int type = types.length - 1 - i;
			if (type < icons.length) {
				assertEquals(types[type], View.VISIBLE, icon.getVisibility());
				assertEquals(types[type], icons[type], resId(icon));
			} else {
				assertEquals(View.INVISIBLE, icon.getVisibility());
			}
		}
	}

	@Test
	public void pushSettingsLoadSaveSwitchAndClearTheMessages() {
		MainActivity main = messageCentre();
		waitFor("the messages", () -> rows(main).getCount() > 0);
		click(main, R.id.linear_messsage_set);
		// The request is kept so that the settings screen can be started again with it and its
		// result handed back to main.
		Intent request = nextStarted(main);
		SetMessagePushActivity set = start(SetMessagePushActivity.class, request);
		// driver01：深夜推送关，点火、熄火提醒开（熄火开关的回复键是 FIREDOWNSWICH）
		waitFor("the settings", () -> SharePreferenceUtils.getMessageSetPush(app).get("messagenight") == 0);
		assertEquals(R.drawable.close, resId(set.findViewById(R.id.imageView_push_night)));
		assertEquals(R.drawable.open, resId(set.findViewById(R.id.imageView_push_flameout)));
		click(set, R.id.linear_push_night);
		click(set, R.id.linear_push_flameout);
		click(set, R.id.linear_finish);
		waitForToast(string(R.string.message_push_set_success));
		assertTrue(set.isFinishing());
		Map<String, String> saved = backend.store.find("push_settings", "user", "driver01");
		// driver01 starts with night off and both ignition and flameout reminders on; tapping
		// night and flameout flips those two, so the saved row reads 1/1/0.
		assertEquals("1/1/0", saved.get("night") + "/" + saved.get("fireup") + "/" + saved.get("firedown"));

		// 总开关：关掉停止推送并藏起三个开关，再打开恢复
		set = start(SetMessagePushActivity.class, request);
		click(set, R.id.linear_setmessage_receive);
		// Turning the master switch off stops push in the jpush preferences, hides the three
		// switches and clears the device's push flag.
		assertTrue(app.getSharedPreferences("jpush", 0).getBoolean("stopped", false));
		assertEquals(View.GONE, set.findViewById(R.id.linear_message_set_push).getVisibility());
		assertFalse(SharePreferenceUtils.getMessagePush(app, SN));
		click(set, R.id.linear_setmessage_receive);
		assertFalse(app.getSharedPreferences("jpush", 0).getBoolean("stopped", true));
		assertEquals(View.VISIBLE, set.findViewById(R.id.linear_message_set_push).getVisibility());

		// 清空消息：回到消息中心，列表空了
		click(set, R.id.linear_setmessage_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_prompt_yes).performClick();
		waitForToast(string(R.string.message_push_clear_all));
		assertTrue(backend.store.where("messages", "sn", SN).isEmpty());
		set.onBackPressed();
		// The finished screen's result code and Intent are delivered to main by hand; on receiving
		// them, main must show an empty message list.
		shadowOf(main).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals(0, rows(main).getCount());
		ShadowToast.reset();
		fragment(main).onRefresh();
		waitForToast(string(R.string.null_message));
	}

	@Test
	public void aRecreatedPushSettingsPageSavesForTheUser() {
		MainActivity main = messageCentre();
		click(main, R.id.linear_messsage_set);
		ActivityController<SetMessagePushActivity> set = Robolectric.buildActivity(SetMessagePushActivity.class, nextStarted(main)).setup();
		// Recreating the screen before saving checks that saving still works for driver01 after
		// the activity is rebuilt.
		set.recreate();
		click(set.get(), R.id.linear_finish);
		waitForToast(string(R.string.message_push_set_success));
		assertTrue(set.get().isFinishing());
	}

	@Test
	public void receiveOffAndOnRestoresTheFetchedSettings() {
		// Replaces driver01's settings with night on and both reminders off, so the fetched state
		// is known.
		backend.store.delete("push_settings", "user", "driver01");
		backend.store.insert("push_settings", "user", "driver01", "night", "1", "fireup", "0", "firedown", "0");
		MainActivity main = messageCentre();
		click(main, R.id.linear_messsage_set);
		SetMessagePushActivity set = start(SetMessagePushActivity.class, nextStarted(main));
		// Waits until the fetched settings have been stored.
		waitFor("the settings", () -> SharePreferenceUtils.getMessageSetPush(app).get("messagestart") == 0);
		// Night is tapped off and then the master switch goes off and on; the switches must come
		// back as fetched, so the tap is discarded and the saved row reads 1/0/0.
		click(set, R.id.linear_push_night);
		click(set, R.id.linear_setmessage_receive);
		click(set, R.id.linear_setmessage_receive);
		int[] switches = {R.id.imageView_push_night, R.id.imageView_push_egnition, R.id.imageView_push_flameout};
		int[] shown = {R.drawable.open, R.drawable.close, R.drawable.close};
		for (int i = 0; i < switches.length; i++) {
			assertEquals(shown[i], resId(set.findViewById(switches[i])));
		}
		click(set, R.id.linear_finish);
		waitForToast(string(R.string.message_push_set_success));
		Map<String, String> saved = backend.store.find("push_settings", "user", "driver01");
		assertEquals("1/0/0", saved.get("night") + "/" + saved.get("fireup") + "/" + saved.get("firedown"));
	}
}

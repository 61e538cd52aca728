package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.fragment.SetFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The settings page and the pages it opens, from the login through the side menu. */
public class SettingsTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/** driver01's main screen, switched to the settings page through the side menu. */
	static MainActivity settings() {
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
		assertEquals(info, intent.getIntExtra("info", -1));
		return intent;
	}

	@Test
	public void carRowsOpenTheCarPages() {
		MainActivity main = settings();
		row(main, R.id.linear_set_carrecord, 1);
		row(main, R.id.linear_set_carpeople, 2);
	}
}

/*
 * Walks the app from its launcher activity, screen by screen. Each round starts the current screen
 * and moves the main looper on in 100 ms steps until that screen starts another. It then prints
 * the screen's visible texts and any open dialog, and goes on with the intent it caught. The walk
 * stops on no intent, on an intent without a target class, or after ten screens.
 */
package com.jallalor.eic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README, "Start the app"; not in the default test run): launches the manifest's launcher activity
 * against the stand-in backend, follows the activities that get started and prints each screen's name and
 * visible texts. It only hosts the app: it types and clicks nothing, so it stops where a screen waits for the user.
 */
public class AppStart extends AppTestBase {
	@Test
	public void run() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		// The cap of ten keeps two screens that start each other from looping for ever.
		for (int screens = 0; intent != null && screens < 10; screens++) {
			Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			intent = null;
			// Each screen gets five seconds of real time. Every step also sleeps 20 ms so the
			// app's worker threads can post their results.
			for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end;) {
				idleFor(100);
				intent = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(20);
			}
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			// Only the newest dialog is checked, and only if it is still showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   [dialog]");
				print(dialog.getWindow().getDecorView());
			}
			// An intent that names no class is printed but not followed, which ends the walk.
			if (intent != null && intent.getComponent() == null) {
				System.out.println("== started " + intent);
				intent = null;
			}
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty field prints its hint instead, as a user would see it.
			if (text.length() == 0 && view instanceof EditText) {
				text = ((EditText) view).getHint();
			}
			if (text != null && text.length() > 0) {
				System.out.println("   " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

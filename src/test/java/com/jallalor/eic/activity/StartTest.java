/*
 * Follows the app's launch from StartActivity: it shows the guide pages on the first run and after
 * the stored version code changes, and the login screen otherwise. A newer version row in
 * backend.store makes the launch show an update dialog first, which the user can decline or
 * accept. dropNewVersion deletes that row after every test, so later tests launch without it.
 */
package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import com.jallalor.eic.AppTestBase;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {
	@After
	public void dropNewVersion() {
		backend.store.delete("versions", "version", "2.0");
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		StartActivity start = start(StartActivity.class);
		LeadMainActivity lead = follow(start, LeadMainActivity.class);
		// The start screen finishes once it hands over to the guide.
		assertTrue(start.isFinishing());
		((ViewPager) lead.findViewById(R.id.viewPager_main)).setCurrentItem(2);
		click(lead, R.id.imageView_learn);
		follow(lead, LoginActivity.class);
	}

	@Test
	public void laterRunGoesToLoginAndAfterAnUpgradeToTheGuide() {
		// The first launch shows the guide and records the version code; the second goes straight
		// to login.
		follow(start(StartActivity.class), LeadMainActivity.class);
		follow(start(StartActivity.class), LoginActivity.class);
		// 升级后（记下的版本号不同）再看引导页
		RuntimeEnvironment.getApplication().getSharedPreferences("versioncode", 0).edit().putInt("versioncd", 0).commit();
		follow(start(StartActivity.class), LeadMainActivity.class);
	}

	@Test
	public void newerVersionOffersTheUpdateAndDecliningGoesOn() {
		StartActivity start = startWithNewVersion();
		// Cancelling the update lets the launch go on to the guide.
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_update_cancle).performClick();
		follow(start, LeadMainActivity.class);
	}

	@Test
	public void acceptingTheUpdateDownloadsAndOpensThePackage() throws Exception {
		StartActivity start = startWithNewVersion();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_update_load).performClick();
		Intent install = nextStarted(start);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent's data is a file path; the downloaded file is read as UTF-8 and must
		// name the new version.
		String got = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(got, got.contains("2.0"));
	}

	/** A newer version in the backend's data: the start shows its notes in the update dialog. */
	private static StartActivity startWithNewVersion() {
		backend.store.insert("versions", "version", "2.0", "notes", "修复了已知问题",
				"url", "https://app.example:8080/4s_web/download/eic-2.0.apk");
		StartActivity start = start(StartActivity.class);
		// The update dialog appears only once the version check's reply has come back, so the test
		// waits for it.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.textView_update_content)).getText().toString());
		return start;
	}
}

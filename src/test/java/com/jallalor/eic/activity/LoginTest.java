package com.jallalor.eic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import com.jallalor.eic.AppTestBase;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginWithABoundDeviceOpensTheMainScreen() {
		Intent main = logIn("driver01", "123456");
		assertEquals("driver01", main.getStringExtra("username"));
		assertEquals("BJ15A00000000001", SharePreferenceUtils.getSn(app));
		assertEquals("1003", SharePreferenceUtils.getCarModel(app));
		assertEquals("driver01", SharePreferenceUtils.getUsername(app));
		assertEquals(0, SharePreferenceUtils.getVistor(app));
		// 推送：别名是用户名，标签是 SN
		assertEquals("driver01", app.getSharedPreferences("jpush", 0).getString("alias", null));
		assertEquals(Collections.singleton("BJ15A00000000001"), app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
	}
}

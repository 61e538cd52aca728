/*
 * Base class for the app's Robolectric tests. Before each test, driver01's users row is
 * snapshotted; after it, the row is restored and any services replaced through answer are
 * registered again. start builds an activity through setup, and click runs whatever the click
 * queued. waitFor, nextStarted and follow poll the main looper while the app's own threads reach
 * the backend. toLogin and logIn chain these helpers from the start screen to the login and main
 * screens.
 */
package com.jallalor.eic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import backend.Backend;
import com.jallalor.eic.activity.LoginActivity;
import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.StartActivity;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app's tests share: the stand-in backend (started once per JVM), and driving the real screens on
 * Robolectric's paused main looper while the app's worker threads talk to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Backend backend;
	/** driver01's row in the backend, and a copy that puts it back after each test. */
	protected Map<String, String> driver, saved;
	/** The services that a test replaced with answer(...), put back after it. */
	private final Map<String, Backend.Service> replaced = new HashMap<>();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.shared();
	}

	@Before
	public void keepDriver01() {
		// restoreDriver01 writes back into this same map object. The store's row is only put back
		// as long as find hands out that row itself.
		driver = backend.store.find("users", "user", "driver01");
		saved = new HashMap<>(driver);
	}

	@After
	public void restoreDriver01() {
		driver.clear();
		driver.putAll(saved);
		// Keys are "port code", split back apart to register the remembered service again.
		replaced.forEach((key, service) -> backend.on(Integer.parseInt(key.split(" ")[0]), key.split(" ")[1], service));
	}

	/** Lets SERVICE=code on MAIN answer reply until the test ends; gives back the USER of each request, in order. */
	protected List<String> usersAsking(String code, Object reply) {
		// Copy-on-write, because backend threads add users while the test reads the list.
		List<String> users = new CopyOnWriteArrayList<>();
		answer(Backend.MAIN, code, form -> {
			users.add(String.valueOf(form.get("USER")));
			return reply;
		});
		return users;
	}

	/** Lets SERVICE=code on the port answer as the test says until the test ends (a String answer is sent as text). */
	protected void answer(int port, String code, Backend.Service service) {
		Backend.Service old = backend.on(port, code, service);
		// Only the first replacement per port and code is remembered, so two answer calls in one
		// test still restore the service from before the test.
		if (!replaced.containsKey(port + " " + code)) {
			replaced.put(port + " " + code, old);
		}
	}

	/** Runs the main looper (its due tasks and delayed ones up to 100 ms ahead) until the condition holds, at most 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The deadline is in real time, so a condition that never holds fails after about 10 s
			// however far the looper clock has moved.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The short real sleep gives the app's worker threads and the backend time to
				// answer before the next round.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on, running what falls due (a screen's delays and timers). */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts a screen as the system would: created, started, resumed and visible. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Waits until the screen starts another one, checks which, and starts it with the intent it was given. */
	protected static <T extends Activity> T follow(Activity from, Class<T> next) {
		Intent intent = nextStarted(from);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return start(next, intent);
	}

	/** Waits until the screen starts another one and returns that intent. */
	protected static Intent nextStarted(Activity from) {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the array keeps the one the
		// condition saw.
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	protected static void type(Activity screen, int id, String text) {
		EditText field = screen.findViewById(id);
		assertNotNull(field);
		field.setText(text);
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// Running the looper after performClick lets work posted by the click finish before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for a toast with the given text. */
	protected static void waitForToast(String text) {
		waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** The resource that the image view's drawable was made from. */
	protected static int resId(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** A page of the backend, as a browser opening the link would get it. */
	protected static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits until the backend has sent the phone an SMS code and returns the code. */
	protected static String smsCode(String phone) {
		waitFor("the SMS code for " + phone, () -> backend.store.find("sms_codes", "phone", phone) != null);
		return backend.store.find("sms_codes", "phone", phone).get("code");
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** From the app's start to the login screen, as on a later run (the guide was seen for this version). */
	protected static LoginActivity toLogin() {
		Context app = RuntimeEnvironment.getApplication();
		try {
			int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			// commit writes synchronously, so the version code is stored before StartActivity
			// reads preferences.
			app.getSharedPreferences("versioncode", 0).edit().putInt("versioncd", versionCode).commit();
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		app.getSharedPreferences("startapp", 0).edit().putBoolean("first", false).commit();
		// follow fails the test if the start screen opens anything other than LoginActivity.
		return follow(start(StartActivity.class), LoginActivity.class);
	}

	/**
	 * Logs in through the real login screen from the app's start, as a user with a bound device (driver01 /
	 * 123456, trial_user ...), and returns the intent that opens MainActivity (not started here).
	 */
	protected static Intent logIn(String user, String password) {
		LoginActivity login = toLogin();
		type(login, R.id.editText_userName, user);
		type(login, R.id.editText_password, password);
		click(login, R.id.imageView_login);
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}

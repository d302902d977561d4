package com.belrelor.keepcar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelor.keepcar.activity.HomepageActivity;
import com.belrelor.keepcar.activity.LoginActivity;
import com.belrelor.keepcar.persistence.AppSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.KeepCarServer;

/**
 * Runs each test against the back end's replacement from stubs/, started in-process on a free
 * port, with the app pointed at it through the keepcar.server setting as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Shared by every test class in the run. It is started on first use and never stopped here.
	 */
	protected static KeepCarServer server;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			// Port 0 lets the system choose a free port, and getUrl reports the port it chose.
			server = KeepCarServer.start(0);
		}
		// Set before each test, because the app takes the server address from this property.
		System.setProperty("keepcar.server", server.getUrl());
	}

	/** Runs the main looper until the condition holds; fails after five seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Robolectric's main looper does not run by itself, so callbacks posted by requests
			// wait until they are idled here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets pending requests answer and their callbacks run. */
	protected static void settle() throws Exception {
		// About 300ms of waiting in all: ten rounds of idling with 30ms sleeps, then a last idle
		// for callbacks queued during the final sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the number in through LoginActivity with the code the server sent, then names the customer. */
	protected static void login(String mobile, String nickName) throws Exception {
		logIn(mobile, "habit");
		// nickName is written to local settings only. A null value leaves whatever the login
		// stored.
		if (nickName != null) {
			AppSettings.set(RuntimeEnvironment.getApplication(), "nickName", nickName);
		}
	}

	/** Logs the number in through LoginActivity with that pageMark; returns the finished screen. */
	protected static LoginActivity logIn(String mobile, String pageMark) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("pageMark", pageMark)).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(mobile);
		login.findViewById(R.id.send).performClick();
		// The code only reaches the test through the server, so the test waits for it to arrive
		// there before typing it.
		waitUntil(() -> server.lastCaptcha(mobile) != null);
		((EditText) login.findViewById(R.id.et_verification_code)).setText(server.lastCaptcha(mobile));
		login.findViewById(R.id.login).performClick();
		// Login counts as done once the screen finishes itself.
		waitUntil(login::isFinishing);
		return login;
	}

	/** The logged-in customer's id. */
	protected static String custId() {
		return AppSettings.get(RuntimeEnvironment.getApplication(), "custId");
	}

	/** Marks the welcome pager as seen, so the home page opens as on a later run. */
	protected static void markLaterRun() {
		// Written with commit, so the flag is stored before the home page reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("KeepCar", Context.MODE_PRIVATE).edit()
				.putBoolean("isfirstrun", false).commit();
	}

	/** The home page of a later run, as the launcher opens it, with its first requests answered. */
	protected static HomepageActivity laterRunHomePage() throws Exception {
		markLaterRun();
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		settle();
		return home;
	}

	/** The account tab of a later run's home page. */
	protected static HomepageActivity accountPage() throws Exception {
		HomepageActivity home = laterRunHomePage();
		home.findViewById(R.id.account).performClick();
		settle();
		return home;
	}

	/** The activity that the given one started last, built and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent off the queue, so each call consumes one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// Compares exact class names, so starting a subclass instead would fail the check.
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The state icon of an order row. */
	protected static int orderStateIcon(View row) {
		return shadowOf(row.findViewById(R.id.iv_order_state).getBackground()).getCreatedFromResId();
	}

	/** A field of the in-process server's state, for what only the server side sees. */
	protected static Object serverStore(String name) throws Exception {
		// Reads private fields by reflection: first the server's "store" field, then the named
		// field inside it.
		Field storeField = server.getClass().getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(server);
		Field field = store.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(store);
	}

	/** The record that list of the in-process server's state received last, or an empty map. */
	protected static Map<?, ?> lastServerRecord(String name) throws Exception {
		List<?> all = (List<?>) serverStore(name);
		// The named field must be a List of Maps. An empty list gives an empty map, not an error.
		return all.isEmpty() ? Collections.emptyMap() : (Map<?, ?>) all.get(all.size() - 1);
	}

	/** Names and values, in pairs, as a URL-encoded form: name=value&name=value. */
	protected static String urlEncoded(String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// Needs an even number of arguments. Only values are encoded, names go in as given,
			// e.g. ("a", "x y") gives "a=x+y".
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return form.toString();
	}

	/** Posts a form to the in-process server as the back office would, returning its answer. */
	protected static String post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + endpoint).openConnection();
		// Enabling output makes the request a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream waits for the answer. An error status throws here instead of
		// returning a body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}

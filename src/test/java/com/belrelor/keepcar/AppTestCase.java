package com.belrelor.keepcar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belrelor.keepcar.activity.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.KeepCarServer;

/**
 * Runs each test against the back end's replacement from stubs/, started in-process on a free
 * port, with the app pointed at it through the keepcar.server setting as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static KeepCarServer server;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = KeepCarServer.start(0);
		}
		System.setProperty("keepcar.server", server.getUrl());
	}

	/** Runs the main looper until the condition holds; fails after five seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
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
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the number in through LoginActivity with the code the server sent, then names the customer. */
	protected static void login(String mobile, String nickName) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("pageMark", "habit")).setup().get();
		((EditText) activity.findViewById(R.id.phone)).setText(mobile);
		activity.findViewById(R.id.send).performClick();
		waitUntil(() -> server.lastCaptcha(mobile) != null);
		((EditText) activity.findViewById(R.id.et_verification_code)).setText(server.lastCaptcha(mobile));
		activity.findViewById(R.id.login).performClick();
		waitUntil(activity::isFinishing);
		if (nickName != null) {
			com.belrelor.keepcar.persistence.AppSettings.set(RuntimeEnvironment.getApplication(), "nickName", nickName);
		}
	}

	/** The activity that the given one started last, built and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

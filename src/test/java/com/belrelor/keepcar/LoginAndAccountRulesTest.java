/*
 * Tests the rules that decide where a login lands, what the habit form refuses, and when SetJPush
 * leaves push running. Logins go through the logIn helper, and each test reads the next activity
 * that the returned LoginActivity started. A customer with no nickname is always sent to
 * HabitActivity first. Saving a nickname on MyInfoActivity changes that, so the routing test must
 * save it before its second pass. The push test sets AppSettings values in order and checks after
 * each step whether SetJPush stops or resumes push.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrelor.keepcar.activity.*;
import com.belrelor.keepcar.commons.SetJPush;
import com.belrelor.keepcar.persistence.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The rules that logging in and the account screens rest on. */
public class LoginAndAccountRulesTest extends AppTestCase {

	@Test
	public void loginRoutesByPageMarkAndAsksForHabitsWithoutANickname() throws Exception {
		// Parallel arrays: marks[i] must route to named[i] once a nickname exists, so both arrays
		// need the same length and order (ten each).
		String[] marks = { "home", "account", "habit", "balance", "common_address", "mygarage", "voucher",
				"remind", "mycoupons", "buy" };
		Class<?>[] named = { AddOrderActivity.class, MyInfoActivity.class, HabitActivity.class,
				AccountBalanceActivity.class, CommonAddressActivity.class, MyGarageActivity.class,
				MyVoucherActivity.class, RemindActivity.class, MyCouponsActivity.class, BuyActivity.class };
		String mobile = "13500000010";
		for (String mark : marks) {
			// First pass: the customer has no nickname yet, so every mark lands on HabitActivity
			// whatever it names.
			assertStarted(mark, HabitActivity.class, logIn(mobile, mark));
		}
		// 服务器保存昵称后按 pageMark 直达
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		((EditText) info.findViewById(R.id.call_me)).setText("路由");
		// right_text is the save button; waiting for the screen to finish ensures the nickname is
		// stored before the second pass logs in again.
		info.findViewById(R.id.right_text).performClick();
		waitUntil(info::isFinishing);
		for (int i = 0; i < marks.length; i++) {
			Intent started = assertStarted(marks[i], named[i], logIn(mobile, marks[i]));
			// The pageMark extra is checked only for these two destinations.
			if (named[i] == CommonAddressActivity.class || named[i] == MyVoucherActivity.class) {
				assertEquals(marks[i], started.getStringExtra("pageMark"));
			}
		}

		// Called before this login, as myAccount in the other test class does before building the
		// home page.
		markLaterRun();
		HomepageActivity home = next(logIn(mobile, "orderfragment"), HomepageActivity.class);
		assertEquals(home.getString(R.string.myorder), ((TextView) home.findViewById(R.id.title_text)).getText());
		// A login with no pageMark must start nothing at all, so the next started activity is
		// null.
		LoginActivity login = logIn(mobile, null);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void habitsNeedNameSexAndExactlyTwoParts() throws Exception {
		// A fresh number has no nickname, so the "habit" mark lands on HabitActivity.
		HabitActivity habit = next(logIn("13500000011", "habit"), HabitActivity.class);
		// Refusals come in a fixed order: nickname first, then sex, then the parts; each must be
		// met before the next toast appears.
		submitRefused(habit, R.string.input_nick_name);
		((EditText) habit.findViewById(R.id.tv_nickName)).setText("两项");
		submitRefused(habit, R.string.input_sex);
		habit.findViewById(R.id.sex_female).performClick();
		submitRefused(habit, R.string.choose_two_name);
		LoginAndAccountTest.pick(habit, 0);
		// One picked part is still refused: exactly two are needed.
		submitRefused(habit, R.string.choose_two_name);
		LoginAndAccountTest.pick(habit, 2);
		// With 0 and 2 already picked, picking 5 is ignored, so a third part can never be
		// selected.
		LoginAndAccountTest.pick(habit, 5);
		assertFalse(picked(habit, 5));
		// Picking a selected part again clears it, which frees a slot for part 5.
		LoginAndAccountTest.pick(habit, 0);
		assertFalse(picked(habit, 0));
		LoginAndAccountTest.pick(habit, 5);
		assertTrue(picked(habit, 2) && picked(habit, 5));
		habit.findViewById(R.id.right_text).performClick();
		waitUntil(habit::isFinishing);
		// Parts 2 and 5 are stored as their labels joined by a comma.
		assertEquals("后视镜,脚垫", AppSettings.get(habit, "washFavorite"));
		assertEquals("f", AppSettings.get(habit, "sex"));
		// the server kept this submit's parts, not a refused attempt's: logging in again brings them back
		logIn("13500000011", "habit");
		assertEquals("后视镜,脚垫", AppSettings.get(habit, "washFavorite"));
	}

	@Test
	public void setJPushResumesOnlyWhenLoggedInWithMasterAndTechnicianOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppSettings.set(app, "totalRemind", true);
		AppSettings.set(app, "technicianServiceStatus", true);
		// Both switches are on but no nickname is set yet, so push must end stopped.
		assertPush(true);
		AppSettings.set(app, "nickName", "推送");
		// With the nickname set and both switches on, this is the one state where push resumes.
		assertPush(false);
		AppSettings.set(app, "technicianServiceStatus", false);
		// The last two steps turn off one switch each, and push is stopped in both cases.
		assertPush(true);
		AppSettings.set(app, "technicianServiceStatus", true);
		AppSettings.set(app, "totalRemind", false);
		assertPush(true);
	}

	/**
	 * The mark is the assertion message, so a failure names the route that went wrong; the intent
	 * is returned for extra checks.
	 */
	private static Intent assertStarted(String mark, Class<?> type, LoginActivity login) {
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(mark, type.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * A refused save must show that toast and leave the screen open.
	 */
	private static void submitRefused(HabitActivity habit, int toast) {
		habit.findViewById(R.id.right_text).performClick();
		assertEquals(habit.getString(toast), ShadowToast.getTextOfLatestToast());
		assertFalse(habit.isFinishing());
	}

	/**
	 * A selected part is drawn in white text, and that colour is the only sign of selection read
	 * here.
	 */
	private static boolean picked(HabitActivity habit, int position) {
		GridView grid = (GridView) habit.findViewById(R.id.habit);
		return ((TextView) grid.getChildAt(position)).getCurrentTextColor() == android.graphics.Color.WHITE;
	}

	/** Runs SetJPush from the other state and checks where it leaves push. */
	private static void assertPush(boolean stopped) {
		Application app = RuntimeEnvironment.getApplication();
		// The opposite state is forced first, so a SetJPush call that does nothing fails the
		// assertion.
		if (stopped) {
			JPushInterface.resumePush(app);
		} else {
			JPushInterface.stopPush(app);
		}
		SetJPush.SetJPush(app);
		assertEquals(stopped, JPushInterface.isPushStopped(app));
	}
}

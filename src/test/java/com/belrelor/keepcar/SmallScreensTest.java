/*
 * Covers parts of the app with no screen of their own and screens that nothing in the app opens,
 * each test starting from the application Robolectric builds. The crash test re-runs the
 * application's onCreate with a recording handler in place. It then follows an uncaught exception
 * into the "crash" table of the app's Database and on to the server's errorReports. The other
 * tests drive single activities by clicking their views and check titles, list rows, view types, a
 * link span and which activity is started next.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.keepcar.activity.HomepageActivity;
import com.belrelor.keepcar.activity.InvoicingInfoActivity;
import com.belrelor.keepcar.activity.InvoicingRecordsActivity;
import com.belrelor.keepcar.activity.MyCouponsActivity;
import com.belrelor.keepcar.activity.RegisterActivity;
import com.belrelor.keepcar.commons.Constants;
import com.belrelor.keepcar.persistence.Database;
import com.belrelor.keepcar.utils.CrashHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Crash reports, WeChat registration and the screens nothing in the app opens. */
public class SmallScreensTest extends AppTestCase {

	@Test
	public void uncaughtExceptionIsStoredPostedAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Starting the application must already have made CrashHandler the default
		// uncaught-exception handler.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The handler is kept so the finally block can put it back, so other tests do not run with
		// the recording lambda installed.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		// A one-element array lets the lambda store the exception it receives.
		final Throwable[] handedOn = new Throwable[1];
		// 应用启动时接管当时的处理器
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			// Running onCreate again makes CrashHandler take the recording lambda as the handler
			// it passes exceptions on to.
			app.onCreate();
			final IllegalStateException crash = new IllegalStateException("洗车单状态错误");
			Thread worker = new Thread(() -> {
				throw crash;
			});
			worker.start();
			// join waits until the worker has died, and the uncaught handler runs in the worker
			// before it dies, so handedOn is set by the time the assertion runs.
			worker.join();
			assertSame(crash, handedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}

		SQLiteDatabase db = new Database(app).getReadableDatabase();
		Cursor row = db.query("crash", new String[] { "ExceptionType", "Message", "StackTrace", "Version" },
				null, null, null, null, null);
		// Exactly one row means the crash was stored once and that nothing else was stored.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("IllegalStateException", row.getString(0));
		assertEquals("洗车单状态错误", row.getString(1));
		// The stored trace must begin with the throwing frame, the lambda in this class, whose
		// name starts with this class's name.
		assertTrue(row.getString(2).startsWith(getClass().getName()));
		assertEquals("1.0", row.getString(3));
		row.close();
		db.close();

		// The report reaches the server only some time after the crash, so this polls until the
		// message appears instead of checking once.
		waitUntil(() -> "洗车单状态错误".equals(lastServerRecord("errorReports").get("error_msg")));
		assertEquals("IllegalStateException", lastServerRecord("errorReports").get("error_type"));
		// The version is posted as the stored version followed by "@".
		assertEquals("1.0@", lastServerRecord("errorReports").get("app_version"));
	}

	@Test
	public void weChatBroadcastRegistersAppId() throws Exception {
		// Registering a different id first means the assertion can pass only if the broadcast
		// registered Constants.APP_ID again.
		WXAPIFactory.createWXAPI(null, null).registerApp("none");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Idling the main looper delivers the broadcast to the app's receiver before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constants.APP_ID, WXAPIFactory.getRegisteredAppId());
	}

	@Test
	public void invoicingRecordsListFourAndBackOpensInvoicingInfo() throws Exception {
		InvoicingRecordsActivity records = Robolectric.buildActivity(InvoicingRecordsActivity.class).setup().get();
		assertEquals(records.getString(R.string.title_invoicing_info), text(records, R.id.title_text));
		ListView list = (ListView) records.findViewById(R.id.lv_invoicing_records);
		assertEquals(4, list.getAdapter().getCount());
		// The last of the four rows (position 3) carries the index in its payee text, and its date
		// is the 3rd.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("收款方:示例公司=====3", ((TextView) row.findViewById(R.id.receive_money_payee)).getText().toString());
		assertEquals("2015-05-03", ((TextView) row.findViewById(R.id.invoice_time)).getText().toString());
		// The back button both finishes the records screen and starts InvoicingInfoActivity, which
		// uses the same title.
		records.findViewById(R.id.left_button).performClick();
		assertTrue(records.isFinishing());
		InvoicingInfoActivity info = next(records, InvoicingInfoActivity.class);
		assertEquals(records.getString(R.string.title_invoicing_info), text(info, R.id.title_text));
		info.findViewById(R.id.left_button).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void invitationCodeScreenShowsItsViewsAndBackCloses() throws Exception {
		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		assertEquals(coupons.getString(R.string.invitation_code), text(coupons, R.id.title_text));
		// Only the presence and widget type of each view are checked, not their contents.
		assertTrue(coupons.findViewById(R.id.tv_invite_code) instanceof TextView);
		assertTrue(coupons.findViewById(R.id.sent_to_friend) instanceof Button);
		assertTrue(coupons.findViewById(R.id.input_invitation_code) instanceof EditText);
		assertTrue(coupons.findViewById(R.id.bt_submit) instanceof Button);
		coupons.findViewById(R.id.left_button).performClick();
		assertTrue(coupons.isFinishing());
	}

	@Test
	public void registerShowsHintLinkThenSuccessThenHomePage() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals(register.getString(R.string.quick_login), text(register, R.id.title_text));
		Spanned hint = (Spanned) ((TextView) register.findViewById(R.id.login_hint)).getText();
		URLSpan[] links = hint.getSpans(0, hint.length(), URLSpan.class);
		assertEquals(1, links.length);
		// The hint must hold exactly one link, and it must cover just the text "客服电话".
		assertEquals("客服电话", hint.subSequence(hint.getSpanStart(links[0]), hint.getSpanEnd(links[0])).toString());
		// The link dials the number from the contact_phone_number string resource.
		assertEquals("tel:" + register.getString(R.string.contact_phone_number), links[0].getURL());
		// Logging in changes this same activity into its success state: the title changes, the
		// back button is hidden and the right text offers "complete".
		register.findViewById(R.id.login).performClick();
		assertEquals(register.getString(R.string.title_login_success), text(register, R.id.title_text));
		assertEquals(View.GONE, register.findViewById(R.id.left_button).getVisibility());
		assertEquals(register.getString(R.string.complete), text(register, R.id.right_text));
		// Tapping complete finishes registration and opens HomepageActivity.
		register.findViewById(R.id.right_text).performClick();
		assertTrue(register.isFinishing());
		next(register, HomepageActivity.class);
	}
}

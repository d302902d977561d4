/*
 * Robolectric tests of the home page (weather, news, reminder and wash button), the service-city
 * page, the update check and download, the settings page and feedback. They use the test back end
 * through `post`, `serverStore` and `lastServerRecord`, and several seed or change its records
 * before opening a page. When a reply that back end does not give is needed (a broken update
 * address, a refusal, slow answers), `pointAppAt` starts a local HttpServer and points the app at
 * it through the keepcar.server property. Many tests idle the main looper or wait on a condition
 * between steps, because the pages load their data asynchronously.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelor.keepcar.activity.AddOrderActivity;
import com.belrelor.keepcar.activity.FeedbackActivity;
import com.belrelor.keepcar.activity.HomepageActivity;
import com.belrelor.keepcar.activity.LoginActivity;
import com.belrelor.keepcar.activity.ServiceCityActivity;
import com.belrelor.keepcar.application.KeepCarApplication;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.persistence.Database;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The home page, service city, update, settings page and feedback. */
public class HomeSettingsTest extends AppTestCase {

	@Test
	public void homePageShowsWeatherNewsAndWashButtonByLoginState() throws Exception {
		HomepageActivity home = laterRunHomePage();
		// The expected weather is taken from the server's own todayWeather reply instead of
		// hard-coded values.
		JsonObject weather = JsonParser.parseString(post("todayWeather", "")).getAsJsonObject().getAsJsonObject("result");
		// Only the first nine characters of the server's date are shown.
		assertEquals(weather.get("date").getAsString().substring(0, 9), text(home, R.id.date));
		assertEquals(weather.get("temperature").getAsString(), text(home, R.id.degree));
		assertEquals(weather.get("weather").getAsString(), text(home, R.id.weather));
		ViewPager news = (ViewPager) home.findViewById(R.id.news_viewpager);
		assertEquals(1, news.getAdapter().getCount());
		assertTrue(((ImageView) news.getChildAt(0)).getBackground() != null);
		// Without a login the wash button opens the login page marked "home"; after login it opens
		// the order form.
		home.findViewById(R.id.keepcar).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("home", intent.getStringExtra("pageMark"));
		login("13400000001", "小周");
		home.findViewById(R.id.keepcar).performClick();
		assertEquals(AddOrderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// 服务器不可用：本地日期和星期，加载失败提示
		System.setProperty("keepcar.server", "http://127.0.0.1:1/keepCar/");
		// The server address points at port 1, so every request fails; the date falls back to the
		// local date and weekday joined by two spaces, with a failed toast.
		home = laterRunHomePage();
		long now = System.currentTimeMillis();
		assertEquals(DateUtils.formatDateTime(home, now, DateUtils.FORMAT_SHOW_DATE) + "  "
				+ DateUtils.formatDateTime(home, now, DateUtils.FORMAT_SHOW_WEEKDAY), text(home, R.id.date));
		assertEquals(home.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderShowsDaysCleanedOrNothing() throws Exception {
		login("13400000002", "小王");
		HomepageActivity home = laterRunHomePage();
		// A customer with no finished orders sees no reminder.
		assertEquals(View.GONE, home.findViewById(R.id.remind).getVisibility());
		assertEquals("", text(home, R.id.remind_user));

		String custId = AppSettings.get(home, "custId");
		long seconds = System.currentTimeMillis() / 1000;
		// Creates an order for now, lasting one hour; workOut with status 4 then makes it count as
		// done.
		String order = post("addOrder", "custId=" + custId + "&address=" + "北京市朝阳区" + "&plateNumber=京A12345"
				+ "&serviceType=1001&beginDate=" + seconds + "&endDate=" + (seconds + 3600));
		String orderId = JsonParser.parseString(order).getAsJsonObject().getAsJsonObject("result").get("orderId").getAsString();
		post("workOut", "orderId=" + orderId + "&orderStatus=4");
		home = laterRunHomePage();
		assertEquals(View.VISIBLE, home.findViewById(R.id.remind).getVisibility());
		assertEquals(home.getString(R.string.cleaned_car), text(home, R.id.remind_user));

		// 三天前洗的车
		for (Object o : ((Map<?, ?>) serverStore("orders")).values()) {
			// Reflection sets endServiceDate on each stored order to three days ago, in
			// milliseconds, so the reminder counts 3 days.
			Field end = o.getClass().getDeclaredField("endServiceDate");
			end.setAccessible(true);
			end.set(o, String.valueOf(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS));
		}
		home = laterRunHomePage();
		assertEquals(View.VISIBLE, home.findViewById(R.id.remind).getVisibility());
		assertEquals("已有3天没洗车了", text(home, R.id.remind_user));
	}

	@Test
	public void serviceCityShowsLocatedOrSavedCityAndEachAreaReturnsHome() throws Exception {
		markLaterRun();
		ActivityController<HomepageActivity> running = Robolectric.buildActivity(HomepageActivity.class).setup();
		HomepageActivity home = running.get();
		settle();
		// With no city chosen yet, the title button shows Beijing.
		assertEquals(home.getString(R.string.beijing), text(home, R.id.left_button));
		home.findViewById(R.id.left_button).performClick();
		// Set before the city page is created, so its location lookup finds 上海市.
		System.setProperty("keepcar.location.city", "上海市");
		try {
			ServiceCityActivity city = next(home, ServiceCityActivity.class);
			settle();
			assertEquals(city.getString(R.string.title_service_city), text(city, R.id.title_text));
			assertEquals("上海市", text(city, R.id.name));
			// The located city is also saved under "city" in the app's preferences.
			assertEquals("上海市", sp().getString("city", null));
			// Tapping one's own city finishes the page and starts the home page.
			city.findViewById(R.id.mycity_name).performClick();
			assertTrue(city.isFinishing());
			// the running home page is brought back (singleTask) and shows the new city
			running.newIntent(shadowOf(city).getNextStartedActivity());
			assertEquals("上海市", text(home, R.id.left_button));
			// Both the opened-city area and the back button also lead to the home page.
			for (int area : new int[] { R.id.opened_name, R.id.left_button }) {
				city = Robolectric.buildActivity(ServiceCityActivity.class).setup().get();
				city.findViewById(area).performClick();
				next(city, HomepageActivity.class);
			}

			// 无网络：已保存的城市，没有时为北京
			ConnectivityManager cm = (ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the page shows the saved city, and Beijing once that entry
			// is removed.
			shadowOf(cm).setActiveNetworkInfo(null);
			sp().edit().putString("city", "天津市").commit();
			city = Robolectric.buildActivity(ServiceCityActivity.class).setup().get();
			settle();
			assertEquals("天津市", text(city, R.id.name));
			sp().edit().remove("city").commit();
			city = Robolectric.buildActivity(ServiceCityActivity.class).setup().get();
			assertEquals(city.getString(R.string.beijing), text(city, R.id.name));
		} finally {
			System.clearProperty("keepcar.location.city");
		}
	}

	@Test
	public void updateOnStartDownloadsApkAndRefusesOtherSignature() throws Exception {
		HomepageActivity home = laterRunHomePage();
		// On start the home page shows the upgrade dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.upgrade), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "KeepCar.apk");
		// Deleted first, so the size check below measures this download only.
		apk.delete();
		dialog.findViewById(R.id.confirm).performClick();
		assertFalse(dialog.isShowing());

		// 逐条运行主线程消息，看下载进度通知
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress = null;
		// The loop gives the download at most ten seconds.
		long end = System.currentTimeMillis() + 10000;
		// The download runs off the main thread, so the loop runs one main-looper task at a time
		// and sleeps while the looper is idle, until the signature-error toast shows.
		while (!home.getString(R.string.signatures_error).equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			if (progress == null) {
				// Notification 10 is caught when it first appears, because it is gone by the end.
				progress = shadowOf(nm).getNotification(10);
			}
		}
		assertEquals(home.getString(R.string.downloading), progress.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(0, shadowOf(nm).size());
		// The file is fully downloaded, the same size as the stub apk, even though its signature
		// is refused.
		assertEquals(new File("stubs/data/keepcar-update.apk").length(), apk.length());
	}

	@Test
	public void anUpdateWithABadAddressCrashesNothing() throws Exception {
		HttpServer update = pointAppAt(ex -> {
			// 新版本的地址写错了（缺协议）
			byte[] body = "{\"returnCode\":\"0\",\"version\":\"99\",\"url\":\"KeepCar.apk\"}".getBytes(StandardCharsets.UTF_8);
			// Only versionUpdate gets a 200; every other request gets a 500.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("versionUpdate") ? 200 : 500, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			HomepageActivity home = laterRunHomePage();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			// The download task is private, so reflection reads it in order to wait until it has
			// finished.
			Field taskField = HomepageActivity.class.getDeclaredField("downloadTask");
			taskField.setAccessible(true);
			AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) taskField.get(home);
			waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			settle();
			// An empty crash table shows the bad address was handled without a recorded crash.
			assertEquals(0, DatabaseUtils.queryNumEntries(new Database(home).getReadableDatabase(), "crash"));
		} finally {
			update.stop(0);
		}
	}

	@Test
	public void versionNewerThanAppOpensUpgradeDialogElseLatestVersionToast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The server's version counts as newer than 1 but not newer than 2, so at 2 there is no
		// dialog on start and a manual check gives latest_version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		HomepageActivity home = laterRunHomePage();
		assertNull(ShadowDialog.getLatestDialog());
		home.findViewById(R.id.settings).performClick();
		settle();
		home.findViewById(R.id.check_update).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// At version 1 the same check opens the upgrade dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		home.findViewById(R.id.check_update).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(home.getString(R.string.upgrade),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());
	}

	@Test
	public void settingsPageShowsVersionAgreementAndOpensFeedback() throws Exception {
		HomepageActivity home = laterRunHomePage();
		home.findViewById(R.id.settings).performClick();
		settle();
		assertEquals("1.0", text(home, R.id.version_name));
		home.findViewById(R.id.user_agreement).performClick();
		// The agreement shows in an alert dialog whose WebView loads the bundled protocol.html.
		WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("file:///android_asset/protocol.html", shadowOf(web).getLastLoadedUrl());
		InputStream in = home.getAssets().open("protocol.html");
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
		in.close();
		home.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = next(home, FeedbackActivity.class);
		assertEquals(home.getString(R.string.feedback), text(feedback, R.id.title_text));
		assertEquals(home.getString(R.string.feed_back_send), text(feedback, R.id.right_text));
	}

	@Test
	public void feedbackChecksFieldsThenPostsWithCustomerAndCloses() throws Exception {
		login("13400000003", "小李");
		ActivityController<FeedbackActivity> closing = Robolectric.buildActivity(FeedbackActivity.class).setup();
		FeedbackActivity feedback = closing.get();
		// An empty content is reported before an empty contact.
		assertEquals(feedback.getString(R.string.submit_content_null_toast), send(feedback, "", "13400000003"));
		assertEquals(feedback.getString(R.string.submit_contact_null_toast), send(feedback, "很好用", ""));
		send(feedback, "很好用", "13400000003");
		waitUntil(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.submit_success_toast), ShadowToast.getTextOfLatestToast());
		// The server's last feedback record holds the message, the contact, the source "Android"
		// and the logged-in custId.
		Map<?, ?> sent = lastServerRecord("feedback");
		assertEquals("很好用", sent.get("msg"));
		assertEquals("13400000003", sent.get("mobile"));
		assertEquals("Android", sent.get("source"));
		assertEquals(AppSettings.get(feedback, "custId"), sent.get("custId"));
		// 关闭后不再留在应用登记的页面里
		closing.pause().stop().destroy();
		// Destroying the page takes it out of the application's list of activities.
		assertFalse(KeepCarApplication.activities.contains(feedback));
	}

	@Test
	public void feedbackRulesBlankFieldsAnonymousAndServerRefusal() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Content or contact made only of spaces counts as empty.
		assertEquals(feedback.getString(R.string.submit_content_null_toast), send(feedback, "   ", "13400000004"));
		assertEquals(feedback.getString(R.string.submit_contact_null_toast), send(feedback, "建议", "   "));
		send(feedback, "建议增加夜间服务", "13400000004");
		waitUntil(feedback::isFinishing);
		assertEquals("建议增加夜间服务", lastServerRecord("feedback").get("msg"));
		// Without a login, no custId is sent at all.
		assertFalse(lastServerRecord("feedback").containsKey("custId"));

		// 服务器拒绝：留在本页，可再次发送
		HttpServer refusing = pointAppAt(ex -> {
			// A returnCode of "0" is treated as a refusal, giving the data_submit_failure toast.
			byte[] body = "{\"returnCode\":\"0\",\"returnMsg\":\"拒绝\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			FeedbackActivity refused = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
			send(refused, "建议", "13400000004");
			waitUntil(() -> refused.getString(R.string.data_submit_failure).equals(ShadowToast.getTextOfLatestToast()));
			// After a refusal the page stays open and its send button works again.
			assertFalse(refused.isFinishing());
			assertTrue(refused.findViewById(R.id.right_text).isClickable());
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void repliesArrivingAfterTheHomePageIsLeftChangeNothing() throws Exception {
		login("13400000005", "小孙");
		markLaterRun();
		// 服务器答得慢：首页和订单页的请求都在页面关闭后才有答复（剩余天数成功，其余失败）
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = pointAppAt(ex -> {
			try {
				// Every request blocks until the latch is released, so all replies arrive after
				// the pages are gone.
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = "{\"returnCode\":\"1\",\"days\":\"3\"}".getBytes(StandardCharsets.UTF_8);
			// Only lastDays succeeds; every other path answers 500.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("lastDays") ? 200 : 500, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			// The home page opens, the order page is requested and the home page is destroyed, all
			// before any reply; the test passes if the late replies throw nothing.
			ActivityController<HomepageActivity> c = Robolectric.buildActivity(HomepageActivity.class).setup();
			c.get().findViewById(R.id.order).performClick();
			c.pause().stop().destroy();
			release.countDown();
			settle();
		} finally {
			slow.stop(0);
		}
	}

	/** Starts a server of the test's own on this machine that answers with the handler, and points the app at it. */
	private static HttpServer pointAppAt(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, bound to loopback only.
		HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool keeps one blocked handler from holding back the other requests.
		own.setExecutor(Executors.newCachedThreadPool());
		own.createContext("/", handler);
		own.start();
		System.setProperty("keepcar.server", "http://127.0.0.1:" + own.getAddress().getPort() + "/keepCar/");
		return own;
	}

	private static android.content.SharedPreferences sp() {
		// The same preferences file where the app saves the chosen city.
		return RuntimeEnvironment.getApplication().getSharedPreferences("KeepCar", Context.MODE_PRIVATE);
	}

	/** Fills the feedback screen, taps send and returns the latest toast. */
	private static String send(FeedbackActivity feedback, String content, String contact) throws Exception {
		((EditText) feedback.findViewById(R.id.et_content)).setText(content);
		((EditText) feedback.findViewById(R.id.et_contact)).setText(contact);
		// Clearing toasts first means the returned toast comes from this send, or is null if it
		// shows none.
		ShadowToast.reset();
		feedback.findViewById(R.id.right_text).performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}
}

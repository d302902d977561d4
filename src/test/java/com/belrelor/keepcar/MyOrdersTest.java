/*
 * Tests the home page's order tab against orders made directly on the in-process server.
 * placeOrder books an order with the fields the booking screen sends, and workOut moves it through
 * statuses as the worker's side would. The tests then reload or open the tab and read its three
 * lists. Those are the in-progress list, the to-rate list and the history list. Lists load
 * asynchronously, so list waits for an exact row count before rows are built through the adapter
 * with row. Clicks on those rows lead to cancelling, calling, tracking, paying and rating.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.keepcar.activity.HomepageActivity;
import com.belrelor.keepcar.activity.OrderTrackActivity;
import com.belrelor.keepcar.activity.PhotosShowActivity;
import com.belrelor.keepcar.activity.ToEvaluateActivity;
import com.belrelor.keepcar.activity.WaitForPayActivity;
import com.belrelor.keepcar.fragment.OrderFragment;
import com.belrelor.keepcar.persistence.AppSettings;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** My orders: the three lists, cancelling, calling, tracking, paying a waiting order and rating. */
public class MyOrdersTest extends AppTestCase {

	@Test
	public void orderTabListsInProgressToRateAndHistoryAndReloads() throws Exception {
		login("13800000001", "小李");
		HomepageActivity home = openOrders();
		ListView nonpay = list(home, R.id.nonpay_list, 0);
		// A new customer has no orders, so the list's empty view is shown.
		assertEquals(View.VISIBLE, noOrder(nonpay).getVisibility());

		// Three orders: one just booked, one finished (status 5), and one finished and rated 4
		// stars through the server's "comment" call.
		placeOrder("8");
		placeOrder("8", "5");
		post("comment", urlEncoded("orderId", placeOrder("8", "5"), "starNumber", "4"));
		((OrderFragment) home.getFragmentManager().getFragments().stream()
				.filter(f -> f instanceof OrderFragment).findFirst().get()).onRefresh(); // 下拉刷新
		// After the refresh only the booked order is still in progress.
		list(home, R.id.nonpay_list, 1);
		assertEquals(View.GONE, noOrder(nonpay).getVisibility());
		View row = row(nonpay, 0);
		// Order numbers are 18 digits, and the appointment ends with placeOrder's slot.
		assertTrue(text(row, R.id.order_number).matches("\\d{18}"));
		assertEquals("全车清洗", text(row, R.id.service_item2));
		assertTrue(text(row, R.id.appointment2).endsWith(" 10:00—12:00"));
		assertEquals(R.drawable.ic_appoiontment_success, orderStateIcon(row));

		home.findViewById(R.id.tab_top_nonevaluate).performClick();
		// The finished but unrated order is the only row on the to-rate list.
		assertEquals(home.getString(R.string.to_evaluate), text(row(list(home, R.id.evaluate_list, 1), 0), R.id.to_evaluate));
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2); // 滑到历史记录
		// The rated order goes to history, with the rated icon and no action buttons.
		ListView historyList = list(home, R.id.history_list, 1);
		View history = row(historyList, 0);
		assertEquals(R.drawable.ic_evaluated, orderStateIcon(history));
		assertEquals(View.GONE, history.findViewById(R.id.ll_bt_item).getVisibility());

		// 换回第一个标签，其请求未答又换到历史记录（这次请求失败）：第一个标签的答复不进历史记录
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
		// The server property is redirected so the history tab's next load fails while the first
		// tab's load may still be pending.
		System.setProperty("keepcar.server", "http://127.0.0.1:1/keepCar/");
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
		settle();
		// History still shows the rated order, so no reply for another tab was written into it.
		assertEquals(R.drawable.ic_evaluated, orderStateIcon(row(historyList, 0)));
	}

	@Test
	public void cancelAsksThenRemovesTheRowOrShowsTheRefusal() throws Exception {
		login("13800000002", "小王");
		placeOrder("8");
		String late = placeOrder("8");
		HomepageActivity home = openOrders();
		ListView list = list(home, R.id.nonpay_list, 2);
		// The order is moved to status 2 after the list loaded, so the device still offers to
		// cancel it and the server refuses.
		workOut(late, "2"); // 洗车工在顾客确认前出发
		// Row 0 is the order the server refuses, which shows that the status-2 order is listed
		// first.
		row(list, 0).findViewById(R.id.status_text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.tips_cancel_order), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		waitUntil(() -> "洗车工已出发，订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
		// A refused cancel leaves both rows in place.
		assertEquals(2, list.getAdapter().getCount());

		// The other order can still be cancelled; its row is removed and a success toast follows.
		row(list, 1).findViewById(R.id.status_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(home.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callOnAnOrderUnderWayDialsCustomerService() throws Exception {
		login("13800000003", "小张");
		placeOrder("8", "3");
		HomepageActivity home = openOrders();
		View row = row(list(home, R.id.nonpay_list, 1), 0);
		// At status 3 the row's status button offers a call instead of a cancel.
		assertEquals(R.drawable.ic_start_service, orderStateIcon(row));
		row.findViewById(R.id.status_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_carowner).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + home.getString(R.string.contact_phone_number), dial.getDataString());
	}

	@Test
	public void trackShowsTheOrderAndItsTimelineNewestFirst() throws Exception {
		login("13800000004", "小赵");
		// Statuses 1 and 2 give a three-step timeline: 0 from booking, then 1 and 2.
		placeOrder("8", "1", "2");
		HomepageActivity home = openOrders();
		View row = row(list(home, R.id.nonpay_list, 1), 0);
		assertEquals(R.drawable.ic_worker_going, orderStateIcon(row));
		// On this row the to_evaluate button opens tracking, not rating.
		row.findViewById(R.id.to_evaluate).performClick();
		OrderTrackActivity track = next(home, OrderTrackActivity.class);
		assertEquals(text(row, R.id.order_number), text(track, R.id.order_number_text));
		assertEquals(track.getString(R.string.worker_out), text(track, R.id.order_status_text));
		assertEquals(text(row, R.id.appointment2), text(track, R.id.appointment2_text));
		int[] fields = {R.id.service_type_text, R.id.customer_text, R.id.phone_text, R.id.plate_number_text,
				R.id.car_color_text, R.id.car_info2_text, R.id.underground_garage_text, R.id.detail_address2_text};
		// Expected values match what placeOrder sent; the underground-garage field shows "yes" for
		// isUpDown 1.
		String[] values = {"全车清洗", "小赵", "13800000004", "京A12345", "白色", "大众", track.getString(R.string.yes), "望京街10号"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], text(track, fields[i]));
		}
		ListView timeline = (ListView) track.findViewById(R.id.order_status_list);
		// The newest step is first and highlighted, with a yyyy-MM-dd HH:mm time; the booking step
		// is last.
		assertEquals(3, timeline.getAdapter().getCount());
		View newest = row(timeline, 0);
		assertEquals(track.getString(R.string.order_status_2), text(newest, R.id.orderStatus));
		assertTrue(text(newest, R.id.createDate).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertTrue(newest.findViewById(R.id.iv_balloon).isSelected());
		assertEquals(track.getString(R.string.order_status_0), text(row(timeline, 2), R.id.orderStatus));
	}

	@Test
	public void payingAWaitingOrderOffersOnlyWechatWhichIsNotInstalled() throws Exception {
		login("13800000005", "小钱");
		String id = placeOrder("9");
		HomepageActivity home = openOrders();
		View row = row(list(home, R.id.nonpay_list, 1), 0);
		// An order booked with payType 9 offers "go to pay" on its row.
		assertEquals(home.getString(R.string.go_to_pay), text(row, R.id.to_evaluate));
		row.findViewById(R.id.to_evaluate).performClick();
		WaitForPayActivity pay = next(home, WaitForPayActivity.class);
		assertEquals(text(row, R.id.order_number), text(pay, R.id.order_number));
		// The amount is placeOrder's money "45" with a currency sign.
		assertEquals("¥ 45", text(pay, R.id.money));
		assertEquals("望京街10号", text(pay, R.id.address));

		byText(pay.getWindow().getDecorView(), pay.getString(R.string.go_to_pay)).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Every payment option except WeChat is hidden.
		for (int option : new int[] {R.id.coupon, R.id.balance, R.id.taobao, R.id.cash, R.id.experience_card}) {
			assertEquals(View.GONE, dialog.findViewById(option).getVisibility());
		}
		dialog.findViewById(R.id.webchat).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Getting the prepay order closes the progress dialog and shows no toast.
		waitUntil(() -> !progress.isShowing()); // 预支付单已取到，微信未安装
		assertNull(ShadowToast.getTextOfLatestToast());

		// Once the order is cancelled on the server, the same button gets the server's refusal as
		// a toast.
		post("custCancel", urlEncoded("custId", custId(), "orderId", id));
		dialog.findViewById(R.id.webchat).performClick();
		waitUntil(() -> "订单无需支付".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rateShowsPhotosNeedsStarsThenMovesTheOrderToHistory() throws Exception {
		login("13800000006", "小孙");
		placeOrder("8", "5");
		HomepageActivity home = openOrders();
		// A status-5 order is on the to-rate list, opened by its tab button.
		home.findViewById(R.id.tab_top_nonevaluate).performClick();
		row(list(home, R.id.evaluate_list, 1), 0).findViewById(R.id.to_evaluate).performClick();
		ToEvaluateActivity rate = next(home, ToEvaluateActivity.class);

		GridView before = (GridView) rate.findViewById(R.id.wash_before_photos);
		// Each photo grid holds one photo from the server.
		assertEquals(1, before.getAdapter().getCount());
		assertEquals(1, ((GridView) rate.findViewById(R.id.wash_after_photos)).getAdapter().getCount());
		ImageView photo = (ImageView) row(before, 0).findViewById(R.id.image);
		// The image loads asynchronously, so the test waits until the loading placeholder is
		// replaced; the loaded photo is 32 wide.
		waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_loading);
		assertEquals(32, photo.getDrawable().getIntrinsicWidth()); // 服务器上的洗车前照片
		before.performItemClick(photo, 0, 0);
		PhotosShowActivity show = next(rate, PhotosShowActivity.class);
		// The viewer's pager is the first child of the content view and has one page for the one
		// photo.
		assertEquals(1, ((ViewPager) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());

		// A rating with no stars is refused; three stars let it be submitted and the screen
		// finishes.
		rate.findViewById(R.id.right_text).performClick();
		assertEquals(rate.getString(R.string.remind_evaluation), ShadowToast.getTextOfLatestToast());
		rate.findViewById(R.id.star3).performClick();
		rate.findViewById(R.id.right_text).performClick();
		waitUntil(rate::isFinishing);
		assertEquals(rate.getString(R.string.customer_evaluate), ShadowToast.getTextOfLatestToast());

		// The rated order moves to history, and opening it shows the rating read-only: stars kept,
		// not clickable, submit hidden.
		home.findViewById(R.id.tab_top_history).performClick();
		ListView history = list(home, R.id.history_list, 1);
		history.performItemClick(row(history, 0), 0, 0);
		ToEvaluateActivity seen = next(home, ToEvaluateActivity.class);
		assertTrue(seen.findViewById(R.id.star3).isSelected());
		assertFalse(seen.findViewById(R.id.star4).isSelected());
		assertFalse(seen.findViewById(R.id.star1).isClickable());
		assertEquals(View.INVISIBLE, seen.findViewById(R.id.right_text).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** The home page of a later run with its order tab chosen. */
	private static HomepageActivity openOrders() throws Exception {
		HomepageActivity home = laterRunHomePage();
		home.findViewById(R.id.order).performClick();
		// The pager exists only once the order tab's view has been built.
		waitUntil(() -> home.findViewById(R.id.viewpager) != null);
		return home;
	}

	/** The order list once loaded with that many rows. */
	private static ListView list(Activity home, int id, int rows) throws Exception {
		// Waits for an exact count, so a list that is still loading or has an extra row keeps the
		// wait going.
		waitUntil(() -> home.findViewById(id) != null && ((ListView) home.findViewById(id)).getAdapter() != null
				&& ((ListView) home.findViewById(id)).getAdapter().getCount() == rows);
		return (ListView) home.findViewById(id);
	}

	private static View noOrder(ListView list) {
		// The empty view sits two levels above the list, beside it in the page layout.
		return ((View) list.getParent().getParent()).findViewById(R.id.no_order);
	}

	private static View row(android.widget.AdapterView<?> list, int position) {
		// Builds a fresh row from the adapter with no recycled view; clicks on it run the
		// listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	private static View byText(View root, String text) {
		// Depth-first search returning the first TextView whose text matches exactly, or null when
		// none does.
		View found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = byText(((ViewGroup) root).getChildAt(i), text);
		}
		return found;
	}

	/**
	 * Books a wash for tomorrow 10:00 to 12:00 through the server with the fields AddOrderActivity.getParams
	 * sends (payType 9 WeChat, 8 cash), then lets the worker's side move it through the statuses; gives its id.
	 */
	private static String placeOrder(String payType, String... statuses) throws Exception {
		// Only hour and minute are set, so the seconds of now are kept: at 15:30:42 today this
		// gives 10:00:42 tomorrow.
		Calendar begin = Calendar.getInstance();
		begin.add(Calendar.DAY_OF_MONTH, 1);
		begin.set(Calendar.HOUR_OF_DAY, 10);
		begin.set(Calendar.MINUTE, 0);
		// The server takes Unix seconds, and endDate is 7200 seconds later, which makes the 10:00
		// to 12:00 slot.
		long seconds = begin.getTimeInMillis() / 1000;
		String reply = post("addOrder", urlEncoded("custId", custId(), "custName", AppSettings.get(RuntimeEnvironment.getApplication(), "nickName"),
				"mobile", AppSettings.get(RuntimeEnvironment.getApplication(), "mobile"), "addressId", "",
				"address", "北京市朝阳区望京街", "lat", "39.99", "lng", "116.47", "addressDetail", "望京街10号", "isUpDown", "1",
				"beginDate", String.valueOf(seconds), "endDate", String.valueOf(seconds + 7200), "serviceType", "1002",
				"serviceTypeName", "全车清洗", "money", "45", "payType", payType, "payTypeName", "9".equals(payType) ? "微信支付" : "现金支付",
				"discountId", "", "pcId", "", "plateNumber", "京A12345", "brandId", "1", "brandName", "大众", "carId", "11",
				"carName", "朗逸", "color", "白色", "orderFrom", "38", "orderFromName", "Android", "storeCode", ""));
		// The new order's id is read from result.orderId in the JSON reply.
		String id = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result").get("orderId").getAsString();
		// Statuses are applied in the order given, one server call each.
		for (String status : statuses) {
			workOut(id, status);
		}
		return id;
	}

	/** The worker's side moves the order on. */
	private static void workOut(String orderId, String status) throws Exception {
		String reply = post("workOut", urlEncoded("orderId", orderId, "orderStatus", status));
		// The reply is the assertion message, so a refused move shows what the server said.
		assertTrue(reply, reply.contains("\"returnCode\":\"1\""));
	}
}

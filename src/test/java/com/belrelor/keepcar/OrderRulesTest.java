/*
 * Checks how the order screens turn an order's status, pay type, pay status and star rating into
 * what the user sees, using Robolectric. NonpayListAdapter rows are checked for their icon, their
 * two button texts, the screen the action button opens and the dialog the status button shows,
 * including rows reused for other orders. The remaining tests cover Commons.getAppointmentTime's
 * day-and-time text and the star views of ToEvaluateActivity. Every case builds its own
 * OrderInfoMsg with order(), so no state carries from one case to the next.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belrelor.keepcar.activity.OrderTrackActivity;
import com.belrelor.keepcar.activity.ToEvaluateActivity;
import com.belrelor.keepcar.activity.WaitForPayActivity;
import com.belrelor.keepcar.adapter.NonpayListAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.OrderInfoMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The rules the order screens rest on: row buttons, appointment text and stars. */
public class OrderRulesTest extends AppTestCase {

	@Test
	public void rowButtonsFollowStatusAndPayment() {
		// A plain Activity is enough to host the rows, and its shadow records every intent a row
		// button starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 状态, 支付方式, 支付状态, 星级 -> 状态图标, 状态按钮, 操作按钮, 操作打开的页面
		Object[][] rows = {
				{"0", "8", "0", null, R.drawable.ic_appoiontment_success, R.string.cancel_order, R.string.order_track, OrderTrackActivity.class},
				{"1", "9", "0", null, R.drawable.ic_appoiontment_success, R.string.cancel_order, R.string.go_to_pay, WaitForPayActivity.class},
				{"0", "9", "1", null, R.drawable.ic_appoiontment_success, R.string.cancel_order, R.string.order_track, OrderTrackActivity.class},
				{"99", "9", "0", null, R.drawable.ic_appoiontment_success, R.string.cancel_order, R.string.go_to_pay, WaitForPayActivity.class},
				{"100", "8", "0", null, R.drawable.ic_appoiontment_success, R.string.cancel_order, R.string.order_track, OrderTrackActivity.class},
				{"2", "9", "0", null, R.drawable.ic_worker_going, R.string.cancel_order, R.string.order_track, OrderTrackActivity.class},
				{"3", "8", "0", null, R.drawable.ic_start_service, R.string.cancel_order, R.string.order_track, OrderTrackActivity.class},
				{"4", "8", "0", null, R.drawable.ic_service_success, R.string.service_finish, R.string.order_track, OrderTrackActivity.class},
				{"4", "9", "1", null, R.drawable.ic_service_success, R.string.service_finish, R.string.order_track, null},
				{"5", "8", "0", null, R.drawable.ic_service_success, R.string.service_finish, R.string.to_evaluate, ToEvaluateActivity.class},
		};
		// Each row holds the inputs status, pay type, pay status and stars, then the expected
		// icon, status text, action text and target screen. For example, {"1","9","0"} is pay type
		// 9 unpaid, which expects go_to_pay and WaitForPayActivity, while {"0","9","1"} is the
		// same pay type already paid, which falls back to order_track. A null target means the
		// click must start nothing.
		for (Object[] r : rows) {
			// The whole row is used as the assertion message, so a failure names the case that
			// broke.
			String what = Arrays.toString(r);
			View row = row(activity, (String) r[0], (String) r[1], (String) r[2], (String) r[3]);
			assertEquals(what, r[4], orderStateIcon(row));
			assertEquals(what, activity.getString((Integer) r[5]), text(row, R.id.status_text));
			assertEquals(what, activity.getString((Integer) r[6]), text(row, R.id.to_evaluate));
			// getNextStartedActivity takes the intent off the shadow's queue, so each case sees
			// only its own click, and it gives null when nothing was started.
			row.findViewById(R.id.to_evaluate).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (r[7] == null) {
				assertNull(what, started);
			} else {
				assertEquals(what, ((Class<?>) r[7]).getName(), started.getComponent().getClassName());
				// The target screen must get the order as the serializable extra "orderInfoMsg",
				// not only be opened.
				assertNotNull(what, started.getSerializableExtra("orderInfoMsg"));
			}
		}

		// 状态按钮：未出发（如 0）询问取消，出发后（如 2）打开联系客服
		int[][] statusActions = {{0, R.id.text_message}, {2, R.id.call_carowner}};
		// Each entry pairs a status with a view id that only the expected dialog contains.
		for (int[] s : statusActions) {
			row(activity, String.valueOf(s[0]), "8", "0", null).findViewById(R.id.status_text).performClick();
			assertNotNull("status " + s[0], ShadowDialog.getLatestDialog().findViewById(s[1]));
			// The dialog is dismissed so that it is not left showing while later cases open their
			// own.
			ShadowDialog.getLatestDialog().dismiss();
		}

		// 回收的行：评过分的行重用于未出发的订单时按钮条回来；可取消的行重用于已完成的订单时点状态不再问取消
		NonpayListAdapter adapter = new NonpayListAdapter(activity, new ArrayList<OrderInfoMsg>(Arrays.asList(
				order("5", "8", "0", "4"), order("0", "8", "0", null), order("5", "8", "0", null))));
		// The view built for the rated, finished order at position 0 is handed back as convertView
		// for the status-0 order, so the adapter must make the button bar visible again rather
		// than keep the old row's state.
		View recycled = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.ll_bt_item).getVisibility());
		// The latest dialog is captured before the click, so an unchanged latest dialog below
		// proves that no new one opened.
		Dialog shown = ShadowDialog.getLatestDialog();
		// The cancellable status-0 row is reused for a finished, unrated order, and tapping its
		// status text must not ask to cancel.
		adapter.getView(2, recycled, null).findViewById(R.id.status_text).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void appointmentTextIsDayAndBeginThenEndTime() {
		Calendar begin = Calendar.getInstance();
		// The time is set in the default time zone, so the expected text is in local time whatever
		// zone the host uses.
		begin.set(2024, Calendar.MARCH, 5, 9, 30, 0);
		OrderInfoMsg order = order("0", "8", "0", null);
		order.beginDate = String.valueOf(begin.getTimeInMillis());
		// The end is begin plus 90 × 60 × 1000 = 5,400,000 ms, so 09:30 becomes 11:00 and gives
		// "03-05 09:30—11:00".
		order.endDate = String.valueOf(begin.getTimeInMillis() + 90 * 60 * 1000);
		assertEquals("03-05 09:30—11:00", Commons.getAppointmentTime(order));
		// An empty end date must give an empty text instead of a partial one.
		order.endDate = "";
		assertEquals("", Commons.getAppointmentTime(order));
		order.endDate = order.beginDate;
		// A null begin date, even with a valid end date, also gives "".
		order.beginDate = null;
		assertEquals("", Commons.getAppointmentTime(order));
	}

	@Test
	public void starsLightUpToTheTappedOneAndNoneBeforeARating() throws Exception {
		// The screen is opened for a finished, unrated order with no "mark" extra.
		ToEvaluateActivity rate = evaluate(order("5", "8", "0", null), null);
		rate.findViewById(R.id.star4).performClick();
		assertStars(rate, 4);
		rate.findViewById(R.id.star2).performClick(); // 已亮的星：熄灭其上的星
		assertStars(rate, 2);
		rate.findViewById(R.id.star5).performClick();
		assertStars(rate, 5);
		rate.findViewById(R.id.star1).performClick();
		assertStars(rate, 1);
		// After rating, the right-hand text stays visible and the stars stay clickable, so the
		// rating can still be changed.
		assertEquals(View.VISIBLE, rate.findViewById(R.id.right_text).getVisibility());
		assertTrue(rate.findViewById(R.id.star3).isClickable());

		// Both a missing rating (null) and "0" must open the screen with no star lit.
		for (String star : new String[] {null, "0"}) {
			assertStars(evaluate(order("5", "8", "0", star), null), 0);
		}
	}

	private static View row(Activity activity, String status, String payType, String payStatus, String star) {
		// Each call wraps a single order in a new adapter and asks for position 0 with no
		// convertView, so every row is built fresh.
		return new NonpayListAdapter(activity, new ArrayList<OrderInfoMsg>(Arrays.asList(order(status, payType, payStatus, star))))
				.getView(0, null, null);
	}

	private static ToEvaluateActivity evaluate(OrderInfoMsg order, String mark) {
		// The extras use the same key, "orderInfoMsg", that the list rows put on the intents they
		// start.
		Intent intent = new Intent().putExtra("orderInfoMsg", order).putExtra("mark", mark);
		return Robolectric.buildActivity(ToEvaluateActivity.class, intent).setup().get();
	}

	private static void assertStars(Activity activity, int lit) {
		int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
		for (int i = 0; i < stars.length; i++) {
			// Star i+1 must be selected exactly when i < lit, so lit 0 expects none selected and
			// lit 5 expects all five.
			assertEquals("star" + (i + 1), i < lit, activity.findViewById(stars[i]).isSelected());
		}
	}

	private static OrderInfoMsg order(String status, String payType, String payStatus, String star) {
		// Only the four arguments vary between orders; the id, number and service name are fixed
		// values the assertions never read.
		OrderInfoMsg o = new OrderInfoMsg();
		o.orderId = "1";
		o.orderNo = "201501010001";
		o.serviceTypeName = "全车清洗";
		o.orderStatus = status;
		o.payType = payType;
		o.payStatus = payStatus;
		o.starNumber = star;
		return o;
	}
}

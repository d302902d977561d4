/*
 * Drives the wash-order form under Robolectric. Each test logs in and opens AddOrderActivity from
 * the home page's wash button. The screens the form launches are either built from the intent the
 * form started, or skipped by writing what they would save into AppSettings; their result then
 * goes back to the form through receiveResult. After a submit, the order the server stored is read
 * back with historyOrder. The `home` field holds the home page of the current test, and later
 * steps click buttons on it.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.keepcar.activity.AddOrderActivity;
import com.belrelor.keepcar.activity.CarManageActivity;
import com.belrelor.keepcar.activity.ChooseAddressActivity;
import com.belrelor.keepcar.activity.CommonAddressActivity;
import com.belrelor.keepcar.activity.HomepageActivity;
import com.belrelor.keepcar.activity.MyCardPackageActivity;
import com.belrelor.keepcar.activity.MyVoucherActivity;
import com.belrelor.keepcar.activity.ServiceItemActivity;
import com.belrelor.keepcar.persistence.AppSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

/** Booking a wash: the order form, its appointment picker, service items, vouchers and card packages. */
public class BookingTest extends AppTestCase {

	/**
	 * Set by openForm, or by a test directly, before any step clicks the account or wash buttons
	 * on it.
	 */
	private HomepageActivity home;

	/**
	 * Walks the form from top to bottom: each row must start the right screen with the right
	 * pageMark, and what comes back must show on the form. On submit the pay dialog offers only
	 * WeChat, cash and experience card. WeChat toasts no_webchat and leaves the dialog open; cash
	 * asks is_pay. Confirming finishes the form and starts the home page with index 1. The stored
	 * order has payType 8, the service's serCode, the plate and the booked times.
	 */
	@Test
	public void orderFormOpensEachPickerShowsWhatComesBackAndPostsCashOrder() throws Exception {
		ActivityController<AddOrderActivity> c = openForm("13700000001");
		AddOrderActivity form = c.get();
		assertEquals("13700000001", text(form, R.id.phone_text));
		click(form, R.id.address);
		assertEquals("order", started(form, ChooseAddressActivity.class).getStringExtra("pageMark"));
		addressChosen(c, true);
		assertEquals("天安门广场", text(form, R.id.address_text));
		click(form, R.id.address_text);
		assertEquals("order", started(form, CommonAddressActivity.class).getStringExtra("pageMark"));
		carChosen(form);
		assertEquals("京A12345-白色-宝马X1", text(form, R.id.tv_car_info));
		// Takes the picker's first times without turning a wheel; the booked times are read back
		// from the form at the end.
		confirmPicker(openPicker(form));
		// Row 0 is the 25-yuan exterior wash with serCode 1001, which the voucher screen below
		// receives as serCode.
		pickService(form, 0);
		assertEquals("外观清洗  25元", text(form, R.id.service_item_text));
		assertEquals("需支付：25元", text(form, R.id.need_pay));
		click(form, R.id.voucher);
		Intent voucher = started(form, MyVoucherActivity.class);
		assertEquals("order", voucher.getStringExtra("pageMark"));
		assertEquals("1001", voucher.getStringExtra("serCode"));
		click(form, R.id.count_card_package);
		assertEquals("addorder", started(form, MyCardPackageActivity.class).getStringExtra("pageMark"));

		click(form, R.id.submit_order);
		Dialog pay = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.coupon, R.id.balance, R.id.taobao }) {
			assertEquals(View.GONE, pay.findViewById(id).getVisibility());
		}
		for (int id : new int[] { R.id.webchat, R.id.cash, R.id.experience_card }) {
			assertEquals(View.VISIBLE, pay.findViewById(id).getVisibility());
		}
		pay.findViewById(R.id.webchat).performClick();
		assertToast(R.string.no_webchat);
		assertTrue(pay.isShowing());
		pay.findViewById(R.id.cash).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.is_pay), ((TextView) confirm.findViewById(R.id.text_message)).getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		waitUntil(form::isFinishing);
		assertToast(R.string.submit_success);
		assertEquals(1, started(form, HomepageActivity.class).getIntExtra("index", 0));
		JsonObject order = firstOrder();
		assertEquals("8", order.get("payType").getAsString());
		assertEquals("1001", order.get("serviceType").getAsString());
		assertEquals("京A12345", order.get("plateNumber").getAsString());
		// addOrder got the appointment's two times in seconds; the server keeps milliseconds
		String[] booked = appointment(form);
		assertEquals(millis(booked[0]), order.get("beginDate").getAsLong());
		assertEquals(millis(booked[1]), order.get("endDate").getAsLong());
	}

	/**
	 * The day wheel lists today and the next two days as MM-dd. time_1 offers the whole
	 * appointment_time array, and time_2 lists end times from 18:00 downward. Choosing day 2,
	 * start index 1 and end index 3 books 8:30-16:30.
	 */
	@Test
	public void appointmentPickerBooksTheTimesTheWheelsShow() throws Exception {
		AddOrderActivity form = openForm("13700000002").get();
		Dialog picker = openPicker(form);
		assertEquals(form.getString(R.string.choose_apppointment), ((TextView) picker.findViewById(R.id.title_text)).getText());
		Calendar day = Calendar.getInstance();
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < 3; i++, day.add(Calendar.DATE, 1)) {
			days.add(new SimpleDateFormat("MM-dd", Locale.CHINA).format(day.getTime()));
		}
		assertEquals(days, items(picker, R.id.day));
		wheel(picker, R.id.day).setCurrentItem(2);
		assertEquals(Arrays.asList(form.getResources().getStringArray(R.array.appointment_time)), items(picker, R.id.time_1));
		// Sixteen end times, half an hour apart: 18:00 at index 0 falls to 18:00 - 15 × 0:30 =
		// 10:30 at index 15.
		assertEquals("18:00", items(picker, R.id.time_2).get(0));
		assertEquals("10:30", items(picker, R.id.time_2).get(15));
		wheel(picker, R.id.time_1).setCurrentItem(1);
		wheel(picker, R.id.time_2).setCurrentItem(3);
		// Index 3 counts down 18:00, 17:30, 17:00, 16:30.
		assertEquals("16:30", items(picker, R.id.time_2).get(3));
		confirmPicker(picker);
		assertFalse(picker.isShowing());
		// The loop moved day three times, to three days ahead; one day back is the day at wheel
		// index 2.
		day.add(Calendar.DATE, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + "  8:30-16:30",
				text(form, R.id.appiontment_text));
	}

	/**
	 * Before anything is picked, the service screen gets selectedServiceItemPosition "-1". It
	 * lists four items, refuses to close until a row is checked, returns the checked row's
	 * position and saves that row's serviceId. Reopened from the form, it checks that row again,
	 * also after a refresh swaps in a new adapter.
	 */
	@Test
	public void serviceItemsPickOneAndCheckItAgainWhenReopened() throws Exception {
		AddOrderActivity form = openForm("13700000003").get();
		// Without a car, the service row only toasts and starts nothing.
		assertRefused(form, R.id.service_item, R.string.please_choose_car_info);
		carChosen(form);
		click(form, R.id.service_item);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("-1", request.getStringExtra("selectedServiceItemPosition"));
		ServiceItemActivity items = Robolectric.buildActivity(ServiceItemActivity.class, request).setup().get();
		ListView list = items.findViewById(R.id.list_service_item);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(4, list.getCount());
		assertEquals("外观清洗", rowText(list, 0, R.id.name));
		assertEquals("150", rowText(list, 3, R.id.money));
		click(items, R.id.right_text);
		assertToast(R.string.please_choose_service_item);
		clickRow(list, 1);
		assertEquals(Arrays.asList(false, true, false, false), checks(list));
		click(items, R.id.right_text);
		assertTrue(items.isFinishing());
		// Row 1 is the 45-yuan whole-car wash, saved as serviceId 1002.
		assertEquals("1", shadowOf(items).getResultIntent().getStringExtra("selectedServiceItemPosition"));
		assertEquals("1002", AppSettings.get(items, "serviceId"));
		shadowOf(form).receiveResult(request, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
		assertEquals("全车清洗  45元", text(form, R.id.service_item_text));

		click(form, R.id.service_item_text);
		request = shadowOf(form).getNextStartedActivityForResult().intent;
		ServiceItemActivity again = Robolectric.buildActivity(ServiceItemActivity.class, request).setup().get();
		ListView list2 = again.findViewById(R.id.list_service_item);
		waitUntil(() -> list2.getAdapter() != null);
		assertEquals(Arrays.asList(false, true, false, false), checks(list2));
		// onRefresh replaces the adapter; waiting for the new one keeps the check below from
		// reading the old rows.
		Object before = list2.getAdapter();
		again.onRefresh();
		waitUntil(() -> list2.getAdapter() != before);
		assertEquals(Arrays.asList(false, true, false, false), checks(list2));
	}

	/**
	 * For service row 1 (whole-car wash) no voucher matches: the picker toasts no_match_voucher
	 * and shows no_voucher. Exchanging KC1001 gives an exterior-wash voucher, which still isn't
	 * listed, and a second exchange gets the server's message back. Back on service row 0, the
	 * voucher lists and picking it takes 10 off 25. Opened from the account page, the same screen
	 * lists the vouchers, but a tap on a row doesn't close it.
	 */
	@Test
	public void vouchersExchangeAndPickOnlyForTheChosenService() throws Exception {
		AddOrderActivity form = openForm("13700000004").get();
		carChosen(form);
		pickService(form, 1);
		click(form, R.id.voucher_text);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		MyVoucherActivity pick = Robolectric.buildActivity(MyVoucherActivity.class, request).setup().get();
		settle();
		assertToast(R.string.no_match_voucher);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.no_voucher).getVisibility());
		// KC100 is one character shorter than KC1001, so it is turned down before any request.
		assertCodeChecked(pick, "KC100");
		exchange(pick, "KC1001");
		// 换到的是外观清洗代金券：重载的列表仍只列所选服务的
		assertToast(R.string.no_match_voucher);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.no_voucher).getVisibility());
		exchange(pick, "KC1001");
		assertEquals("兑换码已被使用", ShadowToast.getTextOfLatestToast());

		pickService(form, 0);
		click(form, R.id.voucher);
		request = shadowOf(form).getNextStartedActivityForResult().intent;
		pick = Robolectric.buildActivity(MyVoucherActivity.class, request).setup().get();
		ListView matching = pick.findViewById(R.id.list_card);
		waitUntil(() -> matching.getAdapter() != null);
		assertEquals(1, matching.getCount());
		assertEquals("外观清洗代金券", rowText(matching, 0, R.id.tv_card_name));
		assertEquals("10元", rowText(matching, 0, R.id.tv_money));
		assertTrue(rowText(matching, 0, R.id.tv_valid_date).startsWith("有效期至："));
		clickRow(matching, 0);
		assertTrue(pick.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("外观清洗  10元", text(form, R.id.voucher_text));
		// 25 less the 10-yuan voucher; the due now shows a decimal, unlike the plain 25 before.
		assertEquals("需支付：15.0元", text(form, R.id.need_pay));

		home.findViewById(R.id.account).performClick();
		settle();
		home.findViewById(R.id.myvoucher).performClick();
		MyVoucherActivity mine = next(home, MyVoucherActivity.class);
		ListView all = mine.findViewById(R.id.list_card);
		waitUntil(() -> all.getAdapter() != null);
		clickRow(all, 0);
		assertFalse(mine.isFinishing());
	}

	/**
	 * On the account page an empty package list shows non_pay_package, and KCT0002 exchanges for a
	 * five-use whole-car card. An order for service row 0 finds no matching card until KCT0001 is
	 * exchanged, then picks its ten-use exterior card. With a card picked, the due row is hidden
	 * and submit asks confirm_pay_count_card. The order posts with payType 48, and the card has 9
	 * uses left.
	 */
	@Test
	public void cardPackagesExchangeListAndPayAnOrder() throws Exception {
		login("13700000005", "李四");
		home = accountPage();
		home.findViewById(R.id.count_card_package).performClick();
		MyCardPackageActivity mine = next(home, MyCardPackageActivity.class);
		settle();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.non_pay_package).getVisibility());
		// KCT001 is one character shorter than the codes exchanged below.
		assertCodeChecked(mine, "KCT001");
		exchange(mine, "KCT0002");
		assertToast(R.string.exchange_success);
		ListView list = mine.findViewById(R.id.list_card);
		assertEquals(1, list.getCount());
		assertEquals("全车清洗五次卡", rowText(list, 0, R.id.tv_package_name));
		assertEquals("5次", rowText(list, 0, R.id.usable_count));
		assertTrue(rowText(list, 0, R.id.tv_valid_date).startsWith("有效期至："));

		// The account page's wash button opens the same form; fillForm settles it before filling
		// it in.
		home.findViewById(R.id.keepcar).performClick();
		ActivityController<AddOrderActivity> c = Robolectric.buildActivity(AddOrderActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		AddOrderActivity form = fillForm(c, 0);
		click(form, R.id.count_card_package_text);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		MyCardPackageActivity pick = Robolectric.buildActivity(MyCardPackageActivity.class, request).setup().get();
		settle();
		assertToast(R.string.no_match_card);
		exchange(pick, "KCT0001");
		// 重载的列表仍只列所选服务可用的套餐，先前换的全车清洗五次卡不在其中
		ListView matching = pick.findViewById(R.id.list_card);
		assertEquals(1, matching.getCount());
		clickRow(matching, 0);
		assertTrue(pick.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("外观清洗 x 10", text(form, R.id.count_card_package_text));
		assertEquals(View.GONE, form.findViewById(R.id.need_pay).getVisibility());
		click(form, R.id.submit_order);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.confirm_pay_count_card),
				((TextView) confirm.findViewById(R.id.text_message)).getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		waitUntil(form::isFinishing);
		assertToast(R.string.submit_success);
		assertEquals("48", firstOrder().get("payType").getAsString());
		// the package entry went as discountId: the server took one use off it
		assertTrue(post("ComboBuyinfo", "type=find&serCode=1001&custId=" + AppSettings.get(form, "custId"))
				.contains("\"surplusCount\":\"9\""));
	}

	/**
	 * setCurrDate fixes the server's clock, in seconds. From that clock the picker shows three
	 * days (across a year's end here) and drops start times that are not later than the clock. At
	 * 07:10 all starts remain, with 16 ends. At 10:10 the first start is 10:30 and 11 ends run
	 * down to 18:00 - 10 × 0:30 = 13:00. At 10:30 the 10:30 start is gone too.
	 */
	@Test
	public void startAndEndTimesFollowTheServerTime() throws Exception {
		AddOrderActivity form = openForm("13700000006").get();
		List<String> all = Arrays.asList(form.getResources().getStringArray(R.array.appointment_time));
		// The finally passes null to setCurrDate even when an assertion fails, so the fixed clock
		// does not carry into other tests.
		try {
			Dialog d = pickerAt(form, "2015-12-31 07:10");
			assertEquals(Arrays.asList("12-31", "01-01", "01-02"), items(d, R.id.day));
			assertEquals(all, items(d, R.id.time_1));
			assertEquals(16, items(d, R.id.time_2).size());
			assertEquals("10:30", items(d, R.id.time_2).get(15));
			wheel(d, R.id.time_1).setCurrentItem(all.indexOf("15:00"));
			// A 15:00 start leaves only two end times.
			assertEquals(Arrays.asList("18:00", "17:30"), items(d, R.id.time_2));

			d = pickerAt(form, "2015-12-31 10:10");
			assertEquals(all.subList(all.indexOf("10:30"), 20), items(d, R.id.time_1));
			assertEquals(11, items(d, R.id.time_2).size());
			assertEquals("13:00", items(d, R.id.time_2).get(10));
			d = pickerAt(form, "2015-12-31 10:30");
			assertEquals("11:00", items(d, R.id.time_1).get(0));
			d = pickerAt(form, "2015-12-31 15:00");
			assertEquals(all.subList(all.indexOf("15:30"), 20), items(d, R.id.time_1));
			assertEquals(Arrays.asList("18:00"), items(d, R.id.time_2));
			confirmPicker(d);
			// Untouched wheels take the first start and the first end, 15:30 and 18:00.
			assertEquals("2015-12-31  15:30-18:00", text(form, R.id.appiontment_text));

			// nothing left today: the next day is chosen and offers the whole day
			for (String late : new String[] { "2015-12-31 17:45", "2015-12-31 18:00" }) {
				d = pickerAt(form, late);
				assertEquals(1, wheel(d, R.id.day).getCurrentItem());
				assertEquals(all, items(d, R.id.time_1));
				confirmPicker(d);
				assertEquals("2016-01-01  8:00-18:00", text(form, R.id.appiontment_text));
			}
		} finally {
			server.setCurrDate(null);
		}
	}

	/**
	 * Submit checks one field at a time and toasts the first missing one. A saved address without
	 * latitude and longitude gets past the address check but stops at please_choose_latlng. Only
	 * an address with map coordinates lets the pay dialog open.
	 */
	@Test
	public void submitChecksAddressCarTimeServiceAndCoordinatesInThatOrder() throws Exception {
		ActivityController<AddOrderActivity> c = openForm("13700000007");
		AddOrderActivity form = c.get();
		click(form, R.id.submit_order);
		assertToast(R.string.please_choose_address);
		addressChosen(c, false);
		click(form, R.id.submit_order);
		assertToast(R.string.please_choose_car_info);
		carChosen(form);
		click(form, R.id.submit_order);
		assertToast(R.string.please_choose_appointment);
		confirmPicker(openPicker(form));
		click(form, R.id.submit_order);
		assertToast(R.string.please_choose_service_item);
		pickService(form, 0);
		click(form, R.id.submit_order);
		assertToast(R.string.please_choose_latlng);
		addressChosen(c, true);
		click(form, R.id.submit_order);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cash).isShown());
	}

	/**
	 * The voucher and package rows need a service first. A voucher comes off the service price and
	 * the due stops at zero: 25-10=15, 25-20=5, 25-30 shows 0.0. While a voucher is set the
	 * package row toasts not_use, and the other way round. Picking the service again clears the
	 * voucher (due back to 25) and the package (due row shown again), and a cash order then goes
	 * through.
	 */
	@Test
	public void voucherAndPackageNeedAServiceExcludeEachOtherAndDueStopsAtZero() throws Exception {
		ActivityController<AddOrderActivity> c = openForm("13700000008");
		AddOrderActivity form = c.get();
		assertRefused(form, R.id.voucher, R.string.please_choose_service_item);
		assertRefused(form, R.id.count_card_package, R.string.please_choose_service_item);
		carChosen(form);
		pickService(form, 0);
		voucherChosen(form, "10");
		assertEquals("需支付：15.0元", text(form, R.id.need_pay));
		assertRefused(form, R.id.count_card_package, R.string.not_use);
		// another voucher comes off the service's price, not off what the first one left
		voucherChosen(form, "20");
		assertEquals("需支付：5.0元", text(form, R.id.need_pay));
		voucherChosen(form, "30");
		assertEquals("需支付：0.0元", text(form, R.id.need_pay));

		// a new service item clears the voucher; then a package shuts the voucher out
		pickService(form, 0);
		assertEquals("", text(form, R.id.voucher_text));
		assertEquals("需支付：25元", text(form, R.id.need_pay));
		click(form, R.id.count_card_package);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("voucherId", "1").putExtra("serName", "外观清洗").putExtra("count", "3"));
		assertRefused(form, R.id.voucher, R.string.not_use);

		// a new service item after the package shows the due again and spends no package: cash goes through
		pickService(form, 0);
		assertEquals(View.VISIBLE, form.findViewById(R.id.need_pay).getVisibility());
		addressChosen(c, true);
		confirmPicker(openPicker(form));
		click(form, R.id.submit_order);
		ShadowDialog.getLatestDialog().findViewById(R.id.cash).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitUntil(form::isFinishing);
	}

	// ---------------------------------------------------------------- helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in and opens the order form with the home page's wash button. */
	private ActivityController<AddOrderActivity> openForm(String mobile) throws Exception {
		login(mobile, "张三");
		home = laterRunHomePage();
		home.findViewById(R.id.keepcar).performClick();
		Intent intent = started(home, AddOrderActivity.class);
		ActivityController<AddOrderActivity> c = Robolectric.buildActivity(AddOrderActivity.class, intent).setup();
		settle();
		return c;
	}

	/** Address, car, the picker's first times and the service at that row. */
	private static AddOrderActivity fillForm(ActivityController<AddOrderActivity> c, int service) throws Exception {
		settle();
		addressChosen(c, true);
		carChosen(c.get());
		confirmPicker(openPicker(c.get()));
		pickService(c.get(), service);
		return c.get();
	}

	/**
	 * What the address screens save before they bring the form back with a new intent: a saved
	 * address (CommonAddressActivity) has no coordinates; one chosen on the map has them.
	 */
	private static void addressChosen(ActivityController<AddOrderActivity> c, boolean onMap) {
		AppSettings.set(app(), "address", "天安门广场");
		AppSettings.set(app(), "addrId", "");
		// Without these two keys, submit stops at please_choose_latlng.
		if (onMap) {
			AppSettings.set(app(), "latitude", "39.915");
			AppSettings.set(app(), "longitude", "116.404");
		}
		// Only after this newIntent does the form show what was written above, as the address
		// screens bring it back the same way.
		c.newIntent(new Intent(app(), AddOrderActivity.class));
	}

	/** The car row opens CarManageActivity ("addorder"), which saves the car and returns RESULT_OK. */
	private static void carChosen(AddOrderActivity form) {
		click(form, R.id.tv_car_info);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(CarManageActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("addorder", request.getStringExtra("pageMark"));
		// The form builds its car row from plate, colour and car name, e.g. 京A12345-白色-宝马X1.
		String[][] car = { { "pcId", "" }, { "carId", "31" }, { "brandId", "3" }, { "plateNumber", "京A12345" },
				{ "brandName", "宝马" }, { "carName", "宝马X1" }, { "carColor", "白色" } };
		for (String[] kv : car) {
			AppSettings.set(app(), kv[0], kv[1]);
		}
		// The result intent is empty, so the car the form shows comes only from AppSettings.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent());
	}

	/** Picks a row in ServiceItemActivity opened from the form and hands its result back. */
	private static void pickService(AddOrderActivity form, int row) throws Exception {
		click(form, R.id.service_item);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		ServiceItemActivity items = Robolectric.buildActivity(ServiceItemActivity.class, request).setup().get();
		ListView list = items.findViewById(R.id.list_service_item);
		waitUntil(() -> list.getAdapter() != null);
		clickRow(list, row);
		// right_text confirms the checked row and finishes with the result that is handed to the
		// form below.
		click(items, R.id.right_text);
		shadowOf(form).receiveResult(request, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
	}

	/** The voucher row opens MyVoucherActivity, which returns a voucher of that amount. */
	private static void voucherChosen(AddOrderActivity form, String money) {
		// The tap must start the screen first, so receiveResult has a request to answer; the form
		// reads voucherId, serName and money from the result.
		click(form, R.id.voucher);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("voucherId", "1").putExtra("serName", "外观清洗").putExtra("money", money));
	}

	/** Taps the time row, which asks currDate, and returns the picker dialog. */
	private static Dialog openPicker(AddOrderActivity form) throws Exception {
		click(form, R.id.appointment);
		// Waits for a showing dialog that has the day wheel, because the picker opens only after
		// the currDate reply.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.day) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The picker as it opens when the server's clock shows that local time. */
	private static Dialog pickerAt(AddOrderActivity form, String time) throws Exception {
		// Parsed in the JVM's default zone; divided by 1000 because the server clock takes
		// seconds.
		server.setCurrDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time).getTime() / 1000);
		Dialog before = ShadowDialog.getLatestDialog();
		click(form, R.id.appointment);
		// Waits for a different dialog, because the previous picker is still the latest one until
		// the new one opens.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * right_text confirms the wheels as they stand.
	 */
	private static void confirmPicker(Dialog picker) {
		picker.findViewById(R.id.right_text).performClick();
	}

	private static WheelView wheel(Dialog d, int id) {
		return (WheelView) d.findViewById(id);
	}

	private static List<String> items(Dialog d, int id) {
		WheelView w = wheel(d, id);
		List<String> out = new ArrayList<String>();
		// Reads every entry through the wheel's adapter, not only the ones drawn on screen.
		for (int i = 0; i < w.getViewAdapter().getItemsCount(); i++) {
			out.add(w.getViewAdapter().getItemText(i).toString());
		}
		return out;
	}

	/** The booked start and end of the form's "yyyy-MM-dd  H:mm-H:mm". */
	private static String[] appointment(AddOrderActivity form) {
		// Splits on the two spaces, then on the dash: "2015-12-31  15:30-18:00" gives "2015-12-31
		// 15:30" and "2015-12-31 18:00".
		String[] parts = text(form, R.id.appiontment_text).split("  ");
		String[] times = parts[1].split("-");
		return new String[] { parts[0] + " " + times[0], parts[0] + " " + times[1] };
	}

	private static long millis(String time) throws Exception {
		// Uses H rather than HH, so a one-digit hour such as 8:30 parses; the zone is the JVM
		// default, as in pickerAt.
		return new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.CHINA).parse(time).getTime();
	}

	private static void exchange(Activity screen, String code) throws Exception {
		((EditText) screen.findViewById(R.id.input_code)).setText(code);
		// Clears earlier toasts, so the next check reads only a toast from this exchange.
		ShadowToast.reset();
		click(screen, R.id.bt_exchange);
		settle();
	}

	/** An empty code asks for one; a code of the wrong length never reaches the server. */
	private static void assertCodeChecked(Activity screen, String wrongLength) throws Exception {
		// A single space is refused as no code.
		exchange(screen, " ");
		assertToast(R.string.input_code);
		exchange(screen, wrongLength);
		assertToast(R.string.error_input_code);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void assertToast(int id) {
		assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** A tap on that row toasts that message and opens nothing. */
	private static void assertRefused(AddOrderActivity form, int row, int message) {
		// Clears earlier started intents, so the null check below sees only what this tap started.
		shadowOf(form).clearNextStartedActivities();
		click(form, row);
		assertToast(message);
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	private static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View row(ListView list, int position) {
		// A fixed 480×2000 measure and layout gives the list child views; a row is found by its
		// position minus the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		// Goes through performItemClick, so the list's item listener runs with that row's view,
		// position and id.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static List<Boolean> checks(ListView list) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(((CheckBox) row(list, i).findViewById(R.id.check)).isChecked());
		}
		return out;
	}

	/** The customer's newest order in progress, as historyOrder gives it. */
	private static JsonObject firstOrder() throws Exception {
		// JsonArray.get throws on an empty result, so a call after submit also fails when no order
		// was stored.
		String body = post("historyOrder", "orderStatus=0&custId=" + custId());
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
	}
}

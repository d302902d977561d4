/*
 * Robolectric tests that drive the garage, car-management, saved-address, map-choice and
 * address-detail screens against the test back end. The `get` helper seeds that back end and reads
 * it back over HTTP, so each check covers both what a screen shows and what the server stored.
 * Most tests log in with their own mobile number so they start from that customer's empty data.
 * The view helpers (`click`, `tap`, `row`, `dialogList`) idle the main looper after acting, so
 * dialogs and list rows already reflect the action when asserted. `settings` joins several saved
 * AppSettings values with "|" so one assertion compares them all, and the app's located position
 * is moved through system properties that `resetLocation` clears after each test.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.belrelor.keepcar.activity.AddOrderActivity;
import com.belrelor.keepcar.activity.CarManageActivity;
import com.belrelor.keepcar.activity.ChooseAddressActivity;
import com.belrelor.keepcar.activity.CommonAddressActivity;
import com.belrelor.keepcar.activity.DetailedAddressActivity;
import com.belrelor.keepcar.activity.MyGarageActivity;
import com.belrelor.keepcar.adapter.CarBrandAdapter;
import com.belrelor.keepcar.adapter.CommonAddressAdapter;
import com.belrelor.keepcar.adapter.LocationListAdapter;
import com.belrelor.keepcar.adapter.MyCarInfoAdapter;
import com.belrelor.keepcar.model.CarInfo;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.SlideBar;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** My garage, adding a car, saved addresses, choosing an address on the map, the address detail. */
public class GarageAndAddressTest extends AppTestCase {

	/**
	 * Tests move the app's located position by setting these properties; clearing them keeps one
	 * test's position from carrying into the next.
	 */
	@After
	public void resetLocation() {
		System.clearProperty("keepcar.location.latitude");
		System.clearProperty("keepcar.location.longitude");
	}

	/**
	 * The garage list puts an add row at position 0, so two seeded cars give a count of three and
	 * car n sits at position n.
	 */
	@Test
	public void garageListsCarsRefreshesDeletesOnConfirmAndAddRowOpensCarManage() throws Exception {
		String custId = loginAs("13600000001");
		addCar(custId, "京A10001", "雅阁", "白色");
		addCar(custId, "京A10002", "X5", "黑色");
		Activity home = accountPage();
		home.findViewById(R.id.mygarage).performClick();
		MyGarageActivity garage = next(home, MyGarageActivity.class);
		ListView list = (ListView) garage.findViewById(R.id.my_car_info);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// Position 1 is the first car added, so its colour, brand and plate read 白色, 雅阁 and
		// 京A10001.
		View row = row(list, 1);
		assertEquals("白色 雅阁 京A10001", text(row, R.id.my_car_color) + " " + text(row, R.id.my_car_brand) + " "
				+ text(row, R.id.my_car_plate_number));

		// A car added on the server after the page opened only appears once onRefresh reloads the
		// list, taking the count from three to four.
		addCar(custId, "京A10003", "速腾", "银色");
		garage.onRefresh();
		waitUntil(() -> list.getAdapter().getCount() == 4);

		// Long-pressing the add row must not offer a delete dialog; only data rows do.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(garage.getString(R.string.delete_tip), shadowOf(ask).getMessage().toString());
		// In this dialog the negative button is the one that confirms the deletion, as the
		// shrinking count shows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// With 京A10002 gone, the later car 京A10003 moves up into position 2.
		assertEquals("京A10003", text(row(list, 2), R.id.my_car_plate_number));
		// Type "1" asks the back end for the customer's cars, so this proves the delete reached
		// the server and not just the list.
		assertFalse(get("select", "custId", custId, "type", "1").contains("京A10002"));

		// The add row's own button opens car management marked "mycar".
		row(list, 0).findViewById(R.id.car_add).performClick();
		Intent intent = shadowOf(garage).getNextStartedActivity();
		assertEquals(CarManageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("mycar", intent.getStringExtra("pageMark"));
	}

	@Test
	public void addCarChecksEachFieldThenPostsSavesAndReturnsOk() throws Exception {
		String custId = loginAs("13600000002");
		// Built directly rather than from the account page, so its add row is found at position 0
		// of a list with no cars.
		MyGarageActivity garage = Robolectric.buildActivity(MyGarageActivity.class).setup().get();
		settle();
		row((ListView) garage.findViewById(R.id.my_car_info), 0).findViewById(R.id.car_add).performClick();
		CarManageActivity cars = loaded(next(garage, CarManageActivity.class));
		// Opened from the garage, the common_car_info section stays hidden.
		assertEquals(View.GONE, cars.findViewById(R.id.common_car_info).getVisibility());

		// Each submit with a field still missing shows that field's toast and leaves the screen
		// open; the checks come in the order plate, brand, colour.
		submitExpecting(cars, R.string.please_choose_plate);
		// Key 0 on the province layout is 京; after a province the keys switch layout, where key 18
		// is A and keys 0 to 4 are 1 to 5, giving 京A12345.
		typePlate(cars, 0, 18, 0, 1, 2, 3, 4);
		// Confirming the keyboard copies the typed plate onto the form.
		click(dialogView(R.id.right_text));
		assertEquals("京A12345", text(cars, R.id.text_plate_number));

		submitExpecting(cars, R.string.please_choose_brand);
		cars.findViewById(R.id.car_brand).performClick();
		ListView brands = dialogList(R.id.brand);
		// Brand rows run 大众, 宝马, 奥迪, 本田, 东风, so position 3 is 本田, and tapping a brand swaps the
		// list to its series.
		tap(brands, 3);
		assertEquals("雅阁", text(row(brands, 0), R.id.series));
		// Series 1 is not serviced: a toast appears and the dialog stays open for another choice.
		tap(brands, 1);
		assertEquals(cars.getString(R.string.not_car_service), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tap(brands, 0);
		assertEquals("雅阁", text(cars, R.id.text_car_brand));
		// 再点了别的品牌却不选车系就退出：仍是本田雅阁
		cars.findViewById(R.id.car_brand).performClick();
		// The first left button goes back from 宝马's series to the brands, and the second closes
		// the dialog with nothing new chosen.
		tap(dialogList(R.id.brand), 1);
		click(dialogView(R.id.left_button));
		click(dialogView(R.id.left_button));

		submitExpecting(cars, R.string.please_choose_color);
		cars.findViewById(R.id.car_color).performClick();
		ListView colors = dialogList(R.id.car_colors_list);
		// The colour dialog lists exactly the entries of the car_colors array.
		assertEquals(cars.getResources().getStringArray(R.array.car_colors).length, colors.getAdapter().getCount());
		tap(colors, 1);
		assertEquals("黑色", text(cars, R.id.text_car_color));

		cars.findViewById(R.id.car_add).performClick();
		// A valid submit posts the car, then finishes with RESULT_OK.
		waitUntil(cars::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cars).getResultCode());
		// pcId has no saved value, so the joined string starts with the separator; 401 and 4 are
		// the car and brand ids of 雅阁 and 本田.
		assertEquals("|401|4|京A12345|本田|雅阁|黑色", settings("pcId", "carId", "brandId", "plateNumber", "brandName",
				"carName", "carColor"));
		// The posted car must show up in the server's list for this customer.
		assertTrue(get("select", "custId", custId, "type", "1").contains("\"carName\":\"雅阁\""));
	}

	@Test
	public void fromAnOrderCarManageListsTheCustomersCarsAndATapReturnsOne() throws Exception {
		String custId = loginAs("13600000003");
		// addCar returns the server's JSON reply, from which the new car's pcId is read.
		String pcId = new JSONObject(addCar(custId, "津B20001", "A4L", "红色")).getString("pcId");
		// 与 AddOrderActivity.gotoCarManageActivity 发出的 intent 相同
		CarManageActivity cars = loaded(Robolectric.buildActivity(CarManageActivity.class,
				new Intent().putExtra("pageMark", "addorder")).setup().get());
		ListView history = (ListView) cars.findViewById(R.id.history_car_info);
		// The history list's adapter is set only when the customer's cars arrive, so it is checked
		// for null before counting.
		waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
		assertEquals("津B20001", text(row(history, 0), R.id.my_car_plate_number));
		// Tapping a history car finishes at once and saves that car's id, plate, name and colour
		// for the order.
		tap(history, 0);
		assertTrue(cars.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cars).getResultCode());
		assertEquals(pcId + "|津B20001|A4L|红色", settings("pcId", "plateNumber", "carName", "carColor"));
	}

	@Test
	public void plateKeyboardTakesAProvinceThenKeysDeletesAndOnlySevenCharacters() throws Exception {
		loginAs("13600000004");
		CarManageActivity cars = loaded(Robolectric.buildActivity(CarManageActivity.class).setup().get());
		cars.findViewById(R.id.plate_number).performClick();
		assertEquals("京", text(dialogView(R.id.bt_00)));
		// Confirming an empty plate is refused with the no_plate_number toast.
		click(dialogView(R.id.right_text));
		assertEquals(cars.getString(R.string.no_plate_number), ShadowToast.getTextOfLatestToast());

		// Key 25 is 粤; the eighth key (5, the digit 6) is dropped because a plate holds at most
		// seven characters.
		typePlate(cars, 25, 18, 0, 1, 2, 3, 4, 5);
		assertEquals("粤A12345", text(dialogView(R.id.full_brand_number)));
		// After a province is typed, bt_00 shows the digit 1 instead of a province.
		assertEquals("1", text(dialogView(R.id.bt_00)));
		// One delete leaves six characters, too short to confirm, so the form's plate stays empty.
		click(dialogView(R.id.delete));
		click(dialogView(R.id.right_text));
		assertEquals(cars.getString(R.string.no_plate_number), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(cars, R.id.text_plate_number));
		// Six more deletes remove the rest including the province, and the keyboard returns to the
		// province layout.
		for (int i = 0; i < 6; i++) {
			click(dialogView(R.id.delete));
		}
		assertEquals("京", text(dialogView(R.id.bt_00)));
		// Key 1 is 津, key 34 is 学 and key 9 is the digit 0, giving the seven characters 津学00000.
		typePlate(cars, 1, 34, 9, 9, 9, 9, 9);
		click(dialogView(R.id.right_text));
		assertEquals("津学00000", text(cars, R.id.text_plate_number));
		// Once a plate is set, image01 is hidden and the keyboard dialog closes.
		assertEquals(View.INVISIBLE, cars.findViewById(R.id.image01).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void brandDialogGroupsBrandsBySectionJumpsByLetterAndMergesSeries() throws Exception {
		CarManageActivity cars = loaded(Robolectric.buildActivity(CarManageActivity.class).setup().get());
		cars.findViewById(R.id.car_brand).performClick();
		ListView brands = dialogList(R.id.brand);
		CarBrandAdapter adapter = (CarBrandAdapter) brands.getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, brands);
			TextView section = (TextView) row.findViewById(R.id.section);
			shown.append(section.getVisibility() == View.VISIBLE ? "[" + section.getText() + "]" : "")
					.append(text(row, R.id.name));
		}
		// 重复的品牌只留第一次出现的那个，所以 A 组只剩奥迪、D 组只剩东风
		assertEquals("[常见品牌]大众宝马[A]奥迪[B]本田[D]东风", shown.toString());
		// Each section's first row: # (the common brands) at 0, A at 2, B at 3, D at 4; C has no
		// brands, so -1.
		assertEquals("0 2 3 -1 4", adapter.getStartPositionOfSection("#") + " " + adapter.getStartPositionOfSection("A")
				+ " " + adapter.getStartPositionOfSection("B") + " " + adapter.getStartPositionOfSection("C") + " "
				+ adapter.getStartPositionOfSection("D"));

		SlideBar bar = (SlideBar) dialogView(R.id.index);
		// The bar is treated as 27 equal slots; 4.5 slots down is the middle of slot 4, after #,
		// A, B and C, which is D.
		float letterD = bar.getHeight() * 4.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letterD, 0));
		// The jump runs on the main looper, so it is idled before the selection is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, brands.getSelectedItemPosition());

		// While series are shown the letter bar is hidden; 宝马 at position 1 has the series 3系 and
		// X5.
		tap(brands, 1);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("3系 X5", text(row(brands, 0), R.id.series) + " " + text(row(brands, 1), R.id.series));
		// The first back restores the five brands, the "brand" tag and the bar; the second closes
		// the dialog.
		click(dialogView(R.id.left_button));
		assertEquals("brand", brands.getTag());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(5, brands.getAdapter().getCount());
		click(dialogView(R.id.left_button));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedAddressesListDeleteOnConfirmAndAddRowOpensTheMapWithThePageMark() throws Exception {
		String custId = loginAs("13600000005");
		addAddress(custId, "北京市东城区东长安街", "1号楼");
		addAddress(custId, "北京市西城区西单北大街", "2号楼");
		Activity home = accountPage();
		home.findViewById(R.id.common_address2).performClick();
		CommonAddressActivity addresses = next(home, CommonAddressActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.my_common_address);
		// As in the garage, the add row comes first, so two saved addresses make three rows.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("北京市东城区东长安街", text(row(list, 1), R.id.my_common_address));

		// The add row offers no delete on long press.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		// The negative button confirms the delete, leaving 西单北大街 at position 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("北京市西城区西单北大街", text(row(list, 1), R.id.my_common_address));
		// Type "0" asks the back end for the customer's addresses.
		assertFalse(get("select", "custId", custId, "type", "0").contains("东长安街"));

		// The add row opens the map marked "common_address".
		row(list, 0).findViewById(R.id.address_add).performClick();
		ChooseAddressActivity choose = next(addresses, ChooseAddressActivity.class);
		assertEquals("common_address", choose.getIntent().getStringExtra("pageMark"));
		// 从常用地址进入时，返回不应打开下单页（先取走登录时打开的页面）
		while (shadowOf(choose).getNextStartedActivity() != null) {
		}
		// Back from the map opened this way just finishes, with no activity queued after it.
		choose.findViewById(R.id.left_button).performClick();
		assertTrue(choose.isFinishing());
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void fromAnOrderATapOnASavedAddressSavesItAndOpensTheOrderForm() throws Exception {
		String custId = loginAs("13600000006");
		String addrId = new JSONObject(addAddress(custId, "北京市东城区前门大街", "3号院")).getString("addrId");
		// With pageMark "order" the list is used to pick an address for an order.
		CommonAddressActivity addresses = Robolectric.buildActivity(CommonAddressActivity.class,
				new Intent().putExtra("pageMark", "order")).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.my_common_address);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// In order mode, rows offer no delete at all.
		assertNull(list.getOnItemLongClickListener());
		// Tapping the add row in this mode does not finish the list.
		tap(list, 0);
		assertFalse(addresses.isFinishing());
		// Choosing the address saves its text, id and detail, isUpDown false as "0", and the
		// seeded coordinates, then opens the order form.
		tap(list, 1);
		assertEquals("北京市东城区前门大街|" + addrId + "|3号院|0|39.915|116.404",
				settings("address", "addrId", "addressDetail", "isUpDown", "latitude", "longitude"));
		assertEquals(AddOrderActivity.class.getName(),
				shadowOf(addresses).getNextStartedActivity().getComponent().getClassName());
		assertTrue(addresses.isFinishing());
	}

	@Test
	public void addRowComesFirstSoEachDataRowIsOneFurtherDown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both adapters show only their add row when given no data.
		assertEquals(1, new MyCarInfoAdapter(context, null).getCount());
		assertEquals(1, new CommonAddressAdapter(context, null, "order").getCount());
		CarInfo cars = new Gson().fromJson("{\"result\":[{\"plateNumber\":\"京A1\"},{\"plateNumber\":\"京A2\"}]}",
				CarInfo.class);
		// Data row i is shown at position i + 1, so position 2 holds the second car, 京A2.
		assertEquals("京A2", text(new MyCarInfoAdapter(context, cars.result).getView(2, null, null), R.id.my_car_plate_number));
	}

	@Test
	public void mapCentresOnTheFixListsNearbyPlacesTapMovesWithoutLookupSearchReloadsAndNextOpensDetail()
			throws Exception {
		ChooseAddressActivity choose = openChooseAddress();
		MapView map = (MapView) choose.findViewById(R.id.mapview);
		ListView list = (ListView) choose.findViewById(R.id.list_location);
		// With no location properties set, the map centres on the default fix 39.915, 116.404.
		assertEquals("39.915,116.404", where(map));
		// Row 0 is the current location with its street address; nearby places such as 天安门 follow.
		assertEquals(choose.getString(R.string.current_location) + " 北京市东城区东长安街",
				text(row(list, 0), R.id.name) + " " + text(row(list, 0), R.id.address));
		assertEquals("天安门", text(row(list, 1), R.id.name));
		// The out-of-area hint stays hidden inside the service area.
		assertEquals(View.GONE, choose.findViewById(R.id.hint_chooselocation).getVisibility());

		Object before = list.getAdapter();
		// Tapping a place marks it and moves the map but keeps the same adapter, so the tap does
		// no new lookup.
		tap(list, 2);
		settle();
		// The chosen position is stored in a static field of the adapter, which the rows read to
		// set the background of their choose view.
		assertEquals(2, LocationListAdapter.position);
		assertTrue(row(list, 2).findViewById(R.id.choose).getBackground() != null);
		assertNull(row(list, 0).findViewById(R.id.choose).getBackground());
		assertSame(before, list.getAdapter());
		assertEquals("39.9111,116.4077", where(map));

		((SearchView) choose.findViewById(R.id.search_location)).setQuery("王府井", true);
		// Submitting a search loads a new adapter; waiting for it to change shows the results have
		// arrived.
		waitUntil(() -> list.getAdapter() != before);
		settle();
		assertEquals("39.917,116.417", where(map));
		assertEquals("北京市东城区王府井大街", text(row(list, 0), R.id.address));

		// Row 1 of the results is chosen; next passes its name and the incoming pageMark on to the
		// detail page and saves its coordinates.
		tap(list, 1);
		settle();
		choose.findViewById(R.id.right_text).performClick();
		Intent intent = shadowOf(choose).getNextStartedActivity();
		assertEquals(DetailedAddressActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("王府井大街|order", intent.getStringExtra("intent_name") + "|" + intent.getStringExtra("pageMark"));
		assertEquals("39.917|116.417", settings("latitude", "longitude"));
	}

	@Test
	public void nextIsRefusedWithNothingChosenAndOutsideTheServiceAreaWhereMyLocationLooksAgain() throws Exception {
		// 服务范围内（距中心约 20 公里）但附近没有地点：列表为空，下一步提示未选择
		System.setProperty("keepcar.location.latitude", "40.1");
		ChooseAddressActivity choose = openChooseAddress();
		// Inside the service area with no nearby places, a not_find_result toast appears and the
		// hint stays hidden.
		assertEquals(choose.getString(R.string.not_find_result), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, choose.findViewById(R.id.hint_chooselocation).getVisibility());
		choose.findViewById(R.id.right_text).performClick();
		// With nothing chosen, next is refused with not_choosed.
		assertEquals(choose.getString(R.string.not_choosed), ShadowToast.getTextOfLatestToast());

		// 上海：不在服务范围，我的位置重新定位后提示显示，下一步被拒
		System.setProperty("keepcar.location.latitude", "31.24");
		System.setProperty("keepcar.location.longitude", "121.497");
		// My location locates again using the new properties, and the hint appears once the fix is
		// outside the service area.
		choose.findViewById(R.id.mylocation).performClick();
		waitUntil(() -> choose.findViewById(R.id.hint_chooselocation).getVisibility() == View.VISIBLE);
		settle();
		assertEquals("31.24,121.497", where((MapView) choose.findViewById(R.id.mapview)));
		assertEquals("外滩", text(row((ListView) choose.findViewById(R.id.list_location), 1), R.id.name));
		choose.findViewById(R.id.right_text).performClick();
		// Outside the area next is refused with no_service, and no page is started.
		assertEquals(choose.getString(R.string.no_service), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void addressDetailRefusesAnEmptyDetailThenPostsSavesAndOpensTheOrderForm() throws Exception {
		String custId = loginAs("13600000007");
		ChooseAddressActivity choose = openChooseAddress();
		// Row 0, the current location, is chosen, so the detail page shows its address.
		tap((ListView) choose.findViewById(R.id.list_location), 0);
		settle();
		choose.findViewById(R.id.right_text).performClick();
		DetailedAddressActivity detail = next(choose, DetailedAddressActivity.class);
		assertEquals("北京市东城区东长安街", text(detail, R.id.address));
		// Submitting with an empty detail is refused with submit_address.
		detail.findViewById(R.id.right_text).performClick();
		assertEquals(detail.getString(R.string.submit_address), ShadowToast.getTextOfLatestToast());

		assertEquals(detail.getString(R.string.no), text(detail, R.id.text_state));
		// The updown row toggles text_state from no to yes.
		detail.findViewById(R.id.updown).performClick();
		assertEquals(detail.getString(R.string.yes), text(detail, R.id.text_state));
		((TextView) detail.findViewById(R.id.edit_detail_address)).setText("5号楼2单元");
		detail.findViewById(R.id.right_text).performClick();
		waitUntil(detail::isFinishing);
		// The saved isUpDown becomes "1", and addrId is empty because a new address has no id yet.
		assertEquals("北京市东城区东长安街|5号楼2单元|1|", settings("address", "addressDetail", "isUpDown", "addrId"));
		// The server's newest address carries the map fix and the detail that was typed.
		JSONObject saved = new JSONObject(get("select", "custId", custId, "type", "0")).getJSONArray("result")
				.getJSONObject(0);
		assertEquals("39.915 116.404 5号楼2单元", saved.getString("lat") + " " + saved.getString("lng") + " "
				+ saved.getString("addressDetail"));
		assertEquals(AddOrderActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	private static String loginAs(String mobile) throws Exception {
		// Logs in as 车主 and returns the custId that the login saved.
		login(mobile, "车主");
		return custId();
	}

	/** Car management once its brand data has loaded (half a second after it opens). */
	private static CarManageActivity loaded(CarManageActivity cars) throws Exception {
		// idleFor moves the main looper's clock forward so tasks posted with that delay run before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
		return cars;
	}

	/**
	 * Opens the map page in order mode and lets its location and nearby search settle.
	 */
	private static ChooseAddressActivity openChooseAddress() throws Exception {
		// 与 AddOrderActivity.gotoChooseActivity 发出的 intent 相同
		ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class,
				new Intent().putExtra("pageMark", "order")).setup().get();
		settle();
		return choose;
	}

	/**
	 * Opens the keyboard only when no dialog is showing, so back-to-back calls keep typing into
	 * the same keyboard; each key is an index into bt_00 to bt_34.
	 */
	private static void typePlate(CarManageActivity cars, int... keys) {
		if (!ShadowDialog.getLatestDialog().isShowing()) {
			cars.findViewById(R.id.plate_number).performClick();
		}
		int[] ids = { R.id.bt_00, R.id.bt_01, R.id.bt_02, R.id.bt_03, R.id.bt_04, R.id.bt_05, R.id.bt_06, R.id.bt_07,
				R.id.bt_08, R.id.bt_09, R.id.bt_10, R.id.bt_11, R.id.bt_12, R.id.bt_13, R.id.bt_14, R.id.bt_15,
				R.id.bt_16, R.id.bt_17, R.id.bt_18, R.id.bt_19, R.id.bt_20, R.id.bt_21, R.id.bt_22, R.id.bt_23,
				R.id.bt_24, R.id.bt_25, R.id.bt_26, R.id.bt_27, R.id.bt_28, R.id.bt_29, R.id.bt_30, R.id.bt_31,
				R.id.bt_32, R.id.bt_33, R.id.bt_34 };
		for (int key : keys) {
			click(dialogView(ids[key]));
		}
	}

	/**
	 * Asserts that submitting shows the given toast and that the screen stays open.
	 */
	private static void submitExpecting(CarManageActivity cars, int toast) {
		cars.findViewById(R.id.car_add).performClick();
		assertEquals(cars.getString(toast), ShadowToast.getTextOfLatestToast());
		assertFalse(cars.isFinishing());
	}

	/**
	 * Looks up the view in whichever dialog was shown last.
	 */
	private static View dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.findViewById(id);
	}

	private static ListView dialogList(int id) {
		// Idles first so a dialog shown moments ago has filled its list.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) dialogView(id);
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row the list shows at a position, laid out as the list lays it out. */
	private static View row(ListView list, int position) {
		// Idles first so the list has laid out its rows; getChildAt counts from the first visible
		// row, so the position is offset by it.
		shadowOf(Looper.getMainLooper()).idle();
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row that is not laid out is built from the adapter instead.
		return child != null ? child : list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		// Passes the adapter's own item id, as a real tap would.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String where(MapView map) {
		// Reads the map's current centre, which changes when a place or a search result is chosen.
		LatLng target = map.getMap().getMapStatus().target;
		return target.latitude + "," + target.longitude;
	}

	private static String settings(String... names) {
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String value = AppSettings.get(RuntimeEnvironment.getApplication(), names[i]);
			// Missing values become empty strings, so an unset key leaves an empty slot, as pcId
			// does in the add-car check.
			values[i] = value == null ? "" : value;
		}
		return String.join("|", values);
	}

	private static String addCar(String custId, String plate, String carName, String color) throws Exception {
		// The brand fields are fixed whatever car name is given.
		return get("addCar", "custId", custId, "plateNumber", plate, "carName", carName, "color", color, "brandId", "1",
				"brandName", "奥迪", "carId", "101");
	}

	private static String addAddress(String custId, String address, String detail) throws Exception {
		// Every seeded address gets the same coordinates, 39.915, 116.404, and isUpDown false.
		return get("addAddress", "custId", custId, "selectAddress", address, "addressDetail", detail, "lat", "39.915",
				"lng", "116.404", "isUpDown", "false");
	}

	/** Asks the back end's replacement directly, as the app would, for seeding and checking its state. */
	private static String get(String api, String... pairs) throws Exception {
		try (InputStream in = new URL(server.getUrl() + api + "?" + urlEncoded(pairs)).openStream();
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter makes the whole body one token; an empty body makes next() throw
			// NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}
}

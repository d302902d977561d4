/*
 * Checks package buying from the account page through BuyActivity and OrderDetailsActivity, and
 * BuyAdapter's rows on their own. The first test orders the first package, checks the order
 * details, and checks that WeChat pay only toasts no_webchat. It then checks that the details
 * screen closes with a toast when the server refuses the customer or can't be reached. The second
 * feeds BuyAdapter hand-made PackageType entries to check that only a non-zero original price gets
 * the promotion card.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.keepcar.activity.BuyActivity;
import com.belrelor.keepcar.activity.HomepageActivity;
import com.belrelor.keepcar.activity.OrderDetailsActivity;
import com.belrelor.keepcar.adapter.BuyAdapter;
import com.belrelor.keepcar.model.NowHaveSetMealList;
import com.belrelor.keepcar.persistence.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Buying a wash package: the packages on sale, the package order and its WeChat payment. */
public class BuyPackageTest extends AppTestCase {

	/**
	 * custId "0" makes the server answer 用户不存在. Pointing the keepcar.server property at port 1 of
	 * the local host makes the request fail, and the screen toasts failed.
	 */
	@Test
	public void accountPageBuysAPackageWhosePaymentFindsNoWechat() throws Exception {
		login("13800000011", "小周");
		HomepageActivity home = accountPage();
		home.findViewById(R.id.buy_set_meal).performClick();
		BuyActivity buy = next(home, BuyActivity.class);
		ListView list = (ListView) buy.findViewById(R.id.buy_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("外观清洗十次卡", text(row, R.id.tv_card_name_1));

		row.findViewById(R.id.bt_now_buy).performClick();
		OrderDetailsActivity details = next(buy, OrderDetailsActivity.class);
		waitUntil(() -> details.findViewById(R.id.ll_order_details).getVisibility() == View.VISIBLE);
		assertEquals("外观清洗十次卡", text(details, R.id.tv_card_name));
		// The package order number starts with P.
		assertTrue(text(details, R.id.tv_number).startsWith("P"));
		assertEquals("¥199", text(details, R.id.real_payment));
		assertEquals(details.getString(R.string.wechat_pay), text(details, R.id.bt));
		assertEquals(R.drawable.ic_buy_t001, resId((ImageView) details.findViewById(R.id.image)));
		details.findViewById(R.id.bt).performClick();
		waitUntil(() -> details.getString(R.string.no_webchat).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(details.isFinishing());

		// 服务器不认识该顾客时拒绝下单：显示服务器的消息并关闭
		AppSettings.set(buy, "custId", "0");
		row.findViewById(R.id.bt_now_buy).performClick();
		OrderDetailsActivity refused = next(buy, OrderDetailsActivity.class);
		waitUntil(refused::isFinishing);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

		// 网络不通时也关闭，没有订单号的付款按钮不会留给人点
		System.setProperty("keepcar.server", "http://127.0.0.1:1/keepCar/");
		row.findViewById(R.id.bt_now_buy).performClick();
		OrderDetailsActivity unreachable = next(buy, OrderDetailsActivity.class);
		waitUntil(unreachable::isFinishing);
		assertEquals(buy.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only the entry with original price 250 gets the promotion card, with 199 as its price and
	 * the struck-through original. "0", null and "" all fall back to the plain card at 99. Icons
	 * follow packCode.
	 */
	@Test
	public void promotionCardOnlyForANonZeroOriginalPrice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NowHaveSetMealList.PackageType[] packs = {pack("t01", "250"), pack("t02", "0"), pack("t03", null), pack("t02", "")};
		BuyAdapter adapter = new BuyAdapter(activity, packs);

		View promotion = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, promotion.findViewById(R.id.sales_promotion_card).getVisibility());
		assertEquals(View.GONE, promotion.findViewById(R.id.original_price_card).getVisibility());
		assertEquals("¥199", text(promotion, R.id.tv_promotion_price));
		TextView original = (TextView) promotion.findViewById(R.id.tv_original_price);
		assertEquals(activity.getString(R.string.original_price) + " ¥250", original.getText().toString());
		assertTrue((original.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(R.drawable.ic_buy_t001, resId((ImageView) promotion.findViewById(R.id.image1)));

		// Index 0 is not read by the loop; both t02 entries get ic_buy_t002.
		int[] icons = {0, R.drawable.ic_buy_t002, R.drawable.ic_buy_t003, R.drawable.ic_buy_t002};
		for (int i = 1; i < packs.length; i++) {
			// Passing the promotion row as convertView checks that a reused view switches to the
			// plain card.
			View plain = adapter.getView(i, promotion, null);
			assertEquals(View.GONE, plain.findViewById(R.id.sales_promotion_card).getVisibility());
			assertEquals(View.VISIBLE, plain.findViewById(R.id.original_price_card).getVisibility());
			assertEquals("¥99", text(plain, R.id.tv_price));
			assertEquals(activity.getString(R.string.buy), text(plain, R.id.bt_buy));
			assertEquals(icons[i], resId((ImageView) plain.findViewById(R.id.image2)));
		}
		// a recycled row shows the card of its own branch again
		assertEquals(View.VISIBLE, adapter.getView(0, promotion, null).findViewById(R.id.sales_promotion_card).getVisibility());
	}

	private static NowHaveSetMealList.PackageType pack(String code, String originalPrice) {
		// PackageType is an inner class, so it is created through a NowHaveSetMealList instance.
		NowHaveSetMealList.PackageType p = new NowHaveSetMealList().new PackageType();
		p.packId = "1";
		p.packCode = code;
		p.packName = "套餐" + code;
		// Only the 250 entry is priced 199, so the promotion price differs from every plain price
		// of 99.
		p.packPrice = "250".equals(originalPrice) ? "199" : "99";
		p.originalPrice = originalPrice;
		return p;
	}

	private static int resId(ImageView image) {
		// Robolectric's shadow records which resource id the drawable was created from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}

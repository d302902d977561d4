/*
 * Drives login and each account screen through its real UI, starting each one the way the app
 * does. A test logs in by SMS code or through the login helper. It then rebuilds the home page's
 * account tab with myAccount and opens entries from it with open. Results are read from
 * AppSettings, from started intents, from toasts and from the views. writeAvatar puts a picture at
 * the per-customer path the account screens show, and MediaScanner answers the media-store call
 * made when the camera's output address is built.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrelor.keepcar.activity.*;
import com.belrelor.keepcar.commons.CheckLogin;
import com.belrelor.keepcar.fragment.MyAccountFragment;
import com.belrelor.keepcar.persistence.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Logging in and the account screens, each from the screen that opens it, against the in-process server. */
public class LoginAndAccountTest extends AppTestCase {

	@Test
	public void loginBySmsCodeSavesTheCustomerAndRoutesByPageMark() throws Exception {
		// The login screen is opened with pageMark "account", the same mark the avatar entry sends
		// when logged out.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("pageMark", "account")).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.phone);
		Button send = (Button) login.findViewById(R.id.send);
		// An empty phone is refused with one toast and a 10-digit number with another, before
		// anything is sent.
		send.performClick();
		assertEquals(login.getString(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
		phone.setText("1350000001");
		send.performClick();
		assertEquals(login.getString(R.string.phone_is_wrong), ShadowToast.getTextOfLatestToast());

		final List<String> labels = new ArrayList<String>();
		// The watcher records every label the send button shows, so the countdown can be followed
		// without reading timers.
		send.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { labels.add(s.toString()); }
		});
		phone.setText("13500000001");
		send.performClick();
		// The countdown is over once the button shows its original label again; its first label is
		// the resend text followed by "(".
		waitUntil(() -> labels.contains(login.getString(R.string.send_verificationcode)));
		assertTrue(labels.get(0).startsWith(login.getString(R.string.resend) + "("));
		assertNotNull(AppSettings.get(login, "smsid"));

		Button button = (Button) login.findViewById(R.id.login);
		EditText code = (EditText) login.findViewById(R.id.et_verification_code);
		// An empty code is refused on the device with its own toast, unlike a wrong code, which
		// the server refuses.
		button.performClick();
		assertEquals(login.getString(R.string.verification_code_is_wrong), ShadowToast.getTextOfLatestToast());
		// Reads the code the in-process server issued for this number.
		String right = server.lastCaptcha("13500000001");
		// Picks a code that is sure to be wrong: if the right code is 000000 it sends 111111,
		// otherwise 000000.
		code.setText(right.equals("000000") ? "111111" : "000000");
		button.performClick();
		waitUntil(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		// After a failed login the button must accept clicks again.
		assertTrue(button.isClickable());

		code.setText(right);
		button.performClick();
		waitUntil(login::isFinishing);
		// A successful login stores the customer's fields; the refer code is "KC" plus custId, so
		// custId 42 would give KC42.
		assertEquals("13500000001", AppSettings.get(login, "mobile"));
		assertNotNull(AppSettings.get(login, "custId"));
		assertEquals("0.0", AppSettings.get(login, "balance"));
		assertEquals("0", AppSettings.get(login, "awardCount"));
		assertEquals("普通会员", AppSettings.get(login, "memberLevel"));
		assertEquals("KC" + AppSettings.get(login, "custId"), AppSettings.get(login, "referCode"));
		// 新用户没有昵称：先去洗车偏好
		next(login, HabitActivity.class);
	}

	@Test
	public void myAccountPageShowsTheCustomerAndOpensEachEntry() throws Exception {
		// Each row holds the entry's view id, the pageMark the login screen gets when logged out,
		// the screen opened when logged in, and the pageMark expected on that intent (null for
		// none).
		Object[][] entries = {
				{ R.id.myphoto, "account", MyInfoActivity.class, null },
				{ R.id.count_card_package, "myaccount", MyCardPackageActivity.class, "myaccount" },
				{ R.id.remind, "remind", RemindActivity.class, null },
				{ R.id.buy_set_meal, "buy", BuyActivity.class, null },
				{ R.id.common_address2, "common_address", CommonAddressActivity.class, "common_address" },
				{ R.id.mygarage, "mygarage", MyGarageActivity.class, null },
				{ R.id.myvoucher, "voucher", MyVoucherActivity.class, "voucher" },
				{ R.id.wash_preference, "habit", HabitActivity.class, null },
				{ R.id.account_balance, "balance", AccountBalanceActivity.class, null } };
		View page = myAccount();
		Application app = RuntimeEnvironment.getApplication();
		// When logged out, balance and credit show a bare "0" with no unit, and the avatar is the
		// default picture, compared by width.
		assertEquals(app.getString(R.string.not_login), text(page, R.id.myname));
		assertEquals("0", text(page, R.id.account_balance));
		assertEquals("0", text(page, R.id.credit));
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_myphoto).getWidth(),
				avatar(page, R.id.myphoto).getWidth());
		for (Object[] entry : entries) {
			// Every entry sends a logged-out customer to login with its own mark; the card package
			// entry sends "myaccount".
			LoginActivity login = open(page, (Integer) entry[0], LoginActivity.class);
			assertEquals(entry[1], login.getIntent().getStringExtra("pageMark"));
		}
		page.findViewById(R.id.contact).performClick();
		// The contact dialog's call button must open the dialer on the support number and must not
		// place the call.
		ShadowDialog.getLatestDialog().findViewById(R.id.call_carowner).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.contact_phone_number), dial.getDataString());

		// writeAvatar must run after login because the file name comes from custId; a 7-pixel
		// picture can't be mistaken for the default.
		login("13500000002", "小五");
		writeAvatar(RuntimeEnvironment.getApplication(), 7);
		// The page is built again because the earlier view still shows the logged-out state.
		page = myAccount();
		assertEquals("小五", text(page, R.id.myname));
		assertEquals("普通会员", text(page, R.id.member_level));
		// Once logged in, amounts carry the unit, for example balance "0.0" shows as "0.0元".
		assertEquals("0.0元", text(page, R.id.account_balance));
		assertEquals("0元", text(page, R.id.credit));
		assertEquals(7, avatar(page, R.id.myphoto).getWidth());
		for (Object[] entry : entries) {
			page.findViewById((Integer) entry[0]).performClick();
			// Started activities are read from the application shadow because the fragment, not
			// the test's activity, starts them.
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) entry[2]).getName(), intent.getComponent().getClassName());
			assertEquals(entry[3], intent.getStringExtra("pageMark"));
		}

		// 被短暂盖住（暂停后恢复而未停止）：头像仍画得出来
		ActivityController<HomepageActivity> covered = Robolectric.buildActivity(HomepageActivity.class).setup();
		// The account tab is opened on a home page kept in a controller so that it can be paused
		// and resumed without being stopped.
		covered.get().findViewById(R.id.account).performClick();
		settle();
		covered.pause().resume();
		// The avatar bitmap must still be usable after this pause and resume.
		assertFalse(avatar(covered.get(), R.id.myphoto).isRecycled());
	}

	@Test
	public void accountBalanceShowsTheStoredBalance() throws Exception {
		login("13500000003", "余额");
		// The balance screen opens from the account entry while logged in, and shows the stored
		// "0.0" with a currency sign and unit.
		AccountBalanceActivity balance = open(myAccount(), R.id.account_balance, AccountBalanceActivity.class);
		assertEquals(balance.getString(R.string.title_balance), text(balance, R.id.title_text));
		assertEquals("¥ 0.0元", text(balance, R.id.tv_balance));
	}

	@Test
	public void myInfoEditsTheCustomerTakesAPhotoAndLogsOut() throws Exception {
		// 设备的外部存储已挂载（Robolectric 默认未挂载）
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("13500000004", "阿五");
		// Sex is set only on the device before the screen opens, and the screen must show it
		// selected.
		AppSettings.set(RuntimeEnvironment.getApplication(), "sex", "f");
		View page = myAccount();
		MyInfoActivity info = open(page, R.id.myphoto, MyInfoActivity.class);
		assertEquals("阿五", text(info, R.id.call_me));
		assertTrue(info.findViewById(R.id.sex_female).isSelected());
		assertFalse(info.findViewById(R.id.sex_male).isSelected());
		assertEquals("¥ 0.0元", text(info, R.id.tv_balance));
		assertEquals("13500000004", text(info, R.id.phone));

		// 拍照：相机写入头像文件（targetSdk 23：Android 先由媒体库为该文件给出 content 地址），再裁剪
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		info.findViewById(R.id.myphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Stands in for the camera writing its picture; a width of 40 sets it apart from the
		// cropped picture written later.
		Uri icon = Uri.fromFile(writeAvatar(info, 40));
		// The output address carries the avatar file's path as its "path" query, the way
		// MediaScanner.call builds it from its argument.
		assertEquals(icon.getPath(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path"));
		// A camera result starts a crop whose input and output are both the avatar file, so the
		// crop overwrites it in place.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(icon, crop.getData());
		assertEquals(icon, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes the crop's result; after the result arrives the avatar must be 15 wide and the
		// camera badge hidden.
		writeAvatar(info, 15);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(15, avatar(info, R.id.myphoto).getWidth());
		assertEquals(View.INVISIBLE, info.findViewById(R.id.iv_camera).getVisibility());

		// 相册：选中的图片再裁剪
		info.findViewById(R.id.myphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// A picked gallery image becomes the crop's input, while the output is still the avatar
		// file.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(info).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		assertEquals(icon, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		EditText name = (EditText) info.findViewById(R.id.call_me);
		// An empty nickname is refused with a toast before anything is sent.
		name.setText("");
		info.findViewById(R.id.right_text).performClick();
		assertEquals(info.getString(R.string.white_nickName), ShadowToast.getTextOfLatestToast());
		name.setText("五哥");
		// Choosing male clears female, so only one sex is ever selected.
		info.findViewById(R.id.sex_male).performClick();
		assertFalse(info.findViewById(R.id.sex_female).isSelected());
		info.findViewById(R.id.right_text).performClick();
		waitUntil(info::isFinishing);
		assertEquals("五哥", AppSettings.get(info, "nickName"));
		assertEquals("m", AppSettings.get(info, "sex"));

		info = open(page, R.id.myphoto, MyInfoActivity.class);
		// Logging out finishes the screen right away, with no wait for a server, and the account
		// page rebuilt afterwards shows the logged-out name.
		info.findViewById(R.id.logout).performClick();
		assertTrue(info.isFinishing());
		assertFalse(CheckLogin.isLogin(info));
		assertEquals(info.getString(R.string.not_login), text(myAccount(), R.id.myname));
		// 服务器已保存新昵称：再次登录直接进入个人信息
		LoginActivity again = logIn("13500000004", "account");
		assertEquals("五哥", AppSettings.get(again, "nickName"));
		next(again, MyInfoActivity.class);
	}

	@Test
	public void washHabitsSaveNameSexAndTwoParts() throws Exception {
		// Even with pageMark "home", a new customer without a nickname is sent to habits first.
		LoginActivity login = logIn("13500000005", "home");
		HabitActivity habit = next(login, HabitActivity.class);
		assertEquals(View.VISIBLE, habit.findViewById(R.id.rl_call_me).getVisibility());
		((EditText) habit.findViewById(R.id.tv_nickName)).setText("小习");
		habit.findViewById(R.id.sex_male).performClick();
		// Parts 0 and 4 are stored as their labels joined by a comma.
		pick(habit, 0);
		pick(habit, 4);
		habit.findViewById(R.id.right_text).performClick();
		waitUntil(habit::isFinishing);
		assertEquals("小习", AppSettings.get(habit, "nickName"));
		assertEquals("m", AppSettings.get(habit, "sex"));
		assertEquals("轮胎,玻璃", AppSettings.get(habit, "washFavorite"));
		// The first-run flag is stored with its own key as its value.
		assertEquals("isFirst_habit", AppSettings.get(habit, "isFirst_habit"));

		// Opened from the account page, the screen hides the photo, name and sex rows but still
		// loads the stored name and sex.
		habit = open(myAccount(), R.id.wash_preference, HabitActivity.class);
		for (int id : new int[] { R.id.rl_photo, R.id.rl_call_me, R.id.rl_sex }) {
			assertEquals(View.GONE, habit.findViewById(id).getVisibility());
		}
		assertEquals("小习", text(habit, R.id.tv_nickName));
		assertTrue(habit.findViewById(R.id.sex_male).isSelected());
		GridView grid = (GridView) habit.findViewById(R.id.habit);
		// The grid has six parts, and only the stored ones, 0 and 4, are drawn in white.
		for (int i = 0; i < 6; i++) {
			int color = ((TextView) grid.getChildAt(i)).getCurrentTextColor();
			assertEquals(i == 0 || i == 4 ? Color.WHITE : Color.BLACK, color);
		}
	}

	@Test
	public void remindersSaveEachSwitchAndSetJPush() throws Exception {
		login("13500000006", "提醒");
		View page = myAccount();
		RemindActivity remind = open(page, R.id.remind, RemindActivity.class);
		View items = remind.findViewById(R.id.remind_item);
		// The sub-switches stay hidden until the master switch is turned on.
		assertEquals(View.INVISIBLE, items.getVisibility());
		remind.findViewById(R.id.total_remind).performClick();
		assertEquals(View.VISIBLE, items.getVisibility());
		// Switches are stored as the strings "True" and "False"; with only the master on, push
		// stays stopped.
		assertEquals("True", AppSettings.get(remind, "totalRemind"));
		assertTrue(JPushInterface.isPushStopped(remind));
		// Turning on the technician switch as well resumes push.
		remind.findViewById(R.id.technician_service_status).performClick();
		assertEquals("True", AppSettings.get(remind, "technicianServiceStatus"));
		assertFalse(JPushInterface.isPushStopped(remind));
		// Two clicks on the sunny switch turn it on and then off, so "False" is stored.
		remind.findViewById(R.id.sunny_remind).performClick();
		remind.findViewById(R.id.sunny_remind).performClick();
		assertEquals("False", AppSettings.get(remind, "sunnyRemind"));
		remind.findViewById(R.id.days_not_wash).performClick();
		// Turning the master off hides the sub-switches and stops push again; consumerConfirm was
		// never touched yet is stored as "False".
		remind.findViewById(R.id.total_remind).performClick();
		assertEquals(View.INVISIBLE, items.getVisibility());
		assertEquals("False", AppSettings.get(remind, "totalRemind"));
		assertEquals("True", AppSettings.get(remind, "daysNotWash"));
		assertEquals("False", AppSettings.get(remind, "consumerConfirm"));
		assertTrue(JPushInterface.isPushStopped(remind));

		// 重新打开：总开关关闭时子开关不读取，打开总开关后恢复
		remind = open(page, R.id.remind, RemindActivity.class);
		ToggleButton technician = (ToggleButton) remind.findViewById(R.id.technician_service_status);
		assertFalse(technician.isChecked());
		remind.findViewById(R.id.total_remind).performClick();
		assertTrue(technician.isChecked());
		assertTrue(((ToggleButton) remind.findViewById(R.id.days_not_wash)).isChecked());
		assertFalse(((ToggleButton) remind.findViewById(R.id.sunny_remind)).isChecked());
		assertFalse(JPushInterface.isPushStopped(remind));
	}

	/** The account tab of the home page of a later run: the page's own view. */
	private static View myAccount() throws Exception {
		// Clears the queue of started activities so that a following getNextStartedActivity sees
		// only what the new page starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		markLaterRun();
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		home.findViewById(R.id.account).performClick();
		// Lets the tab switch finish so the account fragment is attached before the fragments are
		// searched.
		settle();
		for (Fragment fragment : home.getFragmentManager().getFragments()) {
			if (fragment instanceof MyAccountFragment) {
				return fragment.getView();
			}
		}
		// A missing account fragment fails the test here rather than with a later
		// NullPointerException.
		throw new AssertionError("no account page");
	}

	/** Clicks that entry of the account page and shows the screen it starts. */
	private static <T extends Activity> T open(View page, int id, Class<T> type) {
		page.findViewById(id).performClick();
		// The page's context is the home page hosting it, and that activity is where the started
		// intent is queued.
		return next((Activity) page.getContext(), type);
	}

	static void pick(HabitActivity habit, int position) {
		GridView grid = (GridView) habit.findViewById(R.id.habit);
		// The position is passed as the item id as well, so the habit grid sees the same click a
		// tap on that cell makes.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Holds only when the ImageView shows a BitmapDrawable.
	 */
	private static Bitmap avatar(Object screen, int id) {
		return ((BitmapDrawable) ((ImageView) find(screen, id)).getDrawable()).getBitmap();
	}

	private static View find(Object screen, int id) {
		// The screen is either a View or an Activity; any other type fails the cast.
		return screen instanceof View ? ((View) screen).findViewById(id) : ((Activity) screen).findViewById(id);
	}

	/** The device's media store, as far as Android's scan of a camera's file address needs it. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns an external files address with the argument appended as the "path" query;
			// test 4 reads the avatar file's path back from it.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external").buildUpon()
					.appendQueryParameter("path", arg).build());
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a square picture of that size where the app keeps the logged-in customer's avatar. */
	private static File writeAvatar(Context context, int size) throws Exception {
		// The file goes in the external "icon" folder and is named after the stored custId, so a
		// customer must be logged in first.
		File file = new File(context.getExternalFilesDir("icon"), AppSettings.get(context, "custId") + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank size-by-size ARGB bitmap as PNG; the tests compare only its width.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

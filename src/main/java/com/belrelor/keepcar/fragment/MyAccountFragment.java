/*
 * Shows the account page: onCreateView inflates the layout and makes this fragment the click
 * listener for each entry. onStart runs every time the page becomes visible; it reads the login
 * state and the stored profile values from AppSettings and fills in the name, level, balance,
 * award and avatar, or resets them to defaults when logged out. onClick routes by view id using
 * the isLogin value cached by the last onStart, opening either the target activity or
 * LoginActivity with a pageMark extra. The contact row opens a full-width dialog at the bottom of
 * the screen that can start the phone dialer. onStop recycles the avatar bitmap, and onDestroy
 * dismisses a dialog still showing.
 */
package com.belrelor.keepcar.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.AccountBalanceActivity;
import com.belrelor.keepcar.activity.BuyActivity;
import com.belrelor.keepcar.activity.CommonAddressActivity;
import com.belrelor.keepcar.activity.HabitActivity;
import com.belrelor.keepcar.activity.LoginActivity;
import com.belrelor.keepcar.activity.MyCardPackageActivity;
import com.belrelor.keepcar.activity.MyGarageActivity;
import com.belrelor.keepcar.activity.MyInfoActivity;
import com.belrelor.keepcar.activity.MyVoucherActivity;
import com.belrelor.keepcar.activity.RemindActivity;
import com.belrelor.keepcar.commons.CheckLogin;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyAccountFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view kept so initView can look up the children after inflation.
	 */
	private View view;

	private CircleImageView myPhoto;
	private TextView myName, member_level, account_balance, credit;
	private LinearLayout buy_set_meal, commonAddress, mygarage, count_card_package;
	private RelativeLayout wash_preference, remind, contact;
	private LinearLayout myVoucher;
	/**
	 * Cached by onStart and read by onClick; it is a boxed Boolean, so it stays null until the
	 * first onStart.
	 */
	private Boolean isLogin;
	private String custId; // 客户ID
	/**
	 * Holds the last decoded avatar or default icon so that onStop can recycle it.
	 */
	private Bitmap bitmap;
	/**
	 * Holds the contact dialog; loadDialog replaces it and onDestroy dismisses it.
	 */
	private Dialog dialog;
	private RelativeLayout rl_balance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_myaccount, null, false);
		// 控件初始化
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on each start, so coming back from LoginActivity or a profile page shows fresh
		// values.
		isLogin = CheckLogin.isLogin(getActivity());

		if (isLogin) {
			custId = AppSettings.get(getActivity(), "custId");
			String nick_name = AppSettings.get(getActivity(), "nickName");// 昵称
			String memberLevel = AppSettings.get(getActivity(), "memberLevel");// 会员等级
			String balance = AppSettings.get(getActivity(), "balance");// 账户余额
			String awardCount = AppSettings.get(getActivity(), "awardCount");// 累计奖励
			// 用户头像处理
			loadIcon();

			// 用户名处理
			if (TextUtils.isEmpty(nick_name)) {
				// An empty nickname falls back to the stored custName.
				myName.setText(AppSettings.get(getActivity(), "custName"));
			} else {
				myName.setText(nick_name);
			}

			// 会员等级处理
			member_level.setText(memberLevel);

			// 账户余额处理
			if (!Commons.isNull(balance)) {
				// Balance is shown with the yuan string appended, so 12.5 becomes 12.5 followed by
				// that suffix; when Commons.isNull holds, the label keeps its previous text.
				account_balance.setText(String.format("%s%s", balance, getString(R.string.yuan)));
			}

			// 累计奖励处理
			if (!Commons.isNull(awardCount)) {
				// The accumulated award uses the same formatting and the same rule for a null
				// value.
				credit.setText(String.format("%s%s", awardCount, getString(R.string.yuan)));
			}
		} else {
			// Logged out: every field goes back to a default, so values shown for an earlier login
			// are replaced.
			myName.setText(getResources().getString(R.string.not_login));
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_myphoto);
			if (bitmap != null) {
				myPhoto.setImageBitmap(bitmap);
			} else {
				myPhoto.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_myphoto));
			}
			member_level.setText("");
			// Balance and award show the zero string rather than staying blank.
			account_balance.setText(getResources().getString(R.string.zero));
			credit.setText(getResources().getString(R.string.zero));
		}
	}

	// 初始化控件
	private void initView() {
		myPhoto = (CircleImageView) view.findViewById(R.id.myphoto);
		myName = (TextView) view.findViewById(R.id.myname);// 用户名
		member_level = (TextView) view.findViewById(R.id.member_level);// 会员等级
		account_balance = (TextView) view.findViewById(R.id.account_balance);// 账号余额
		credit = (TextView) view.findViewById(R.id.credit);// 累计奖励

		buy_set_meal = (LinearLayout) view.findViewById(R.id.buy_set_meal);// 购买套餐
		commonAddress = (LinearLayout) view.findViewById(R.id.common_address2);// 常用地址
		mygarage = (LinearLayout) view.findViewById(R.id.mygarage);// 我的车库
		myVoucher = (LinearLayout) view.findViewById(R.id.myvoucher);// 我的抵用券
		wash_preference = (RelativeLayout) view.findViewById(R.id.wash_preference);// 习惯设置
		remind = (RelativeLayout) view.findViewById(R.id.remind);// 患车日提醒
		contact = (RelativeLayout) view.findViewById(R.id.contact);// 联系车主

		count_card_package = (LinearLayout) view.findViewById(R.id.count_card_package);// 洗车卡计次套餐

		// Each entry, including the balance text itself, is dispatched through onClick by view id.
		commonAddress.setOnClickListener(this);
		remind.setOnClickListener(this);
		myPhoto.setOnClickListener(this);
		buy_set_meal.setOnClickListener(this);
		mygarage.setOnClickListener(this);
		wash_preference.setOnClickListener(this);
		count_card_package.setOnClickListener(this);
		contact.setOnClickListener(this);
		myVoucher.setOnClickListener(this);
		account_balance.setOnClickListener(this);
	}

	// 设置头像
	private void loadIcon() {
		// The avatar file is keyed by custId under the app's external files "icon" directory.
		// getExternalFilesDir returns null when external storage is unavailable; the default
		// icon is shown then.
		if (getActivity().getExternalFilesDir("icon") == null) {
			myPhoto.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_myphoto));
			return;
		}
		// custId is read in onStart before this method is called, so the file name follows the
		// customer who is logged in.
		File file = new File(getActivity().getExternalFilesDir("icon").getAbsolutePath() + File.separatorChar + custId
				+ ".jpg");
		try {
			// A missing file is created empty; decoding an empty file gives a null bitmap, which
			// selects the default icon below.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e1) {
			// If creation fails, the error is printed and the exists check below falls through to
			// the default icon.
			e1.printStackTrace();
		}
		if (file.exists()) {
			try {
				// The file is read through the content resolver with a file Uri; an IOException
				// from opening or closing is printed and leaves the current photo in place.
				InputStream in = getActivity().getContentResolver().openInputStream(Uri.fromFile(file));
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					myPhoto.setImageBitmap(bitmap);
				} else {
					myPhoto.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_myphoto));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			myPhoto.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_myphoto));
		}
	}

	// 控件单击处理
	@Override
	public void onClick(View v) {
		// Routing uses isLogin as cached by the last onStart.
		switch (v.getId()) {
		case R.id.myphoto:// 用户头像
			// Declared in the first case, this variable is in scope for the whole switch, and each
			// later case assigns it before use.
			Intent intent;
			if (isLogin) {
				intent = new Intent(getActivity(), MyInfoActivity.class);// 个人信息界面
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);// 登录界面
				intent.putExtra("pageMark", "account");
			}
			startActivity(intent);
			break;

		case R.id.count_card_package:// 洗车卡计次套餐
			if (isLogin) {
				intent = new Intent(getActivity(), MyCardPackageActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			// pageMark is set after the branch, so the target page receives it as well as
			// LoginActivity; common_address and voucher do the same.
			intent.putExtra("pageMark", "myaccount");
			startActivity(intent);
			break;
		case R.id.remind:// 患车日提醒
			if (isLogin) {
				intent = new Intent(getActivity(), RemindActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("pageMark", "remind");
			}
			startActivity(intent);
			break;

		case R.id.buy_set_meal:// 购买套餐
			if (isLogin) {
				intent = new Intent(getActivity(), BuyActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("pageMark", "buy");
			}
			startActivity(intent);
			break;
		case R.id.common_address2:// 常用地址
			if (isLogin) {
				intent = new Intent(getActivity(), CommonAddressActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			intent.putExtra("pageMark", "common_address");
			startActivity(intent);
			break;
		case R.id.mygarage:// 我的车库
			if (isLogin) {
				intent = new Intent(getActivity(), MyGarageActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				// A garage tap while logged out carries both a mark and a pageMark extra.
				intent.putExtra("mark", "mygarage");
				intent.putExtra("pageMark", "mygarage");
			}
			startActivity(intent);
			break;
		case R.id.myvoucher:// 我的抵用券
			if (isLogin) {
				intent = new Intent(getActivity(), MyVoucherActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			intent.putExtra("pageMark", "voucher");
			startActivity(intent);
			break;
		case R.id.wash_preference:// 习惯设置
			// 判断是否已登录。已登录则跳转，未登录则先登录
			if (isLogin) {
				intent = new Intent(getActivity(), HabitActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("pageMark", "habit");
				startActivity(intent);
			}
			break;
		case R.id.account_balance:// 账户余额
			if (isLogin) {
				intent = new Intent(getActivity(), AccountBalanceActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("pageMark", "balance");
			}
			startActivity(intent);
			break;
		case R.id.contact:
			// The contact dialog needs no login.
			loadDialog();
			break;
		}
	}

	// 设置联系电话界面窗口属性
	private void loadDialog() {
		// Any contact dialog already showing is dismissed first, so repeated taps do not stack
		// dialogs.
		shutDialog();
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact, null, false);
		dialog = new Dialog(getActivity(), R.style.Custom_dialog);
		dialog.setContentView(view);
		Button call_carowner = (Button) view.findViewById(R.id.call_carowner);// 拨打车主专线
		Button cancel = (Button) view.findViewById(R.id.cancel);// 取消

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog window is stretched to the full screen width in pixels and anchored to the
		// bottom edge.
		lp.width = dm.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style);

		call_carowner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the configured number filled in; the user
				// still places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone_number)));
				startActivity(intent);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog, and the dialog field keeps pointing to it.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 关闭对话框
	private void shutDialog() {
		// Dismisses and drops the dialog only when it is showing and the activity is not
		// finishing; otherwise the field is left as it is and loadDialog overwrites it.
		if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The contact dialog goes with the screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The bitmap is recycled when the fragment stops. onStart decodes it again, so the views
		// never keep a recycled bitmap after starting again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}

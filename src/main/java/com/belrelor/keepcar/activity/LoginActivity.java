/*
 * Signs a user in with a phone number and an SMS verification code, saves the returned profile
 * locally, then opens a follow-up screen. A tap on send checks the number, posts it to the
 * verification-code endpoint and, on a "2" reply, stores the smsid and starts a background
 * countdown that keeps the button disabled. A tap on login posts the phone, code and optional
 * invite and employee codes. A "1" reply with a result saves each profile field through
 * AppSettings. The screen then picks its next activity from the pageMark extra and the saved
 * nickname, and finishes.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.Login;
import com.belrelor.keepcar.model.Mobile;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * One listener, this activity, handles the back, send and login views; initUI wires them after the
 * layout is set.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{

	private EditText phone, et_verification_code, invite_coder, employee_number;
	private Button send, login;
	private String phoneNumber;
	/**
	 * Created during construction on the main thread, so the runnables the countdown thread posts
	 * through it run on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the resend countdown; the countdown thread decrements it and puts it back to
	 * 60 when the loop ends.
	 */
	private int time = 60;
	/**
	 * Last parsed verification-code reply; its smsid is saved only when its code is "2".
	 */
	private Mobile mobile;
	/**
	 * Holds the verification-code URL only; the login branch builds its own local url instead.
	 */
	private String url;
	/**
	 * Read once from the launching intent in onCreate; after a login it selects the next screen. A
	 * null or unknown value matches no branch, so the screen just closes.
	 */
	private String pageMark;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
		// 获取传入的intent对象
		Intent intent = getIntent();
		pageMark = intent.getStringExtra("pageMark");
		
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked view's id; views without a case are ignored.
		switch (v.getId())
		{
			case R.id.left_button:
				finish();
				break;
			case R.id.send:
				phoneNumber = phone.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber))
				{
					ToastUtils.showToast(this, R.string.phone_not_null);
					return;
				}

				// Only the length is checked: a 10-character entry is rejected here, while any 11
				// characters pass to the server.
				if (phoneNumber.length() != 11)
				{
					ToastUtils.showToast(this, R.string.phone_is_wrong);
					return;
				}
				
				// Disabled before the request so repeated taps cannot send twice; each callback
				// path, or the countdown, restores it.
				send.setClickable(false);
				send.setBackgroundColor(Color.GRAY);
				url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.VERIFICATION_CODE);
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("mobile", phoneNumber);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						send.setBackgroundColor(getResources().getColor(R.color.title_bg));
						send.setClickable(true);
						AppProfile.developmentLog("exception: \n" + error);
						ToastUtils.showToast(LoginActivity.this, R.string.failed);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						AppProfile.developmentLog("Exec http post response: %s", responseInfo);
						// A reply that is not valid JSON skips parsing and shows no toast; the
						// lines below just re-enable the button.
						if (Commons.isValidJSON(responseInfo.result))
						{
							Gson gson = new Gson();
							mobile = gson.fromJson(responseInfo.result, Mobile.class);
							// The code is compared as a string, so only the exact text "2" starts
							// the countdown and stores the smsid.
							if("2".equals(mobile.code)){
								countdown();
								AppSettings.set(LoginActivity.this, "smsid", mobile.smsid);
								return;
							}else {
								// Any other code is shown to the user as "code : msg".
								ToastUtils.showToast(LoginActivity.this, mobile.code+" : "+mobile.msg);
							}
						}
						// Re-enables the button unless a code was sent; then the countdown
						// re-enables it when it ends.
						send.setBackgroundColor(getResources().getColor(R.color.title_bg));
						send.setClickable(true);
					}
				});
				break;
			case R.id.login:
				String currentPhone = phone.getText().toString().trim();
				String verificationCode = et_verification_code.getText().toString().trim();
				String inviteCode = invite_coder.getText().toString().trim();
				String employeeNumber = employee_number.getText().toString().trim();
				// Only phone and verification code are required; an empty phone also gets the
				// verification-code message.
				if(TextUtils.isEmpty(currentPhone)||TextUtils.isEmpty(verificationCode)){
					ToastUtils.showToast(this, R.string.verification_code_is_wrong);
					return;
				}
				
				// The dialog is shown here and removed first in every callback; failure paths
				// re-enable the button, while success closes the screen.
				login.setClickable(false);
				showProgressDialog(R.string.loading);
				HttpUtils utils = new HttpUtils();
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("mobile", currentPhone);
				rp.addBodyParameter("captcha",verificationCode);
				// Blank optional codes are left out of the request entirely rather than sent as
				// empty values.
				if(!TextUtils.isEmpty(inviteCode)){
					rp.addBodyParameter("referCode",inviteCode);
				}
				if(!TextUtils.isEmpty(employeeNumber)){
					rp.addBodyParameter("empCode",employeeNumber);
				}
				
				String url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.LOGIN);
				
				utils.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>()
				{
					// Set in onSuccess before save2Local runs, because save2Local reads the parsed
					// result from this field.
					private Login loginBean;
					@Override
					public void onFailure(HttpException error, String msg)
					{
						removeDialog();
						login.setClickable(true);
						AppProfile.developmentLog("exception: \n" + error);
						ToastUtils.showToast(LoginActivity.this, R.string.login_failed);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						removeDialog();
						if (responseInfo.result != null && Commons.isValidJSON(responseInfo.result))
						{
							Gson gson = new Gson();
							loginBean = gson.fromJson(responseInfo.result, Login.class);
							// Both checks are needed: save2Local and the nickname lookup
							// dereference result, so a "1" reply with no result is still treated
							// as a failure.
							if (!"1".equals(loginBean.returnCode) || loginBean.result == null)
							{
								login.setClickable(true);
								ToastUtils.showToast(LoginActivity.this, R.string.login_failed);
								return;
							}
							//保存用户信息至本地
							save2Local();
							// Read after saving; in most branches an empty nickname sends the user
							// to HabitActivity instead of the requested page.
							String nickName = loginBean.result.nickName;
							
							// Comparing from the string literal keeps a null pageMark from
							// throwing; it simply matches no branch.
							if("home".equals(pageMark)){//来自首页
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									startActivity(new Intent(LoginActivity.this,AddOrderActivity.class));
								}
							}else if("account".equals(pageMark)){//跳转到我的
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到我的信息页面
									startActivity(new Intent(LoginActivity.this,MyInfoActivity.class));
								}
							}else if("habit".equals(pageMark)){
								// The habit entry opens HabitActivity whether or not a nickname
								// exists.
								startActivity(new Intent(LoginActivity.this,HabitActivity.class));
							}else if("balance".equals(pageMark)){
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到账号余额页面
									startActivity(new Intent(LoginActivity.this,AccountBalanceActivity.class));
								}
							}else if("common_address".equals(pageMark)){
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到常用地址页面
									startActivity(new Intent(LoginActivity.this,CommonAddressActivity.class).putExtra("pageMark", pageMark));
								}
							}else if("mygarage".equals(pageMark)){
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到我的车库页面
									startActivity(new Intent(LoginActivity.this,MyGarageActivity.class));
								}
							}else if("voucher".equals(pageMark)){
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到我的优惠券
									startActivity(new Intent(LoginActivity.this,MyVoucherActivity.class).putExtra("pageMark", pageMark));
								}
							}else if("remind".equals(pageMark)){
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到提醒页面
									startActivity(new Intent(LoginActivity.this,RemindActivity.class));
								}
							}else if("mycoupons".equals(pageMark)){//跳转到我的优惠券
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									//跳转到我的优惠券
									startActivity(new Intent(LoginActivity.this,MyCouponsActivity.class));
								}
							}else if("orderfragment".equals(pageMark)){//跳转到订单
								// The order entry ignores the nickname and reopens
								// HomepageActivity with index 1.
								Intent orderIntent = new Intent(LoginActivity.this,HomepageActivity.class);
								orderIntent.putExtra("index", 1);
								startActivity(orderIntent);
							}else if("buy".equals(pageMark)){//跳转到购买
								if(TextUtils.isEmpty(nickName)){
									//跳转至习惯接收页面
									startActivity(new Intent(LoginActivity.this,HabitActivity.class));
								}else{
									startActivity(new Intent(LoginActivity.this,BuyActivity.class));
								}
							}
							// Runs for every pageMark, including unmatched ones, so the login
							// screen is removed once a session is saved.
							finish();
						}
						else
						{
							login.setClickable(true);
							ToastUtils.showToast(LoginActivity.this, R.string.login_failed);
						}
					}

					/**
					 * 保存用户信息至本地
					 */
					private void save2Local()
					{
						// Every value is stored as a string; numeric fields are converted with
						// String.valueOf, and balance by string concatenation.
						AppSettings.set(LoginActivity.this, "custId", loginBean.result.custId);
						AppSettings.set(LoginActivity.this, "custName", loginBean.result.custName);
						AppSettings.set(LoginActivity.this, "nickName", loginBean.result.nickName);
						AppSettings.set(LoginActivity.this, "sex", loginBean.result.sex);
						AppSettings.set(LoginActivity.this, "age", String.valueOf(loginBean.result.age));
						AppSettings.set(LoginActivity.this, "mobile", loginBean.result.mobile);
						AppSettings.set(LoginActivity.this, "plateNumbers", loginBean.result.plateNumbers);
						AppSettings.set(LoginActivity.this, "balance", loginBean.result.balance+"");
						AppSettings.set(LoginActivity.this, "partWash", String.valueOf(loginBean.result.partWash));
						AppSettings.set(LoginActivity.this, "allWash", String.valueOf(loginBean.result.allWash));
						AppSettings.set(LoginActivity.this, "highWax", String.valueOf(loginBean.result.highWax));
						AppSettings.set(LoginActivity.this, "commWax", String.valueOf(loginBean.result.commWax));
						AppSettings.set(LoginActivity.this, "referCode", loginBean.result.referCode);
						AppSettings.set(LoginActivity.this, "awardCount", String.valueOf(loginBean.result.awardCount));
						AppSettings.set(LoginActivity.this, "position", loginBean.result.position);
						AppSettings.set(LoginActivity.this, "washFavorite", loginBean.result.washFavorite);
						AppSettings.set(LoginActivity.this, "wechatNumber", loginBean.result.wechatNumber);
						AppSettings.set(LoginActivity.this, "memberLevel", loginBean.result.memberLevel);
						AppSettings.set(LoginActivity.this, "captcha", String.valueOf(loginBean.result.captcha));
					}
				});

		}
	}

	/**
	 * Started only after the server reports the code as sent; the send button stays disabled for
	 * the whole run.
	 */
	private void countdown()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Runs on a background thread and sleeps one second per step, so the label counts
				// 59 down to 0 over about 60 seconds, or stops once the screen is finishing. Every
				// view change is posted through mHandler because views may only be touched on the
				// main thread.
				while (time > 0 && !isFinishing())
				{
					time--;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							send.setClickable(false);
							send.setBackgroundColor(Color.GRAY);
							send.setText(getResources().getString(R.string.resend) + "(" + time + ")");
						}
					});
					// Sleeping off the main thread keeps the interface responsive during the
					// one-second steps.
					SystemClock.sleep(1000);
				}
				// Runs whether the loop ran out or stopped because the activity is finishing,
				// restoring the label, colour and click state.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						send.setText(R.string.send_verificationcode);
						send.setBackgroundColor(getResources().getColor(R.color.title_bg));
						send.setClickable(true);
					}
				});
				// Resets only after the loop ends; the send button stays disabled until then, so no
				// second countdown shares the counter.
				time = 60;
			}
		}).start();
	}

	/**
	 * Must run after setContentView, because every findViewById here looks in that layout.
	 */
	private void initUI()
	{
		TextView back = (TextView) findViewById(R.id.left_button);
		TextView title = (TextView) findViewById(R.id.title_text);
		// Clears any icons around the title text so only the white quick-login label shows.
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.quick_login);
		title.setTextColor(Color.WHITE);
		phone = (EditText) findViewById(R.id.phone);
		send = (Button) findViewById(R.id.send);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		invite_coder = (EditText) findViewById(R.id.invite_coder);
		employee_number = (EditText) findViewById(R.id.employee_number);
		login = (Button) findViewById(R.id.login);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		login.setOnClickListener(this);
	}
	
}

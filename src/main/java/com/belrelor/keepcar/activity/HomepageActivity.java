/*
 * Hosts the app's main screen. On the first launch it shows four swipeable welcome images. On
 * later launches, or after the welcome's start button, it loads a layout with four bottom tabs
 * whose fragments are swapped in one container. The tab index comes from the intent's "index"
 * extra, both at creation and when the activity is brought back with a new intent, and
 * setTabSelection is the single place that switches tab fragments, icons and title. Whichever
 * screen shows, a connected device also posts an update check, and a newer server version opens a
 * bottom dialog whose confirm button starts the download.
 */
package com.belrelor.keepcar.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.WelcomeAdapter;
import com.belrelor.keepcar.application.KeepCarApplication;
import com.belrelor.keepcar.asynctask.DownloadTask;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.CheckLogin;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.fragment.HomepageFragment;
import com.belrelor.keepcar.fragment.MyAccountFragment;
import com.belrelor.keepcar.fragment.OrderFragment;
import com.belrelor.keepcar.fragment.SettingsFragment;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.UpdateResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomepageActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private FragmentManager fragmentManager;
	/**
	 * Each tab fragment stays null until its tab is first selected. After that it is kept and only
	 * hidden or shown, so it is not recreated when the user switches tabs.
	 */
	private HomepageFragment homepageFragment;
	private OrderFragment orderFragment;
	private MyAccountFragment myAccountFragment;
	private SettingsFragment settingsFragment;
	private ImageView titleImage;
	private TextView title;
	/**
	 * The left title button showing the city. It stays null until init runs, which onNewIntent
	 * uses to tell the welcome pages from the tab layout.
	 */
	private TextView back;
	private TextView homepage;
	private TextView order;
	private TextView account;
	private TextView settings;
	private TextView text;
	private Button cancel;
	private Button confirm;
	/**
	 * Download address from the update response. It is set only when a newer version is offered,
	 * and read when confirm is tapped.
	 */
	private String appUrl;
	private View divide;
	private TextView start;
	private DownloadTask downloadTask;
	/**
	 * Tab to select, 0 to 3, from the intent's "index" extra. It is kept so the welcome start
	 * button can open that tab later.
	 */
	private int index = 0;
	/**
	 * Update endpoint, kept as a field so the request callback can log it.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		
		//是否第一次启动
		KeepCarApplication keepCarApplication = (KeepCarApplication) getApplication();
		SharedPreferences.Editor editor = keepCarApplication.getSp().edit();
		// getBoolean defaults to true, so a missing key counts as the first run. The flag is
		// committed before the welcome pages load, so they appear on one launch only, even if the
		// user leaves them early.
		if(keepCarApplication.getSp().getBoolean("isfirstrun", true)){
			editor.putBoolean("isfirstrun", false);
			editor.commit();
			loadWelcome();
		}else {		
			// Example: an intent with index 1 opens the order tab directly, and without the extra
			// the home tab (0) opens.
			index = getIntent().getIntExtra("index", 0);
			loadHomePage(index);			
		}
		
		/**check & upgrade*/
		checkAndUpgradeApp();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (back == null) {
			// The welcome pages are still shown; their start button opens the tab asked for.
			index = getIntent().getIntExtra("index", 0);
			return;
		}
		// ServiceCityActivity brings this page back, so the title shows the saved city again.
		back.setText(((KeepCarApplication) getApplication()).getSp().getString("city", getResources().getString(R.string.beijing)));
		index = getIntent().getIntExtra("index", 0);
		setTabSelection(index);
	}
	
	private void loadWelcome() {
		setContentView(R.layout.activity_welcome);
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		start = (TextView) findViewById(R.id.start);
		start.setVisibility(View.INVISIBLE);
		
		// Four pages, and onPageSelected treats position 3, the last one, as the end of the tour.
		int pics[] = { R.drawable.welcome1,R.drawable.welcome2,R.drawable.welcome3,R.drawable.welcome4};
		List<ImageView> lists = new ArrayList<ImageView>();
		ImageView imageView;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for(int i=0;i<pics.length;i++){
			imageView = new ImageView(this);
			imageView.setLayoutParams(mParams);
			imageView.setImageResource(pics[i]);
			lists.add(imageView);
		}
		WelcomeAdapter adapter = new WelcomeAdapter(lists);
		vp.setAdapter(adapter);
		// The start button stays invisible until the last page is reached, and then opens the tab
		// saved in index.
		start.setOnClickListener(this);
		vp.setOnPageChangeListener(this);
	}

	private void loadHomePage(int index) {
		// init must follow setContentView because it looks up views of this layout, and must
		// precede setTabSelection, which dereferences those views.
		setContentView(R.layout.activity_homepage);
		init();		
		setTabSelection(index);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause below, so the push SDK is told when this screen
		// enters and leaves the foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void checkAndUpgradeApp(){
		// Without a connection the update check is skipped without any message.
		if(Commons.isNetworkAvailable(this)){
			checkNewVersion();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			//打开服务城市页面
			startActivity(new Intent(HomepageActivity.this,ServiceCityActivity.class));
			break;
		case R.id.start:
			// Reached only from the welcome layout: it replaces that layout with the tab layout
			// and opens the saved tab.
			loadHomePage(index);
			break;
		case R.id.homepage:
			//首页, 默认
			setTabSelection(0);
			break;
			
		case R.id.order:
			//检查登录
			if(CheckLogin.isLogin(HomepageActivity.this)){
				setTabSelection(1);
			}else{
				//跳转页面
				Intent intent = new Intent(HomepageActivity.this,LoginActivity.class);
				intent.putExtra("pageMark", "orderfragment");
				startActivity(intent);
			}
			break;
			
		case R.id.account:
			setTabSelection(2);
			break;
			
		case R.id.settings:
			setTabSelection(3);
			break;
		
		case R.id.cancel:
			removeDialog();
			break;
			
		case R.id.confirm:
			removeDialog();
			// An empty appUrl means no download. Otherwise a DownloadTask fetches the package in
			// the background, given the application context rather than the activity.
			if(!TextUtils.isEmpty(appUrl)){
				downloadTask = new DownloadTask();
				downloadTask.setContext(getApplicationContext());
				downloadTask.execute(appUrl);
			}
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * @param index
	 */
	private void setTabSelection(int index) {
		// The same centred params get tab-specific vertical margins in pixels and are applied to
		// either the title image or the title text.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		// 每次选中之前先清楚掉上次的选中状态
		Drawable homeNormal = getResources().getDrawable(R.drawable.ic_home);
		// All four normal icons are prepared up front, and each case below puts the selected icon
		// on its own tab and the normal ones on the other three. setBounds is needed because
		// setCompoundDrawables draws with the drawable's existing bounds.
		homeNormal.setBounds(0, 0, homeNormal.getMinimumWidth(), homeNormal.getMinimumHeight());
		
		Drawable orderNormal = getResources().getDrawable(R.drawable.ic_order);
		orderNormal.setBounds(0, 0, orderNormal.getMinimumWidth(), orderNormal.getMinimumHeight());
		
		Drawable myInfoNormal = getResources().getDrawable(R.drawable.ic_my_info);
		myInfoNormal.setBounds(0, 0, myInfoNormal.getMinimumWidth(), myInfoNormal.getMinimumHeight());
		
		Drawable moreNormal = getResources().getDrawable(R.drawable.ic_more);
		moreNormal.setBounds(0, 0, moreNormal.getMinimumWidth(), moreNormal.getMinimumHeight());
		
		// Fetched on the first tab switch and reused afterwards.
		if(fragmentManager == null){
			fragmentManager = getFragmentManager();
		}
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after the
		// commit. An index outside 0 to 3 matches no case, so every tab ends up hidden and the
		// icons and title stay as they were.
		hideFragments(transaction);
		switch (index) {
		case 0:
			Drawable homeSelected = getResources().getDrawable(R.drawable.ic_home_click);
			homeSelected.setBounds(0, 0, homeSelected.getMinimumWidth(), homeSelected.getMinimumHeight());
			homepage.setCompoundDrawables(null, homeSelected, null, null);
			
			order.setCompoundDrawables(null, orderNormal, null, null);
			account.setCompoundDrawables(null, myInfoNormal, null, null);
			settings.setCompoundDrawables(null, moreNormal, null, null);
			// On the first visit the fragment is added to id_content, and later visits only show
			// it, so it is never added twice.
			if (homepageFragment == null) {
				homepageFragment = new HomepageFragment();
				transaction.add(R.id.id_content, homepageFragment);
			} else {
				transaction.show(homepageFragment);
			}
			// Only the home tab shows the logo image instead of a text title, with 26 px vertical
			// margins against 20 px on the other tabs.
			layoutParam.setMargins(0, 26, 0, 26);
			titleImage.setVisibility(View.VISIBLE);
			titleImage.setLayoutParams(layoutParam);
			title.setVisibility(View.GONE);
			break;
		case 1:
			Drawable orderSelected = getResources().getDrawable(R.drawable.ic_order_click);
			orderSelected.setBounds(0, 0, orderSelected.getMinimumWidth(), orderSelected.getMinimumHeight());
			order.setCompoundDrawables(null, orderSelected, null, null);
			
			homepage.setCompoundDrawables(null, homeNormal, null, null);
			account.setCompoundDrawables(null, myInfoNormal, null, null);
			settings.setCompoundDrawables(null, moreNormal, null, null);
			if (orderFragment == null) {
				orderFragment = new OrderFragment();
				transaction.add(R.id.id_content, orderFragment);
			} else {
				transaction.show(orderFragment);
			}
			
			titleImage.setVisibility(View.GONE);
			layoutParam.setMargins(0, 20, 0, 20);
			title.setLayoutParams(layoutParam);
			title.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.myorder));
			break;	
		case 2:
			Drawable accountSelected = getResources().getDrawable(R.drawable.ic_my_info_click);
			accountSelected.setBounds(0, 0, accountSelected.getMinimumWidth(), accountSelected.getMinimumHeight());
			account.setCompoundDrawables(null, accountSelected, null, null);
			
			order.setCompoundDrawables(null, orderNormal, null, null);
			homepage.setCompoundDrawables(null, homeNormal, null, null);
			settings.setCompoundDrawables(null, moreNormal, null, null);
			if (myAccountFragment == null) {
				myAccountFragment = new MyAccountFragment();
				transaction.add(R.id.id_content, myAccountFragment);
			} else {
				transaction.show(myAccountFragment);
			}			
			titleImage.setVisibility(View.GONE);
			layoutParam.setMargins(0, 20, 0, 20);
			title.setLayoutParams(layoutParam);
			title.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.myaccount));
			break;
		case 3:
			Drawable settingsSelected = getResources().getDrawable(R.drawable.ic_more_click);
			settingsSelected.setBounds(0, 0, settingsSelected.getMinimumWidth()
					, settingsSelected.getMinimumHeight());
			settings.setCompoundDrawables(null, settingsSelected, null, null);
			
			order.setCompoundDrawables(null, orderNormal, null, null);
			homepage.setCompoundDrawables(null, homeNormal, null, null);
			account.setCompoundDrawables(null, myInfoNormal, null, null);
			if (settingsFragment == null) {
				settingsFragment = new SettingsFragment();
				transaction.add(R.id.id_content, settingsFragment);
			} else {
				transaction.show(settingsFragment);
			}
			titleImage.setVisibility(View.GONE);
			layoutParam.setMargins(0, 20, 0, 20);
			title.setLayoutParams(layoutParam);
			title.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.setttings));
			break;
		}
		// Nothing changes on screen until this transaction is committed.
		transaction.commit();
	}

	/**
	 * Fragments that were never created are still null and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homepageFragment != null) {
			transaction.hide(homepageFragment);
		}
		if (myAccountFragment != null) {
			transaction.hide(myAccountFragment);
		}
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}
		if (settingsFragment != null) {
			transaction.hide(settingsFragment);
		}
	}
	
	/**
	 * 初始化切换界面中的组件及显示数据
	 */
	private void init() {
		KeepCarApplication keepCarApplication = (KeepCarApplication) getApplication();
		//显示标题
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);

		//显示图标, 及城市
		titleImage = (ImageView) findViewById(R.id.title_image);
		titleImage.setVisibility(View.VISIBLE);
		// Shows the saved city, or the Beijing string when none is stored, and clears the button's
		// compound drawables.
		back.setText(keepCarApplication.getSp().getString("city", getResources().getString(R.string.beijing)));
		back.setCompoundDrawables(null, null, null, null);
		//底部4角图标
		homepage = (TextView) findViewById(R.id.homepage);
		order = (TextView) findViewById(R.id.order);
		settings = (TextView) findViewById(R.id.settings);
		account = (TextView) findViewById(R.id.account);
		
		/** bind event */
		back.setOnClickListener(this);
		homepage.setOnClickListener(this);
		order.setOnClickListener(this);
		settings.setOnClickListener(this);
		account.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position 3 is the fourth and last welcome image. Once the start button is shown, nothing
		// here hides it again.
		if(position == 3){
			start.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * check new version and upgrade
	 */
	private void checkNewVersion(){
		// The endpoint is the portal URL followed by WebApi.UPDATE, and resource=cust is the only
		// body field.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.UPDATE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("resource", "cust");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, 
				url, 
				params,
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				AppProfile.developmentLog("Exec http post request: %s", url);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request only shows a short failure toast and is not retried.
				Toast.makeText(getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String strResult = info.result;

				// A null or non-JSON body is ignored without notice.
				if(strResult != null && Commons.isValidJSON(strResult)){
					Gson gson = new Gson();
					UpdateResult httpResult = gson.fromJson(strResult, UpdateResult.class);

					// returnCode 0 counts as success. Example: installed versionCode 5 and server
					// version "6" gives 5 < 6, so with a non-empty url the dialog offers the
					// upgrade, while an equal or lower version shows nothing.
					if(Integer.valueOf(httpResult.returnCode) == 0){
						if((Commons.getVersionCode(getApplicationContext()) < Integer.valueOf(httpResult.version))
							&& !TextUtils.isEmpty(httpResult.url)){
							appUrl = httpResult.url;

							loadDialog(R.string.upgrade);
						}
					}
				}
			}
		});

	}
	
	/**
	 * Builds a dialog from dialog_layout that shows the given string resource, with confirm and
	 * cancel both handled by onClick above.
	 */
	public void loadDialog(int resourceId) {
		removeDialog();
		// inflate a layout for dialog
		View view = getLayoutInflater().inflate(R.layout.dialog_layout, null, false);
		// dialog
		dialog = new Dialog(this, R.style.Custom_dialog);
		dialog.setContentView(view);
		// find widget
		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		divide = view.findViewById(R.id.divide);
		text = (TextView) view.findViewById(R.id.text_message);		
		// 根据resourceId显示文本信息
		text.setText(resourceId);
		confirm.setTag(resourceId);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// get width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// show dialog
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full screen width plus bottom gravity makes the dialog appear as a sheet along the
		// bottom edge.
		lp.width = dm.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		// load animation
		window.setWindowAnimations(R.style.Dialog_style);
		// dialog status
		if (!isFinishing()) {
			dialog.show();
		}
	}
}

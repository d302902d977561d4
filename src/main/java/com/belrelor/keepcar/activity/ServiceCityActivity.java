/*
 * Shows the city the app serves, and sends any tap on its three clickable views on to
 * HomepageActivity. With a network it starts a Baidu LocationClient, and onReceiveLocation shows
 * the located city and stores it under "city" in the application's SharedPreferences. Without a
 * network, or when no city comes back, it shows the stored value, with the Beijing string as the
 * default. The client is unregistered and stopped in onDestroy whether or not it was ever started.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.application.KeepCarApplication;
import com.belrelor.keepcar.commons.Commons;

/**
 * 服务城市页面
 * 
 */
public class ServiceCityActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {
    private TextView title;

    private TextView leftButton;

    private RelativeLayout myCity;

    private RelativeLayout openedCity;

    private TextView name;

    private LocationClient locationClient;

    private String city;

    private KeepCarApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_service_city);
	title = (TextView) findViewById(R.id.title_text);
	leftButton = (TextView) findViewById(R.id.left_button);
	myCity = (RelativeLayout) findViewById(R.id.mycity_name);
	openedCity = (RelativeLayout) findViewById(R.id.opened_name);
	name = (TextView) findViewById(R.id.name);

	title.setCompoundDrawables(null, null, null, null);
	title.setText(getResources().getString(R.string.title_service_city));
	leftButton.setOnClickListener(this);
	myCity.setOnClickListener(this);
	openedCity.setOnClickListener(this);
	// 定位服务城市
	locationClient = new LocationClient(this);
	locationClient.registerLocationListener(this);

	application = (KeepCarApplication) getApplication();
	if (Commons.isNetworkAvailable(ServiceCityActivity.this)) {
	    initLocation();
	} else {
	    // A missing key already falls back to the Beijing string, but a stored empty string does
	    // not, so it is checked below.
	    String city = application.getSp().getString("city", getResources().getString(R.string.beijing));
	    if (!TextUtils.isEmpty(city)) {
		name.setText(city);
	    } else {
		name.setText(R.string.beijing);
	    }
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	locationClient.unRegisterLocationListener(this);
	locationClient.stop();
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    /*
     * 点击事件处理
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.mycity_name:
	    gotoHomepageActivity();
	    break;
	case R.id.opened_name:
	    gotoHomepageActivity();
	    break;
	case R.id.left_button:
	    gotoHomepageActivity();
	    break;
	default:
	    break;
	}
    }

    /**
     * Every click target ends here; finishing this activity means Back from the homepage does not
     * return to the city screen.
     */
    private void gotoHomepageActivity() {
	Intent it = new Intent(this, HomepageActivity.class);
	startActivity(it);
	this.finish();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
	// A null city keeps the stored value on screen and leaves preferences unchanged; a real city
	// replaces both, and commit writes it at once so a later offline start can read it.
	city = location.getCity();
	if (city == null) {
	    name.setText(application.getSp().getString("city", getResources().getString(R.string.beijing)));
	} else {
	    name.setText(city);
	    SharedPreferences.Editor editor = application.getSp().edit();
	    editor.putString("city", city);
	    editor.commit();
	}
    }

    /**
     * 百度：初始化定位参数
     */
    private void initLocation() {
	LocationClientOption option = new LocationClientOption();
	// High-accuracy mode with bd09ll coordinates; address lookup is requested so the callback's
	// getCity can carry a city name.
	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	option.setCoorType("bd09ll");
	option.setIsNeedAddress(true);
	locationClient.setLocOption(option);
	locationClient.start();
    }

}

/*
 * Starts the process-wide services once at launch: the Baidu map SDK, the crash handler and JPush.
 * It then applies the stored push on/off settings and opens the private "KeepCar" preferences
 * exposed by getSp. A public static list collects activities through addActivity so that finishApp
 * can finish them all at once; every caller shares that list.
 */
package com.belrelor.keepcar.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.SetJPush;
import com.belrelor.keepcar.utils.CrashHandler;

import java.util.ArrayList;

public class KeepCarApplication extends Application {
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	private SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		// 在使用SDK各组件之前初始化context信息
		SDKInitializer.initialize(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		JPushInterface.setDebugMode(AppProfile.isDevelopmentMode());
		JPushInterface.init(this);
		// Runs after JPushInterface.init so its stop or resume call acts on a push service that is
		// already set up.
		SetJPush.SetJPush(getApplicationContext());
		sp = getSharedPreferences("KeepCar", Context.MODE_PRIVATE);
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void setSp(SharedPreferences sp) {
		this.sp = sp;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 遍历集合销毁所有的activity
	 */
	public static void finishApp() {
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
	}

}

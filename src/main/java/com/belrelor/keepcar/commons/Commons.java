/*
 * Static helpers that share no state: path joining, timestamp formatting, package version lookup,
 * service and network checks, JSON validation and recursive file deletion. The date helpers take
 * epoch milliseconds as decimal strings and build a new SimpleDateFormat on each call, so no
 * formatter is shared between threads.
 */
package com.belrelor.keepcar.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belrelor.keepcar.model.OrderInfoMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共类
 */
public class Commons {

	/**
	 * 连接目录名
	 */
	public static String join(String... components)
	{
		// Needs at least one component, otherwise it throws ArrayIndexOutOfBoundsException.
		// Separators are not merged: join("/sdcard/Download", "KeepCar.apk") gives
		// "/sdcard/Download/KeepCar.apk", but join("a/", "b") gives "a//b".
		StringBuilder pathBuilder = new StringBuilder(components[0]);
		for (int i = 1; i < components.length; i++) {
			pathBuilder.append(File.separatorChar);
			pathBuilder.append(components[i]);
		}
		return pathBuilder.toString();
	}

	/*
	 * 格式化时间,可选为UTC时间.
	 */
	private static SimpleDateFormat getDateFormat(boolean isUtc) {
		// Without UTC the formatter uses the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		if (isUtc) {
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return df;
	}

	/**
	 * Judge the string is null or not.
	 * 
	 * @return true means the input is null. false means the input is not null.
	 */
	public static Boolean isNull(String input) {
		// The literal text "null" also counts as empty, besides null and "".
		return input == null || input.length() == 0 || "null".equals(input);
	}

	/*
	 * 获取当前时间的方法，可选是否为UTC时间
	 */
	public static String getCurrentTime(boolean isUtc) {
		SimpleDateFormat df = getDateFormat(isUtc);
		return df.format(new Date());
	}

	/**
	 * 执行getCurrentTime，使用UTC时间.
	 */
	public static String getCurrentTime() {
		// Defaults to UTC, not local time.
		return getCurrentTime(true);
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays null if the package lookup fails; getVersionCode returns 0 in that case.
		return versionName;
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		int code = 0;
		try {
			code = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 检测service服务是否正在服务
	 * 
	 * @param className
	 *            判断的服务名字
	 * @return true 在运行
	 */
	public static boolean isServiceRunning(String className, Context context) {

		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 100 running services are scanned, so a service past that limit reads as
		// not running.
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager
				.getRunningServices(100);

		Iterator<ActivityManager.RunningServiceInfo> iterator = servicesList.iterator();

		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo si = iterator.next();
			// Matches the fully qualified class name, which is what stopService passes.
			if (className.equals(si.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	/**
	 * 停止服务
	 */
	public static void stopService(Context context, Class<?> serviceClass) {
		if (isServiceRunning(serviceClass.getName(), context)) {
			context.stopService(new Intent(context, serviceClass));
		}
	}

	/**
	 * 获取预约时间
	 * 
	 * @param mOrderInfoMsg
	 *            订单信息
	 * @return 格式化后的时间
	 */
	public static String getAppointmentTime(OrderInfoMsg mOrderInfoMsg) {
		// Both fields are epoch-millisecond strings, and non-numeric text throws
		// NumberFormatException. The start is shown as MM-dd HH:mm and the end as HH:mm only,
		// joined by a dash, so the end day is not shown.
		if (!TextUtils.isEmpty(mOrderInfoMsg.beginDate)
				&& !TextUtils.isEmpty(mOrderInfoMsg.endDate)) {
			return String.format("%s—%s", new SimpleDateFormat("MM-dd HH:mm",
					Locale.CHINA).format(new Date(Long
					.valueOf(mOrderInfoMsg.beginDate))), new SimpleDateFormat(
					"HH:mm", Locale.CHINA).format(new Date(Long
					.valueOf(mOrderInfoMsg.endDate))));
		} else {
			return "";
		}
	}

	/**
	 * 格式化时间
	 */
	public static String getFormatTime(String date) {
		if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(date)) {
			return new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long
					.parseLong(date)));
		} else {
			return "";
		}
	}

	/**
	 * 订单详情更新时间转换格式化
	 */
	public static String getFormatDate(String date) {
		// There is no empty check here: a null or non-numeric string throws NumberFormatException.
		// Only the day part, yyyy-MM-dd in the default time zone, is kept.
		Date _date = new Date();
		_date.setTime(Long.valueOf(date));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(_date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 判断是否有网络链接
	 * 
	 * @return 有网络true
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {

		// 获得网络连接服务
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获得网络状态
		NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();

		// Requires an active network that reports connected, state CONNECTED and available; when
		// there is no active network the result is false.
		return (netInfo != null && netInfo.isConnected()
				&& netInfo.getState() == NetworkInfo.State.CONNECTED && netInfo
					.isAvailable());
	}

	/**
	 * 判断json是否可用
	 */
	public static boolean isValidJSON(final String str) {
		// Parses the text as a JSON object first, then as an array; text that is neither, such as
		// "123", returns false.
		try {
			new JSONObject(str);
		} catch (JSONException ex) {
			try {
				new JSONArray(str);
			} catch (JSONException ex2) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 删除文件或文件夹
	 */
	public static void deleteFile(File file){
		// Deletes depth-first, so each directory is emptied before its own delete. A path that
		// does not exist matches neither branch, and nothing happens. The results of delete are
		// ignored, so failures go unreported.
		if(file.isFile()){
		    file.delete();
		}else if(file.isDirectory()){
		      File[] childFile = file.listFiles();
		      // listFiles returns null when the directory can't be listed; the directory delete is
		      // still attempted in that case.
		      if(childFile == null || childFile.length == 0){
		        file.delete();
		        return;
		      }
		      for(File f : childFile){
		        deleteFile(f);
		      }
		      file.delete();
		  }
	}

}

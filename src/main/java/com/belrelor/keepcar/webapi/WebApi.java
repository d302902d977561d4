/*
 * Holds the endpoint names the client calls and chooses the server base address they sit under.
 * Most constants are relative endpoint names, with a few query parameter values and a request
 * timeout mixed in. Both base addresses end in a slash, so a name can be appended directly to form
 * a full path. getWebApiPortalUrl is the only method and decides which server is used.
 */
package com.belrelor.keepcar.webapi;

import com.belrelor.keepcar.commons.AppProfile;

public class WebApi {
    public static final String WEBCHAT_PAY_PACK = "appPayPack";
    public static final String WEBCHAT_PAY = "appPay";
    public static final String LASTDAYS = "lastDays";
    public static final String LOGIN = "clientLogin";
    public static final String WORK = "workOut";
    public static final String CANCELORDER = "custCancel";
    /**
     * Unlike the other endpoint names, this one already carries a query string, so any further
     * parameters must be joined with '&' rather than '?'.
     */
    public static final String VOUCHER = "ComboBuyinfo?type=money";
    /**
     * Evaluates to 20000.
     */
    public static final int TIMEOUT = 20 * 1000;
    public static final String UPDATE = "versionUpdate";
    public static String VERIFICATION_CODE = "sendCaptcha";
    public static final String IMAGE = "uploadImg";
    public static String HABIT = "custFavorite";
    public static String CHANGE_USER_INFO = "modifyCust";
    public static final String SERVERDATE = "currDate";
    public static String EVALUATION = "comment";
    public static String FIND_USER_INFO = "select";
    public static String ADD_CAR_INFO = "addCar";
    public static String DELETE_CAR_INFO = "delData";
    public static final String DICT = "dictList";
    public static final String ADDORDER = "addOrder";
    public static final String ADDADDRESS = "addAddress";
    public static String HAVE_SET_MEAL_QUERY = "PackageInfo";
    public static String HAVE_SET_MEAL_BUY_AND_QUERY = "ComboBuyinfo";


    public static String FEED_BACK = "feedback";

    /**
     * 后台接口的参数
     */
    public static String PARAMS_ALL = "all";//查询全部
    public static String PARAMS_FIND = "find";//查询某一代金券的详细信息
    public static String PARAMS_BUY = "buy";//购买套餐


    /**
     * 判断距离是否可用
     */
    public static final String AVAILABLELOCATION = "judgeDistance";
    /**
     * 历史订单
     */
    public static final String ORDERSTATUS = "historyOrder";
    public static final String CODE = "exchange";
    public static final String WEATHER = "todayWeather";
    public static final String PUSH = "postChannel";
    public static final String CRASH = "appErrorRecord";


	/*
     * 开发模式使用测试服务器地址，否则使用生产服务器地址；系统属性 keepcar.server 指定时使用该地址
	 */

    private static final String PRODUCTIONWEBAPIURL = "http://api.example/";
    private static final String TESTWEBAPIURL = "http://203.0.113.10:8088/keepCar/";

    /**
     * The system property keepcar.server wins whenever it is set, whatever the profile; without
     * it, development mode yields the test address and any other mode the production one. The
     * default is computed on every call, so AppProfile.isDevelopmentMode() runs even when the
     * property is set, and a profile change takes effect on the next call.
     */
    public static String getWebApiPortalUrl() {

        return System.getProperty("keepcar.server", AppProfile.isDevelopmentMode()
                ? TESTWEBAPIURL : PRODUCTIONWEBAPIURL);
    }


}

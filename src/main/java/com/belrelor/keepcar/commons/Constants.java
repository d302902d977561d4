/*
 * Fixed values shared across the app: WeChat pay identifiers, the payment mode and method ids, the
 * order source code, screen ids passed in intents, and push broadcast names.
 */
package com.belrelor.keepcar.commons;

/**
 * 常量配置文件
 */
public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String PARTNER2 = "YOUR_PARTNER_ID"; // 商户号

    public static final String PARTNERKEY2 = "YOUR_PARTNER_KEY"; // 密钥

    /**
     * 支付方式 t02微信
     */
    public static final String PAY_MODE = "t02";
    /**
     * 支付套餐 48
     */
    public static final int PAY_SET_MEAL_ID = 48;
    
    /**
     * 微信支付 9
     */
    public static final int PAY_WBECHAT_ID = 9;
    /**
     * 到店现金支付 8
     */
    public static final int PAY_CASH_ID = 8;

    /**
     * 支付标志：订单
     */
    public static final String PAYMARK_ORDER="order";
    /**
     * 支付标志：套餐(会员卡)
     */
    public static final String PAYMARK_PACKAGE="package";

    /**
     * 体验卡id 6
     */
    public static final int PAY_EXPERIENCE_ID = 6;

    /**
     * 订单来源 Android 38
     */
    public static final String ORDER_FROM = "38";
    /**
     * Display name paired with the ORDER_FROM code above; ORDER_FROM is a String while the pay ids
     * are ints.
     */
    public static final String ORDER_FROM_NAME = "Android";

    /**
     * 详细地址界面id
     */
    public static final String DETAILED_ADDRESS_ACTIVITY = "detailed_address";

    /**
     * 下单界面界面id
     */
    public static final String ADD_ORDER_ACTIVITY = "add_order";

    /**
     * 推送标志，通过intent传入
     */
    public static final String PAGEMARK = "pageMark";

    /**
     *  发送极光广播
     */
    public static final String CHANNELID_RECEIVED_ACTION = "com.belrelor.keepcarworker.CHANNELID_RECEIVED_ACTION";
    /**
     * Key for the channel id value, defined next to the CHANNELID_RECEIVED_ACTION broadcast name.
     */
    public static final String KEY_CHANNELID = "channelid";
    
    /**
     *  接收极光广播
     */
    public static final String INTENT_HOMEPAGEFRAGMENT = "homepagefragment";
}

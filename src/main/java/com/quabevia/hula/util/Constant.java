/*
 * App-wide constants: the client identity sent with requests, payment channel identifiers, action
 * names for in-app broadcasts, and intent extra keys.
 */
package com.quabevia.hula.util;

public class Constant {
    /**
     * A compile-time constant, so any branch guarded by it is fixed when the code is built.
     */
    public static final boolean DEBUGABLE = true;
    // Android平台
    public static final String OS = "Android";
    /**
     * ProtocolUtil.baseParams sends this as bid and OS as cp.
     */
    public static final String PRODUCT = "zxt";

    /**
     * Mutable and starts empty, unlike the final fields around it.
     */
    public static String sWxAppId = "";
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID"; // 微信开放平台ID
    // 微信开放平台密匙
    public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
    // 微信
    public static final String WEIXIN = "wechatApp1";
    // 支付宝
    public static final String ALIX = "alipay_wallet1";
    // 银联储蓄卡
    public static final String UNION = "debit_3.1.0";
    // 银联预付卡
    public static final String UNIONBELVIE = "credit_3.1.0";
    // 移动直连
    public static final String CMCC = "cmcc_direct";
    // 联通直连
    public static final String UNICOM = "unicom_direct";
    // 卡标识
    public static final String CARD_DEYX = "98";
    // 下载进度广播
    public static final String FORCED_PROGRESS = "com.quabevia.progress";
    // 键盘号码清空
    public static final String CLEAR_KEPADNUM = "com.quabevia.clear.keypadnum";
    // 显示拨号键盘
    public static final String DIALPAD_STATE = "com.quabevia.show.dailpad";
    // main中不同tab切换
    public static final String SWITCH_TAB = "com.quabevia.switch.tab";
    // REST协议参数
    public static final String EXTRA_CONTACT = "conatct";
    public static final String EXTRA_SIP_UID = "sip_uid";
    public static final String EXTRA_PHONE = "phone";
    // 初始化配置信息广播
    public static final String CONF = "com.quabevia.init.conf";

    //#号
    public static final char CH_JIN = 0x0023;
    //星号
    public static final char CH_XIN = 0x2605;
}

package com.quabevia.hula.protocol;

/**
 * 接口的路径对象数
 */
public class HttpURLConfig {

	/**注册请求验证码的路径**/
	public static final String PATH_REG_CODE = "reg_code";
	/**注册提交的路径**/
	public static final String PATH_REG_UID = "reg_submit";
	/**修改支付密码路径**/
	public static final String PATH_CHANGE_PWD = "change_pwd";
	/**找回取回支付密码验证码路径**/
	public static final String PATH_RESET_CODE = "reset_code";
	/**找回取回支付密码路径**/
	public static final String PATH_RESET_SUBMIT = "reset_submit";
	/**获取余额的路径**/
	public static final String PATH_MONEY = "money";
	/**拨号的路径**/
	public static final String PATH_DIAL = "dial";
	/**挂断的路径**/
	public static final String PATH_HANGUP = "hangup";
	/**获取呼叫详单的路径**/
	public static final String PATH_CONF = "conf";
	/**获取最新通知的路径**/
	public static final String PATH_MSG = "msg";
	/**获取接口状态的路径**/
	public static final String PATH_AWARD = "clk_award";
	/**获取广告开关和广告数量**/
	public static final String PATH_ADS_CONF = "ads_conf";
	/**获取服务端新消息的路径***/
	public static final String PATH_SERVICE_MSG = "service_msg";
	/**获取更改绑定手机号验证码路径**/
	public static final String PATH_CHANGE_BIND = "change_bind";
	/**提交更改绑定执行的路径**/
	public static final String PATH_BIND_SUBMIT = "bind_submit";
	/**提交bug的路径**/
	public static final String PATH_BUG_REPORT = "bug_report";
	/**检测版本更新的路径**/
	public static final String PATH_UPDATE = "update";
	/**找回取回编号路径**/
	public static final String PATH_FIND = "find";
	/**易信支付路径**/
	public static final String PATH_YX_PAY = "yx_pay";
	/**流量充值支付路径**/
	public static final String PATH_FLOW_PAY = "flow_pay";
	/**卡密支付路径**/
	public static final String PATH_CARD_PAY = "card_pay";
	/**OEM商城支付路径**/
	public static final String PATH_OEM_PAY = "card_recharge";
	/**会议相关操作接口**/
	public static final String PATH_CONFERENCE = "conference";
	/**新版登录接口**/
	public static final String PATH_NEW_LOGIN = "user_login";
	/**查询用户类型**/
	public static final String PATH_QUERY_USER = "query_user";

}

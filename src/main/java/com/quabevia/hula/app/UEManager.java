/*
 * Sends analytics events to Umeng's MobclickAgent, either as single click events or as timed
 * events. onHttpEvent records a start time under a key in a static map. A later onEventEnd with
 * the same key computes the elapsed time, sends it with the event's fields and removes the entry.
 * init configures the agent from string resources. The string constants are the event keys that
 * callers pass in.
 */
package com.quabevia.hula.app;

import android.content.Context;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.zxt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计 http接口不一定有返回值,有可能超时造成事件一直没有结束,所以此接口没有超时和网络错误的返回
 */
public class UEManager {
    // 取消
    public static final String RESULT_CANCEL = "cancel";
    // 失败
    public static final String RESULT_FAIL = "fail";
    //没有结束统计结束事件的事件
    public static final String RESULT_NULL = "null";
    // 类型为一般
    public static final String TYPE_NORMAL = "normal";

    // 注册
    public static final String EVENT_REGIST = "regist";
    // 注册验证码
    public static final String EVENT_REGISTCODE = "registcode";

    // 登陆
    public static final String EVENT_LOGIN = "login";
    // 绑定
    public static final String EVENT_BIND = "bind";
    // 绑定验证码
    public static final String EVENT_BINDCODE = "bindcode";

    // 找回密码
    public static final String EVENT_PWDFIND = "pwdfind";
    // 找回密码验证码
    public static final String EVENT_PWDFINDCODE = "pwdcode";
    // 設置密碼
    public static final String EVENT_PWDSET = "pwdset";

    // 广告
    public static final String EVENT_AD = "ad";
    // 檢測更新
    public static final String EVENT_UPDATE = "update";
    // 獲取沒有綁定的接口
    public static final String EVENT_LOCALAREA = "localarea";
    // 余额
    public static final String EVENT_BALANCE = "balance";

    // 主页3g-4g切换
    public static final String EVENT_34G_TOGGLE = "3g_4g";
    // 主页wifi联网切换
    public static final String EVENT_WIFI_TOGGLE = "wifi_toggle";

    // wifi发现
    public static final String EVENT_DISCOVERY = "discovery";
    // 密码本
    public static final String EVENT_KEYRING = "keyring";
    public static final String EVENT_RECHARGE = "recharge";
    //充值
    public static final String EVENT_FLOW = "flow";
    /**
     * Numbered variants are distinct event keys, so each is counted on its own in the analytics.
     */
    public static final String EVENT_RECHARGE1 = "recharge1";
    public static final String EVENT_RECHARGE2 = "recharge2";
    public static final String EVENT_RECHARGE3 = "recharge3";
    //充值
    public static final String EVENT_FLOW1 = "flow1";
    public static final String EVENT_FLOW2 = "flow2";
    public static final String EVENT_FLOW3 = "flow3";

    // 拨打电话
    // 本地拨号
    public static final String EVENT_DECALLC = "decallc";
    // 网络电话
    public static final String EVENT_DECALLT = "decallt";
    // 直接连接
    public static final String EVENT_DECALL1 = "decall1";
    // 预约回拨
    public static final String EVENT_DECALL2 = "decall2";
    // 语音提示
    public static final String EVENT_DECALL3 = "decall3";
    // 预约回拨语音回拨
    public static final String EVENT_DECALL4 = "decall4";
    // 网络电话
    public static final String EVENT_DECALL5 = "decall5";

    // 以下事件统计不需要发成功请求,因此不需要统计结果
    // 拨打回拨电话
    public static final String EVENT_RECALL = "recall";
    // 拨打回拨电话后等待电话
    public static final String EVENT_WAITRING = "waitring";
    // 拨打回拨电话后电话过来
    public static final String EVENT_RECALLRING = "ring";
    // 網絡白屏
    public static final String EVENT_BLACKSCREEN = "blscreen";
    // 直接/智能拨打电话点击事件
    public static final String EVENT_HOST = "host";
    // 回拨电话结束事件
    public static final String EVENT_RECALL_HANGUP = "recallhu";

    // 业务办理,直接把业务名作为other字段
    public static final String EVENT_BUSINESS = "business";
    // 驻留线路,直接把线路名作为other字段
    public static final String EVENT_CALLLINE = "calline";
    // 使用说明
    public static final String EVENT_EXPLAIN = "explain";
    // 充值使用说明
    public static final String EVENT_EXPLAINCZ = "explaincz";

    public static final String EVENT_AUTOANSWER = "autoasw";

    public static final String EVENT_DISPLAY = "display";

    public static final String EVENT_CONFRENCE = "conference";

    public static final String EVENT_WALL = "wall";

    /**
     * Holds at most one pending timed event per key. Starting a key again replaces its start time,
     * and onEventEnd removes the entry after sending.
     */
    private static Map<String, UmengEvent> eventMap = new HashMap<String, UmengEvent>();

    /**
     * 点击事件
     */
    public static void onClickEvent(String key) {
        // Uses the application context from AppConfigure, so no Activity is needed to record an
        // event.
        MobclickAgent.onEvent(AppConfigure.getAppContext(), key);
    }

    public static void onClickEvent(String key, Object value) {
        // The value goes through String.valueOf, so a null value is sent as the text "null".
        MobclickAgent.onEvent(AppConfigure.getAppContext(), key, String.valueOf(value));
    }

    /**
     * http网络事件,事件的开始
     */
    public static void onHttpEvent(String key) {
        // Starts a timed event with a null type, so toMap leaves out the type field.
        onHttpEvent(key, null);
    }

    /**
     * @param type
     *            当只有正常的接口理由才需要设置type,其他情况,不需要.
     */
    public static void onHttpEvent(String key, String type) {
        // A new record is made on every start, so any result from an earlier unfinished start with
        // this key is dropped.
        UmengEvent event = new UmengEvent();
        event.type = type;
        event.beginTime = System.currentTimeMillis();
        eventMap.put(key, event);
    }

    /**
     * 事件结束,不需要其他字段,只需要结果
     */
    public static void onEventEnd(String key, int result) {
        onEventEnd(key, String.valueOf(result));
    }

    /**
     * 事件结束
     */
    public static void onEventEnd(String key, String result) {
        // An end with no matching start, or a second end for the same key, returns without sending
        // anything.
        UmengEvent event = eventMap.get(key);
        if (event == null) {
            return;
        }
        event.result = result;
        // Durations above 20 seconds are capped: 25300 ms becomes 20000, shown as "20s". 1500 ms
        // stays 1500 and is shown as "2s", because the seconds are rounded up while the raw
        // milliseconds are sent as the value.
        long duration = System.currentTimeMillis() - event.beginTime;
        // 统计接口限制时间不大于20秒
        if (duration > 20000) {
            duration = 20000;
        }
        // 总耗时
        event.duration = (int) Math.ceil((duration / 1000.0)) + "s";
        // 计算值按毫秒传入
        MobclickAgent.onEventValue(AppConfigure.getAppContext(), key, event.toMap(), (int) duration);
        // Removing the entry after sending keeps the map from growing and turns later ends for
        // this key into no-ops until a new start.
        eventMap.remove(key);
    }

    /**
     * 友盟日志初始化
     */
    public static void init(Context ctx) {
        // Builds the agent config from the umeng_appkey and product string resources with the
        // normal scenario type. It then turns on debug mode, turns off encryption and disables
        // automatic activity duration tracking.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx, ctx.getString(R.string.umeng_appkey), ctx
                .getString(R.string.product), MobclickAgent.EScenarioType.E_UM_NORMAL));
        MobclickAgent.setDebugMode(true);
        MobclickAgent.enableEncrypt(false);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Record for one timed event. Only its non-null fields go into the map sent with the event.
     */
    private static class UmengEvent {
        /* 事件开始的时间 */
        public long beginTime;
        /* 事情进行的时间 */
        public String duration;
        /* 返回的结果 */
        public String result;
        /* 类型:用户是否直接取消了操作或者是其他类型 */
        public String type;
        /* 其他,除公共字段外的其他字段 */
        public String other;

        /**
         * Builds a fresh map on each call. For example, onHttpEvent(key) followed by
         * onEventEnd(key, 0) after 800 ms gives {duration=1s, result=0}, with no type entry.
         */
        public HashMap<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            if (type != null) {
                map.put("type", type);
            }
            if (duration != null) {
                map.put("duration", duration);
            }
            if (result != null) {
                map.put("result", result);
            }

            if (other != null) {
                map.put("other", other);
            }
            return map;
        }
    }
}

/*
 * Persists the app's general settings and server-supplied content in a single
 * SharedPreferences-style store named by PREFS_NAME, through paired static save/get methods that
 * delegate to PrefersUtil. Each getter supplies its own default, so callers always get a usable
 * value before the server or the user has written anything. The saved values are mostly flags,
 * comma-separated phone prefix lists, URLs, raw JSON blobs and ETag strings. A few static fields
 * (call timing, the new-version array, refresh time, the money object) live only in memory, are
 * shared by every caller and are never written to preferences.
 */
package com.quabevia.hula.app;

import android.content.Context;

import com.quabevia.hula.protocol.pojo.MoneyPojo;
import com.quabevia.hula.util.PrefersUtil;

import java.util.HashMap;

/**
 *
 * 全局配置管理类
 */
public class OtherConfApp {
    /**引导程序类型*/
    public static void saveGuide(Context context, int guidetype) {
        // The guide type is stored as an int under a literal key rather than a constant, so any
        // other reader must use the same spelling.
        PrefersUtil.setInt(context, PREFS_NAME, "guidetype", guidetype);
    }

    public static int getGuide(Context context) {
        // -1 is returned until saveGuide has run once, so callers can tell "never saved" apart
        // from any stored type.
        return PrefersUtil.getInt(context, PREFS_NAME, "guidetype", -1);
    }

    /**
     * Every accessor passes this name, so all values in this class share one preferences file and
     * key strings must not collide. The methods above may use it before its declaration because
     * field references inside method bodies are resolved against the whole class.
     */
    private static final String PREFS_NAME = "other.in";
    /**
     * In-memory call state; it is reset to 0 and false whenever the class is loaded again, for
     * example in a new process, because nothing here persists it.
     */
    public static long sCallStartTime = 0;
    public static boolean sOffhook = false;
    /**
     * A constant expression folded to 15000 at compile time.
     */
    public static final long AUTO_ANSWER_LIMIT_TIME = 15 * 1000;
    /**
     * This key and PREFS_WIFI_TOGGLE are read with different defaults (true and false), so a fresh
     * install reports the two as unequal.
     */
    public static final String PREFS_WIFI_TOGGLE_STATES = "prefs_wifi_toggle_states";// wifi是否开启的状态
    public static final String PREFS_WIFI_TOGGLE = "prefs_wifi_toggle";// wifi当前状态
    /**
     * The three operator keys hold comma-separated number prefixes; the getters below supply
     * built-in lists until a save overwrites them.
     */
    public static final String PREFS_CU_NAME = "prefs_cu";
    public static final String PREFS_CT_NAME = "prefs_ct";
    public static final String PREFS_CMCC_NAME = "prefs_cmcc";
    public static final String PREFS_GOODS_NAME = "prefs_goods";// 话费商品列表，以,分离
    public static final String PREFS_FLOW_GOODS_NAME = "prefs_flow_goods";// 流量商品列表，以,分离
    public static final String PREFS_LOCATION_CODE_NAME = "prefs_location_code";// 话费充值号码的归属地
    public static final String PREFS_PHONE_CODE_NAME = "prefs_phone_code";// 用户手机号的归属地
    public static final String PREFS_EXPLAIN_URL = "prefs_explain_url";// 资费页面说明的URL
    public static final String PREFS_WAP_URL_NAME = "prefs_wap_url";
    public static final String PREFS_IS_AUTO_RING_NAME = "prefs_is_auto_ring";
    public static final String PREFS_IS_BLACK_SCREEN = "prefs_is_black_screen";
    public static final String PREFS_IS_DIRECT_WIFI = "prefs_is_direct_wifi";// wifi环境直拨
    public static final String PREFS_IS_DIRECT_34G = "prefs_is_direct_34g";// 3/4G环境直拨
    public static final String PREFS_OPEN_DIRECTCALL = "prefs_open_directcall";// 联系人列表支持直拨
    public static final String PREFS_IS_TONEOPEN_NAME = "prefs_is_toneopen";
    public static final String PREFS_IS_FAST_NAME = "prefs_is_fast";
    public static final String PREFS_IS_MEDIA_NAME = "prefs_is_media";
    public static final String PREFS_IS_DISPLAY_NAME = "prefs_is_display";// 是否显示虎拉开关
    public static final String PREFS_HAVE_NEW_VERSION_NAME = "prefs_have_new_version";
    public static final String PREFS_SERVICE_PHONE_NAME = "prefs_service_phone";
    public static final String PREFS_QQ_NAME = "prefs_qq";
    /**
     * Set elsewhere; a null value means no update is known. isForced reads element 3, so any
     * non-null array must hold at least four entries.
     */
    public static String[] newVersion = null;
    /**
     * In-memory only, like moneyPojo below; both start at 0 and null again whenever the class is
     * reloaded.
     */
    public static long refreshTime = 0;
    public static MoneyPojo moneyPojo = null;
    public static final String PREFS_NOTICE_MSG = "prefs_notice_msg"; // 公告
    public static final String PREFS_NOTICE_NEW = "prefs_notice_new";
    public static final String PREFS_ADS = "prefs_ads";
    public static final String PREFS_DISCOVERY = "prefs_discovery";
    public static final String PREFS_BUSINESS = "prefs_business";
    public static final String PREFS_BUSINESS_BANNER = "prefs_business_banner";
    public static final String PREFS_AD_ETAG = "prefs_ad_etag";
    public static final String PREFS_CONF_ETAG = "prefs_conf_etag";
    public static final String PREFS_DIAL_MSG = "prefs_dial_msg";
    public static final String PREFS_TITLE_MSG = "prefs_title_msg";
    /**流量统计记录时间*/
    public static final String PREFS_REPORT_TIME = "prefs_report_time";
    /** 是否支持测试诊断，如开启，拨打电话后，将自动将日志保存并上传 */
    public static String PREFS_DIAL_TEST_URL = "prefs_dial_test_url"; // 拨打电话时，上传录音、sip日志的诊断链接
    public static String PREFS_DIAL_TEST_INTERVAL = "prefs_dial_test_interval";// 
                                                                                      // 拨打电话到可以上传录音、SIP日志的处理时间，以毫秒为单位，如：0.5分钟，则输入30000，如果为0，立刻处理
    public static String PREFS_DIAL_TEST_TIMEOUT = "prefs_dial_test_timeout";// 上传录音、SIP日志超时时间，以毫秒为单位

    /**公司名称*/
    public static String getCompanyName(Context context) {
        // An empty string is returned when no company name has been saved. The literal key is not
        // a class constant, so it must be spelled the same way in both methods.
        return PrefersUtil.getString(context, PREFS_NAME, "prefs_company_name", "");
    }

    public static void saveCompanyName(Context context, String companyName) {
        PrefersUtil.setString(context, PREFS_NAME, "prefs_company_name", companyName);
    }

    /**版权信息*/
    public static void saveCopyright(Context context, String copyright) {
        PrefersUtil.setString(context, PREFS_NAME, "prefs_copyright", copyright);
    }

    public static String getCopyright(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, "prefs_copyright", "");
    }

    /**下载链接*/
    public static void saveWebStore(Context context, String webStore) {
        PrefersUtil.setString(context, PREFS_NAME, "prefs_web_store", webStore);
    }

    public static String getWebStore(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, "prefs_web_store", "");
    }

    /**分享说明*/
    public static void saveShare(Context context, String share) {
        PrefersUtil.setString(context, PREFS_NAME, "prefs_share", share);
    }

    public static String getShare(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, "prefs_share", "");
    }

    /**邀请url*/
    public static void saveInviteUrl(Context context, String inviteUrl) {
        PrefersUtil.setString(context, PREFS_NAME, "prefs_invite_url", inviteUrl);
    }

    public static String getInviteUrl(Context context) {
        // Unlike the other URL getters, this one falls back to a built-in invite URL rather than
        // an empty string.
        return PrefersUtil.getString(context, PREFS_NAME, "prefs_invite_url", "http://www.invite.example");
    }

    /**平台官网*/
    public static void saveWebSite(Context context, String webSite) {
        PrefersUtil.setString(context, PREFS_NAME, "prefs_website", webSite);
    }

    public static String getWebSite(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, "prefs_website", "");
    }

    /**wifi状态*/
    public static void saveWifiToggleStates(Context context, boolean isWifiToggleStates) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_WIFI_TOGGLE_STATES, isWifiToggleStates);
    }

    public static Boolean getWifiToggleStates(Context context) {
        // Boxed Boolean return; the default true means the saved wifi state counts as on until
        // something writes false.
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_WIFI_TOGGLE_STATES, true);
    }

    public static void saveWifiToggle(Context context, boolean wifiToggle) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_WIFI_TOGGLE, wifiToggle);
    }

    public static Boolean getWifiToggle(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_WIFI_TOGGLE, false);
    }

    /**
     *
     * 保存联通手机号前缀
     */
    public static void saveCU(Context context, String value) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_CU_NAME, value);
    }

    public static String getCU(Context context) {
        // Returns the raw comma-separated string; splitting is left to the caller. The saved value
        // fully replaces the default rather than adding to it.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_CU_NAME,
                "130,131,132,155,156,186,185,145");
    }

    /**
     *
     * 保存电信手机号前缀
     */
    public static void saveCT(Context context, String value) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_CT_NAME, value);
    }

    public static String getCT(Context context) {
        // Same contract as getCU: a comma-separated default list that is used only until saveCT
        // stores a replacement.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_CT_NAME,
                "133,153,180,181,189");
    }

    /**
     *
     * 保存移动手机号前缀
     */
    public static void saveCMCC(Context context, String value) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_CMCC_NAME, value);
    }

    public static String getCMCC(Context context) {
        // Same contract as getCU, with a longer built-in default list.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_CMCC_NAME,
                "134,135,136,137,138,139,150,151,152,157,158,159,182,183,184,187,188,147");
    }

    /**
     *
     * 保存话费商品code列表
     */
    public static void saveGoods(Context context, String goods) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_GOODS_NAME, goods);
    }

    public static String getGoods(Context context) {
        // Empty means no goods codes have been received yet; a caller that splits on commas gets
        // one empty element in that case.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_GOODS_NAME, "");
    }

    /**
     *
     * 保存流量商品code列表
     */
    public static void saveFlowGoods(Context context, String flowGoods) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_FLOW_GOODS_NAME, flowGoods);
    }

    public static String getFlowGoods(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_FLOW_GOODS_NAME, "");
    }

    /**
     *
     * 保存话费充值号码的归属地
     */
    public static void saveLocationCode(Context context, String locationCode) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_LOCATION_CODE_NAME, locationCode);
    }

    public static String getLocationCode(Context context) {
        // Falls back to the user's own phone code. If only savePhoneCode("abc") has run, this
        // returns "abc"; once saveLocationCode runs, that value wins; with neither saved, both
        // levels yield "". getPhoneCode is evaluated on every call, even when a location code
        // exists.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_LOCATION_CODE_NAME,
                getPhoneCode(context));
    }

    /**
     *
     * 保存用户手机号的归属地
     */
    public static void savePhoneCode(Context context, String locationCode) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_PHONE_CODE_NAME, locationCode);
    }

    public static String getPhoneCode(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_PHONE_CODE_NAME, "");
    }

    /**
     * 是否自动接听
     */
    public static void saveIsAutonRing(Context context, boolean isAutoRingStates) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_AUTO_RING_NAME, isAutoRingStates);
    }

    public static boolean getIsAutonRing(Context context) {
        // The auto-answer, black-screen, wifi-direct, contact-direct, tone, media and display
        // flags all default to true. Only 3/4G direct dialing and fast mode default to false.
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_IS_AUTO_RING_NAME, true);
    }
    
	/**
	 * 是否黑屏
	 */
	public static void saveIsBlackScreen(Context context, boolean bBlackScreen) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_BLACK_SCREEN,
                bBlackScreen);
    }

    public static boolean getIsBlackScreen(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_IS_BLACK_SCREEN,
                true);
    }	
    

    /**
     * 是否Wifi环境下直拨
     */
    public static void saveIsDirectWifi(Context context, boolean bIsDirect) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_DIRECT_WIFI, bIsDirect);
    }

    public static boolean isDirectWifi(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME,
                PREFS_IS_DIRECT_WIFI, true);
    }

    /**
     * 是否3/4G下直拨
     */
    public static void saveIsDirect34G(Context context, boolean bIsDirect) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_DIRECT_34G,
                bIsDirect);
    }

    public static boolean isDirect34G(Context context) {
        // Defaults to false, so direct dialing on mobile data stays off until
        // saveIsDirect34G(true) is called, while wifi direct dialing is on from the start.
        return PrefersUtil.getBoolean(context, PREFS_NAME,
                PREFS_IS_DIRECT_34G, false);
    }

    /**
     * 是否支持联系人列表直拨
     */
    public static void saveOpenDirect(Context context, boolean isOpen) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_OPEN_DIRECTCALL, isOpen);
    }

    public static boolean isDirectOpen(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_OPEN_DIRECTCALL,
                true);
    }

    /**
     * 是否开启混音新模式
     */
    public static void saveIsToneOpen(Context context, boolean bToneOpen) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_TONEOPEN_NAME, bToneOpen);
    }

    public static boolean getIsToneOpen(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_IS_TONEOPEN_NAME,
                true);
    }

    /**
     * 是否快速通话模式
     */
    public static void saveIsFast(Context context, boolean bFast) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_FAST_NAME, bFast);
    }

    public static boolean getIsFast(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_IS_FAST_NAME,
                false);
    }

    /**
     * 是否录音
     */
    public static void saveIsMedia(Context context, boolean bIsMedia) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_MEDIA_NAME, bIsMedia);
    }

    public static boolean getIsMedia(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_IS_MEDIA_NAME,
                true);
    }

    /**
     * 是否显示虎拉开关
     */
    public static void saveIsDisplay(Context context, boolean bIsDisplay) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_IS_DISPLAY_NAME, bIsDisplay);
    }

    public static boolean getIsDisplay(Context context) {
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_IS_DISPLAY_NAME,
                true);
    }

    /**
     *
     * 资费页面说明的URL
     */
    public static void saveExplainUrl(Context context, String url) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_EXPLAIN_URL, url);
    }

    public static String getExplainUrl(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_EXPLAIN_URL, "");
    }

    /**
     *
     * 是否有新版本VERSION
     */
    public static void saveNewVersion(Context context, boolean value) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_HAVE_NEW_VERSION_NAME, value);
    }

    public static boolean getNewVersion(Context context) {
        // This persisted flag is independent of the in-memory newVersion array checked by
        // haveNewVersion, so the two can disagree.
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_HAVE_NEW_VERSION_NAME,
                false);
    }

    /**
     *
     * 用户问题客户电话
     */
    public static void saveServicePhone(Context context, String servicePhone) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_SERVICE_PHONE_NAME, servicePhone);
    }

    public static String getServicePhone(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_SERVICE_PHONE_NAME, "");
    }

    /**
     *
     * 用户问题的解决地址
     */
    public static void saveWapUrl(Context context, String servicePhone) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_WAP_URL_NAME, servicePhone);
    }

    public static String getWapUrl(Context context) {
        // Falls back to a built-in service URL when none has been saved.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_WAP_URL_NAME,
                "http://wap.service.example");
    }

    /**
     *
     * 用户问题的解决qq
     */
    public static void saveQQ(Context context, String qq) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_QQ_NAME, qq);
    }

    public static String getQQ(Context context) {
        // A fixed placeholder is returned until the server supplies a real value through saveQQ.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_QQ_NAME, "100000000");
    }

    /**
     *
     * 是否有新版本
     */
    public static boolean haveNewVersion() {
        // Looks only at the in-memory array, so the answer is false after a process restart until
        // newVersion is assigned again.
        return newVersion != null;
    }

    /**
     * 是否需要强制更新
     */
    public static boolean isForced() {
        // The null check short-circuits before indexing. Element 3 must equal exactly "y"
        // (case-sensitive), so "Y" or "yes" counts as not forced.
        return newVersion != null && "y".equals(newVersion[3]);
    }

    public static void setDialTest(Context context, String testUrl, String interval, String timeout) {
        
        // The three values go into a map so they reach the store through a single setStrings call
        // instead of three separate writes.
        HashMap<String, String> prefers = new HashMap<>();
        prefers.put(PREFS_DIAL_TEST_URL, testUrl);
        prefers.put(PREFS_DIAL_TEST_INTERVAL, interval);
        prefers.put(PREFS_DIAL_TEST_TIMEOUT, timeout);

        PrefersUtil.setStrings(context, PREFS_NAME, prefers);
    }

    public static String getDialTestUrl(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_DIAL_TEST_URL, "");
    }

    public static String getDialTestInterval(Context context) {
        // Returned as a string, so callers must parse it. The default "0" means processing starts
        // at once; 30000 would mean half a minute.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_DIAL_TEST_INTERVAL, "0");
    }

    public static String getDialTestTimeout(Context context) {
        // The default "3000" is used when setDialTest has never stored a timeout; like the
        // interval it is a millisecond value held as text.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_DIAL_TEST_TIMEOUT, "3000");
    }

    /**
     * 公告
     */
    public static void saveNotice(Context context, String notice) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_NOTICE_MSG, notice);
    }

    public static String getNotice(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_NOTICE_MSG, "");
    }

    /**
     * 是否有新的公告
     */
    public static void saveNewNotice(Context context, boolean newNotice) {

        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_NOTICE_NEW, newNotice);
    }

    public static boolean haveNewNotice(Context context) {
        // False by default, so a fresh install shows no new-notice marker until
        // saveNewNotice(true) is called.
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_NOTICE_NEW, false);
    }

    public static final String PREFS_SERVERMSG_LASTTIME = "prefs_servermsg_lasttime";
    public static final String PREFS_SERVERMSG_QUERYTIME = "prefs_servermsg_querytime";

    /**
     * 服务器消息
     */
    public static void saveSMGLastTime(Context context, String lasttime) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_SERVERMSG_LASTTIME, lasttime);
    }

    public static String getSMGLastTime(Context context) {
        // The last server-message time is kept as an opaque string; an empty result means none has
        // been recorded.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_SERVERMSG_LASTTIME, "");
    }

    /**
     * 服务器消息查询时间
     */
    public static void saveSMGQueryTime(Context context, long querytime) {

        PrefersUtil.setLong(context, PREFS_NAME, PREFS_SERVERMSG_QUERYTIME, querytime);
    }

    public static Long getSMGQueryTime(Context context) {
        // Boxed Long with a default of 0L when nothing is saved. Any real timestamp compares later
        // than this, so a fresh install reads as never queried.
        return PrefersUtil.getLong(context, PREFS_NAME, PREFS_SERVERMSG_QUERYTIME, 0L);
    }

    /**
     * 记录流量统计的信息
     */
    public static void saveReportTime(Context context, long reporttime) {

        PrefersUtil.setLong(context, PREFS_NAME, PREFS_REPORT_TIME, reporttime);
    }

    public static long getReportTime(Context context) {
        // A fixed literal is the default; before any saveReportTime, callers measure from that
        // value rather than from 0.
        return PrefersUtil.getLong(context, PREFS_NAME, PREFS_REPORT_TIME, 1439260208000L);
    }

    /**
     * 首页，联系人广告json
     */
    public static void saveADS(Context context, String json) {

        // The ad JSON is stored verbatim; parsing, and handling of the empty default, fall to the
        // reader.
        PrefersUtil.setString(context, PREFS_NAME, PREFS_ADS, json);
    }

    public static String getADS(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_ADS, "");
    }



    /**发现*/
    public static void saveDiscovery(Context context, String json) {
        
        // Discovery, business and business-banner content are likewise raw JSON strings with an
        // empty default.
        PrefersUtil.setString(context, PREFS_NAME, PREFS_DISCOVERY, json);
    }
    
    public static String getDiscovery(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_DISCOVERY, "");
    }

    /**生意*/
    public static void saveBusiness(Context context, String json) {
        
        PrefersUtil.setString(context, PREFS_NAME, PREFS_BUSINESS, json);
    }
    
    public static String getBusiness(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_BUSINESS, "");
    }

    /**生意banner*/
    public static void saveBusinessBanner(Context context, String json) {
        
        PrefersUtil.setString(context, PREFS_NAME, PREFS_BUSINESS_BANNER, json);
    }
    
    public static String getBusinessBanner(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_BUSINESS_BANNER, "");
    }
    /**
     * 首页，联系人广告etag
     */
    public static void saveAdEtag(Context context, String json) {

        // The parameter is named json but holds the ad ETag string. An empty default means no ETag
        // is known, so the first request cannot be conditional.
        PrefersUtil.setString(context, PREFS_NAME, PREFS_AD_ETAG, json);
    }

    public static String getAdEtag(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_AD_ETAG, "");
    }

    /**
     * 保存ETAG，用户是否重新请求或获取服务器数据
     */
    public static void saveConfEtag(Context context, String json) {

        PrefersUtil.setString(context, PREFS_NAME, PREFS_CONF_ETAG, json);
    }

    public static String getConfEtag(Context context) {
        // Empty until the first configuration response stores an ETag; comparing against the
        // server's ETag decides whether to fetch again.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_CONF_ETAG, "");
    }

    /**
     * 保存 诊断信息
     */
    public static void saveDialMsg(Context context, String json) {

        PrefersUtil.setString(context, PREFS_NAME, PREFS_DIAL_MSG, json);
    }

    public static String getDialMsg(Context context) {
        // Returns the stored diagnosis text verbatim, or an empty string if saveDialMsg has never
        // run.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_DIAL_MSG, "");
    }

    /**
     * 保存 首页提示语
     */
    public static void saveTitleMsg(Context context, String json) {

        PrefersUtil.setString(context, PREFS_NAME, PREFS_TITLE_MSG, json);
    }

    public static String getTitleMsg(Context context) {
        // The home-page prompt text is stored raw, with an empty-string default.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_TITLE_MSG, "");
    }

}

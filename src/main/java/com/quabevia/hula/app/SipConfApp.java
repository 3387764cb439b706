/*
 * Persists SIP connection settings (expiry, realm, primary and backup servers, port, transport
 * type, dial prefixes, log level, voice code list and a log date) in a preferences file separate
 * from the app's other settings. Each value has a key constant, a save method that writes through
 * PrefersUtil and a get method that supplies a fallback, so callers can read before anything is
 * saved.
 */
package com.quabevia.hula.app;

import android.content.Context;

import com.quabevia.hula.util.PrefersUtil;

public class SipConfApp {
    /**
     * This differs from OtherConfApp's file name, so identical key strings in the two classes
     * cannot overwrite each other.
     */
    private static final String PREFS_NAME = "sip.in";

    public static final String SYT_SIP_EXPRIE = "syt_sip_exprie";

    public static void saveExprie(Context context, int preserveTime) {

        PrefersUtil.setInt(context, PREFS_NAME, SYT_SIP_EXPRIE, preserveTime);
    }

    public static int getExprie(Context context) {

        // Returns 300 until saveExprie stores another value.
        return PrefersUtil.getInt(context, PREFS_NAME, SYT_SIP_EXPRIE, 300);

    }

    public static final String SYT_SIP_REALM = "syt_sip_realm";

    public static void saveRealm(Context context, String realm) {

        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_REALM, realm);
    }

    public static String getRealm(Context context) {

        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_REALM, "");

    }

    public static final String SYT_SIP_SERVER = "syt_sip_server";

    public static void saveServer(Context context, String server) {

        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_SERVER, server);
    }

    public static String getServer(Context context) {

        // The primary and backup servers are stored under separate keys, and both default to
        // empty, so a caller must check for "" before connecting.
        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_SERVER, "");

    }

    public static final String SYT_SIP_SERVER_BK = "syt_sip_server_bk";

    public static void saveServerBk(Context context, String server) {

        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_SERVER_BK, server);
    }

    public static String getServerBk(Context context) {

        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_SERVER_BK, "");

    }

    public static final String SYT_SIP_PORT = "syt_sip_port";

    public static void savePort(Context context, int port) {

        PrefersUtil.setInt(context, PREFS_NAME, SYT_SIP_PORT, port);
    }

    public static int getPort(Context context) {

        // Falls back to 5060, the standard SIP port, when no port has been saved.
        return PrefersUtil.getInt(context, PREFS_NAME, SYT_SIP_PORT, 5060);

    }

    public static final String SYT_SIP_ACCOUNT = "syt_sip_account";

    public static final String SYT_SIP_PASSWORD = "syt_sip_password";

    public static final String SYT_SIP_TRANSTYPE = "syt_sip_transtype";

    public static void saveTranstype(Context context, int transtype) {

        PrefersUtil.setInt(context, PREFS_NAME, SYT_SIP_TRANSTYPE, transtype);
    }

    public static int getTranstype(Context context) {

        // The transport type and the log level both default to 0 when unsaved.
        return PrefersUtil.getInt(context, PREFS_NAME, SYT_SIP_TRANSTYPE, 0);

    }

    public static final String SYT_SIP_PREFIX_DISPLAY = "syt_sip_prefix_display";

    public static void savePrefixDisplay(Context context, String prefix) {

        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_PREFIX_DISPLAY, prefix);
    }

    public static String getPrefixDisplay(Context context) {

        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_PREFIX_DISPLAY, "");

    }

    public static final String SYT_SIP_PREFIX_HIDE = "syt_sip_prefix_hide";

    public static void savePrefixHide(Context context, String prefix) {

        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_PREFIX_HIDE, prefix);
    }

    public static String getPrefixHide(Context context) {

        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_PREFIX_HIDE, "");

    }

    public static final String SYT_SIP_PREFIX_P2P = "syt_sip_prefix_p2p";

    public static void savePrefixP2P(Context context, String prefix) {

        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_PREFIX_P2P, prefix);
    }

    public static String getPrefixP2P(Context context) {

        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_PREFIX_P2P, "");

    }

    public static final String SYT_SIP_LOG_LEVEL = "syt_sip_log_level";

    public static void saveLogLevel(Context context, int level) {

        PrefersUtil.setInt(context, PREFS_NAME, SYT_SIP_LOG_LEVEL, level);
    }

    public static int getLogLevel(Context context) {

        return PrefersUtil.getInt(context, PREFS_NAME, SYT_SIP_LOG_LEVEL, 0);

    }

    public static final String SYT_SIP_VOICE_CODE = "syt_sip_voice_code";

    /**
     * 保存语音列表
     */

    public static void saveVoiceCode(Context context, String voiceListString) {

        // The whole voice code list is stored as one string; getVoiceCode hands it back unchanged,
        // with an empty default.
        PrefersUtil.setString(context, PREFS_NAME, SYT_SIP_VOICE_CODE, voiceListString);
    }

    /**
     * 获取语音code 列表
     */
    public static String getVoiceCode(Context context) {

        return PrefersUtil.getString(context, PREFS_NAME, SYT_SIP_VOICE_CODE, "");
    }

    public static final String SYT_SIP_LOG_DATE = "syt_sip_log_date";

    /**
     * 保存日期
     */
    public static void saveLogDate(Context context, long currentTime) {

        PrefersUtil.setLong(context, PREFS_NAME, SYT_SIP_LOG_DATE, currentTime);
    }

    /**
     * 获取保存日期
     */
    public static long getLogDate(Context context) {

        // With no saved date, this returns the current time, so a first-run check of elapsed time
        // since the log date sees roughly zero. Each call yields a different default.
        return PrefersUtil.getLong(context, PREFS_NAME, SYT_SIP_LOG_DATE, System.currentTimeMillis());
    }

}

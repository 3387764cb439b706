/*
 * Keeps the user's phone, uid and password and an account-valid flag in the user.in preference
 * file. The password is never stored as given. It goes through Encrypt.rc4toHex on save and
 * Encrypt.decry_RC4 on read, both with PREFS_PWD_NAME as the second argument, so saving and
 * reading must use that same pair.
 */
package com.quabevia.hula.app;

import android.content.Context;
import android.text.TextUtils;

import com.quabevia.hula.util.Encrypt;
import com.quabevia.hula.util.PrefersUtil;

import java.util.HashMap;

public class UserConfApp {
    private static final String PREFS_NAME = "user.in";

    private static final String PREFS_PHONE_NAME = "prefs_phone";
    private static final String PREFS_UID_NAME = "prefs_uid";
    private static final String PREFS_PWD_NAME = "prefs_password";
    
    /* 判断本地账号是否有效 */
    private static final String PREFS_ACCOUNT_VALID = "prefs_account_valid";

    public static void savePhone(Context context, String phone) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_PHONE_NAME, phone);
    }

    public static String getPhone(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_PHONE_NAME, "");
    }
    
    public static void saveUid(Context context, String uid) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_UID_NAME, uid);
    }

    public static String getUid(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_UID_NAME, "");
    }
    
    /**
     * Saving only the password leaves the stored phone and uid unchanged.
     */
    public static void savePwd(Context context, String pwd) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_PWD_NAME,
                Encrypt.rc4toHex(pwd, PREFS_PWD_NAME));
    }
    
    /**
     * Writes phone, uid and the encoded password together in one PrefersUtil.setStrings call,
     * instead of three separate writes.
     */
    public static void saveAccount(Context context, String phone, String uid, String pwd) {
        HashMap<String, String> prefers = new HashMap<String, String>();
        prefers.put(PREFS_PHONE_NAME, phone);
        prefers.put(PREFS_UID_NAME, uid);
        prefers.put(PREFS_PWD_NAME, Encrypt.rc4toHex(pwd, PREFS_PWD_NAME));
        PrefersUtil.setStrings(context, PREFS_NAME, prefers);
    }
    
    /**
     * Returns the decoded form of what savePwd or saveAccount stored. An absent password reaches
     * decry_RC4 as an empty string.
     */
    public static String getPwd(Context context) {
        String pwd = PrefersUtil.getString(context, PREFS_NAME, PREFS_PWD_NAME, "");
        return Encrypt.decry_RC4(pwd, PREFS_PWD_NAME);
    }
    
    public static boolean hasAccount(Context context) {
        // True when either the uid or the decoded password is non-empty, so a stored uid alone
        // counts as having an account.
        return !TextUtils.isEmpty(getUid(context)) || !TextUtils.isEmpty(UserConfApp.getPwd(context));
    }
    
    public static boolean getAccountValid(Context context) {
        // Defaults to false until setAccountValid stores a value. Saving or reading credentials
        // does not change it.
        return PrefersUtil.getBoolean(context, PREFS_NAME, PREFS_ACCOUNT_VALID, false);
    }
    
    public static void setAccountValid(Context context, boolean valid) {
        PrefersUtil.setBoolean(context, PREFS_NAME, PREFS_ACCOUNT_VALID, valid);
    }
}

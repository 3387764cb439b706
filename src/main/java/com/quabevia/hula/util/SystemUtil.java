/*
 * Gathers device helpers used across the app: a loading dialog, telephony identifiers, network
 * state, storage and MIME checks, touch hit-testing, and a file copy of the account preferences.
 * The network methods share getActiveNetwork, which yields null unless a network is connected, so
 * each of them reports "none" or false when offline. saveAccountCopy writes the three account
 * values from user.in one per line, and restoreAccountCopy reads them back in the same
 * ACCOUNT_KEYS order.
 */
package com.quabevia.hula.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.app.YXDirType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SystemUtil {

    private static final String USER_PREFS = "user.in";
    /**
     * The copy is written and read in this key order, one per line, so reordering or changing the
     * keys makes an existing copy load into the wrong keys.
     */
    private static final String[] ACCOUNT_KEYS = {"prefs_phone", "prefs_uid", "prefs_password"};
    private static final String ACCOUNT_FILE = "account";

    /** A progress dialog showing msg; the caller shows it. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // A stray touch outside the dialog cannot close it; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static String getImei(Context context) {
        // A missing permission or an absent telephony service lands in the catch, so callers get
        // "" rather than an exception or null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        // Same fallback as getImei: any failure or a null subscriber id gives "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none, so all the network checks
        // agree on what connected means.
        return info != null && info.isConnected() ? info : null;
    }

    /** "wifi", "2g", "3g", "4g" or "none". */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected network other than wifi reaches here. LTE gives "4g", other subtypes that
        // is34G accepts give "3g", and the rest give "2g". A non-mobile type such as Ethernet also
        // ends as "2g", because is34G rejects every type but mobile.
        return is34G(info) ? (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? "4g" : "3g") : "2g";
    }

    public static boolean isNetworkAvailable() {
        return getActiveNetwork(AppConfigure.getAppContext()) != null;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean is34G(Context context) {
        return is34G(getActiveNetwork(context));
    }

    private static boolean is34G(NetworkInfo info) {
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The subtypes listed are the 2G ones plus UNKNOWN. Every other subtype, including ones
        // added in later platform versions, counts as 3G or faster.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf picks the final extension, so "a.tar.gz" gives "gz", and lower-casing lets
        // "Setup.APK" match the apk case.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    public static boolean inRangeOfView(View view, MotionEvent ev) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Compares raw screen coordinates with the view's on-screen box, edges included. For
        // example, a view at (100, 200) sized 50 by 40 accepts x from 100 to 150 and y from 200 to
        // 240.
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    private static File accountFile() {
        // The copy lives in the parent folder of the crash directory, under the name "account".
        File root = AppConfigure.getDir(YXDirType.crash).getParentFile();
        return new File(root, ACCOUNT_FILE);
    }

    /** Keeps a copy of the saved account (phone, uid, stored password) under the zx folder. */
    public static void saveAccountCopy() {
        Context context = AppConfigure.getAppContext();
        // Each value is followed by a newline, so an empty preference still takes its own line and
        // the lines stay matched to ACCOUNT_KEYS. Errors are only printed, which can leave a
        // partial copy or none.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(accountFile()), "UTF-8")) {
            for (String key : ACCOUNT_KEYS) {
                out.write(PrefersUtil.getString(context, USER_PREFS, key, "") + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Restores the account that saveAccountCopy() kept. */
    public static void restoreAccountCopy() {
        Context context = AppConfigure.getAppContext();
        File file = accountFile();
        if (!file.exists()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            // Lines are matched to keys by position. A short file sets the missing keys to ""
            // rather than leaving their old values, and each key is committed separately.
            for (String key : ACCOUNT_KEYS) {
                String value = in.readLine();
                PrefersUtil.setString(context, USER_PREFS, key, value == null ? "" : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

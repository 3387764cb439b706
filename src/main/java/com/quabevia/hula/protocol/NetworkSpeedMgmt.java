/*
 * Runs one HTTP GET against the configured dial test URL on a new background thread, then hands
 * the pass/fail result to the listener through a Handler on the main looper. probe reads the URL
 * and timeout from OtherConfApp, and every failure on the way, from an empty URL to a network
 * exception, comes back as false. Each startTest call starts its own thread, so overlapping calls
 * each report separately.
 */
package com.quabevia.hula.protocol;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.hula.app.OtherConfApp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单次网络测速
 * One probe of the dial test URL. The listener is called once, on the main thread.
 */
public class NetworkSpeedMgmt {

    private static final String TAG = "NetworkSpeedMgmt";

    private final OnNetworkSpeedTestListener mListener;

    public NetworkSpeedMgmt(OnNetworkSpeedTestListener listener) {
        mListener = listener;
    }

    /**
     * 开始测速
     * A successful (HTTP 200) answer within the dial test timeout counts as OK.
     */
    public void startTest() {
        new Thread() {
            @Override
            public void run() {
                final boolean isOk = probe();
                // The result is computed off the main thread but delivered on it, so the listener
                // may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed: the probe still runs and its result is
                        // dropped.
                        if (mListener != null) {
                            mListener.onTestListener(isOk);
                        }
                    }
                });
            }
        }.start();
    }

    private boolean probe() {
        String testUrl = OtherConfApp.getDialTestUrl(AppConfigure.getAppContext());
        if (TextUtils.isEmpty(testUrl)) {
            return false;
        }
        // The default of 3000 ms stays in force when the configured timeout is missing or not an
        // integer.
        int timeout = 3000;
        try {
            timeout = Integer.parseInt(OtherConfApp.getDialTestTimeout(AppConfigure.getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        try {
            long start = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(testUrl).openConnection();
            // Connect and read are each bounded by timeout, so a slow run can take longer than
            // timeout in total; the used check below catches that case.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            long used = System.currentTimeMillis() - start;
            NLog.d(TAG, "-----code=%s used=%s", code, used);
            // Example with timeout 3000: a 200 answer after 3400 ms is false, and so is a 404
            // after 100 ms.
            return code == HttpURLConnection.HTTP_OK && used <= timeout;
        } catch (Exception e) {
            NLog.e(TAG, "-----test Exception:%s", e.getMessage());
            return false;
        } finally {
            // Disconnecting releases the connection whether the probe passed, failed or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 测速结果回调
     */
    public interface OnNetworkSpeedTestListener {
        void onTestListener(boolean isOk);
    }
}

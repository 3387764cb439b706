package com.quabevia.hula.protocol;

import android.os.Handler;
import android.os.Message;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.app.OtherConfApp;

/**
 * 网络测速部件
 * A helper component of speed counter
 */
public class NetworkSpeedTest {

    /**
     * 测速消息定义
     * Message identifier definition
     */
    private static final int MSG_WHAT_TEST  = 100;

    /**
     * 测速间隔
     * Interval for speed counter(ms)
     */
    private int mInterval;

    /**
     * 计数器
     * Counter
     */
    private int mCurCounter;

    /**
     * 测速完成回调
     * Callback after speed counter done
     */
    private OnNetworkSpeetTestCallback mCallback;

    /**
     * 轮次, 每次停止加一, 上一轮未返回的测速不再回调
     * Round, raised by each stop, so a test still in flight from an earlier round calls nothing
     */
    private int mRound;

    /**
     * 处理机
     * Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_TEST:
                    // 执行测速
                    doTest();
                    break;
            }
        }
    };

    /**
     * 开始测速
     * @param callback      测速完成回调
     */
    public void startTest(OnNetworkSpeetTestCallback callback) {
        // 关闭上一轮
        stopTest();
        // 重置计数器
        mCurCounter = 0;
        // 设置回调监听
        mCallback = callback;
        // 设置间隔时间
        try {
            mInterval = Integer.parseInt(OtherConfApp.getDialTestInterval(AppConfigure.getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 执行测速
        doTest();
    }

    /**
     * 停止测速
     */
    public void stopTest() {
        if (mHandler.hasMessages(MSG_WHAT_TEST)) {
            mHandler.removeMessages(MSG_WHAT_TEST);
        }
        mInterval = 0;
        mCallback = null;
        mRound++;
    }

    /**
     * 执行测速
     * Do speed test once
     */
    private void doTest() {
        mCurCounter++;
        final int round = mRound;
        new NetworkSpeedMgmt(new NetworkSpeedMgmt.OnNetworkSpeedTestListener() {
            @Override
            public void onTestListener(final boolean isOk) {
                if (round != mRound) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.onCallback(mCurCounter, isOk);
                }

                if (mInterval > 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_TEST, mInterval);
                }
            }
        }).startTest();
    }

    /**
     * 测速完成回调
     * Callback
     */
    public interface OnNetworkSpeetTestCallback {
        /**
         * 测速完成后的回调
         * @param curCounter    当前次数
         * @param isOk          是否成功返回
         */
        void onCallback(int curCounter, boolean isOk);
    }
}

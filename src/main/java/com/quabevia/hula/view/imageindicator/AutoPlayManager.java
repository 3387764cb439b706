package com.quabevia.hula.view.imageindicator;

import android.os.Handler;
import android.os.Looper;

/**
 * Advances an ImageIndicatorView's pages on a timer: after the start delay, one page per
 * interval, for the given number of rounds through all pages.
 */
public class AutoPlayManager {

    private final ImageIndicatorView mIndicatorView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mBroadcastEnable;
    private int mBroadcastTimes;
    private long mStartDelay;
    private long mInterval;
    private int mStepsLeft;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            mIndicatorView.showNext();
            if (--mStepsLeft > 0) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoPlayManager(ImageIndicatorView indicatorView) {
        mIndicatorView = indicatorView;
    }

    public void setBroadcastEnable(boolean enable) {
        mBroadcastEnable = enable;
    }

    /**
     * The number of rounds through all pages.
     */
    public void setBroadCastTimes(int times) {
        mBroadcastTimes = times;
    }

    public void setBroadcastTimeIntevel(long startDelayMs, long intervalMs) {
        mStartDelay = startDelayMs;
        mInterval = intervalMs;
    }

    /**
     * Starts advancing the pages. Nothing moves when disabled or with fewer than two pages.
     */
    public void loop() {
        mHandler.removeCallbacks(mNextPage);
        mStepsLeft = mBroadcastTimes * mIndicatorView.getPageCount();
        if (mBroadcastEnable && mIndicatorView.getPageCount() > 1 && mStepsLeft > 0) {
            mHandler.postDelayed(mNextPage, mStartDelay);
        }
    }
}

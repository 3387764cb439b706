/*
 * Runs on the IntentService worker thread, so the one-second sleeps between answer attempts never
 * block the main thread.
 */
package com.quabevia.hula.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.TelecomManager;

import com.quabevia.framework.log.NLog;
import com.quabevia.hula.app.OtherConfApp;

/**
 * 自动接听
 * Answers the ringing call, retrying until the line is off hook or the limit time has passed.
 */
public class AutoAnswerIntentService extends IntentService {

    private static final String TAG = "AutoAnswerIntentService";

    public AutoAnswerIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        long start = System.currentTimeMillis();
        // The loop stops once OtherConfApp.sOffhook is true or AUTO_ANSWER_LIMIT_TIME milliseconds
        // have passed since the first attempt.
        while (!OtherConfApp.sOffhook
                && System.currentTimeMillis() - start < OtherConfApp.AUTO_ANSWER_LIMIT_TIME) {
            try {
                tm.acceptRingingCall();
            } catch (SecurityException e) {
                NLog.e(TAG, "-----acceptRingingCall:%s", e.getMessage());
                return;
            }
            SystemClock.sleep(1000);
        }
    }
}

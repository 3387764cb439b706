/*
 * Starts a native SIP user agent and drives calls through the sytsua bindings. initSip runs
 * startInitSip on a new thread. That method reads server, realm, port and transport from
 * SipConfApp, starts the stack, attaches one shared UAStateReceiver for callbacks, sets up a log
 * file under the log directory and then registers the stored account. The call methods pass
 * straight to native calls and log the result. Dialing and hanging up also publish a
 * CallStateEvent when that result is nonzero.
 */
package com.quabevia.hula.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.hula.data.CallStateEvent;
import com.quabevia.hula.receiver.UAStateReceiver;
import com.quabevia.hula.util.SystemUtil;

import java.io.File;

import org.sytsip.sytsua.sytsua;

public class SipManager {
    private static final String TAG = "SipManager";

    /**
     * Created on the first successful start and kept afterwards, so each later start hands the
     * same receiver to sytsua.setCallbackObject.
     */
    private static UAStateReceiver userAgentReceiver;
    /**
     * Set to 200 by AddSipAccount once sytUaAddAccount returns; no other code shown here writes
     * it.
     */
    public static int sipState;

    static {
        // Runs once when the class loads, before any native call made from this class. A load
        // failure is only printed, so the class still initializes.
        try {
            System.loadLibrary("sytua");
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化SIP库
     */
    public static void initSip() {
        NLog.d(TAG, "---------initSip");
        // Startup runs on its own thread so the caller is not blocked. Errors thrown inside are
        // printed and not rethrown, so the caller gets no signal of failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SipManager.startInitSip();
                } catch (ExceptionInInitializerError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void startInitSip(){
        Context ctx = AppConfigure.getAppContext();
        //初始化sip库
        String server = SipConfApp.getServer(ctx);
        // Without a server address nothing is started, no receiver is attached and no account is
        // added.
        if (TextUtils.isEmpty(server)) {
            NLog.d(TAG, "sip stack fialed server is null");
            return;
        }
        String devName = Build.MODEL;
        String imei = SystemUtil.getImei(ctx);
        String realm = SipConfApp.getRealm(ctx);
        int port = SipConfApp.getPort(ctx);
        int transtype = SipConfApp.getTranstype(ctx);

        NLog.d(TAG,
                "sytUaStart devName=%1$s; imei=%2$s; server=%3$s; realm=%4$s; port=%5$s; transtype=%6$s",
                devName, imei, server, realm, port, transtype);
        // Realm is passed before server, unlike the order in which they are read and logged. A
        // nonzero status returns early, so no callback object is attached and no account is added
        // after a failed start.
        int status = sytsua.sytUaStart(devName, imei, realm,  server, port, transtype);
        if(status!=0) {
            NLog.d(TAG, "sip stack fialed status=%s", status);
            return;
        }
        NLog.d(TAG, "sytUaStart Created " +status);

        if(userAgentReceiver == null) {
            NLog.d(TAG, "create ua receiver");
            userAgentReceiver = new UAStateReceiver();
        }

        sytsua.setCallbackObject(userAgentReceiver);
        NLog.d(TAG, "Attach is done to callback");

        // Log setup failures are caught and logged here, so they do not stop the account
        // registration that follows.
        try {
            File dir = AppConfigure.getDir(YXDirType.log);
            // Creates the log directory and an empty logsip.txt when absent, then gives the file's
            // absolute path and the configured level to the native logger.
            if(dir.exists()==false)dir.mkdirs();
            File logFile = new File(dir.getAbsolutePath() + "/logsip.txt");
            if(logFile.exists()==false)logFile.createNewFile();

            sytsua.sytUaSetLogInfo(SipConfApp.getLogLevel(ctx), logFile.getAbsolutePath());
            NLog.d(TAG, "Attach is done to setlog %s", SipConfApp.getLogLevel(ctx));
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e(TAG, "Attach is fail to setlog");
        }
        //一键登录
        AddSipAccount(ctx);
    }


    /**
     * Registers the stored uid with the password decoded by UserConfApp.getPwd and the configured
     * expiry, masking the password in the log. sipState becomes 200 once the native call returns,
     * whatever status it returned. Exceptions are printed and not rethrown.
     */
    public static void AddSipAccount(Context ctx) {
        try{
            String account = UserConfApp.getUid(ctx);
            String pwd = UserConfApp.getPwd(ctx);
            int expire = SipConfApp.getExprie(ctx);

            NLog.d(TAG, "sytUaAddAccount account=%1$s; pwd=%2$s; exiire=%3$s", account, "******", expire);
            int status = sytsua.sytUaAddAccount(account, pwd, expire);

            NLog.d(TAG, "sytsua.sytUaAddAccount=%s", status);
            sipState = 200;

        }catch (ExceptionInInitializerError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only a nonzero native result is published, as a CallStateEvent carrying
     * EVENT_CODE_METHOD_OUTCALL and that result.
     */
    public static void sipCallOut(String tonum) {
        int result = sytsua.sytUaMakeCall(tonum);

        NLog.d(TAG, "-----mackCall tonum=%1$s; result=%2$s", tonum, result);
        if (result != 0) {
            //安全判断
            CallStateEvent event = new CallStateEvent();
            event.eventCode = CallStateEvent.EVENT_CODE_METHOD_OUTCALL;
            event.result = result;
            NotificationCenter.defaultCenter().publish(event);
        }
    }

    /**
     * As with dialing, only a nonzero hang-up result is published, tagged
     * EVENT_CODE_METHOD_HANGUP.
     */
    public static void sipCallHangUp() {
        int result = sytsua.sytUaHangUpCall();
        NLog.d(TAG, "-----hangUp result=%s", result);
        //安全判断
        if (result != 0) {
            CallStateEvent event = new CallStateEvent();
            event.eventCode = CallStateEvent.EVENT_CODE_METHOD_HANGUP;
            event.result = result;
            NotificationCenter.defaultCenter().publish(event);
        }
    }

    /**
     * The DTMF result is only logged; no event is published whatever it returns.
     */
    public static void sipSendDTMF(char digit, int type) {
        int result = sytsua.sytUaDtmfCall(digit, type);
        NLog.d(TAG, "-----sipSendDtmf digit=%1$s; type=%2$s; result=%3$s", digit, type, result);
    }
}

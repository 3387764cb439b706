/*
 * Stand-in for the native SIP user-agent library (org.sytsip.sytsua.sytsua, loaded as "sytua"),
 * which no reachable registry serves. Plain Java with the static members that SipManager calls.
 * It talks to no server: it keeps whether the stack was started and answers each request through
 * the registered SytsuaAppCallback, on a thread of its own as the native stack would.
 */
package org.sytsip.sytsua;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class sytsua {

    private static final ExecutorService CALLBACK_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sytsua-callback");
        t.setDaemon(true);
        return t;
    });

    private static volatile boolean started;
    private static volatile SytsuaAppCallback callback;

    /**
     * Returns 0 when the stack is started, -1 when no server is given.
     */
    public static int sytUaStart(String devName, String imei, String realm, String server, int port, int transtype) {
        if (isEmpty(server)) {
            return -1;
        }
        started = true;
        return 0;
    }

    public static void setCallbackObject(SytsuaAppCallback cb) {
        callback = cb;
    }

    public static void sytUaSetLogInfo(int level, String path) {
    }

    /**
     * Registration is answered through onSytUaRevRegStateCb: 200 when the stack was started and
     * an account and a password are given, 401 otherwise.
     */
    public static int sytUaAddAccount(String account, String pwd, int expire) {
        int state = started && !isEmpty(account) && !isEmpty(pwd) ? 200 : 401;
        report(cb -> cb.onSytUaRevRegStateCb(state, 0));
        return 0;
    }

    /**
     * The remote side rings and then answers.
     */
    public static int sytUaMakeCall(String number) {
        report(cb -> cb.onSytUaCallRing());
        report(cb -> cb.onSytUaCallSucceess());
        return 0;
    }

    public static int sytUaHangUpCall() {
        report(cb -> cb.onSytUaCallHangUp(0, "hang up"));
        return 0;
    }

    public static int sytUaDtmfCall(char digit, int type) {
        return 0;
    }

    /**
     * Callbacks run one after another on the stand-in's thread, in the order they were reported.
     */
    private static void report(Consumer<SytsuaAppCallback> event) {
        SytsuaAppCallback cb = callback;
        if (cb != null) {
            CALLBACK_THREAD.execute(() -> event.accept(cb));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

package com.quabevia.hula.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages through one shared Toast, so a new message replaces the one on screen.
 */
public class TabToast {

    private static Toast sToast;

    public static void makeText(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void makeText(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void makeTextLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Hides the message on screen, if any. The next message creates the Toast again.
     */
    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static void show(Context context, String msg, int duration) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        } else {
            sToast.setText(msg);
            sToast.setDuration(duration);
        }
        sToast.show();
    }
}

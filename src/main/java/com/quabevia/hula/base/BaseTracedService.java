/*
 * Registers every service built on this base in a shared static list when it is created and
 * removes it when it is destroyed, so stopAllService can ask each live one to stop. The list is
 * guarded by its own monitor, and stopAllService copies it first so that removals made while
 * services stop cannot disturb the loop.
 */
package com.quabevia.hula.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's services. It keeps the live services so that stopAllService can stop them
 * all on exit.
 */
public class BaseTracedService extends Service {

    private static final List<BaseTracedService> sServices = new ArrayList<BaseTracedService>();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sServices) {
            sServices.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (sServices) {
            sServices.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void stopAllService() {
        List<BaseTracedService> list;
        synchronized (sServices) {
            list = new ArrayList<BaseTracedService>(sServices);
        }
        for (BaseTracedService service : list) {
            service.stopSelf();
        }
    }
}

package com.quabevia.hula.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. It keeps the live activities so that finishActivityStack can close them
 * all on exit. onClick is empty, so subclasses override it.
 */
public class BaseTracedActivity extends FragmentActivity implements View.OnClickListener {

    private static final List<BaseTracedActivity> sActivities = new ArrayList<BaseTracedActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (sActivities) {
            sActivities.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (sActivities) {
            sActivities.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    public static void finishActivityStack() {
        List<BaseTracedActivity> list;
        synchronized (sActivities) {
            list = new ArrayList<BaseTracedActivity>(sActivities);
        }
        for (BaseTracedActivity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

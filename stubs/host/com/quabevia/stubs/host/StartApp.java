/*
 * The host's part of starting the app. Robolectric plays the phone: this starts the stand-in
 * business server, registers the contacts and call-log provider stand-ins, launches the app from
 * its manifest's MAIN/LAUNCHER intent and follows it from screen to screen, printing each one,
 * until a screen stays. Run it with: mvn -B test -Dtest=StartApp
 */
package com.quabevia.stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.quabevia.stubs.server.BusinessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BusinessServer.start();
        HostProviders.register();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity screen = show(intent);
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                quiet++;
            } else {
                screen = show(next);
                quiet = 0;
            }
        }
        System.out.println("[host] staying on " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[host] screen " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}

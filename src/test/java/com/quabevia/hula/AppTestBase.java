/*
 * Base class for the app's Robolectric tests: before every test it resets the app's event
 * subscribers, starts and resets BusinessServer, registers the host providers and gives the device
 * a connected mobile network. Tests then build on the shared `app` field with helpers that log in,
 * seed contacts, drive activities and clicks, and wait. `await` is the central wait: it alternates
 * between main-looper idling in virtual time and real sleeps, so both posted UI work and worker
 * threads get to finish. `next` and `click` turn what one screen started or posted into the next
 * step of a test.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.ContactEvent;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.stubs.host.HostProviders;
import com.quabevia.stubs.server.BusinessServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the host's part in place: the stand-in business server, the
 * contacts and call-log providers, and a network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The account the server's data file holds. */
    protected static final String PHONE = "13800000001";
    /**
     * UID and PWD are saved together with PHONE by `loggedIn`, so a logged-in test user matches
     * the account the server holds.
     */
    protected static final String UID = "10001";
    protected static final String PWD = "123456";

    /**
     * Set in `setUpHost` before `network` runs, because `network` reads it to get the connectivity
     * service.
     */
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        // Each test is a new run of the app: screens of earlier tests no longer hear its events.
        Field subscribers = NotificationCenter.class.getDeclaredField("mSubscribers");
        subscribers.setAccessible(true);
        ((Map<?, ?>) subscribers.get(NotificationCenter.defaultCenter())).clear();
        BusinessServer.start();
        // start is called before reset, so reset works on a running server whichever test ran
        // before.
        BusinessServer.reset();
        HostProviders.register();
        app = RuntimeEnvironment.getApplication();
        // Every test starts on connected LTE; a test that needs Wi-Fi calls `network` again
        // afterwards.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    }

    /**
     * Builds a connected NetworkInfo of the given type and subtype and sets it as the shadow
     * ConnectivityManager's active network.
     */
    protected void network(int type, int subType) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Saves the server's account as a logged-in user. */
    protected void loggedIn() {
        UserConfApp.saveAccount(app, PHONE, UID, PWD);
        UserConfApp.setAccountValid(app, true);
    }

    /** Adds name/number pairs to the phone's contacts and waits until ContactManager has reloaded them. */
    protected void addContacts(String... nameAndPhone) {
        final List<String> phones = new ArrayList<>();
        // A one-element array so the lambda can set the flag; `|=` latches it, so a later event
        // cannot clear it.
        final boolean[] loaded = {false};
        Subscriber<BaseEvent> s = e -> {
            boolean all = true;
            for (String p : phones) {
                // All the phones added so far must resolve, not only the one from the latest
                // insert.
                all &= ContactManager.getInstance().getContactByPhone(p) != null;
            }
            // Only an init-finished event that finds every number counts, so a reload that started
            // before the last insert cannot end the wait.
            loaded[0] |= ((ContactEvent) e).eventCode == ContactEvent.EVENT_CODE_INIT_PHONE_FINISHED && all;
        };
        ContactManager.getInstance().subscriber(s);
        // Arguments are read in name/number pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on its final name.
        for (int i = 0; i < nameAndPhone.length; i += 2) {
            HostProviders.addContact(app.getContentResolver(), nameAndPhone[i], nameAndPhone[i + 1]);
            phones.add(nameAndPhone[i + 1]);
        }
        await(() -> loaded[0]);
        // Unsubscribing only after the wait keeps the listener alive through every reload that the
        // inserts start.
        ContactManager.getInstance().unsubscriber(s);
    }

    /** Runs the main looper (and the app's worker threads) until cond holds. */
    public static void await(BooleanSupplier cond) {
        // The 15 s limit is wall-clock time, while the main looper only moves in virtual time
        // through `idleFor`.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            // Each turn advances virtual time by 10 ms, so timers posted on the main looper also
            // fire while we wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives the app's background threads time to run, since idling only
                // runs main-looper work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity the given one started last, opened as the user would see it. */
    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so calling it twice gives the next
        // one started, not the same one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // fail throws AssertionError, so the code below never sees a null intent.
            fail("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            // The activity is built from the started intent itself, so its extras reach the new
            // screen.
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // idle() runs only the tasks already due and does not move the clock, so delayed work from
        // the click stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Runs the calling features end to end: the dial pad's number grouping, contact matching, area
 * lookup and erasing; callbacks placed through BusinessServer and logged to the call log; the
 * ring-back handoff to auto-answer; direct SIP calls over Wi-Fi; SIP registration; and the
 * call-log list and detail screens with swipe-to-delete. Most tests start from `dialTab`, type
 * digits with the pad's keys and act on the popup call bar. With frames paused, the tests move the
 * clock through `await` or `idleFor`. The last test checks the PhoneUtil number rules that these
 * screens depend on.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.activity.CallWaitActivity;
import com.quabevia.hula.activity.CalllogDetailActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.app.CallLogManager;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SipConfApp;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.data.SipStateEvent;
import com.quabevia.hula.service.AutoAnswerIntentService;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.stubs.host.HostProviders;
import com.quabevia.stubs.server.BusinessServer;
import com.quabevia.zxt.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallJobsTest extends AppTestBase {

    /** A mobile number whose prefix the area data places in Beijing. */
    private static final String BEIJING = "13800138000";

    /**
     * Indexed by digit value: `type` maps the character '7' to element 7, so only the characters
     * '0' to '9' can be typed.
     */
    private static final int[] DIGIT_KEYS = {R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3,
            R.id.ll_dial_4, R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9};

    /**
     * CallWaitActivity's waves repeat for ever, and Robolectric runs each frame at once by moving
     * the clock on, so idling would never end; paused, frames come only as the clock is moved.
     */
    @Before
    public void framesFollowTheClock() {
        // Every test in this class runs with frames paused; `dialTab` and the header test
        // therefore wait on `await`, which moves the clock forward.
        ShadowChoreographer.setPaused(true);
    }

    private Activity dialTab() {
        // The account must be saved before MainTabActivity is created, since a later login would
        // not reach a screen that is already built.
        loggedIn();
        Activity main = start(MainTabActivity.class);
        // the tab host adds the Dial tab once its window is attached, at the first frame
        await(() -> main.findViewById(R.id.et_call_num) != null);
        return main;
    }

    private static void type(Activity main, String digits) {
        for (char c : digits.toCharArray()) {
            // Each key is clicked and the main looper idled, so the number field has been updated
            // before the next digit.
            click(main, DIGIT_KEYS[c - '0']);
        }
    }

    /** The call buttons under the dial pad, shown in a popup once a digit is typed. */
    private View callBar() {
        // Only valid after a digit has been typed; before that the latest popup may belong to
        // something else or be null.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private Intent call(String phone) {
        return new Intent(app, CallWaitActivity.class).putExtra("phone", phone);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // All events of one gesture share downTime, and each gets the current uptime as its event
        // time; metaState is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so the view must not keep it.
        event.recycle();
    }

    @Test
    public void dialPadGroupsDigitsMatchesContactsShowsAreaAndErases() {
        // The contact is added before the Dial tab exists, so the first contact load already holds
        // it, as the next wait checks.
        HostProviders.addContact(app.getContentResolver(), "张三", "13912345678");
        Activity main = dialTab();
        await(() -> ContactManager.getInstance().getContactByPhone("13912345678") != null);
        TextView number = main.findViewById(R.id.et_call_num);
        ListView matches = main.findViewById(R.id.lv_contact);
        ListView calls = main.findViewById(R.id.lv_calllog);

        // full pinyin, initials, and part of the number
        for (String keys : new String[] {"94264", "97", "139123"}) {
            type(main, keys);
            // The wait requires exactly one adapter item and one laid-out row, so an extra match
            // or a stale list keeps it waiting.
            await(() -> matches.getVisibility() == View.VISIBLE && matches.getAdapter().getCount() == 1
                    && matches.getChildCount() == 1 && "张三".equals(text(matches.getChildAt(0), R.id.tv_filter_name)));
            // A long-press on the erase key clears the whole number, as the assertion below
            // checks.
            callBar().findViewById(R.id.iv_dial_contact).performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", number.getText().toString());
        }

        type(main, BEIJING);
        // Eleven mobile digits are shown in groups of 3, 4 and 4.
        assertEquals("138 0013 8000", number.getText().toString());
        TextView area = main.findViewById(R.id.tv_area_dial);
        await(() -> area.getVisibility() == View.VISIBLE && "北京 移动".equals(area.getText().toString()));
        // No contact holds this number, so no contact matches are shown.
        assertEquals(0, matches.getAdapter().getCount());

        // A single tap removes only the last digit, leaving "138 0013 800".
        callBar().findViewById(R.id.iv_dial_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("138 0013 800", number.getText().toString());
        callBar().findViewById(R.id.iv_dial_contact).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", number.getText().toString());
        // Once the number is empty, the call log list comes back and the match list is hidden.
        assertEquals(View.VISIBLE, calls.getVisibility());
        assertEquals(View.GONE, matches.getVisibility());
    }

    @Test
    public void callbackFromDialPadDialsServerLogsCallAndHangupEndsIt() {
        Activity main = dialTab();
        type(main, BEIJING);
        callBar().findViewById(R.id.iv_dialout).performClick();
        // `next` consumes the intent the call button started and opens that screen with it.
        Activity wait = next(main);
        assertTrue(wait instanceof CallWaitActivity);

        await(() -> "正在回拨，请注意接听".equals(text(wait, R.id.tv_call_phone)));
        // The server counts one active call for the callback.
        assertEquals(1, BusinessServer.activeCalls().size());
        // Placing the call also clears the dial pad field.
        assertEquals("", text(main, R.id.et_call_num));
        try (Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null,
                Calls.NUMBER + " = ? AND " + Calls.TYPE + " = ?", new String[] {BEIJING, "2"}, null)) {
            assertEquals(1, c.getCount());
        }

        click(wait, R.id.tv_call_hangup);
        // Hanging up must clear the call on the server and also close the waiting screen.
        await(() -> BusinessServer.activeCalls().isEmpty() && wait.isFinishing());
    }

    @Test
    public void callbackRingBackClosesScreenAndStartsAutoAnswer() {
        loggedIn();
        // With auto-ring on, the incoming ring-back is handed to AutoAnswerIntentService.
        OtherConfApp.saveIsAutonRing(app, true);
        Activity wait = start(CallWaitActivity.class, call(BEIJING));
        await(() -> "正在回拨，请注意接听".equals(text(wait, R.id.tv_call_phone)));
        // Services started while the screen opened are cleared, so the next started service is the
        // one the broadcast caused.
        shadowOf(app).clearStartedServices();

        // A ringing phone-state broadcast is how the screen learns that the server's ring-back has
        // arrived.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        await(wait::isFinishing);
        assertEquals(AutoAnswerIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dialReplyAfterTheCallScreenIsGoneIsDropped() {
        loggedIn();
        synchronized (BusinessServer.class) { // the server answers once the screen is gone
            // Create through destroy all happen inside the lock and with no idling, so the screen
            // is gone before the server can answer.
            Robolectric.buildActivity(CallWaitActivity.class, call(BEIJING)).setup().pause().stop().destroy();
        }
        // the reply is on the main looper once the request's thread has ended
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("http-DialProtocol")));
        // the reply and the end of the 15 s ring-back wait find no screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    @Test
    public void callScreenRefusesBadNumberAndLocalNumberWithoutAreaCode() {
        loggedIn();
        // Ten digits fail checkPhone, so the screen finishes at once with the error-number toast.
        Activity bad = start(CallWaitActivity.class, call("1380013800"));
        assertTrue(bad.isFinishing());
        assertEquals(app.getString(R.string.tip_errorphone), ShadowToast.getTextOfLatestToast());

        // Eight digits pass checkPhone, yet the call screen still refuses the number and shows the
        // local-area-code tip.
        Activity local = start(CallWaitActivity.class, call("87654321"));
        assertTrue(local.isFinishing());
        assertEquals(app.getString(R.string.tip_localcode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directSipCallOverWifiIsAnsweredAndHungUp() {
        // sipState is static and keeps its value from earlier tests, so it is reset here to make
        // the wait below depend on this test's registration.
        SipManager.sipState = 0;
        // the server's conf gives the SIP server and the network test
        dialTab();
        await(() -> SipManager.sipState == 200 && !OtherConfApp.getDialTestUrl(app).isEmpty());
        // Wi-Fi is switched on only after registration and the test URL are in place; under those
        // conditions the call goes over SIP.
        network(ConnectivityManager.TYPE_WIFI, 0);

        Activity wait = start(CallWaitActivity.class, call(BEIJING));
        String answered = app.getString(R.string.call_success);
        await(() -> answered.equals(text(wait, R.id.tv_call_status)));
        // No server callback is created for a direct call.
        assertTrue(BusinessServer.activeCalls().isEmpty());

        click(wait, R.id.tv_call_hangup);
        // Hanging up a SIP call finishes the screen at once, with no wait.
        assertTrue(wait.isFinishing());
    }

    @Test
    public void sipRegistersAfterInitWithServerAndAfterAddingTheAccount() {
        loggedIn();
        SipManager.sipState = 0;
        // A copy-on-write list allows events to be added while the test thread reads its size in
        // `await`.
        List<Integer> states = new CopyOnWriteArrayList<>();
        Subscriber<SipStateEvent> registration = e -> states.add(e.sipCode);
        NotificationCenter.defaultCenter().subscriber(SipStateEvent.class, registration);
        try {
            // The SIP server address has to be saved before initSip reads it.
            SipConfApp.saveServer(app, "127.0.0.1");
            SipManager.initSip();
            await(() -> states.size() == 1);
            assertEquals(200, SipManager.sipState);

            // Resetting the state first means the second 200 can only come from AddSipAccount.
            SipManager.sipState = 0;
            SipManager.AddSipAccount(app);
            await(() -> states.size() == 2);
            assertEquals(200, SipManager.sipState);
        } finally {
            NotificationCenter.defaultCenter().unsubscribe(SipStateEvent.class, registration);
        }
    }

    @Test
    public void callLogShowsGroupedCallsOpensDetailAndDeletesBySwipeAndFromDetail() {
        ContentResolver resolver = app.getContentResolver();
        HostProviders.addContact(resolver, "张三", BEIJING);
        // GregorianCalendar months are zero-based, which is why the row's date text shows one
        // month higher than the constructor's month argument.
        long day = new GregorianCalendar(2024, 2, 5, 10, 0).getTimeInMillis();
        // The two calls to the same number, 60 s apart, are grouped into one row with count "(2)";
        // the landline's single older call gets a row of its own.
        HostProviders.addCall(resolver, BEIJING, Calls.OUTGOING_TYPE, day, 60);
        HostProviders.addCall(resolver, BEIJING, Calls.MISSED_TYPE, day + 60000, 0);
        HostProviders.addCall(resolver, "02012345678", Calls.OUTGOING_TYPE, day - 60000, 30);
        Activity main = dialTab();
        ListView list = main.findViewById(R.id.lv_calllog);
        // The group holding the newest call comes first; it shows the contact name, and the
        // landline row shows its area.
        await(() -> list.getChildCount() == 2 && "张三".equals(text(list.getChildAt(0), R.id.tv_call_name))
                && "北京 移动".equals(text(list.getChildAt(0), R.id.tv_call_area))
                && "广州 固话".equals(text(list.getChildAt(1), R.id.tv_call_area)));
        View row = list.getChildAt(0);
        assertEquals("(2)", text(row, R.id.tv_call_count));
        assertEquals("3-5", text(row, R.id.tv_call_time));
        // A landline with no contact shows its number split after the area code.
        assertEquals("020 12345678", text(list.getChildAt(1), R.id.tv_call_name));

        // swipe the landline row left, then tap its delete
        View landline = list.getChildAt(1);
        // The gesture starts at the landline row's vertical centre, 10 px inside the list's right
        // edge.
        float y = landline.getTop() + landline.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Five moves of 40 px each carry the finger 200 px to the left, and the UP event ends at
        // that same point.
        for (int i = 1; i <= 5; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x - 40 * i, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, x - 200, y);
        // A new downTime makes this a separate gesture: a tap at the starting point, where the
        // revealed delete button now sits.
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        // The manager must drop the deleted number too, not only the list.
        await(() -> list.getChildCount() == 1 && CallLogManager.getInstance().getCallLogData().size() == 1);
        assertEquals("张三", text(list.getChildAt(0), R.id.tv_call_name));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click only queues the intent, so the detail screen is built from it here.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CalllogDetailActivity.class.getName(), open.getComponent().getClassName());
        // Kept as a controller so the screen can be destroyed after its delete.
        ActivityController<CalllogDetailActivity> detail = Robolectric.buildActivity(CalllogDetailActivity.class, open).setup();
        assertEquals("张三", text(detail.get(), R.id.tv_header_name));
        // Both grouped calls are listed in the detail.
        assertEquals(2, ((ListView) detail.get().findViewById(R.id.lv_calls)).getAdapter().getCount());

        // The title's right button reveals the delete action, which the next click uses.
        click(detail.get(), R.id.iv_title_right);
        click(detail.get(), R.id.tv_del_callog);
        assertTrue(detail.get().isFinishing());
        // Destroying the finished screen runs its teardown before the wait below.
        detail.pause().stop().destroy();
        await(() -> CallLogManager.getInstance().getCallLogData().isEmpty() && list.getChildCount() == 0);
        // The landline was deleted earlier, so once this group is gone the call log provider holds
        // no rows at all.
        try (Cursor c = resolver.query(Calls.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void closedCallLogDetailNoLongerFollowsCallLogChanges() {
        ContentResolver resolver = app.getContentResolver();
        // Its calls use ascending times, so each new call is the latest one for the number.
        String number = "13800138002"; // no other test logs it, so no earlier list holds it
        long now = System.currentTimeMillis();
        HostProviders.addCall(resolver, number, Calls.OUTGOING_TYPE, now - 2000, 10);
        await(() -> CallLogManager.getInstance().getByPhone(number) != null);
        ActivityController<CalllogDetailActivity> controller = Robolectric.buildActivity(CalllogDetailActivity.class,
                new Intent(app, CalllogDetailActivity.class)
                        .putExtra(CalllogDetailActivity.EXTRA_CALLLOG_NAME, CallLogManager.getInstance().getByPhone(number)))
                .setup();
        ListView records = controller.get().findViewById(R.id.lv_calls);
        assertEquals(1, records.getAdapter().getCount());

        // while open it follows a new call; once destroyed it does not
        HostProviders.addCall(resolver, number, Calls.MISSED_TYPE, now - 1000, 0);
        // While the screen is open, a new call shows up in its list.
        await(() -> records.getAdapter().getCount() == 2);
        controller.pause().stop().destroy();
        HostProviders.addCall(resolver, number, Calls.MISSED_TYPE, now, 0);
        // The manager reaches three records, which proves the third call was loaded.
        await(() -> CallLogManager.getInstance().getByPhone(number) != null
                && CallLogManager.getInstance().getByPhone(number).getRecordCount() == 3);
        // Any update still queued for the main looper runs here before the assertion, so a
        // leftover listener would have changed the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, records.getAdapter().getCount());
    }

    @Test
    public void callLogDetailHeaderCollapsesUpToTheTitle() {
        HostProviders.addCall(app.getContentResolver(), BEIJING, Calls.OUTGOING_TYPE, System.currentTimeMillis(), 10);
        await(() -> CallLogManager.getInstance().getByPhone(BEIJING) != null);
        CalllogDetailActivity detail = start(CalllogDetailActivity.class, new Intent(app, CalllogDetailActivity.class)
                .putExtra(CalllogDetailActivity.EXTRA_CALLLOG_NAME, CallLogManager.getInstance().getByPhone(BEIJING)));
        View title = detail.findViewById(R.id.view_title);
        View header = detail.findViewById(R.id.view_headview);
        // With frames paused, the title has no height until `await` has moved the clock through a
        // layout.
        await(() -> title.getHeight() > 0);
        detail.onScroll(header.getHeight());
        // The header stops where its bottom meets the title's bottom: with a 50 px title and a 200
        // px header the translation is -150.
        assertEquals(title.getHeight() - header.getHeight(), header.getTranslationY(), 0);
    }

    @Test
    public void numberRulesTheCallsRestOn() {
        // mobile, landline, local and the service number; too short, wrong prefix, too long
        assertTrue(PhoneUtil.checkPhone(BEIJING));
        assertTrue(PhoneUtil.checkPhone("02012345678"));
        assertTrue(PhoneUtil.checkPhone("87654321"));
        assertTrue(PhoneUtil.checkPhone("10089"));
        assertFalse(PhoneUtil.checkPhone("1380013800"));
        assertFalse(PhoneUtil.checkPhone("12800138000"));
        assertFalse(PhoneUtil.checkPhone("0201234567890"));
        assertFalse(PhoneUtil.checkPhone("1234567"));

        // Spaces, dashes, a "+86" or "86" prefix before a mobile, a leading 0 and "tel:" are all
        // removed; in "8612-3456" the 86 stays, and any letter gives null.
        assertEquals(BEIJING, PhoneUtil.filterNumber("+86 138-0013-8000"));
        assertEquals(BEIJING, PhoneUtil.filterNumber("8613800138000"));
        assertEquals("86123456", PhoneUtil.filterNumber("8612-3456"));
        assertEquals(BEIJING, PhoneUtil.filterNumber("013800138000"));
        assertEquals("10089", PhoneUtil.filterNumber("tel:10089"));
        assertNull(PhoneUtil.filterNumber("10086a"));

        // The first seven mobile digits come after the country prefix is stripped; a number that
        // is too short gives null.
        assertEquals("1380013", PhoneUtil.getMobile7("+8613800138000"));
        assertNull(PhoneUtil.getMobile7("138001"));
        // The area code comes without its leading 0, whether it has two or three digits; a mobile
        // number has none and gives null.
        assertEquals("20", PhoneUtil.getAreaNumber("02012345678"));
        assertEquals("755", PhoneUtil.getAreaNumber("075512345678"));
        assertNull(PhoneUtil.getAreaNumber(BEIJING));
        // The area code is split from the rest with a single space.
        assertEquals("020 12345678", PhoneUtil.phoneSubsection("02012345678"));
        assertEquals("0755 1234", PhoneUtil.phoneSubsection("07551234"));
    }
}

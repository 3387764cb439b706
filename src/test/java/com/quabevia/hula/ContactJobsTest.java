/*
 * Drives the Contacts tab, the contact detail screen, ContactManager's searches, LocatHelper's
 * area lookup and the default NotificationCenter against contacts seeded into the host provider.
 * The list tests open MainTabActivity, switch to the Contacts fragment, then build and measure
 * single adapter rows so the shown text and highlight spans can be read. Alpha-bar tests feed raw
 * touch events and idle the main looper so that posted scrolls and the overlay's delayed hide run
 * before the asserts. The event test publishes from a worker thread and checks that delivery waits
 * for the main looper.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.activity.CallWaitActivity;
import com.quabevia.hula.activity.ContactDetailActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.LocatHelper;
import com.quabevia.hula.data.ContactEvent;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.LocatEvent;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.view.AlphaView;
import com.quabevia.stubs.host.HostProviders;
import com.quabevia.zxt.R;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactJobsTest extends AppTestBase {

    /** The Contacts tab's view, opened by tapping Contacts. */
    private View contactsTab(MainTabActivity main) {
        // Tapping the tab label makes the fragment manager attach the fragment tagged "1", so the
        // lookup only succeeds after the click.
        click(main, R.id.tv_contact);
        return main.getSupportFragmentManager().findFragmentByTag("1").getView();
    }

    /**
     * A row is built outside the list and never attached, so it is measured here at a fixed 480 px
     * width with free height. Without this its TextViews have no Layout yet and text() and
     * highlighted() would fail.
     */
    private static View row(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row;
    }

    private static String text(View row, int id) {
        // Reads the laid-out text rather than getText(), so what is checked is what the row
        // measured and would draw.
        return ((TextView) row.findViewById(id)).getLayout().getText().toString();
    }

    /** The characters of a row's text shown in the highlight colour. */
    private static String highlighted(View row, int id) {
        Spanned shown = (Spanned) ((TextView) row.findViewById(id)).getLayout().getText();
        StringBuilder sb = new StringBuilder();
        // Each colour span's covered characters are appended in the order getSpans returns them,
        // so two separate matches come back joined into one string.
        for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
            sb.append(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)));
        }
        return sb.toString();
    }

    private static void touch(View v, int action, float y) {
        // Both times are 0, x is fixed at 5 and y is the test's choice, so only the vertical
        // position decides which letter the bar picks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }

    @Test
    public void contactsTabListsSectionsAndAlphaBarJumpsToLetter() {
        loggedIn();
        addContacts("张三", "13900100001", "Bob", "13900100002", "李四", "13900100003", "牛八", "13900100004",
                "Alice", "13900100005", "陆二", "13900100006", "赵六", "13900100007", "马七", "13900100008",
                "Amy", "13900100009", "刘一", "13900100010");
        View tab = contactsTab(start(MainTabActivity.class));
        ListView lv = tab.findViewById(R.id.lv_contact);
        // Expected order: Latin names first, then Chinese names sorted by their pinyin. "-" marks
        // a row that continues the previous row's letter, so its header is hidden.
        String[] names = "Alice Amy Bob 李四 刘一 陆二 马七 牛八 张三 赵六".split(" ");
        String[] letters = "A - B L - - M N Z -".split(" ");
        assertEquals(names.length, lv.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = row(lv, i);
            assertEquals(names[i], text(row, R.id.tv_contact_name));
            TextView letter = row.findViewById(R.id.tv_letter);
            assertEquals(letters[i].equals("-") ? View.GONE : View.VISIBLE, letter.getVisibility());
            if (!letters[i].equals("-")) {
                assertEquals(letters[i], letter.getText().toString());
            }
        }

        AlphaView alpha = tab.findViewById(R.id.alpha);
        TextView overlay = tab.findViewById(R.id.tv_alpha);
        // The bar is treated as 28 equal rows: row 0 sits above A, so row 3 is C, row 12 is L and
        // row 21 is U. Touching at row + 0.5 hits the middle of that row.
        float rowHeight = alpha.getHeight() / 28f;
        // a first touch on the bar's top edge picks no letter
        touch(alpha, MotionEvent.ACTION_DOWN, 0);
        assertEquals(View.GONE, overlay.getVisibility());
        touch(alpha, MotionEvent.ACTION_DOWN, rowHeight * 12.5f);
        assertEquals("L", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The jump to the first L contact is posted, so the list only moves once the looper idles.
        // Index 3 is that contact's position in the names array.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lv.getFirstVisiblePosition());
        // no contact under C: the overlay and the list stay
        touch(alpha, MotionEvent.ACTION_MOVE, rowHeight * 3.5f);
        assertEquals("L", overlay.getText().toString());
        touch(alpha, MotionEvent.ACTION_UP, rowHeight * 3.5f);
        // The overlay is hidden by a delayed post after the finger lifts. Idling 500 ms lets that
        // post run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(3, lv.getFirstVisiblePosition());
    }

    @Test
    public void contactPhotoIsReadFromItsPhotoRow() {
        ContentValues photo = new ContentValues();
        // The photo must be tied to the contact's raw id, which the seeding helper returns, before
        // ContactManager can report a non-zero photoId.
        photo.put(ContactsContract.Data.RAW_CONTACT_ID, HostProviders.addContact(app.getContentResolver(), "王五", "13900100011"));
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, new byte[] {1, 2, 3});
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        // A one-element array works as a mutable holder, so the polling lambda can keep the
        // contact it found for the next assert.
        ContactInfo[] info = new ContactInfo[1];
        await(() -> (info[0] = ContactManager.getInstance().getContactByPhone("13900100011")) != null && info[0].photoId != 0);
        assertArrayEquals(new byte[] {1, 2, 3}, ContactManager.getInstance().getPhoto(info[0].photoId));
    }

    @Test
    public void searchFiltersByPinyinNameAndNumberWithHighlightAndAddsContact() {
        loggedIn();
        addContacts("张三", "13800138000", "李四", "13900100000", "赵六", "13301000002");
        MainTabActivity main = start(MainTabActivity.class);
        View tab = contactsTab(main);
        ListView lv = tab.findViewById(R.id.lv_contact);
        EditText search = tab.findViewById(R.id.et_search);

        // Pinyin initials match, and the highlight covers the whole Chinese name those initials
        // stand for.
        search.setText("zs");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("张三", highlighted(row(lv, 0), R.id.tv_contact_name));

        search.setText("赵");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("赵", highlighted(row(lv, 0), R.id.tv_contact_name));

        // Two of the three numbers contain this substring. The row whose number is 13301000002
        // comes first, and each row highlights only the matched digits.
        search.setText("0100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lv.getAdapter().getCount());
        View first = row(lv, 0);
        assertEquals("13301000002", text(first, R.id.tv_contact_phone));
        assertEquals("赵六", ((TextView) first.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals("0100", highlighted(first, R.id.tv_contact_phone));
        assertEquals("0100", highlighted(row(lv, 1), R.id.tv_contact_phone));

        search.setText("王五");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getAdapter().getCount());
        // With no result, the title's right button offers to add a contact. Non-digit text goes
        // into the insert intent's NAME extra, and a digit string goes into PHONE instead.
        tab.findViewById(R.id.iv_title_right).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("王五", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));

        search.setText("13912345678");
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.iv_title_right).performClick();
        insert = shadowOf(main).getNextStartedActivity();
        assertEquals("13912345678", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Clearing the search box restores the full list of all three contacts.
        tab.findViewById(R.id.bt_search_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", search.getText().toString());
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void searchHighlightsSignsAsTypedAndAlphaBarJumpsOnlyWithinResults() {
        loggedIn();
        addContacts("Dr.Wu", "13900100001", "US$5", "13900100002", "张三", "13800138000");
        View tab = contactsTab(start(MainTabActivity.class));
        ListView lv = tab.findViewById(R.id.lv_contact);
        EditText search = tab.findViewById(R.id.et_search);
        // Both signs have special meaning in regular expressions. Each must match only the name
        // that literally contains it, and be highlighted as typed.
        for (String[] k : new String[][] {{"$", "US$5"}, {".", "Dr.Wu"}}) {
            search.setText(k[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, lv.getAdapter().getCount());
            assertEquals(k[1], text(row(lv, 0), R.id.tv_contact_name));
            assertEquals(k[0], highlighted(row(lv, 0), R.id.tv_contact_name));
        }

        // U is not among the results
        AlphaView alpha = tab.findViewById(R.id.alpha);
        touch(alpha, MotionEvent.ACTION_DOWN, alpha.getHeight() / 28f * 21.5f);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_alpha).getVisibility());
    }

    @Test
    public void contactRowOpensDetailAndTappedNumberIsCalled() {
        loggedIn();
        HostProviders.addContact(app.getContentResolver(), "张三", "13800138000", "010-12345678");
        addContacts("李四", "13900100000", "赵六", "13301000002");
        MainTabActivity main = start(MainTabActivity.class);
        ListView lv = contactsTab(main).findViewById(R.id.lv_contact);
        // Sorted by pinyin, position 1 is the contact seeded above with two numbers.
        lv.performItemClick(row(lv, 1), 1, 1);
        Activity detail = next(main);
        assertTrue(detail instanceof ContactDetailActivity);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_header_name)).getText().toString());
        ListView numbers = detail.findViewById(R.id.lv_contact_phone);
        assertEquals(2, numbers.getAdapter().getCount());
        View second = numbers.getAdapter().getView(1, null, numbers);
        // The dash of the landline number is dropped in the detail list.
        assertEquals("01012345678", ((TextView) second.findViewById(R.id.tv_phone)).getText().toString());

        second.performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
        // The extra key is spelled as the activity reads it.
        assertEquals("01012345678", ((ContactInfo) call.getSerializableExtra("conatct")).displayPhone);
    }

    @Test
    public void t9AndKeywordSearchMatchPinyinAndNumbersAndKeepMatchedCharacters() {
        addContacts("张三", "13800138000", "李四", "13900100000", "赵六", "13301000002");
        ContactManager cm = ContactManager.getInstance();
        cm.t9Search(null);

        // On a phone keypad these digits spell the pinyin of the first character, so only that
        // character is kept as matched. The next query spells the second character.
        List<ContactInfo> found = cm.t9Search("94264");
        assertEquals(1, found.size());
        assertEquals("张三", found.get(0).displayName);
        assertEquals("张", found.get(0).getMatchKeywords().toString());

        found = cm.t9Search("726");
        assertEquals(1, found.size());
        assertEquals("三", found.get(0).getMatchKeywords().toString());

        // A digit run found in a number switches the match type to phone number and keeps the
        // digits themselves as matched.
        found = cm.t9Search("0013");
        assertEquals(1, found.size());
        assertEquals(ContactInfo.SearchByType.SearchByPhoneNumber, found.get(0).getSearchByType());
        assertEquals("0013", found.get(0).getMatchKeywords().toString());

        // A sequence with no match returns an empty list, and extending it by one digit returns
        // null instead. A later fresh query shows the searcher still works.
        assertEquals(0, cm.t9Search("11111").size());
        assertNull(cm.t9Search("111112"));
        assertEquals(1, cm.t9Search("94264").size());

        String[][] keywords = {{"zs", "张三", "张三"}, {"zhangs", "张三", "张三"}, {"san", "张三", "三"},
                {"LIU", "赵六", "六"}, {"00100", "李四", "00100"}};
        for (String[] k : keywords) {
            found = cm.searchByKeyword(k[0]);
            assertEquals(k[0], 1, found.size());
            assertEquals(k[0], k[1], found.get(0).displayName);
            assertEquals(k[0], k[2], found.get(0).getMatchKeywords().toString());
        }
        // Keyword search goes by full pinyin, initials, any case and number fragments, and each
        // case keeps only the matched part of the name or number.
        assertEquals(0, cm.searchByKeyword("wangwu").size());
    }

    @Test
    public void areaLookupPublishesLocatEventThenReturnsArea() {
        final String[] published = {null};
        Subscriber<LocatEvent> s = e -> published[0] = e.locatArea;
        LocatHelper.getInstance().subscriber(s);
        // The first lookup returns a single space right away and publishes a LocatEvent with the
        // area once it is known.
        assertEquals(" ", LocatHelper.getInstance().getArea("18799101234"));
        await(() -> published[0] != null);
        LocatHelper.getInstance().unsubscriber(s);
        assertEquals("乌鲁木齐 移动", published[0]);
        // This number shares its first seven digits with the first one, and is answered at once
        // from that earlier lookup.
        assertEquals("乌鲁木齐 移动", LocatHelper.getInstance().getArea("18799105678"));
    }

    @Test
    public void eventsFromWorkerArriveOnMainLooperOncePerSubscriber() throws Exception {
        final ContactEvent event = new ContactEvent();
        event.eventCode = ContactEvent.EVENT_CODE_INIT_LOCATAREA_FINISHED;
        final NotificationCenter center = NotificationCenter.defaultCenter();
        final List<String> got = new ArrayList<>();
        // Unsubscribes itself while the first event is being delivered, so it must get only one of
        // the two publishes.
        Subscriber<BaseEvent> leaving = new Subscriber<BaseEvent>() {
            @Override
            public void onEvent(BaseEvent e) {
                if (e == event) {
                    got.add("leaving " + (Looper.myLooper() == Looper.getMainLooper()));
                    center.unsubscribe(ContactEvent.class, this);
                }
            }
        };
        Subscriber<BaseEvent> twice = e -> {
            if (e == event) {
                got.add("twice " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        center.subscriber(ContactEvent.class, leaving);
        // Subscribing the same instance twice still yields one delivery per publish, as the
        // expected list shows.
        center.subscriber(ContactEvent.class, twice);
        center.subscriber(ContactEvent.class, twice);
        Thread worker = new Thread(() -> {
            center.publish(event);
            center.publish(event);
        });
        worker.start();
        worker.join();
        // Nothing has arrived yet: delivery is posted to the main looper, which the test has not
        // idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The default centre is shared across tests, so the remaining subscriber is removed.
        center.unsubscribe(ContactEvent.class, twice);
        assertEquals(Arrays.asList("leaving true", "twice true", "twice true"), got);
    }
}

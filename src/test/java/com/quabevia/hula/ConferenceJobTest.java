/*
 * Runs the conference features end to end: members are picked in ContactChooseActivity and handed
 * back to MeettingActivity, the meeting is created on BusinessServer and polled, members are
 * muted, removed and invited again, and the meeting is then ended. Other tests cover contacts with
 * several numbers, meeting records on the Dial tab, and the members that are refused. The
 * chooser's result is passed back by hand through `confirm`, and the grid is read with `cell`,
 * which builds views from the adapter. Poll timers are fired by moving the main looper's virtual
 * clock with `idleFor`.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.hula.activity.ContactChooseActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.activity.MeettingActivity;
import com.quabevia.hula.app.ConfrenceLogManager;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.db.DBAdapter;
import com.quabevia.hula.view.AlphaView;
import com.quabevia.stubs.host.HostProviders;
import com.quabevia.stubs.server.BusinessServer;
import com.quabevia.zxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConferenceJobTest extends AppTestBase {

    private static final String ZHANG = "13800138000";
    private static final String LI = "13900100001";
    private static final String WANG = "13500100002";
    private static final String ZHAO = "13700100003";

    /**
     * The view comes straight from the adapter with no convertView, so it reflects the current
     * data even when the grid has not been laid out again.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Returns the visibility of the member's pending-state mark, which stays VISIBLE until a poll
     * reports the member as joined.
     */
    private static int pending(GridView grid, int position) {
        return cell(grid, position).findViewById(R.id.v_confrence_state).getVisibility();
    }

    private static void tap(GridView grid, int position) {
        // The item id is set to the position, since the tests only care about the position.
        grid.performItemClick(cell(grid, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and waits for the toast that follows. */
    private static void tapAndAwaitToast(Activity activity, int id, String toast) {
        // The count is read before the click, so an earlier toast with the same text cannot end
        // the wait.
        int shown = ShadowToast.shownToastCount();
        click(activity, id);
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the chooser from the grid's add cell and taps the named contacts there. */
    private static Activity openChooser(MeettingActivity meet, String... names) {
        GridView grid = meet.findViewById(R.id.gv_members);
        // The add cell is always the last one in the grid.
        tap(grid, grid.getAdapter().getCount() - 1);
        Activity chooser = next(meet);
        pick(chooser, names);
        return chooser;
    }

    private static void pick(Activity chooser, String... names) {
        ListView lv = chooser.findViewById(R.id.lv_contact);
        for (String name : names) {
            // Each row whose display name matches is clicked, so a name listed twice would be
            // picked twice.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((ContactInfo) lv.getAdapter().getItem(i)).displayName.equals(name)) {
                    lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                }
            }
        }
    }

    /** Confirms the chooser and hands its result back to the meeting screen. */
    private static void confirm(MeettingActivity meet, Activity chooser) {
        click(chooser, R.id.tv_sure);
        // receiveResult matches this intent against the one the meeting started for a result, so
        // the result reaches onActivityResult with the meeting's own request code.
        Intent request = new Intent(meet, chooser.getClass());
        shadowOf(meet).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meetingIsCreatedPolledMutedKickedInvitedExtendedAndEnded() {
        loggedIn();
        addContacts("张三", ZHANG, "李四", LI, "王五", WANG, "赵六", ZHAO);
        MeettingActivity meet = start(MeettingActivity.class);
        GridView grid = meet.findViewById(R.id.gv_members);
        confirm(meet, openChooser(meet, "张三", "李四"));
        // The grid holds two more cells than there are members; here the members sit at positions
        // 1 and 2 and the add cell is last.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("李四", ((TextView) cell(grid, 2).findViewById(R.id.tv_name2)).getText().toString());

        tapAndAwaitToast(meet, R.id.tv_call_meet, "会议已创建");
        assertEquals(View.VISIBLE, meet.findViewById(R.id.tv_end_meet).getVisibility());
        assertEquals(View.VISIBLE, pending(grid, 1));
        Cursor c = app.getContentResolver().query(DBAdapter.CONFRENCELOG_URI, new String[]{"phones"}, null, null, null);
        assertTrue(c.moveToFirst());
        // The record keeps the phones comma-joined, in the order they were picked.
        assertEquals(ZHANG + "," + LI, c.getString(0));
        c.close();
        // Ten seconds of virtual time let the poll timer fire, and the poll then clears the
        // pending marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> pending(grid, 1) == View.GONE && pending(grid, 2) == View.GONE);

        // 王五 and 赵六 are added while the meeting runs; members in the call can't be taken off
        Activity chooser = openChooser(meet, "张三", "王五", "赵六");
        assertEquals("该成员正在会议中，不能移除", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        confirm(meet, chooser);
        // Confirming shows two toasts, and the second one is the invite result.
        await(() -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals("已邀请", ShadowToast.getTextOfLatestToast());
        // Every dialog the flow showed must be closed again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        // Two members were added, so the count is four members plus two other cells.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("王五", ((TextView) cell(grid, 3).findViewById(R.id.tv_name2)).getText().toString());
        await(() -> pending(grid, 3) == View.GONE);

        // Tapping a member opens the action panel; its hangup button reads "挂断" while the member
        // is in the call.
        tap(grid, 1);
        TextView join = meet.findViewById(R.id.tv_hangup_the);
        assertEquals("挂断", join.getText().toString());
        synchronized (BusinessServer.class) { // a poll starts while the mute waits for the server
            click(meet, R.id.tv_mute_the);
            // The mute request stays blocked on the server's lock while 15 s pass, so a poll
            // starts before the mute returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        await(() -> "已静音".equals(ShadowToast.getTextOfLatestToast()));
        tapAndAwaitToast(meet, R.id.tv_mute_the, "已取消静音");
        tapAndAwaitToast(meet, R.id.tv_hangup_the, "已移出会议");
        assertEquals("重新呼叫", join.getText().toString());
        // After the member is removed, the same button invites them again and changes its label to
        // the calling state.
        tapAndAwaitToast(meet, R.id.tv_hangup_the, "已邀请");
        assertEquals("呼叫中…", join.getText().toString());
        // Back closes the member panel instead of leaving the meeting screen.
        meet.onBackPressed();
        assertEquals(View.GONE, meet.findViewById(R.id.ll_confrence).getVisibility());

        tapAndAwaitToast(meet, R.id.tv_end_meet, "会议已结束");
        assertTrue(meet.isFinishing());
    }

    @Test
    public void contactStaysMarkedWhileOneOfItsNumbersIsPicked() {
        loggedIn();
        // A single contact holds both numbers.
        HostProviders.addContact(app.getContentResolver(), "张三", ZHANG, LI);
        await(() -> ContactManager.getInstance().getContactByPhone(LI) != null);
        Activity chooser = start(ContactChooseActivity.class);
        // Each pick opens the number dialog, and round n chooses the n-th number.
        for (int n = 0; n < 2; n++) { // both numbers, each through the number dialog
            pick(chooser, "张三");
            ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_item_list);
            numbers.performItemClick(numbers.getAdapter().getView(n, null, numbers), n, n);
        }
        ViewGroup members = chooser.findViewById(R.id.ll_members);
        assertEquals(2, members.getChildCount());
        // Taking off the first number leaves the second one picked, so the contact must stay
        // marked.
        members.getChildAt(0).performClick(); // the first number is taken off
        ListView lv = chooser.findViewById(R.id.lv_contact);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((ContactInfo) lv.getAdapter().getItem(i)).displayName.equals("张三")) {
                assertTrue(lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_select).isSelected());
            }
        }
    }

    @Test
    public void meetingRecordIsListedOnDialTabAndOpensMeeting() {
        loggedIn();
        addContacts("张三", ZHANG, "王五", WANG);
        // a closed Dial tab no longer follows the records
        ActivityController<MainTabActivity> closed = Robolectric.buildActivity(MainTabActivity.class).setup();
        ListView closedRecords = closed.get().findViewById(R.id.lv_meetrecord);
        closed.pause().stop().destroy();
        MainTabActivity main = start(MainTabActivity.class);
        // The record is inserted through the manager, not through a screen.
        ConfrenceLogManager.getInstance().insert(ZHANG + "," + WANG);
        ListView records = main.findViewById(R.id.lv_meetrecord);
        await(() -> records.getAdapter().getCount() == 1 && "张三,王五".equals(((TextView) records.getAdapter()
                .getView(0, null, records).findViewById(R.id.tv_meet_phones)).getText().toString()));
        assertEquals(0, closedRecords.getAdapter().getCount());

        records.getAdapter().getView(0, null, records).findViewById(R.id.item_meetrc).performClick();
        Activity meet = next(main);
        assertTrue(meet instanceof MeettingActivity);
        GridView grid = meet.findViewById(R.id.gv_members);
        // The reopened meeting holds the record's two members.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("王五", ((TextView) cell(grid, 2).findViewById(R.id.tv_name2)).getText().toString());
        tapAndAwaitToast(meet, R.id.tv_call_meet, "会议已创建");
    }

    @Test
    public void badMembersAreRefusedAndServerEndedMeetingClosesScreen() {
        loggedIn();
        // The account's own number, a number checkPhone rejects and one valid mobile.
        addContacts("我", PHONE, "座机", "12345", "张三", ZHANG);
        MeettingActivity meet = start(MeettingActivity.class);
        click(meet, R.id.tv_call_meet);
        // Starting a meeting with no members is refused.
        assertEquals("请先添加成员", ShadowToast.getTextOfLatestToast());

        Activity chooser = openChooser(meet, "我");
        assertEquals("不能添加自己的号码", ShadowToast.getTextOfLatestToast());
        pick(chooser, "座机");
        assertEquals("该号码不能加入会议", ShadowToast.getTextOfLatestToast());
        pick(chooser, "张三");
        // after a search the alpha bar knows only the results: no W among them
        ((EditText) chooser.findViewById(R.id.et_search)).setText("zs");
        shadowOf(Looper.getMainLooper()).idle();
        AlphaView alpha = chooser.findViewById(R.id.alpha);
        // The touch lands on a letter slot that the results do not include, so no letter overlay
        // appears.
        alpha.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, alpha.getHeight() / 28f * 23.5f, 0));
        assertEquals(View.GONE, chooser.findViewById(R.id.tv_alpha).getVisibility());
        confirm(meet, chooser);
        GridView grid = meet.findViewById(R.id.gv_members);
        // Only the valid contact was taken, giving one member plus two cells.
        assertEquals(3, grid.getAdapter().getCount());
        tap(grid, 1);
        // Member actions need a meeting that is already running.
        assertEquals("请先发起会议", ShadowToast.getTextOfLatestToast());

        tapAndAwaitToast(meet, R.id.tv_call_meet, "会议已创建");
        // the first poll fails; the restarted server has forgotten the meeting, as the next poll finds
        BusinessServer.stop();
        int shown = ShadowToast.shownToastCount();
        // Ten seconds of virtual time fire the poll timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> ShadowToast.shownToastCount() > shown);
        // The restarted server has no record of the meeting, so the next poll ends the meeting and
        // finishes the screen.
        BusinessServer.start();
        await(meet::isFinishing);
        assertEquals("会议已结束", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the recharge screens against BusinessServer and checks the toasts and dialogs the screens
 * show and the balances the server holds afterwards, in fen. Each test logs in first, then opens a
 * screen either directly or through the account tab of MainTabActivity. It fills the card form
 * with charge and polls with await, because the requests complete asynchronously. Balances are
 * compared against BALANCE, so a successful 10.00 yuan charge shows up as 1250 + 1000 = 2250.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.activity.RechargeActivity;
import com.quabevia.hula.activity.RechargeCardActivity;
import com.quabevia.hula.activity.RechargeWayActivity;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.stubs.server.BusinessServer;
import com.quabevia.zxt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyJobsTest extends AppTestBase {

    /** The server's starting balance of the account, in fen. */
    private static final long BALANCE = 1250;

    /**
     * Opens the account tab, taps one of its rows and returns the activity that tap started; main
     * must already be started.
     */
    private Activity accountRow(Activity main, int rowId) {
        click(main, R.id.tv_account);
        click(main, rowId);
        return next(main);
    }

    /**
     * Each card field is a composite view, so its EditText is found by et_clear inside it before
     * the text is set.
     */
    private static void charge(Activity card, String number, String pin) {
        ((EditText) card.findViewById(R.id.et_carnum).findViewById(R.id.et_clear)).setText(number);
        ((EditText) card.findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear)).setText(pin);
        click(card, R.id.bt_charge);
    }

    /**
     * Polls because the toast appears only after the server answers.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the balance straight from the server's account record for UID rather than from any
     * screen.
     */
    private static long balance() {
        return BusinessServer.account(UID).balance;
    }

    private static String latestDialogMsg() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }

    @Test
    public void cardRechargeRaisesBalanceAndRefusesUsedOrUnknownCard() {
        loggedIn();
        Activity main = start(MainTabActivity.class);
        Activity card = accountRow(main, R.id.rl_recharge);
        assertTrue(card instanceof RechargeCardActivity);
        // The first use of card 8800001 succeeds: the screen finishes and the balance rises by
        // 1000 fen to 2250.
        charge(card, "8800001", "111111");
        await(card::isFinishing);
        assertEquals("充值成功，账号10001到账10.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(BALANCE + 1000, balance());

        Activity again = start(RechargeCardActivity.class);
        // The server refuses both a reused card and an unknown number, so the screen stays open
        // and the balance stays at 2250.
        charge(again, "8800001", "111111");
        awaitToast("该卡已使用");
        charge(again, "8800009", "111111");
        awaitToast("卡号或密码错误");
        assertFalse(again.isFinishing());
        assertEquals(BALANCE + 1000, balance());
    }

    @Test
    public void cardNumberOrPinTooShortIsRefusedBeforeAnyRequest() {
        loggedIn();
        Activity card = start(RechargeCardActivity.class);
        // Length checks run before any request, so the toast is already set right after the click
        // and no await is needed.
        charge(card, "88", "111111");
        assertEquals("卡号太短", ShadowToast.getTextOfLatestToast());
        charge(card, "8800001", "11");
        assertEquals("密码太短", ShadowToast.getTextOfLatestToast());
        // the paying dialog opens only when a request is sent
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(card.isFinishing());
    }

    @Test
    public void packageLeadsThroughPaymentWayToCardPay() {
        loggedIn();
        Activity main = start(MainTabActivity.class);
        // Waits for the goods list, because the recharge screen builds its three package rows from
        // it.
        await(() -> !OtherConfApp.getGoods(app).isEmpty());
        Activity recharge = accountRow(main, R.id.rl_line_recharge);
        LinearLayout meals = recharge.findViewById(R.id.llyt_meal);
        assertEquals(3, meals.getChildCount());
        assertEquals("10元套餐", ((TextView) meals.getChildAt(0).findViewById(R.id.tv_meal)).getText().toString());
        ((EditText) recharge.findViewById(R.id.et_account)).setText("10002");
        meals.getChildAt(0).performClick();
        Activity way = next(recharge);
        assertTrue(way instanceof RechargeWayActivity);
        assertEquals("10.0元", ((TextView) way.findViewById(R.id.tv_way_money)).getText().toString());
        // the package's paytype lists the two operator cards only
        assertEquals(View.GONE, way.findViewById(R.id.rl_way_deyx).getVisibility());
        assertEquals(View.VISIBLE, way.findViewById(R.id.rl_way_cmcc).getVisibility());
        assertEquals(View.VISIBLE, way.findViewById(R.id.rl_way_unicom).getVisibility());

        click(way, R.id.rl_way_unicom);
        Activity card = next(way);
        ((Spinner) card.findViewById(R.id.spinner1)).setSelection(5);
        charge(card, "8800001", "111111");
        await(card::isFinishing);
        assertEquals("充值成功，账号10002到账10.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, BusinessServer.account("10002").balance);
        assertEquals(BALANCE, balance());
    }

    @Test
    public void refreshedPackagesRefuseShortAccountAndSmallerCardLeavesTheRest() {
        loggedIn();
        Activity recharge = start(RechargeActivity.class);
        // Tapping tv_mealfail reloads the packages, and the wait for three rows covers the
        // asynchronous reload.
        click(recharge, R.id.tv_mealfail);
        LinearLayout meals = recharge.findViewById(R.id.llyt_meal);
        await(() -> meals.getChildCount() == 3);
        EditText account = recharge.findViewById(R.id.et_account);
        // A two-digit account is refused locally, and no activity is started.
        account.setText("10");
        meals.getChildAt(1).performClick();
        assertEquals("充值账号太短", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());

        account.setText(UID);
        meals.getChildAt(1).performClick();
        Activity way = next(recharge);
        click(way, R.id.rl_way_cmcc);
        Activity card = next(way);
        // With no amount chosen in the spinner, the charge is refused before any request is sent.
        charge(card, "8800001", "111111");
        assertEquals("请选择充值卡面额", ShadowToast.getTextOfLatestToast());

        ((Spinner) card.findViewById(R.id.spinner1)).setSelection(5);
        // Idling the main looper lets the posted selection handling run, so its warning dialog
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("所选充值卡面额小于充值金额，差额需另行支付。", latestDialogMsg());
        // The charge still credits 1000 fen, a follow-up dialog reports the rest still to pay, and
        // the screen stays open.
        charge(card, "8800001", "111111");
        awaitToast("充值成功，账号10001到账10.00元");
        assertEquals("充值卡已受理，您还需支付20.0元。", latestDialogMsg());
        assertFalse(card.isFinishing());
        assertEquals(BALANCE + 1000, balance());
    }
}

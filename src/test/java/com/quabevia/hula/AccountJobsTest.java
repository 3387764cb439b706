/*
 * Robolectric tests that drive the account screens against the BusinessServer stub. They cover
 * registering, leaving the register screen early, input checks, finding an account, changing the
 * password, changing the bound phone and the account tab. Each test types into fields by id and
 * clicks buttons. It then checks local settings through UserConfApp, server records through
 * BusinessServer and the latest toast through ShadowToast. Codes the server sends are read back
 * with BusinessServer.lastCode, so a test can type the code the server expects.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.hula.activity.BalanceActivity;
import com.quabevia.hula.activity.FindResultActivity;
import com.quabevia.hula.activity.LoginActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.activity.PasswordFindActivity;
import com.quabevia.hula.activity.PasswordSetActivity;
import com.quabevia.hula.activity.PhoneBindActivity;
import com.quabevia.hula.activity.RegistActivity;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.stubs.server.BusinessServer;
import com.quabevia.zxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

    /**
     * The number registered in one test and bound as the new phone in another.
     */
    private static final String NEW_PHONE = "13900000007";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Compares the latest toast text exactly, not by substring.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the Account tab; returns the tab's view. */
    private static View accountTab(MainTabActivity main) {
        click(main, R.id.tv_account);
        // Read after the click, by the fragment tag "3". A null fragment here fails the test with
        // an exception.
        return main.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    @Test
    public void registerSendsCodeCreatesAccountAndOpensMain() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.tv_regist);
        Activity reg = next(login);
        assertTrue(reg instanceof RegistActivity);
        type(reg, R.id.et_reg_phone, NEW_PHONE);
        type(reg, R.id.et_reg_pwd, "abc123");
        click(reg, R.id.bt_regcode);
        // A recorded code for the new phone shows that the send-code request reached the server.
        await(() -> BusinessServer.lastCode(NEW_PHONE) != null);

        // A first try with "0" as the code must bring back the error toast and leave no valid
        // account.
        type(reg, R.id.et_reg_invite, "0");
        click(reg, R.id.bt_reg);
        awaitToast("验证码错误");
        assertFalse(UserConfApp.getAccountValid(app));

        // The recorded code is typed next. The account becomes valid, and both the server record
        // and local settings must hold the typed phone and password.
        type(reg, R.id.et_reg_invite, BusinessServer.lastCode(NEW_PHONE));
        click(reg, R.id.bt_reg);
        await(() -> UserConfApp.getAccountValid(app));
        String uid = UserConfApp.getUid(app);
        assertEquals(NEW_PHONE, BusinessServer.account(uid).phone);
        assertEquals("abc123", BusinessServer.account(uid).password);
        assertEquals("abc123", UserConfApp.getPwd(app));
        assertTrue(next(reg) instanceof MainTabActivity);
    }

    @Test
    public void codeSentAfterTheRegisterScreenIsLeft() {
        ActivityController<RegistActivity> reg = Robolectric.buildActivity(RegistActivity.class).setup();
        type(reg.get(), R.id.et_reg_phone, NEW_PHONE);
        type(reg.get(), R.id.et_reg_pwd, "abc123");
        synchronized (BusinessServer.class) { // the server answers once the screen is gone
            click(reg.get(), R.id.bt_regcode);
            reg.pause().stop().destroy();
        }
        // Passes only if the toast still appears after the register screen has been destroyed.
        awaitToast("验证码已发送");
    }

    @Test
    public void emptyAccountAndUncheckedLicenceStopBeforeAnyRequest() {
        Activity login = start(LoginActivity.class);
        // An empty account shows the account hint as a toast and starts no activity.
        click(login, R.id.bt_login);
        assertEquals(app.getString(R.string.hint_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Activity reg = start(RegistActivity.class);
        View register = reg.findViewById(R.id.bt_reg);
        // The register button starts enabled. A click on LicenceView disables it, and a click on
        // tv_lincee enables it again.
        assertTrue(register.isEnabled());
        click(reg, R.id.LicenceView);
        assertFalse(register.isEnabled());
        click(reg, R.id.tv_lincee);
        assertTrue(register.isEnabled());
    }

    @Test
    public void findAccountShowsUidAndDecryptedPassword() {
        Activity find = start(PasswordFindActivity.class);
        type(find, R.id.et_reg_phone, PHONE);
        click(find, R.id.bt_regcode);
        await(() -> BusinessServer.lastCode(PHONE) != null);
        type(find, R.id.et_reg_invite, BusinessServer.lastCode(PHONE));
        click(find, R.id.tv_title_right);
        await(() -> shadowOf(find).peekNextStartedActivity() != null);

        Activity result = next(find);
        assertTrue(result instanceof FindResultActivity);
        // Runs the main looper's pending work so that the list's rows exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = result.findViewById(R.id.lv_find);
        assertEquals(1, list.getChildCount());
        assertEquals(UID, text(list.getChildAt(0), R.id.tv_act));
        // The password column must equal PWD itself, not a stored or encoded form.
        assertEquals(PWD, text(list.getChildAt(0), R.id.tv_pwd));
    }

    @Test
    public void changePasswordIsStoredAndAcceptedByServer() {
        loggedIn();
        Activity set = start(PasswordSetActivity.class);
        // A wrong old password is tried first and must leave the stored password unchanged. The
        // second try uses PWD.
        type(set, R.id.et_opwd, "999999");
        type(set, R.id.et_npwd, "abc789");
        type(set, R.id.et_spwd, "abc789");
        click(set, R.id.tv_title_right);
        awaitToast("原密码错误");
        assertEquals(PWD, UserConfApp.getPwd(app));

        type(set, R.id.et_opwd, PWD);
        click(set, R.id.tv_title_right);
        // The screen finishing marks success. After it, the toast, the local setting and the
        // server record must all hold the new password.
        await(set::isFinishing);
        assertEquals(app.getString(R.string.password_modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", UserConfApp.getPwd(app));
        assertEquals("abc789", BusinessServer.account(UID).password);
    }

    @Test
    public void changeBoundPhoneShowsNewPhoneInAccountTab() {
        loggedIn();
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(PHONE, text(accountTab(main.get()), R.id.tv_account));
        // Main is paused while the bind screen runs and resumed afterwards, so the tab is read
        // again after resume.
        main.pause();
        Activity bind = start(PhoneBindActivity.class);
        type(bind, R.id.et_opwd, "999999");
        click(bind, R.id.tv_title_right);
        assertEquals(app.getString(R.string.input_password_err), ShadowToast.getTextOfLatestToast());
        // The wrong password keeps the linbind section hidden. The right password then makes it
        // visible.
        assertEquals(View.GONE, bind.findViewById(R.id.linbind).getVisibility());

        type(bind, R.id.et_opwd, PWD);
        click(bind, R.id.tv_title_right);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.linbind).getVisibility());
        type(bind, R.id.et_phone, NEW_PHONE);
        click(bind, R.id.bt_bindivr);
        await(() -> BusinessServer.lastCode(NEW_PHONE) != null);
        type(bind, R.id.et_seccode, BusinessServer.lastCode(NEW_PHONE));
        click(bind, R.id.tv_title_right);
        await(bind::isFinishing);
        assertEquals(NEW_PHONE, BusinessServer.account(UID).phone);
        main.resume();
        assertEquals(NEW_PHONE, text(accountTab(main.get()), R.id.tv_account));
    }

    @Test
    public void accountTabShowsBalanceAndInfoAndSwitchOpensLogin() {
        loggedIn();
        // Set to null before main is built. The test then waits for the balance text to read 12.50
        // followed by the yuan string.
        OtherConfApp.moneyPojo = null;
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        View tab = accountTab(main);
        await(() -> text(tab, R.id.tv_balance).equals("12.50" + app.getString(R.string.selfinfo_yuan)));

        tab.findViewById(R.id.rl_info).performClick();
        Activity balance = next(main);
        assertTrue(balance instanceof BalanceActivity);
        // The balance screen must show 125 with the minute string and the date 2030-12-31 for the
        // logged-in account.
        assertEquals("125" + app.getString(R.string.minute), text(balance, R.id.tv_blance));
        assertEquals("2030-12-31", text(balance, R.id.tv_efftime));

        click(balance, R.id.tv_swithc);
        Activity login = next(balance);
        assertTrue(login instanceof LoginActivity);
        // The login screen opened from the balance screen must have isSwitch set.
        assertTrue(((LoginActivity) login).isSwitch);

        controller.pause();
        type(login, R.id.et_login_account, "10002");
        type(login, R.id.et_login_pwd, "654321");
        click(login, R.id.bt_login);
        // Logging in as 10002 finishes the login screen. After main resumes, the same tab view
        // must show that account's phone.
        await(login::isFinishing);
        controller.resume();
        assertEquals("13800000002", text(tab, R.id.tv_account));
    }
}

/*
 * Covers what the app shows at launch with and without a stored account, and the login flow
 * against BusinessServer. afterSplash runs the loading screen and returns the activity it hands
 * over to.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.quabevia.hula.activity.LoadingActivity;
import com.quabevia.hula.activity.LoginActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.zxt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private Activity afterSplash() {
        Activity loading = start(LoadingActivity.class);
        // Two seconds of main-looper time let any delayed handover from the loading screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(loading.isFinishing());
        return next(loading);
    }

    @Test
    public void startWithoutAccountShowsLogin() {
        assertTrue(afterSplash() instanceof LoginActivity);
    }

    @Test
    public void startWithAccountShowsFourTabs() {
        loggedIn();
        Activity main = afterSplash();
        assertTrue(main instanceof MainTabActivity);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        int[] buttons = {R.id.tv_dial, R.id.tv_contact, R.id.tv_find, R.id.tv_account};
        // The tabs are clicked from the last one down, so every click changes the current tab,
        // including the final move back to 0; clicking in order from tab 0 would pass the first
        // check without any change.
        for (int i = buttons.length - 1; i >= 0; i--) {
            click(main, buttons[i]);
            assertEquals(i, tabs.getCurrentTab());
        }
    }

    @Test
    public void loginWithServerAccountOpensMainAndWrongPasswordShowsServerMsg() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(UID);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("000000");
        click(login, R.id.bt_login);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the account marked invalid.
        assertTrue(!UserConfApp.getAccountValid(app));

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PWD);
        click(login, R.id.bt_login);
        // The second login marks the account valid and stores the phone the server returned.
        await(() -> UserConfApp.getAccountValid(app));
        assertEquals(PHONE, UserConfApp.getPhone(app));
        assertTrue(next(login) instanceof MainTabActivity);
    }
}

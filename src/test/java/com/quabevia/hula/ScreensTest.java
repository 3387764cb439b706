/*
 * Opens every activity declared in the manifest with the extras its callers pass, checks that each
 * one has content and is not finishing, then switches through the tabs of MainTabActivity.
 * intentFor supplies the extras for each screen, keyed on the class's simple name, and opened is
 * the shared check. CallWaitActivity is held out of the loop and is built last without a window.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.quabevia.hula.activity.CallWaitActivity;
import com.quabevia.hula.activity.CalllogDetailActivity;
import com.quabevia.hula.activity.ContactDetailActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.protocol.pojo.UserInfo;
import com.quabevia.hula.util.Constant;
import com.quabevia.hula.util.Encrypt;
import com.quabevia.zxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTestBase {

    /** The extras each screen's callers pass. */
    private Intent intentFor(Class<?> cls) {
        // One contact is built up front and shared by every case that passes a contact.
        Intent it = new Intent(app, cls);
        ContactInfo contact = new ContactInfo();
        contact.displayName = "张三";
        contact.displayPhone = "13900000002";
        contact.phones.add("13900000002");
        // Matches on the simple name, so a screen with no case gets the bare intent from default.
        switch (cls.getSimpleName()) {
            case "CallWaitActivity":
                return it.putExtra("phone", "13900000002");
            case "FindResultActivity":
                UserInfo user = new UserInfo();
                // The user's uid and password are RC4-encrypted to hex with the stored pwd key
                // before being passed.
                String key = SystemConfApp.getPwdKey(app);
                user.uid = Encrypt.rc4toHex(UID, key);
                user.pwd = Encrypt.rc4toHex(PWD, key);
                ArrayList<UserInfo> users = new ArrayList<UserInfo>();
                users.add(user);
                return it.putExtra("data", users);
            case "ProfileUpdateActivity":
                return it.putExtra("profile", "").putExtra("profileType", 1);
            case "RechargeWayActivity":
                return it.putExtra("goodsid", "1").putExtra("money", 10.0).putExtra("detail", "10元话费")
                        .putExtra("paytype", "").putExtra("account", UID);
            case "RechargeCardActivity":
                return it.putExtra("cardType", Constant.CARD_DEYX).putExtra("cardname", R.string.card_deyx)
                        .putExtra("account", UID).putExtra("goodsid", "1").putExtra("money", 10.0);
            case "WebViewActivity":
                // The page url is built from the configured http url, so it points at the same
                // server the app uses.
                return it.putExtra("url", SystemConfApp.getHttpUrl(app) + "files/page.html");
            case "ContactDetailActivity":
                return it.putExtra(ContactDetailActivity.EXTRA_CONTACT_NAME, contact)
                        .putExtra(ContactDetailActivity.EXTRA_CONTACT_INDEX, 0);
            case "CalllogDetailActivity":
                return it.putExtra(CalllogDetailActivity.EXTRA_CALLLOG_NAME,
                        new CallLogData(1, "张三", "13900000002", System.currentTimeMillis(), 2, "13900000002"))
                        .putExtra(CalllogDetailActivity.EXTRA_CALLLOG_INDEX, 0);
            case "ContactChooseActivity":
                ArrayList<ContactInfo> chosen = new ArrayList<ContactInfo>();
                chosen.add(contact);
                // "conatct" is the extra key as it is spelled; the list holds the one shared
                // contact.
                return it.putExtra("conatct", chosen).putExtra("meetstate", false);
            default:
                return it;
        }
    }

    private static void opened(Activity screen, String name) {
        // A screen that finishes during start-up fails here, with its class name as the message.
        assertFalse(name, screen.isFinishing());
        ViewGroup content = screen.findViewById(android.R.id.content);
        // A non-empty content view shows that the screen's layout was set.
        assertTrue(name, content.getChildCount() > 0);
    }

    @Test
    public void everyManifestScreenAndTabOpensWithItsLayout() throws Exception {
        loggedIn();
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A lower bound on the screen count, so a manifest read that returns few activities fails
        // instead of passing with little checked.
        assertTrue(screens.length >= 23);
        for (ActivityInfo info : screens) {
            if (!CallWaitActivity.class.getName().equals(info.name)) {
                @SuppressWarnings("unchecked")
                Class<Activity> cls = (Class<Activity>) Class.forName(info.name);
                opened(start(cls, intentFor(cls)), info.name);
            }
        }

        MainTabActivity main = start(MainTabActivity.class);
        // Ends on tv_dial again, so the return to the first tab is checked too; index holds the
        // tag each tab's fragment is found by.
        int[] tabs = {R.id.tv_dial, R.id.tv_contact, R.id.tv_find, R.id.tv_account, R.id.tv_dial};
        int[] index = {0, 1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index[i]));
            // A non-null view means the fragment for that tab was created and inflated.
            assertNotNull("tab " + index[i], tab.getView());
        }

        // last: its waves animate forever, so it is not put on a window, whose frames would not end
        opened(Robolectric.buildActivity(CallWaitActivity.class, intentFor(CallWaitActivity.class))
                .create().start().postCreate(null).resume().get(), CallWaitActivity.class.getName());
    }
}

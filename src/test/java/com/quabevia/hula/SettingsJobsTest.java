/*
 * Walks the settings screens reached from the account tab: the dial toggles, the area code and its
 * use when dialing, the dial choice, the about screen with its update offer, and DownloadUtil. The
 * field main is set by each test that calls accountRow and is read by it, so it must be started
 * first. Results are checked in OtherConfApp, in views, in the call log and in the intents the app
 * starts.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.hula.activity.AboutActivity;
import com.quabevia.hula.activity.CallWaitActivity;
import com.quabevia.hula.activity.DialSetActivity;
import com.quabevia.hula.activity.DownloadedActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.activity.ProfileUpdateActivity;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.util.DownloadUtil;
import com.quabevia.hula.view.CustomDialog;
import com.quabevia.stubs.server.BusinessServer;
import com.quabevia.zxt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppTestBase {

    /**
     * Set by each test before accountRow is called; it stays null in tests that never set it.
     */
    private Activity main;

    private Activity accountRow(int rowId) {
        click(main, R.id.tv_account);
        click(main, rowId);
        return next(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void dialSetTogglesAreStoredAndReadBack() {
        loggedIn();
        main = start(MainTabActivity.class);
        Activity set = accountRow(R.id.rl_set);
        assertTrue(set instanceof DialSetActivity);
        // The first pass taps the media row and the second taps the media toggle itself; both flip
        // the stored value.
        click(set, R.id.toggle_button_display);
        click(set, R.id.rlyt_media);
        click(set, R.id.toggle_button_3g);
        // After one tap each, display and media read false and direct 3G reads true.
        assertFalse(OtherConfApp.getIsDisplay(app));
        assertFalse(OtherConfApp.getIsMedia(app));
        assertTrue(OtherConfApp.isDirect34G(app));
        set.finish();

        // opened again, each button starts from the stored value, so a tap flips that value
        Activity again = accountRow(R.id.rl_set);
        click(again, R.id.toggle_button_display);
        click(again, R.id.toggle_button_media);
        click(again, R.id.toggle_button_3g);
        assertTrue(OtherConfApp.getIsDisplay(app));
        assertTrue(OtherConfApp.getIsMedia(app));
        assertFalse(OtherConfApp.isDirect34G(app));
    }

    @Test
    public void areaCodeIsCheckedSavedAndPrefixedToLocalNumbers() {
        loggedIn();
        main = start(MainTabActivity.class);
        Activity set = accountRow(R.id.rl_set);
        click(set, R.id.rlyt_localecode);
        Activity profile = next(set);
        assertTrue(profile instanceof ProfileUpdateActivity);
        EditText code = (EditText) profile.findViewById(R.id.et_profile).findViewById(R.id.et_clear);
        // A code without a leading 0 is refused with a toast and the screen stays open; 0755 is
        // accepted, finishes the screen and is stored.
        code.setText("755");
        click(profile, R.id.bt_save);
        assertEquals("区号格式不正确，应为0开头的3到4位数字", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        code.setText("0755");
        click(profile, R.id.bt_save);
        assertTrue(profile.isFinishing());
        assertEquals("0755", OtherConfApp.getLocationCode(app));
        // The profile's result is passed to the settings screen by hand, because the test starts
        // each screen separately; the area code view then shows the stored value.
        shadowOf(set).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(),
                shadowOf(profile).getResultIntent());
        assertEquals("0755", text(set, R.id.tv_localecode));

        // the call screen's waves repeat without end: let frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Activity call = start(CallWaitActivity.class, new Intent(app, CallWaitActivity.class).putExtra("phone", "87654321"));
        // Waits for the call screen's status text, which appears once the callback request is
        // answered.
        await(() -> "正在回拨，请注意接听".equals(text(call, R.id.tv_call_phone)));
        assertEquals(1, BusinessServer.activeCalls().size());
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.NUMBER}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The stored area code is prefixed to the local number: 0755 + 87654321 gives
            // 075587654321.
            assertEquals("075587654321", c.getString(0));
        }
    }

    @Test
    public void dialChoiceTakesTheTappedOptionAndReturnsIt() {
        // profileType 2 opens the dial choice, and no login is needed for it.
        Activity choice = start(ProfileUpdateActivity.class,
                new Intent(app, ProfileUpdateActivity.class).putExtra("profileType", 2));
        click(choice, R.id.radio1);
        assertTrue(choice.findViewById(R.id.radio1).isSelected());
        assertFalse(choice.findViewById(R.id.radio0).isSelected());
        // Going back returns the chosen option in the profile extra.
        choice.onBackPressed();
        assertEquals("直拨", shadowOf(choice).getResultIntent().getStringExtra("profile"));
    }

    @Test
    public void aboutShowsConfAndAcceptedUpdateDownloadsToFullProgress() {
        loggedIn();
        main = start(MainTabActivity.class);
        // the start-time check offers the server's newer version
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The title carries the server's newer version.
        assertEquals("新版本：1.1", title(offer));
        offer.findViewById(R.id.btn_cancel).performClick();
        // Waits until the service phone is loaded, so the about screen shows the server's values.
        await(() -> !OtherConfApp.getServicePhone(app).isEmpty());

        Activity about = accountRow(R.id.rl_about);
        assertTrue(about instanceof AboutActivity);
        assertEquals("版本号：1.0", text(about, R.id.tv_version));
        assertEquals("4008000000", text(about, R.id.tv_serverphone));
        assertEquals("100000000", text(about, R.id.tv_serverqq));

        // asked again, as after a restart, so the screen's own check reaches the server
        OtherConfApp.newVersion = null;
        click(about, R.id.tv_uprage);
        // The new dialog must differ from the earlier offer, or the dialog already shown would
        // pass the wait.
        await(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("新版本：1.1", title(update));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        update.findViewById(R.id.btn_ok).performClick();
        Activity downloaded = next(about);
        assertTrue(downloaded instanceof DownloadedActivity);
        // The served file is found under the stubs.dir property, which defaults to stubs, and its
        // length is the target.
        File served = new File(System.getProperty("stubs.dir", "stubs"), "data/files/zxt_1.1.apk");
        // Both conditions must hold: the screen reads 100% and the installed file is as long as
        // the served one.
        await(() -> "100%".equals(text(downloaded, R.id.tv_download_progress))
                && new File(DownloadUtil.getInstace().installPath).length() == served.length());
        assertEquals("下载完成", text(downloaded, R.id.tv_download_state));
    }

    @Test
    public void updateOfUrlWithoutDotStartsAndUpdateStartedTwiceOpensOneInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String files = SystemConfApp.getHttpUrl(app) + "files/";
        // A URL whose last part has no dot is still accepted.
        assertEquals(DownloadUtil.RESULT_SUCCESS, DownloadUtil.getInstace().startDownload(files + "latest", null));

        // accepted again while it runs: the first download stops and the installer opens once
        DownloadUtil.getInstace().startDownload(files + "zxt_1.1.apk", null);
        DownloadUtil.getInstace().startDownload(files + "zxt_1.1.apk", null);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A real sleep followed by a second of fake time on the main looper gives a second
        // installer intent, if there is one, time to be posted before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // Exactly one intent was queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

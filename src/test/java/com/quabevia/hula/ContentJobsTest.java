/*
 * Exercises the server-fed content screens: notices, the Discover grid, banner and flipper ads,
 * the in-app web page and the deep links that MainTabActivity routes. Deep links are fed into a
 * live MainTabActivity with ActivityController.newIntent, and whatever activity it starts is read
 * back through the shadow. Notice tests count rows in the notices content provider for the test
 * account, and poll until the background fetch has stored them and updated the stored query time.
 * The ads test rebuilds the process-wide ImageLoader first so its disk cache belongs to this
 * test's app.
 */
package com.quabevia.hula;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quabevia.hula.activity.BalanceActivity;
import com.quabevia.hula.activity.LoadingActivity;
import com.quabevia.hula.activity.MainTabActivity;
import com.quabevia.hula.activity.MeettingActivity;
import com.quabevia.hula.activity.NoticeActivity;
import com.quabevia.hula.activity.WebViewActivity;
import com.quabevia.hula.app.ADManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.db.DBAdapter;
import com.quabevia.hula.protocol.ServiceMsgProtocol;
import com.quabevia.hula.view.AdsViewFliper;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentJobsTest extends AppTestBase {

    private String base() {
        return SystemConfApp.getHttpUrl(app);
    }

    private static Intent link(String classname) {
        // Builds a VIEW intent for the app's skip link. The class name goes in as a query value,
        // so extra parameters can be appended after it with "&".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("deyxzx://app/data/skip?classname=" + classname));
    }

    private ActivityController<MainTabActivity> mainTab(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so it
        // can be clicked and handed new intents.
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup();
    }

    /** The intent the activity started next: its target class or action, and its url. */
    private static String started(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot, so a full class name becomes
        // its simple name. Implicit intents fall back to their action.
        String target = i.getComponent() != null
                ? i.getComponent().getClassName().replaceAll(".*\\.", "") : i.getAction();
        // The data URI wins, and the "url" extra is used only when there is none.
        return target + " " + (i.getData() != null ? i.getData() : i.getStringExtra("url"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int storedNotices() {
        // Only rows of the logged-in test account are counted.
        try (Cursor c = app.getContentResolver().query(DBAdapter.SERVERMSGS_URI, null, "accountid=?",
                new String[] {UID}, null)) {
            return c.getCount();
        }
    }

    /**
     * ImageLoader is one per process, but each test has its own files folder: set it up again for
     * this test's app, as YXApplication does at start, so its disk cache is this app's image folder.
     */
    private void imageLoaderOfThisApp() throws Exception {
        ImageLoader.getInstance().destroy();
        Method init = YXApplication.class.getDeclaredMethod("initImageLoader", Context.class);
        init.setAccessible(true);
        init.invoke(app, app);
    }

    private static void tap(View v) {
        // Down and up share a start time 50 ms apart at one spot, so the view sees a short tap,
        // not a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void noticesFromServerLightDotAndListThroughLink() {
        loggedIn();
        ActivityController<MainTabActivity> c = mainTab(new Intent(app, MainTabActivity.class));
        View dot = c.get().findViewById(R.id.iv_more_new);
        // The notices come from a background fetch, so the test polls until both the saved
        // new-notice flag and the dot's visibility reflect it.
        await(() -> OtherConfApp.haveNewNotice(app) && dot.getVisibility() == View.VISIBLE);
        assertEquals(3, storedNotices());

        c.newIntent(link("NoticeActivity"));
        // Routing the link through MainTabActivity opens the notice list, and opening it clears
        // the new-notice flag.
        Activity notice = next(c.get());
        assertTrue(notice instanceof NoticeActivity);
        assertFalse(OtherConfApp.haveNewNotice(app));
        ListView list = notice.findViewById(R.id.lv_notice);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("欢迎使用，充值卡充值已开通。", text(list.getAdapter().getView(0, null, list), R.id.tv_msg));
        View news = list.getAdapter().getView(1, null, list);
        assertEquals("多人会议上线", text(news, R.id.tv_server_title));
        assertEquals("节假日期间客服照常服务。", text(list.getAdapter().getView(2, null, list), R.id.tv_msg));

        // The second notice is a news card, and its content area opens the news page in the web
        // view.
        news.findViewById(R.id.rl_content).performClick();
        Activity web = next(notice);
        assertEquals(base() + "files/news.html", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void noticeCardWithoutLinkOpensNothingInTheViewOfALinkedCard() {
        loggedIn();
        ContentValues card = new ContentValues();
        card.put("accountid", UID);
        card.put("type", 4);
        card.put("title", "无链接");
        // A type 4 card with a title but no link, dated so it sorts as the oldest. With the three
        // server notices it makes four rows.
        card.put("date2", 1L);
        app.getContentResolver().insert(DBAdapter.SERVERMSGS_URI, card);
        NoticeActivity notice = start(NoticeActivity.class);
        ListView list = notice.findViewById(R.id.lv_notice);
        await(() -> list.getAdapter().getCount() == 4);
        View news = list.getAdapter().getView(2, null, list);
        assertEquals("多人会议上线", text(news, R.id.tv_server_title));
        // the list hands the news card's view to the card without a link
        list.getAdapter().getView(0, news, list).findViewById(R.id.rl_content).performClick();
        assertNull(shadowOf(notice).getNextStartedActivity());
    }

    @Test
    public void noticeScreenRefetchesAfterTenMinutesOnlyNewerMessages() {
        loggedIn();
        NoticeActivity first = start(NoticeActivity.class);
        ListView list = first.findViewById(R.id.lv_notice);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, first.findViewById(R.id.tv_notice_null).getVisibility());
        // The newest message time from the server is kept as the point to fetch from next time.
        assertEquals("2024-06-01 08:00:00", OtherConfApp.getSMGLastTime(app));

        // One millisecond beyond ten minutes ago, so the next visit is past the refetch threshold.
        long tenMinutesAgo = OtherConfApp.getSMGQueryTime(app) - 10 * 60 * 1000 - 1;
        OtherConfApp.saveSMGQueryTime(app, tenMinutesAgo);
        NoticeActivity again = start(NoticeActivity.class);
        await(() -> OtherConfApp.getSMGQueryTime(app) != tenMinutesAgo);
        // The refetch asks only for messages after the stored time, so no duplicates are added and
        // the count stays 3.
        assertEquals(3, storedNotices());
        assertEquals(3, ((ListView) again.findViewById(R.id.lv_notice)).getAdapter().getCount());
    }

    @Test
    public void unreadableNoticeIsSkippedAndTheRestStored() {
        loggedIn();
        // The first message's time cannot be parsed, so that message is dropped while the second
        // is still stored.
        new ServiceMsgProtocol(UID, "", null).onResponse("{\"code\":0,\"lasttime\":\"2024-07-02 00:00:00\","
                + "\"service_msg\":[{\"time\":\"today\",\"type\":\"0\",\"body\":{\"msg\":\"a\"}},"
                + "{\"time\":\"2024-07-02 00:00:00\",\"type\":\"0\",\"body\":{\"msg\":\"b\"}}]}");
        assertEquals(1, storedNotices());
    }

    @Test
    public void discoverGridBannerAndFlipperAdsFromServer() throws Exception {
        imageLoaderOfThisApp();
        loggedIn();
        // a flipper of a screen closed before the ads arrive takes none of them
        Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
        AdsViewFliper closedAds = new AdsViewFliper(closed);
        closedAds.initad(ADManager.PAGE_LOAD, closed);
        closedAds.onDestroy();
        ActivityController<MainTabActivity> c = mainTab(new Intent(app, MainTabActivity.class));
        MainTabActivity main = c.get();
        await(() -> !OtherConfApp.getDiscovery(app).isEmpty());

        click(main, R.id.tv_find);
        GridView grid = main.findViewById(R.id.gv_find);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("多人会议", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
        assertEquals("资讯", text(grid.getAdapter().getView(1, null, grid), R.id.tv_name));
        // Grid item 1 holds a web link and opens WebViewActivity. Item 0 holds a skip link, which
        // is sent as a VIEW intent that MainTabActivity itself routes.
        grid.performItemClick(null, 1, 1);
        assertEquals("WebViewActivity " + base() + "files/page.html", started(main));
        grid.performItemClick(null, 0, 0);
        Intent meeting = shadowOf(main).getNextStartedActivity();
        assertEquals("deyxzx://app/data/skip?classname=MeettingActivity", meeting.getDataString());
        c.newIntent(meeting);
        assertTrue(next(main) instanceof MeettingActivity);

        View banner = main.findViewById(R.id.ad_find);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        assertEquals("WebViewActivity " + base() + "files/page.html", started(main));

        click(main, R.id.tv_account);
        ViewFlipper ads = main.findViewById(R.id.vf_ads_account);
        await(() -> ads.getChildCount() == 1);
        tap(ads.getChildAt(0));
        assertEquals("WebViewActivity " + base() + "files/page.html", started(main));
        // two ads: one long drag slides one ad
        JSONObject conf = new JSONObject(OtherConfApp.getADS(app));
        conf.getJSONArray("009").put(conf.getJSONArray("009").get(0));
        OtherConfApp.saveADS(app, conf.toString());
        ((AdsViewFliper) ads).initad("009", main);
        View ad = ads.getCurrentView();
        // The first move travels far enough to slide once. The second move belongs to the same
        // drag and must not slide again.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 5, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 310, 5, 0));
        assertEquals(1, ads.getDisplayedChild());

        LoadingActivity loading = start(LoadingActivity.class);
        assertEquals(1, ((ViewFlipper) loading.findViewById(R.id.vf_ads_load)).getChildCount());
        // The closed screen's flipper still has no children after every ad has loaded.
        assertEquals(0, closedAds.getChildCount());
    }

    @Test
    public void webPageMenuOpensBrowserSetsFontSizeCopiesUrl() {
        String url = base() + "files/page.html";
        // A title_bar of "y" keeps the title bar shown, so the page title reaches tv_title.
        WebViewActivity web = start(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("title_bar", "y"));
        WebView view = web.findViewById(R.id.webView1);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "回拨电话");
        // At 100 percent progress the loading panel hides.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals("回拨电话", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.ll_loading).getVisibility());

        // Each menu item closes the menu or panel it came from, so the menu is reopened before
        // every action.
        click(web, R.id.iv_title_right);
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_more).getVisibility());
        click(web, R.id.tv_openbr);
        assertEquals(Intent.ACTION_VIEW + " " + url, started(web));
        assertEquals(View.GONE, web.findViewById(R.id.ll_more).getVisibility());

        click(web, R.id.iv_title_right);
        click(web, R.id.tv_fontsize);
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_fontsize).getVisibility());
        click(web, R.id.tv_large);
        assertEquals(WebSettings.TextSize.LARGER, view.getSettings().getTextSize());
        assertEquals(View.GONE, web.findViewById(R.id.ll_fontsize).getVisibility());

        click(web, R.id.iv_title_right);
        click(web, R.id.tv_copyurl);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getText().toString());
        assertEquals(app.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageFollowsHttpLinksAndHandsOtherLinksOn() {
        WebViewActivity web = start(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", base() + "files/page.html").putExtra("title_bar", "n"));
        assertEquals(View.GONE, web.findViewById(R.id.titl).getVisibility());
        WebView view = web.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();

        String news = base() + "files/news.html";
        // An http link is loaded in the same view and reported as handled, with no activity
        // started.
        assertTrue(client.shouldOverrideUrlLoading(view, news));
        assertEquals(news, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        // Any other scheme is handed on as a VIEW intent for the system to route.
        client.shouldOverrideUrlLoading(view, "deyxzx://app/data/skip?classname=BalanceActivity");
        assertEquals(Intent.ACTION_VIEW + " deyxzx://app/data/skip?classname=BalanceActivity", started(web));

        click(web, R.id.tv_openbr);
        // "Open in browser" uses the page shown now, not the one the activity was started with.
        assertEquals(Intent.ACTION_VIEW + " " + news, started(web));
    }

    @Test
    public void deepLinksSwitchTabsAndOpenActivities() {
        loggedIn();
        Intent balance = link("BalanceActivity");
        // The manifest sends the skip link to MainTabActivity, which then starts the named
        // activity.
        ResolveInfo target = app.getPackageManager().resolveActivity(balance, 0);
        assertEquals(MainTabActivity.class.getName(), target.activityInfo.name);
        ActivityController<MainTabActivity> c = mainTab(balance);
        MainTabActivity main = c.get();
        assertTrue(next(main) instanceof BalanceActivity);

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Fragment names switch tabs instead of starting activities, and extra parameters after
        // the name do not stop the match. An unknown name starts nothing.
        c.newIntent(link("ContactFragment&flag=1"));
        assertEquals(MainTabActivity.TAB_CONTACT, tabs.getCurrentTab());
        c.newIntent(link("FindFragment"));
        assertEquals(MainTabActivity.TAB_FIND, tabs.getCurrentTab());
        c.newIntent(link("AccountFragment"));
        assertEquals(MainTabActivity.TAB_ACCOUNT, tabs.getCurrentTab());
        c.newIntent(link("NoSuchActivity"));
        assertNull(shadowOf(main).getNextStartedActivity());
        c.newIntent(link("DialFragment"));
        assertEquals(MainTabActivity.TAB_DIAL, tabs.getCurrentTab());
    }
}

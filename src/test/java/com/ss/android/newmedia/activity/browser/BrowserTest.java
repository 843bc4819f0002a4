/*
 * Drives BrowserActivity under Robolectric. Each test opens the activity through open with a
 * bundle_url extra, takes its BrowserFragment's WebView and the shadow's WebViewClient and
 * WebChromeClient, and calls their callbacks directly, as the WebView would. It then checks what
 * the activity shows, starts or answers. The tests cover progress, title and back navigation;
 * links loaded in place, answered by the JS bridge or handed to other apps; full-screen video,
 * geolocation, file-chooser and SSL prompts; and ad statistics with the watchdog report for a
 * stuck page. installOtherApp and waitFor only prepare package-manager state or wait for
 * asynchronous results.
 */
package com.ss.android.newmedia.activity.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.AppConsts;
import com.ss.android.livechat.server.StandInServer;
import com.ss.android.livechat.server.WebApi;
import com.ss.android.livechat.R;
import com.ss.android.livechat.mvp.view.BrowserFragment;
import com.ss.android.newmedia.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The https page most tests open; the ad test needs its own http URL, because its report's
     * pathname must come out as subject.
     */
    private static final String PAGE = "https://pages.example/a.html";

    /** The in-app browser opened on url as AdsAppBaseActivity opens it. */
    public static ActivityController<BrowserActivity> open(String url, Intent extras) {
        // putExtras copies the extras after bundle_url is set, so an extras intent that carries
        // its own bundle_url would replace url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("bundle_url", url);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs create, start, postCreate, resume and visible, so the fragment, its WebView
        // and the first loadUrl already exist when the controller is returned.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    public static BrowserFragment fragment(BrowserActivity activity) {
        // Expects the BrowserFragment in R.id.root_view: another fragment type there throws
        // ClassCastException, and an empty container gives null.
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_view);
    }

    /** An app that can be launched and opens links of the scheme. */
    public static void installOtherApp(String scheme) {
        // Registers one activity with two filters: a VIEW filter for the scheme, so view intents
        // for scheme: URLs resolve to it, and a MAIN/LAUNCHER filter, so it also counts as a
        // launchable app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName("com.other.app", "com.other.app.Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        // Without CATEGORY_DEFAULT an implicit view intent would not match, since startActivity
        // resolves implicit intents as if that category were present.
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, view);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, launcher);
    }

    public static void waitFor(String what, Callable<Boolean> check) throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds. Each round sleeps on the test thread so
        // background work can progress, then drains the paused main looper so that work's posted
        // callbacks run before the next check.
        for (int i = 0; i < 500 && !check.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check runs once more after the loop, so a condition that became true in the last
        // round still passes; the failure message names what was awaited.
        assertTrue("timed out waiting for " + what, check.call());
    }

    @Test
    public void loadsTheUrlWithRefererFollowsProgressAndTitleAndGoesBack() {
        BrowserActivity activity = open(PAGE, null).get();
        WebView wv = fragment(activity).mWebview;
        ShadowWebView web = shadowOf(wv);
        assertEquals(PAGE, web.getLastLoadedUrl());
        // The first load must send AppConsts.http_refer as the Referer among loadUrl's additional
        // headers.
        assertEquals(AppConsts.http_refer, web.getLastAdditionalHttpHeaders().get("Referer"));

        WebChromeClient chrome = web.getWebChromeClient();
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.ss_htmlprogessbar);
        // Progress below 100 shows the bar. After 100 the main looper is advanced 500 ms before
        // GONE is expected, so hiding may be posted or delayed up to that long.
        chrome.onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(wv, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, progress.getVisibility());
        chrome.onReceivedTitle(wv, "Page A");
        assertEquals("Page A", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // With two history entries, the first back press must call goBack and leave the activity
        // open. The second press must finish it, so one step back has to use up the pushed
        // history.
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("https://pages.example/b.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLoadInPlaceGoToTheBridgeOrToTheAppsThatOpenThem() {
        Application app = RuntimeEnvironment.getApplication();
        BrowserActivity activity = open(PAGE, null).get();
        WebView wv = fragment(activity).mWebview;
        WebViewClient client = shadowOf(wv).getWebViewClient();

        // false means the WebView loads an ordinary https link in place.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://pages.example/b.html"));
        // The bridge's dispatch URL is consumed, and the page is answered by evaluating the bridge
        // object's _fetchQueue() in it.
        assertTrue(client.shouldOverrideUrlLoading(wv, "bytedance://dispatch_message/"));
        assertEquals("ToutiaoJSBridge._fetchQueue()", shadowOf(wv).getLastEvaluatedJavascript());

        // Once an installed app opens the scheme, the link is consumed and handed to that app by
        // an intent whose data is the full URL.
        installOtherApp("othersapp");
        assertTrue(client.shouldOverrideUrlLoading(wv, "othersapp://item/3"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("othersapp://item/3", started.getDataString());

        // Listing the scheme in intercept_url_schemes blocks the hand-off: the link is still
        // consumed but nothing starts. commit writes synchronously, so the next
        // shouldOverrideUrlLoading call already sees the value.
        app.getSharedPreferences("app_data_proxy", Context.MODE_PRIVATE).edit()
                .putString("intercept_url_schemes", "othersapp").commit();
        assertTrue(client.shouldOverrideUrlLoading(wv, "othersapp://item/4"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a web link opened from outside a page comes back to this browser with its url
        assertTrue(AppUtil.startAdsAppActivity(app, "https://pages.example/c.html"));
        // The start goes through the application context, so it is read from the application's
        // shadow rather than the activity's.
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://pages.example/c.html", started.getStringExtra("bundle_url"));
    }

    @Test
    public void fullscreenVideoGeolocationAndSslPromptsAnswerThePage() {
        BrowserActivity activity = open(PAGE, null).get();
        WebView wv = fragment(activity).mWebview;
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        View video = new View(activity);
        // Records the answers the page would get: [0] custom view hidden, [1] geolocation granted,
        // [2] SSL proceed, [3] SSL cancel.
        final boolean[] answers = new boolean[4];
        // Showing a custom view must put the video into customview_layout, switch to landscape and
        // hide the title bar. Hiding it must call the page's callback and undo all three.
        chrome.onShowCustomView(video, () -> answers[0] = true);
        View frame = activity.findViewById(R.id.customview_layout);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(frame, video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        chrome.onHideCustomView();
        assertTrue(answers[0]);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());

        // The positive button must grant exactly this origin with allow and retain both true; idle
        // runs whatever the click posted before the check.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> answers[1] = "https://maps.example".equals(origin) && allow && retain);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers[1]);

        // a file input: the picker's answer reaches the page through the fragment
        final Uri[][] files = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(wv, uris -> files[0] = uris, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is a chooser wrapper: the GET_CONTENT request sits in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // receiveResult delivers the result to the activity's onActivityResult, so the page's
        // callback gets the uri only if the activity passes the result on.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals(Uri.parse("content://f/1"), files[0][0]);

        // An expired-certificate error must open a dialog whose title starts with the ssl_expired
        // text. Its negative button must cancel the load and never proceed.
        shadowOf(wv).getWebViewClient().onReceivedSslError(wv, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers[2] = true;
            }

            @Override
            public void cancel() {
                answers[3] = true;
            }
        }, new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, PAGE));
        android.app.AlertDialog ssl = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ssl).getTitle().toString().startsWith(activity.getString(R.string.ssl_expired)));
        ssl.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers[3] && !answers[2]);
    }

    @Test
    public void adPageStatsAndTheWatchdogBeaconForAStuckPage() throws Exception {
        final String page = "http://pages.example/subject/12.html";
        ActivityController<BrowserActivity> controller = open(page,
                new Intent().putExtra("ad_id", 9L).putExtra("webview_track_key", "tk"));
        final WebView wv = fragment(controller.get()).mWebview;
        WebViewClient client = shadowOf(wv).getWebViewClient();
        final WebApi web = StandInServer.get().web();
        // The count is taken before the pages start, so only a report caused by this test is
        // looked at.
        final int reports = web.reports().size();
        // The subject page starts, then another URL starts before the first finishes. After ten
        // seconds on the main looper, a report with pathname subject, page_status fail and the
        // first page's url is expected.
        client.onPageStarted(wv, page, null);
        client.onPageStarted(wv, "http://pages.example/other/1.html", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The report reaches the server asynchronously, so waitFor sleeps as well as idling the
        // looper.
        waitFor("the beacon", () -> web.reports().size() > reports);
        Map<String, String> report = web.reports().get(reports);
        assertEquals("subject fail " + page, report.get("pathname") + " " + report.get("page_status") + " " + report.get("url"));

        // Finishing the page, two history updates, a second load and a clicked link provide the
        // data for load_finish, jump_count and jump_links, which must name the track key and
        // next.html.
        client.onPageFinished(wv, page);
        client.doUpdateVisitedHistory(wv, page, false);
        wv.loadUrl("http://pages.example/subject/13.html");
        client.doUpdateVisitedHistory(wv, "http://pages.example/subject/13.html", false);
        client.shouldOverrideUrlLoading(wv, "http://pages.example/next.html");
        // Real time must pass so the stay time reaches the four or more digits the stay_page
        // pattern requires.
        Thread.sleep(3100);
        // Logs are cleared before finishing, so every expected event must be sent while the
        // activity finishes and is destroyed.
        ShadowLog.clear();
        controller.get().finish();
        controller.pause().stop().destroy();
        StringBuilder sent = new StringBuilder();
        // Joins the MobClick messages one per line; each pattern is then searched anywhere in that
        // text, and a failure shows everything that was sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobClick")) {
            sent.append(item.msg).append('\n');
        }
        for (String event : new String[]{"stay_page label=null value=9 ext_value=\\d{4,} ", "load_finish .*\"load_time\":",
                "jump_count label=null value=9 ext_value=1 ", "jump_links .*\"track_key\":\"tk\".*next.html"}) {
            assertTrue(sent + event, Pattern.compile("category=wap_stat tag=" + event).matcher(sent).find());
        }
        // the other page's path is not watched
        assertEquals(reports + 1, web.reports().size());
    }
}

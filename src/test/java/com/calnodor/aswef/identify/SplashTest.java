/*
 * Robolectric tests of the launcher and of MainActivity's tabs. The launcher posts the app key to
 * /api/queryConfigByKey, stores the answer in AppConfig's static adClosed, meizuLimit and
 * baiduLimit, then shows a splash ad or opens MainActivity. ShadowAppConfig replaces the config
 * key and splash code id while they are set. serve runs a local HttpServer whose handler records
 * each request body, waits on gate, then replies with status and answer. identify.baseUrl points
 * the app at that server and is restored afterwards. reset clears AppConfig's statics and
 * TTAdSdk's initSuccess, because both outlive a single test.
 */
package com.calnodor.aswef.identify;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calnodor.aswef.identify.activity.LauncherActivity;
import com.calnodor.aswef.identify.activity.MainActivity;
import com.calnodor.aswef.identify.common.AppConfig;
import com.calnodor.aswef.identify.fragment.OcrFragment;
import com.calnodor.aswef.identify.fragment.SettingFragment;
import com.calnodor.aswef.identify.fragment.TranslateFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashTest.ShadowAppConfig.class)
public class SplashTest {

    /**
     * Every posted body must equal this form-encoded key.
     */
    private static final String KEY = "key=com.calnodor.aswef.identify";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server thread appends and the test thread reads, hence a concurrent list.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private volatile String answer;
    private volatile int status = 200;
    /**
     * A count of zero lets requests through at once; a test can swap in a latch of one to hold the
     * handler.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpServer server;
    private String baseUrl;

    @Implements(AppConfig.class)
    public static class ShadowAppConfig {
        static String key;
        static String codeId;

        @Implementation
        protected static String getConfigKey() {
            // When key is null, the call falls through to AppConfig's own method through the
            // @Direct reflector, which skips this shadow.
            return key != null ? key : reflector(Real.class).getConfigKey();
        }

        @Implementation
        protected static String getSplashCodeId() {
            return codeId != null ? codeId : reflector(Real.class).getSplashCodeId();
        }
    }

    @ForType(AppConfig.class)
    interface Real {
        @Static @Direct String getConfigKey();

        @Static @Direct String getSplashCodeId();
    }

    @Before
    public void reset() throws Exception {
        baseUrl = System.getProperty("identify.baseUrl");
        ShadowAppConfig.key = ShadowAppConfig.codeId = null;
        AppConfig.adClosed = false;
        AppConfig.vacation = AppConfig.meizuLimit = AppConfig.baiduLimit = 0;
        Field init = TTAdSdk.class.getDeclaredField("initSuccess");
        init.setAccessible(true);
        // initSuccess is static and set through reflection, so each test starts with the SDK
        // uninitialised.
        init.setBoolean(null, false);
    }

    @After
    public void restore() {
        if (server != null) {
            server.stop(0);
        }
        if (baseUrl == null) {
            System.clearProperty("identify.baseUrl");
        } else {
            System.setProperty("identify.baseUrl", baseUrl);
        }
    }

    @Test
    public void splashThenMainWithBanner() {
        ReplacementServer.start();
        LauncherActivity launcher = launch().get();
        ViewGroup box = launcher.findViewById(R.id.splash_container);
        assertTrue(AppDriver.idleUntil(() -> box.getChildCount() > 0));
        assertTrue(AppDriver.texts(box).get(0).startsWith("广告"));
        // meizuLimit must be 3 after the launch's config fetch.
        assertEquals(3, AppConfig.meizuLimit);
        idle(2);
        // Two seconds of looper time must not yet start MainActivity. follow then waits until it
        // starts, and the launcher must be finishing.
        assertNull(AppDriver.peekStarted());
        MainActivity main = AppDriver.follow(MainActivity.class);
        assertTrue(launcher.isFinishing());
        ViewGroup banner = main.findViewById(R.id.banner_container);
        assertTrue(AppDriver.idleUntil(() -> banner.getChildCount() > 0));
        assertEquals("[广告]", AppDriver.texts(banner).toString());
    }

    @Test
    public void mainWithoutBannerWhenAdsClosedOrSdkInitFails() throws Exception {
        serve();
        // The first launch gets an answer that closes ads, so MainActivity shows no banner.
        answer = cfg(200, 0, 0, "'status':'0','official':'1.1'");
        launch();
        assertBannerless(AppDriver.follow(MainActivity.class));
        AppConfig.adClosed = false;
        answer = cfg(200, 0, 0, "'official':'1.0'");
        // With ads reopened and no active network, MainActivity again shows no banner, and
        // adClosed ends up true.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertBannerless(AppDriver.follow(MainActivity.class));
        assertTrue(AppConfig.adClosed);
    }

    @Test
    public void tabsShowTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        QMUITabSegment segment = main.findViewById(R.id.tab_segment);
        QMUIViewPager pager = main.findViewById(R.id.pager);
        List<View> tabs = new ArrayList<>();
        collectTabs(segment, tabs);
        assertEquals(3, tabs.size());
        Class<?>[] pages = {OcrFragment.class, TranslateFragment.class, SettingFragment.class};
        String[] titles = {"首页", "转文字", "我的"};
        // Tabs are visited in the order 2, 1, 0, so every tap changes the page, ending back on the
        // first tab. Each tap is a down at (5, 5) followed by an up 50 ms later.
        for (int i : new int[]{2, 1, 0}) {
            assertEquals(titles[i], segment.getTab(i).getText().toString());
            long t = SystemClock.uptimeMillis();
            tabs.get(i).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            tabs.get(i).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            idle(1);
            assertEquals(i, pager.getCurrentItem());
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(pages[i].isInstance(page) && page.getUserVisibleHint() && page.getView().isShown());
        }
    }

    @Test
    public void fetchConfigRules() throws Exception {
        serve();
        // Rows run in order, and the AppConfig limits carry over between them. For example, the
        // 7/1 set by the third row is still expected after the fourth row and after the 500
        // answer. The second argument says whether MainActivity opens; the last two are meizuLimit
        // and baiduLimit.
        check(cfg(200, 0, 0, "'status':'0','official':'1.1'"), true, 10, 8);
        check(cfg(200, 1, 1, "'status':'1','official':'1.0'"), false, 3, 3);
        check(cfg(200, -1, 2, "'official':'1.1','meizu':'7','baidu':'x'"), true, 7, 1);
        check(cfg(200, 0, 5, "'official':'1.0'"), false, 7, 1);
        check(cfg(500, 1, 0, "'official':'1.0'"), true, 7, 1);
        check(cfg(200, 0, 0, "'official':'1.1'"), true, 10, 8);
        check(cfg(200, 0, 1, null), false, 10, 8);
        check(cfg(200, 1, 1, null), true, 10, 8);
        assertTrue(posted.stream().allMatch(KEY::equals));
    }

    @Test
    public void fetchFullConfigRules() throws Exception {
        serve();
        ShadowAppConfig.key = "1";
        ShadowAppConfig.codeId = "887300001";
        // With a different key and code id, similar answers give other outcomes, e.g. 4/3 for this
        // first row.
        check(cfg(200, 1, 1, "'status':'0','official':'1.0'"), false, 4, 3);
        check(cfg(200, -1, 0, "'official':'1.1','meizu':'y','baidu':'2'"), true, 10, 2);
        check(cfg(200, 0, 0, null), false, 10, 2);
        check(cfg(404, 1, 2, "'official':'1.0'"), true, 10, 2);
        ShadowAppConfig.key = "com.calnodor.aswef.identify";
        ShadowAppConfig.codeId = "";
        // An empty code id together with the real key is checked separately.
        check(cfg(200, 0, 1, "'official':'1.0','baidu':'6'"), true, 4, 6);
        assertTrue(posted.stream().allMatch(KEY::equals));
    }

    @Test
    public void serverDownThreeAttemptsThenGoesOn() throws Exception {
        serve();
        answer = cfg(200, 1, 2, null);
        // A latch of one holds the first request. The launcher is destroyed while the request
        // waits, then released, and afterwards no activity may start.
        gate = new CountDownLatch(1);
        ActivityController<LauncherActivity> destroyed = launch();
        assertTrue(AppDriver.idleUntil(() -> posted.size() == 1));
        destroyed.pause().stop().destroy();
        gate.countDown();
        // The real sleep lets the released handler reply before the looper is idled.
        Thread.sleep(500);
        idle(2);
        assertNull(AppDriver.peekStarted());
        posted.clear();
        status = 500;
        // With a 500 status and an error body, the launcher posts three times and then goes on to
        // MainActivity.
        answer = "{\"error\":\"down\"}";
        AppConfig.adClosed = true;
        launch();
        AppDriver.follow(MainActivity.class);
        assertEquals(3, posted.size());
    }

    private ActivityController<LauncherActivity> launch() {
        return Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class)).setup();
    }

    private void serve() throws Exception {
        // Port 0 picks a free port, and identify.baseUrl is pointed at it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/queryConfigByKey", ex -> {
            posted.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            try {
                // Blocks the server thread while gate is still closed.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = answer.getBytes(UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("identify.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static String cfg(int code, int closeAd, int vacation, String obj) {
        // Single quotes keep the literals readable and become double quotes at the end. For
        // example, cfg(500, 1, 0, "'official':'1.0'") gives
        // {"code":500,"closeAd":1,"vacation":0,"obj":{"official":"1.0"}}. A null obj leaves the
        // key out.
        return ("{'code':" + code + ",'closeAd':" + closeAd + ",'vacation':" + vacation
                + (obj == null ? "" : ",'obj':{" + obj + "}") + "}").replace('\'', '"');
    }

    /** Starts the splash with the answer; ads closed must open MainActivity, ads on the splash ad. */
    private void check(String json, boolean closed, int meizu, int baidu) {
        answer = json;
        ActivityController<LauncherActivity> launcher = launch();
        ViewGroup box = launcher.get().findViewById(R.id.splash_container);
        // Waits for whichever comes first, a started activity or a view added to the splash box.
        assertTrue(AppDriver.idleUntil(() -> AppDriver.peekStarted() != null || box.getChildCount() > 0));
        // The json is used as the assertion message, so a failure names the row.
        assertEquals(json, closed, AppDriver.peekStarted() != null);
        assertEquals(json, closed, AppConfig.adClosed);
        assertEquals(json, meizu + "/" + baidu, AppConfig.meizuLimit + "/" + AppConfig.baiduLimit);
        // Destroying the launcher and clearing started activities keeps one row's leftovers out of
        // the next row.
        launcher.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
    }

    private static void assertBannerless(MainActivity main) {
        // One second of idling first gives a delayed banner time to appear before the count is
        // checked.
        idle(1);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_container)).getChildCount());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void collectTabs(View view, List<View> tabs) {
        // Tab views are collected without descending into them, in traversal order, which the test
        // indexes the same way as getTab.
        if (view instanceof QMUITabView) {
            tabs.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }
}

/*
 * Robolectric tests of the settings entries, the privacy pages and the recognition camera. setUp
 * closes ads. tearDown reopens them and clears MagicCameraView2.scene, the static bitmap the
 * recognition test gives the camera view. clickAndNext clicks a view, drains the main looper and
 * removes the next started intent, so each check sees only what its own click started.
 */
package com.calnodor.aswef.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calnodor.aswef.identify.activity.DistinguishActivity;
import com.calnodor.aswef.identify.activity.FeedbackActivity;
import com.calnodor.aswef.identify.activity.MainActivity;
import com.calnodor.aswef.identify.activity.PickerMediaActivity;
import com.calnodor.aswef.identify.activity.PrivacyActivity;
import com.calnodor.aswef.identify.activity.RecognitionPhotographActivity;
import com.calnodor.aswef.identify.common.AppConfig;
import com.calnodor.aswef.identify.entity.MediaModel;
import com.calnodor.aswef.identify.entity.PickerMediaParameter;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.widget.MagicCameraView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppConfig.adClosed = true;
    }

    @After
    public void tearDown() {
        AppConfig.adClosed = false;
        MagicCameraView2.scene = null;
    }

    private Intent clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsOpenPagesAndFeedback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent privacy = clickAndNext(main, R.id.layoutPrivacy);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // The "type" extra chooses the page: layoutPrivacy sends 0 and policy sends 1.
        // privacyPagesLoadWithTitlesAndNames maps 0, 1 and 2 to the three asset pages and titles.
        assertEquals(0, privacy.getIntExtra("type", -1));
        assertEquals(1, clickAndNext(main, R.id.policy).getIntExtra("type", -1));
        Intent feedback = clickAndNext(main, R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        FeedbackActivity sent = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        // Submitting with nothing typed still shows the toast and finishes the screen at once.
        sent.findViewById(ViewIds.tv_submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isFinishing());
        // A second instance built from the same intent checks that the back button also finishes
        // the screen.
        FeedbackActivity back = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        back.findViewById(ViewIds.iv_back).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void privacyPagesLoadWithTitlesAndNames() throws Exception {
        // pages and titles are parallel arrays indexed by the type extra.
        String[] pages = {"privacy_policy.html", "user_agreement.html", "vip.html"};
        String[] titles = {"隐私政策", "用户协议", "购买须知"};
        for (int type = 0; type < 3; type++) {
            Intent intent = new Intent(app, PrivacyActivity.class).putExtra("type", type);
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView webView = page.findViewById(R.id.webView);
            String url = "file:///android_asset/" + pages[type];
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            QMUITopBarLayout topBar = page.findViewById(R.id.topbar);
            assertEquals(titles[type], topBar.getTitleView().getText().toString());
            // Robolectric does not render the page, so the client's finish callback is called
            // directly. The screen must then evaluate textModify with the app name.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            assertEquals("textModify('" + app.getString(R.string.app_name) + "')", shadowOf(webView).getLastEvaluatedJavascript());
            try (InputStream in = app.getAssets().open(pages[type])) {
                // The "\\A" delimiter makes the Scanner return the whole stream as one token.
                String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertTrue(html.contains("function setCompany(") && html.contains("function textModify("));
            }
            topBar.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void recognitionCameraAndAlbumReachTheText() throws Exception {
        ReplacementServer.start();
        try (InputStream in = getClass().getResourceAsStream("/hello.png")) {
            MagicCameraView2.scene = BitmapFactory.decodeStream(in);
        }
        RecognitionPhotographActivity camera = Robolectric.buildActivity(RecognitionPhotographActivity.class).setup().get();
        View shutter = camera.findViewById(ViewIds.qib_photograph);
        shutter.performClick();
        // Before permissions are granted, a press must not start the camera, and the shutter stays
        // clickable.
        assertTrue("no camera before the permissions", shutter.isClickable());
        String[] perms = {"android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE"};
        shadowOf(app).grantPermissions(perms);
        // The permissions are granted and then the answer is sent through the permission fragment.
        // Clearing the started activities drops the permission request intent queued by the first
        // press.
        camera.getFragmentManager().findFragmentByTag("permission.request").onRequestPermissionsResult(XXPermissions.REQUEST_CODE, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(app).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout preview = camera.findViewById(ViewIds.fl_camera);
        assertTrue(preview.getChildAt(0) instanceof MagicCameraView2);
        long now = SystemClock.uptimeMillis();
        // A down event at (50, 60) is sent to the preview, which must handle it without error.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0));

        View flash = camera.findViewById(ViewIds.qib_flash);
        flash.performClick();
        // Flash toggles on with the back camera. Switching cameras turns it off, and on the front
        // camera pressing it leaves it off.
        assertTrue(flash.isSelected());
        camera.findViewById(ViewIds.qib_switch_camera).performClick();
        assertFalse(flash.isSelected());
        flash.performClick();
        assertFalse("the front camera has no flash", flash.isSelected());

        shutter.performClick();
        // The shutter is disabled while recognition runs and enabled again once the result screen
        // has been started.
        assertFalse(shutter.isClickable());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.peekStarted() != null));
        assertTrue(shutter.isClickable());
        DistinguishActivity result = AppDriver.follow(DistinguishActivity.class);
        EditText text = result.findViewById(ViewIds.et_distinguish);
        assertTrue(AppDriver.idleUntil(() -> text.getText().length() > 0));
        assertEquals("Hello World", text.getText().toString());

        camera.findViewById(ViewIds.qtv_pick_picture).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(PickerMediaActivity.class.getName(), pick.getComponent().getClassName());
        // The path the result screen received is reused, so the album branch gets an existing
        // file. It must reach a new DistinguishActivity unchanged.
        String path = result.getIntent().getStringExtra("PicturePath");
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(new MediaModel(path, 0, ""));
        shadowOf(camera).receiveResult(pick, PickerMediaParameter.RESULT_OK, new Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, picked));
        assertEquals(path, AppDriver.follow(DistinguishActivity.class).getIntent().getStringExtra("PicturePath"));
    }
}

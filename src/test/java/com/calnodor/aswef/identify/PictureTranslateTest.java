/*
 * Robolectric tests of picture translation. PhotographActivity, opened with TYPE 1, offers source
 * and target language pickers and a swap button. Its shutter passes the photo path and both
 * language codes to TranslatePictureActivity. That screen shows the translated picture, exports
 * it, and reports errors with a toast before finishing. camera, pick and shoot drive the camera
 * screen. translate starts the translation screen through Companion.start2 and builds the intent
 * that call queued.
 */
package com.calnodor.aswef.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnodor.aswef.identify.activity.PhotographActivity;
import com.calnodor.aswef.identify.activity.TranslatePictureActivity;
import com.calnodor.aswef.identify.entity.LanguageModel;
import com.calnodor.aswef.identify.util.AppHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PictureTranslateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReplacementServer.start();
    }

    private PhotographActivity camera() {
        PhotographActivity a = Robolectric.buildActivity(PhotographActivity.class,
                new Intent(app, PhotographActivity.class).putExtra("TYPE", 1)).setup().get();
        // TYPE 1 must make rl_photograph visible, otherwise the test stops here.
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.rl_photograph).getVisibility());
        return a;
    }

    /**
     * Depth-first search for the first text view whose text matches exactly; returns null when
     * nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static List<String> pick(View button, String title) {
        button.performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The texts are read before clicking, so the list holds exactly the options the dialog
        // offered.
        List<String> shown = AppDriver.texts(root);
        View item = find(root, title);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        return shown;
    }

    private static List<String> titles(List<LanguageModel> list) {
        return list.stream().map(LanguageModel::getTitle).collect(Collectors.toList());
    }

    private static String text(PhotographActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent shoot(PhotographActivity a, String from, String to) {
        a.findViewById(ViewIds.qib_take_photo).performClick();
        // The shutter works asynchronously. The camera finishes after starting the translation
        // screen, whose intent must carry an existing photo file and both codes.
        assertTrue(AppDriver.idleUntil(a::isFinishing));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TranslatePictureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("picturePath")).isFile());
        assertEquals(from, next.getStringExtra("languageFrom"));
        assertEquals(to, next.getStringExtra("languageTo"));
        return next;
    }

    @Test
    public void shutterOpensTranslationWithPickedLanguages() {
        PhotographActivity a = camera();
        List<String> from = pick(a.findViewById(ViewIds.qtv_language1), "英语");
        // The source dialog lists exactly the AppHelper.getFromLanguages titles in order, starting
        // with the auto entry.
        assertEquals(titles(AppHelper.getFromLanguages()), from);
        assertEquals("自动检测", from.get(0));
        assertEquals(titles(AppHelper.getToLanguages()), pick(a.findViewById(ViewIds.qtv_language2), "中文"));
        assertEquals("英语", text(a, ViewIds.qtv_language1));
        assertEquals("中文", text(a, ViewIds.qtv_language2));
        // The titles chosen in the dialogs reach the next screen as codes, here "en" and "zh".
        shoot(a, "en", "zh");
    }

    @Test
    public void swapDoesNothingWhileAutoElseSwapsCodesAndTitles() {
        PhotographActivity a = camera();
        // While the source is the auto entry, swap changes nothing. Once a real source is picked,
        // swap exchanges both titles and codes, so the shot then sends "en" to "jp".
        a.findViewById(ViewIds.qib_swap).performClick();
        assertEquals("自动检测", text(a, ViewIds.qtv_language1));
        assertEquals("英语", text(a, ViewIds.qtv_language2));
        pick(a.findViewById(ViewIds.qtv_language1), "日语");
        a.findViewById(ViewIds.qib_swap).performClick();
        assertEquals("英语", text(a, ViewIds.qtv_language1));
        assertEquals("日语", text(a, ViewIds.qtv_language2));
        shoot(a, "en", "jp");
    }

    private TranslatePictureActivity translate(String path, String from, String to) {
        // Reset so that closesWith sees only toasts raised by this screen.
        ShadowToast.reset();
        TranslatePictureActivity.Companion.start2(app, path, from, to);
        return Robolectric.buildActivity(TranslatePictureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private File file(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            // REPLACE_EXISTING allows the same resource to be copied again within one run.
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    @Test
    public void translatesPictureAndExports() throws Exception {
        File picture = file("hello.png");
        TranslatePictureActivity t = translate(picture.getPath(), "auto", "zh");
        View export = t.findViewById(ViewIds.qib_export);
        // The export button appears only when the translated picture is ready.
        assertTrue(AppDriver.idleUntil(() -> export.getVisibility() == View.VISIBLE));
        Bitmap shown = ((BitmapDrawable) ((ImageView) t.findViewById(ViewIds.photo_view)).getDrawable()).getBitmap();
        Bitmap original = BitmapFactory.decodeFile(picture.getPath());
        // A 600x150 bitmap that differs from the decoded file shows that the screen displays the
        // rendered result, not the input image.
        assertEquals(600, shown.getWidth());
        assertEquals(150, shown.getHeight());
        assertFalse(shown.sameAs(original));
        File dir = new File(App.getContext().getPicturePath());
        export.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without storage permission, export asks for MANAGE_EXTERNAL_STORAGE and writes nothing
        // to the app picture directory.
        assertEquals("android.permission.MANAGE_EXTERNAL_STORAGE", shadowOf(t).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertEquals(0, dir.listFiles().length);
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        export.performClick();
        assertTrue(AppDriver.idleUntil(() -> "图片导出成功~".equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The exported file must decode to the same pixels that are shown.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        ShadowToast.reset();
        export.performClick();
        export.performClick();
        // Two exports in a row must each raise a toast and leave no dialog showing.
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private void closesWith(TranslatePictureActivity t, String toast) {
        assertTrue(AppDriver.idleUntil(t::isFinishing));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsToastAndClose() throws Exception {
        String path = file("hello.png").getPath();
        // A null path and an empty target language both close the screen with the same
        // parameter-error toast.
        closesWith(translate(null, "auto", "zh"), "翻译参数错误！");
        closesWith(translate(path, "auto", ""), "翻译参数错误！");
        File blank = new File(app.getCacheDir(), "blank.png");
        // A 200x60 image of all-default pixels contains no text, so it exercises the no-text
        // branch.
        ImageIO.write(new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB), "png", blank);
        closesWith(translate(blank.getPath(), "auto", "zh"), "图片中未识别到文字");
        // A local server on a free port answers the translate path with HTML instead of the
        // expected body. identify.baseUrl points the app at it for one call and is restored in the
        // finally block.
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/translate/picture", x -> {
            byte[] body = "<html>busy</html>".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        own.start();
        String base = System.getProperty("identify.baseUrl");
        System.setProperty("identify.baseUrl", "http://127.0.0.1:" + own.getAddress().getPort() + "/");
        try {
            closesWith(translate(path, "auto", "zh"), "识别失败！");
        } finally {
            System.setProperty("identify.baseUrl", base);
            own.stop(0);
        }
    }
}

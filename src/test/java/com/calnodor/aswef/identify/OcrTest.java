/*
 * Robolectric tests of the OCR flows: the main grid items and buttons, the permission prompts, the
 * camera screen, the media picker and the result screen. Each flow must end with an image turned
 * into recognised text or into a toast. setUp starts the replacement server, marks ads closed and
 * registers Media, whose queries list the paths in the static MEDIA list with a 12000 duration
 * each. Tests add files copied from test resources into the cache dir. The helpers chain together:
 * click and started wait on the looper through AppDriver, answer delivers a permission result, and
 * picker, pick and albumPick drive PickerMediaActivity and hand its result back to the caller.
 */
package com.calnodor.aswef.identify;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static com.calnodor.aswef.identify.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.calnodor.aswef.identify.activity.*;
import com.calnodor.aswef.identify.common.AppConfig;
import com.calnodor.aswef.identify.entity.*;
import com.hjq.permissions.XXPermissions;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * Static because Robolectric creates the provider instance, which reads this list directly.
     * setUp clears it, so each test starts with only hello.png.
     */
    static final List<String> MEDIA = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of the cached copy of hello.png. Every recognition test expects this image to yield
     * "Hello World".
     */
    String hello;

    /**
     * Every query returns all MEDIA rows in list order, with columns data and duration, whatever
     * the URI, projection or selection. The write methods change nothing.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            var c = new MatrixCursor(new String[]{"data", "duration"});
            for (String m : MEDIA) c.addRow(new Object[]{m, 12000});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws IOException {
        ReplacementServer.start();
        // tearDown resets this static flag, so it does not leak into later tests.
        AppConfig.adClosed = true;
        MEDIA.clear();
        MEDIA.add(hello = file("hello.png"));
        // Registered under the "media" authority, so queries made to that authority are answered
        // from MEDIA.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() { AppConfig.adClosed = false; }

    String file(String name) throws IOException {
        File f = new File(app.getCacheDir(), name);
        // Without REPLACE_EXISTING, Files.copy throws when the target already exists, so each name
        // can be copied only once per test. The resource is read from the root of the test
        // classpath.
        Files.copy(getClass().getResourceAsStream("/" + name), f.toPath());
        return f.getPath();
    }

    void click(RecyclerView list, int position) {
        // Waits until the recycler has bound a holder at that position; a position that is never
        // bound fails after the 60 s timeout.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the main-looper work the click queued, such as an activity start or a dialog.
        ShadowLooper.idleMainLooper();
    }

    Intent started(Class<?> type) {
        assertTrue(idleUntil(() -> peekStarted() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A null type asserts that the intent has no component. The permission request, chooser
        // and settings intents checked here are all of that kind.
        assertEquals(type == null ? null : new ComponentName(app, type), intent.getComponent());
        return intent;
    }

    void answer(Activity a, String[] names, int result) {
        // The permission fragment is found by its "permission.request" tag. The same result goes
        // into both slots (0 granted, -1 denied), so the array has two entries even when names has
        // one.
        a.getFragmentManager().findFragmentByTag("permission.request").onRequestPermissionsResult(XXPermissions.REQUEST_CODE, names, new int[]{result, result});
        ShadowLooper.idleMainLooper();
    }

    String shownText() {
        // The edit text is read right after setup, so the text must already be there when the
        // screen is created.
        return follow(DistinguishActivity.class).<EditText>findViewById(R.id.et_distinguish).getText().toString();
    }

    PickerMediaActivity picker(Intent intent) {
        var picker = open(PickerMediaActivity.class, intent);
        // Waits until the list shows exactly one child per provider row.
        assertTrue(idleUntil(() -> ((RecyclerView) picker.findViewById(R.id.recycler_picker_media)).getChildCount() == MEDIA.size()));
        return picker;
    }

    void pick(Activity picker, int... positions) {
        for (int p : positions) click(picker.findViewById(R.id.recycler_picker_media), p);
        // The confirm icon is pressed after the clicks, so calling this with no positions confirms
        // an empty selection.
        picker.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
    }

    void assertTip(String tip) {
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(tip));
    }

    void albumPick(Activity caller, Intent intent) {
        var picker = picker(intent);
        pick(picker, 0);
        // Hands the picker's result code and data back to the caller, paired with the request
        // intent the caller started.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    String toast(Runnable action) {
        ShadowToast.reset();
        action.run();
        // The toast may come from background work, so this waits for the first toast after the
        // reset.
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    List<String> paths(PickerMediaContract contract, Activity picker) {
        return contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent())
                .getResultData().stream().map(MediaModel::getPath).toList();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Intent photo(String path) { return new Intent().putExtra("picturePath", path); }

    @Test
    public void cameraItemAsksPermissionsThenRecognisesPhoto() {
        var main = open(MainActivity.class, null);
        click(main.findViewById(R.id.recyclerOcr), 0);
        // The permission request shows up as a started intent with no component, carrying the
        // requested names in the platform's names extra.
        String[] asked = started(null).getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(CAMERA, MANAGE_EXTERNAL_STORAGE), List.of(asked));
        shadowOf(app).grantPermissions(asked);
        // Permissions are granted before the answer is sent, so any check made in the callback
        // finds them held.
        answer(main, asked, 0);
        // -1 is RESULT_OK, and photo() puts the image path in the "picturePath" extra, the same
        // extra the camera screen returns.
        shadowOf(main).receiveResult(started(PhotographActivity.class), -1, photo(hello));
        assertEquals("Hello World", shownText());
    }

    @Test
    public void sheetItemsRecogniseCameraOrAlbumPictureElseToast() throws IOException {
        shadowOf(app).grantPermissions(CAMERA, MANAGE_EXTERNAL_STORAGE);
        var main = open(MainActivity.class, null);
        RecyclerView grid = main.findViewById(R.id.recyclerOcr);
        click(grid, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        // Cancel in the sheet must dismiss it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int item = 1; item <= 3; item++) {
            click(grid, item);
            // Items 1 and 3 take the album choice and item 2 the camera choice, and every path
            // must reach the same recognised text.
            ShadowDialog.getLatestDialog().findViewById(item == 2 ? R.id.tvCamera : R.id.tvAlbum).performClick();
            if (item == 2) shadowOf(main).receiveResult(started(PhotographActivity.class), -1, photo(hello));
            else albumPick(main, started(PickerMediaActivity.class));
            assertEquals("Hello World", shownText());
        }
        Intent camera = new Intent(main, PhotographActivity.class);
        String blank = file("blank.png");
        ShadowToast.reset();
        // Two results in a row with an image that has no text must give two toasts and leave no
        // dialog showing.
        shadowOf(main).receiveResult(camera, -1, photo(blank));
        shadowOf(main).receiveResult(camera, -1, photo(blank));
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("未识别到内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Overwriting the png with plain bytes makes it undecodable, which must produce a
        // different toast from an image without text.
        Files.write(new File(blank).toPath(), "no picture".getBytes());
        assertEquals("图片无法识别", toast(() -> shadowOf(main).receiveResult(camera, -1, photo(blank))));
    }

    @Test
    public void translatePictureButtonRecognisesPickedPicture() {
        shadowOf(app).grantPermissions(MANAGE_EXTERNAL_STORAGE);
        var main = open(MainActivity.class, null);
        main.findViewById(R.id.btnPicture).performClick();
        albumPick(main, started(PickerMediaActivity.class));
        assertEquals("Hello World", shownText());
    }

    @Test
    public void photographTogglesFlashAndReturnsSavedPhoto() {
        // The flash modes are set on the shadow camera's parameters before the activity opens, and
        // the activity's flash toggles are read back from the same params object. The last line of
        // the test restores a three-mode list.
        var params = Camera.open().getParameters();
        shadowOf(params).setSupportedFlashModes("off", "torch");
        var photo = open(PhotographActivity.class, new Intent().putExtra("TYPE", 0));
        photo.findViewById(R.id.qib_flash).performClick();
        assertEquals("torch", params.getFlashMode());
        photo.findViewById(R.id.qib_flash).performClick();
        assertEquals("off", params.getFlashMode());
        photo.findViewById(R.id.qib_take_photo).performClick();
        // Taking the photo is asynchronous. The screen must then finish with RESULT_OK and a
        // "picturePath" naming a file that exists.
        assertTrue(idleUntil(photo::isFinishing));
        assertEquals(-1, shadowOf(photo).getResultCode());
        assertTrue(new File(shadowOf(photo).getResultIntent().getStringExtra("picturePath")).isFile());
        shadowOf(params).setSupportedFlashModes("auto", "on", "off");
    }

    @Test
    public void distinguishCopiesSharesAndRecognisesPicture() {
        // starter.start queues the start on the application, and follow then builds the screen.
        DistinguishActivity.starter.start(app, "Hello World");
        var result = follow(DistinguishActivity.class);
        result.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("Hello World", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        result.findViewById(R.id.ib_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT carries the text.
        assertEquals("Hello World", started(null).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        ((EditText) result.findViewById(R.id.et_distinguish)).setText("");
        assertEquals("无内容可复制！", toast(result.findViewById(R.id.top_bar_right_text)::performClick));
        assertEquals("无内容可分享！", toast(result.findViewById(R.id.ib_share)::performClick));
        // Opening without extras must toast. With a "PicturePath" extra the text arrives
        // asynchronously, hence the wait.
        assertEquals("未识别到内容！", toast(() -> open(DistinguishActivity.class, null)));
        EditText text = open(DistinguishActivity.class, new Intent().putExtra("PicturePath", hello)).findViewById(R.id.et_distinguish);
        assertTrue(idleUntil(() -> text.getText().toString().equals("Hello World")));
    }

    @Test
    public void pickerReplacesSinglePickAndKeepsMinMaxAndRequestCode() throws IOException {
        shadowOf(app).grantPermissions(MANAGE_EXTERNAL_STORAGE);
        // MEDIA is now three rows: hello, blank, and hello's path with "2" appended.
        MEDIA.addAll(List.of(file("blank.png"), hello + "2"));
        var contract = new PickerMediaContract();
        var single = picker(contract.createIntent(app, new PickerMediaParameter().picture()));
        // In single mode, picking 0 and then 1 replaces the selection, so only MEDIA.get(1) comes
        // back.
        pick(single, 0, 1);
        assertEquals(List.of(MEDIA.get(1)), paths(contract, single));
        // With min and max both 2, confirming with zero or one item shows a tip instead of
        // returning. Selecting a third item shows the max tip and leaves {0, 1} selected, which is
        // then returned.
        var picker = picker(contract.createIntent(app, new PickerMediaParameter().picture().min(2).max(2).requestCode(7)));
        pick(picker);
        assertTip("请选择图片");
        pick(picker, 0);
        assertTip("最少2张图片");
        pick(picker, 1, 2);
        assertTip("最多2张图片");
        assertEquals(MEDIA.subList(0, 2), paths(contract, picker));
        // The contract keeps the request code from its last createIntent and reports it even for
        // an unrelated result code with no data.
        assertEquals(7, contract.parseResult(1000, null).getRequestCode());
    }

    @Test
    public void pickerRefusedStorageOffersSettingsAndReloadsAudio() {
        var picker = open(PickerMediaActivity.class, new PickerMediaContract().createIntent(app, new PickerMediaParameter().audio()));
        // Refusing storage (-1) makes the empty view show a message and a button, and the button
        // opens the app details settings.
        answer(picker, new String[]{MANAGE_EXTERNAL_STORAGE}, -1);
        assertEquals(List.of("未授予访问存储权限，无法访问本地音频！", "去授权"), texts(picker.findViewById(R.id.empty_view)));
        picker.findViewById(R.id.empty_view_button).performClick();
        var settings = started(null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(MANAGE_EXTERNAL_STORAGE);
        // Coming back from settings with the permission granted reloads the list. "00:12" is the
        // 12000 ms duration from Media, shown as minutes and seconds.
        shadowOf(picker).receiveResult(settings, 0, null);
        assertTrue(idleUntil(() -> texts(picker.findViewById(R.id.recycler_picker_media)).contains("00:12")));
    }
}

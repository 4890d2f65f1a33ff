/*
 * Tests the voice screens under Robolectric against the replacement server. It covers recording
 * and transcribing in YuyinActivity and reporting network, server and save failures. It also
 * covers hold-to-talk translation in TranslateVoiceActivity that adds rows, and refused
 * permissions. The microphone is faked by feeding a PCM resource through ShadowAudioRecord: mic
 * sets the shared used flag once the buffer is drained, and record and press wait on that flag
 * before stopping. tearDown stops the shared IdealRecorder so a recording never carries over into
 * the next test.
 */
package com.calnodor.aswef.identify;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnodor.aswef.identify.activity.MainActivity;
import com.calnodor.aswef.identify.activity.TranslateVoiceActivity;
import com.calnodor.aswef.identify.activity.YuyinActivity;
import com.hjq.permissions.XXPermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;
import tech.oom.idealrecorder.IdealRecorder;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * The order matters: refusedPermissionsStopRecording answers these two by index, granting
     * RECORD_AUDIO and denying MANAGE_EXTERNAL_STORAGE.
     */
    private static final String[] PERMS = {RECORD_AUDIO, MANAGE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Volatile so that a write from the thread reading the AudioRecord is seen by the test thread
     * polling in idleUntil.
     */
    private volatile boolean used;
    /**
     * Names of the files in the record folder, captured at the moment the failing read happens.
     */
    private List<String> seen;

    @Before
    public void setUp() {
        ReplacementServer.start();
    }

    @After
    public void tearDown() {
        IdealRecorder.getInstance().stop();
        ReplacementServer.start();
    }

    /** The microphone plays the PCM resource (null: none); used once all is read. */
    private void mic(String resource) throws IOException {
        // With null the buffer is empty, so the first read returns 0 and sets used at once, which
        // gives a silent recording that can be stopped right away. A resource that is missing
        // fails here with a NullPointerException.
        ByteBuffer pcm = ByteBuffer.wrap(resource == null ? new byte[0] : getClass().getResourceAsStream("/" + resource).readAllBytes());
        // Reset before the new source is installed, so a buffer drained by an earlier call cannot
        // satisfy the next wait.
        used = false;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Reads past the end return 0. For example, a request for 4096 bytes with 1000
                // left returns 1000 and sets used, and every read after that returns 0.
                int n = Math.min(size, pcm.remaining());
                pcm.get(b, off, n);
                used = !pcm.hasRemaining();
                return n;
            }
        });
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Starts recording, waits until the whole source is read, and advances the main looper 2
     * seconds so the duration label moves off 00:00:00. A second click on the same button then
     * stops the recording.
     */
    private void record(Activity a) {
        a.findViewById(R.id.btnRecord).performClick();
        assertTrue(AppDriver.idleUntil(() -> used));
        idle(2);
        assertNotEquals("00:00:00", text(a, R.id.tvSoundRecordDuration));
        a.findViewById(R.id.btnRecord).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first view under topBar whose text contains 复制. The call throws if the bar has
     * none.
     */
    private static void copy(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.topBar).findViewsWithText(found, "复制", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void touch(View v, int action) {
        // Downtime, event time and coordinates are all 0; only the action matters to the record
        // button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static List<String> latestDialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog the list is empty, so contains checks fail as asserts instead of
        // throwing.
        return d == null ? List.of() : AppDriver.texts(d.getWindow().getDecorView());
    }

    @Test
    public void voiceButtonRecordsAndShowsText() throws IOException {
        shadowOf(app).grantPermissions(PERMS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the voice button is pressed.
        idle(0);
        main.findViewById(R.id.btnVoice).performClick();
        YuyinActivity a = AppDriver.follow(YuyinActivity.class);
        copy(a);
        // Copying before anything is recorded gives the nothing-to-copy toast.
        assertEquals("没有可以复制的内容！", ShadowToast.getTextOfLatestToast());
        mic("how_are_you_22050.pcm");
        record(a);
        assertTrue(AppDriver.idleUntil(() -> a.findViewById(R.id.length).getVisibility() == View.VISIBLE));
        assertEquals("how are you", text(a, R.id.edToText).trim());
        assertEquals("12字", text(a, R.id.length));
        assertEquals(View.GONE, a.findViewById(R.id.tvLoading).getVisibility());
        String duration = text(a, R.id.tvSoundRecordDuration);
        // After the stop, two more seconds of looper time leave the duration unchanged, so the
        // timer has stopped.
        idle(2);
        assertEquals(duration, text(a, R.id.tvSoundRecordDuration));
        // The saved file holds the recorded audio, not just a header.
        assertTrue(new File(App.getContext().getRecordDir()).listFiles()[0].length() > 20000);
        copy(a);
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(text(a, R.id.edToText), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void recordingFailuresAreReported() throws IOException {
        shadowOf(app).grantPermissions(PERMS);
        YuyinActivity a = Robolectric.buildActivity(YuyinActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept here so it can be restored below, after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast lets the app see that the active network is now null.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mic(null);
        record(a);
        assertTrue(AppDriver.idleUntil(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Points the app at a loopback address that refuses the connection, so transcription fails
        // and the failure dialog shows.
        System.setProperty("identify.baseUrl", "http://127.0.0.1:1/");
        mic(null);
        record(a);
        assertTrue(AppDriver.idleUntil(() -> latestDialogTexts().contains("转文字失败了！")));
        assertEquals(View.GONE, a.findViewById(R.id.tvLoading).getVisibility());

        // A one-element array lets the anonymous provider pass the delete argument back out.
        String[] deleted = new String[1];
        // Catches deletes sent to the media authority; the test takes the first selection argument
        // as the path of the deleted recording.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            public int delete(Uri u, String s, String[] a) { deleted[0] = a[0]; return 0; }
        });
        File dir = new File(App.getContext().getRecordDir());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // The folder is listed at the moment of failure, while the new recording file
                // still exists.
                seen = List.of(dir.list());
                // Throws a checked IOException from a method that does not declare it, simulating
                // a failed write.
                return VoiceTest.<RuntimeException>sneak(new IOException("disk full"));
            }
        });
        a.findViewById(R.id.btnRecord).performClick();
        assertTrue(AppDriver.idleUntil(() -> "录音保存失败！".equals(ShadowToast.getTextOfLatestToast())));
        // The deleted path names a file that existed during the recording and is gone afterwards.
        assertTrue(seen.contains(new File(deleted[0]).getName()));
        assertFalse(new File(deleted[0]).exists());
    }

    /**
     * The unchecked cast is erased at run time, so any Throwable passes through unchanged. E is
     * inferred as RuntimeException at the call site, and the int return type lets the call stand
     * as a return value.
     */
    private static <E extends Throwable> int sneak(Throwable e) throws E {
        throw (E) e;
    }

    @Test
    public void voiceTranslationAddsRows() throws IOException {
        shadowOf(app).grantPermissions(PERMS);
        TranslateVoiceActivity a = Robolectric.buildActivity(TranslateVoiceActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_translate_voice);
        // The second radio button gives the English mode: press expects the title 说英文, and the row
        // shows the English text above its Chinese translation.
        a.findViewById(R.id.rb_translate_voice2).performClick();
        press(a, "说英文");
        RecyclerView.ViewHolder row = row(list, 0);
        assertEquals(R.layout.item_translate_voice_right, row.getItemViewType());
        assertEquals(List.of("how are you", "你好吗"), AppDriver.texts(row.itemView));
        // Switching to the Chinese mode adds a second row, in the left layout.
        a.findViewById(R.id.rb_translate_voice1).performClick();
        press(a, "说中文");
        row = row(list, 1);
        assertEquals(R.layout.item_translate_voice_left, row.getItemViewType());
        assertEquals("how are you", AppDriver.texts(row.itemView).get(0));
    }

    /**
     * Holds the button down, checks that the recording dialog title matches the mode, and waits
     * until the 16 kHz resource (the rate TransAsrClient records at) has been read. After the
     * button is released, the recording dialog must close and a 翻译中 loading dialog must show until
     * the result arrives.
     */
    private void press(TranslateVoiceActivity a, String title) throws IOException {
        View button = a.findViewById(R.id.btn_record);
        mic("how_are_you_16000.pcm");
        touch(button, MotionEvent.ACTION_DOWN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(AppDriver.idleUntil(() -> used));
        touch(button, MotionEvent.ACTION_UP);
        assertFalse(dialog.isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && latestDialogTexts().contains("翻译中"));
        assertTrue(AppDriver.idleUntil(() -> !loading.isShowing()));
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Exactly one row is added per press; the wait then lets layout bind the holder at that
        // position.
        assertEquals(position + 1, list.getAdapter().getItemCount());
        assertTrue(AppDriver.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void refusedPermissionsStopRecording() {
        YuyinActivity a = Robolectric.buildActivity(YuyinActivity.class).setup().get();
        android.app.Fragment asking = a.getFragmentManager().findFragmentByTag("permission.request");
        // The request fragment is answered directly with one permission denied.
        asking.onRequestPermissionsResult(XXPermissions.REQUEST_CODE, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取权限失败，录音无法使用！", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(PERMS);
        // Even once permissions are granted, the earlier refusal still blocks recording: a dialog
        // explains, and no file is created.
        a.findViewById(R.id.btnRecord).performClick();
        idle(0);
        assertTrue(latestDialogTexts().contains("您未授予相关权限，录音无法使用！"));
        assertEquals(0, new File(App.getContext().getRecordDir()).list().length);

        shadowOf(app).denyPermissions(PERMS);
        TranslateVoiceActivity t = Robolectric.buildActivity(TranslateVoiceActivity.class).setup().get();
        // Clears the latest-dialog record so the null check below only sees dialogs opened by this
        // press.
        ShadowDialog.reset();
        View button = t.findViewById(R.id.btn_record);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        idle(0);
        // With permissions denied, pressing the button starts a permission request instead of
        // opening the recording dialog.
        assertNotNull(t.getFragmentManager().findFragmentByTag("permission.request"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Application subclass that stores itself in a static field during onCreate, sets up the app's
 * libraries once per process, and offers helpers for copying to the clipboard and for the
 * ringtone, recording and picture directories. Other classes reach these helpers through
 * getContext(); for example, DistinguishActivity copies recognised text with copyToClipboard.
 * getContext() returns null until onCreate has run.
 */
package com.calnodor.aswef.identify;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.calnodor.aswef.identify.common.AppConfig;
import com.calnodor.aswef.identify.utils.FileUtils;
import com.calnodor.aswef.identify.utils.SdkInitializer;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.litepal.LitePal;

import tech.oom.idealrecorder.IdealRecorder;

public class App extends Application {

    private static App instance;

    public static App getContext() {
        return instance;
    }

    public void copyToClipboard(String copyStr) {
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // 创建新的剪切数据
        ClipData clipData = ClipData.newPlainText("text", copyStr);
        // 添加剪切数据到剪切板
        clip.setPrimaryClip(clipData);
        Toast.makeText(this, "复制成功~", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded by the library setup that follows.
        MultiDex.install(this);
    }

    public String getRingtonesDir() {
        // The path ends with a slash, so callers can append a file name directly.
        return getExternalFilesDir("ringtones").getPath() + "/";
    }

    /**
     * 录音存储目录, inside the app's own files so that no storage permission is needed to write it.
     */
    public String getRecordDir() {
        File recordDir = new File(getFilesDir(), "record");
        // The folder is created on every call, so the returned path exists before a recording is
        // written into it.
        FileUtils.createDir(recordDir.getPath());
        return recordDir.getPath();
    }

    /**
     * 图片存储路径
     */
    public String getPicturePath() {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String picPath = picturesDir.getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDir(picPath));
        return picPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        QMUISwipeBackActivityManager.init(this);
        SdkInitializer.init(this);
        LitePal.initialize(this);
        IdealRecorder.init(this);
        // Analytics is only pre-initialised here; the full UMConfigure.init happens later in
        // LauncherActivity, and only when ads are not closed.
        UMConfigure.preInit(this, AppConfig.umengAppKey, getString(R.string.channel));
    }
}

/*
 * Holds one shared AdManager whose init starts the ad SDK through AdSdkHelper, but only when the
 * SDK reports that it has not yet initialised successfully. The outcome is only logged.
 */
package com.calnodor.aswef.identify.ad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calnodor.aswef.identify.common.AdSdkHelper;

/**
 * Makes sure the ad SDK is initialised before banners are loaded.
 */
public class AdManager {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final AdManager INSTANCE = new AdManager();

    private boolean enabled;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Initialises the ad SDK unless that has already succeeded (normally in LauncherActivity).
     */
    public void init(Activity activity) {
        if (TTAdSdk.isInitSuccess()) {
            return;
        }
        // Neither callback changes any state, so a later init call repeats the attempt whenever
        // isInitSuccess still reports false.
        AdSdkHelper.init(new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
            }

            @Override
            public void fail(int code, String message) {
                Log.i("广告TAG", "初始化失败: " + message);
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Wraps the two TTAdSdk calls the app needs: starting the SDK with the app's id, and reading its
 * shared manager.
 */
package com.calnodor.aswef.identify.common;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calnodor.aswef.identify.App;

/**
 * Glue to the ad SDK: initialises it with this app's id and hands out its manager.
 */
public class AdSdkHelper {

    private static final String APP_ID = "5130001";

    /**
     * Initialises the SDK asynchronously; the callback reports success or failure.
     */
    public static void init(TTAdSdk.InitCallback callback) {
        // Passes App.getContext() rather than a caller's context, so no activity is handed to the
        // SDK.
        TTAdSdk.init(App.getContext(), APP_ID, callback);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}

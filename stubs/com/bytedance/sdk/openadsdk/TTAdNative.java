// Stand-in for the ByteDance ad SDK's ad loader (not in the registry).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTAdNative {

    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMs);

    void loadBannerAd(AdSlot adSlot, BannerAdListener listener);

    interface SplashAdListener {

        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    interface BannerAdListener {

        void onBannerAdLoad(View bannerView);

        void onError(int code, String message);
    }
}

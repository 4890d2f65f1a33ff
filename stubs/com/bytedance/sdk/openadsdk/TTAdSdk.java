// Stand-in for the ByteDance ad SDK's entry point (not in the registry): a plain local ad service
// whose ads are placeholder views.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TTAdSdk {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean initSuccess;

    private TTAdSdk() {
    }

    public interface InitCallback {

        void success();

        void fail(int code, String message);
    }

    /**
     * Succeeds unless the device has no connected network; the callback runs on the main thread.
     */
    public static void init(Context context, String appId, InitCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        mainHandler.post(() -> {
            if (online) {
                initSuccess = true;
                callback.success();
            } else {
                callback.fail(4000, "network unavailable");
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return AdNative::new;
    }

    private static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x42, 0x85, 0xF4));
        return view;
    }

    private static final class AdNative implements TTAdNative {

        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMs) {
            // The slot and timeout are ignored here and a placeholder splash is always delivered
            // on the main thread, so onError and onTimeout never run, while the real SDK fetches
            // an ad and can report either.
            mainHandler.post(() -> listener.onSplashAdLoad(new SplashAd(context)));
        }

        @Override
        public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
            // This load always succeeds here with a 50 dp placeholder and ignores the slot's
            // accepted size, unlike the real SDK, which fetches a banner.
            mainHandler.post(() -> {
                TextView banner = placeholder(context, "广告");
                int height = Math.round(50 * context.getResources().getDisplayMetrics().density);
                banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                listener.onBannerAdLoad(banner);
            });
        }
    }

    /**
     * Shows "广告 N" counting down from 3 once attached, then reports time over.
     */
    private static final class SplashAd implements TTSplashAd {

        private final TextView view;
        private AdInteractionListener listener;
        private int secondsLeft = 3;

        SplashAd(Context context) {
            view = placeholder(context, "广告 " + secondsLeft);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // Posted: the app sets its listener only after adding the view.
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                        mainHandler.postDelayed(SplashAd.this::tick, 1000);
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        private void tick() {
            if (!view.isAttachedToWindow()) {
                return;
            }
            secondsLeft--;
            if (secondsLeft > 0) {
                view.setText("广告 " + secondsLeft);
                mainHandler.postDelayed(this::tick, 1000);
            } else if (listener != null) {
                listener.onAdTimeOver();
            }
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getInteractionType() {
            return TTAdConstant.INTERACTION_TYPE_BROWSER;
        }

        /**
         * The body is empty here, so download progress is never reported; the real SDK reports it
         * for ads that download an app.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }
    }
}

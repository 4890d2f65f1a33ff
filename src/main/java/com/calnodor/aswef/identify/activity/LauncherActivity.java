/*
 * Splash screen that decides whether ads run, then either shows a splash ad or goes straight to
 * MainActivity. initViews picks one of two config requests, and the response sets
 * AppConfig.adClosed, the vacation level and two per-count limits. proceedToAd then waits one
 * second and calls startAdFlow, which initialises analytics and the ad SDK when ads are open and
 * loads the splash ad into mSplashContainer. A load error, timeout, SDK init failure, skip or end
 * of the ad calls goToMain. State is shared through AppConfig's static fields and through
 * retryCount.
 */
package com.calnodor.aswef.identify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.common.AdSdkHelper;
import com.calnodor.aswef.identify.common.AppConfig;
import com.calnodor.aswef.identify.entity.AdConfigModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    /**
     * Filled by LauncherActivity_ViewBinding; the ad code still checks it for null before use.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Starts at 1 and is shared by fetchConfig and fetchFullConfig, so a failing request is sent
     * at most three times. The first two errors raise it to 2 and then 3, with a retry each; the
     * third error (3 > 2) moves on to proceedToAd.
     */
    private int retryCount = 1;
    private TTAdNative adNative;
    /**
     * Main-thread handler that runs the delayed startAdFlow; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Finishing here removes the launcher from the back stack, and the overridden finish
     * suppresses the transition animation.
     */
    private void goToMain() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    /**
     * Requests the ad config for AppConfig.getConfigKey() and stores the result in AppConfig
     * before continuing with proceedToAd. RxLife.toMain delivers the callbacks on the main thread
     * and ties the subscription to this activity's lifecycle.
     */
    private void fetchConfig() {
        RxHttpFormParam form = RxHttp.postForm("api/queryConfigByKey");
        form.add("key", AppConfig.getConfigKey());
        form.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(AdConfigModel adConfigModel) {
                if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> map = adConfigModel.getObj();
                    if (map != null) {
                        // Ads are closed outright when the map's "status" is "0" and its entry
                        // under the channel name equals "1.1", ignoring case.
                        if ("0".equals(map.get("status")) && "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)))) {
                            AppConfig.adClosed = true;
                        } else {
                            String manufacture = getString(R.string.channel);
                            // Otherwise closeAd decides. A value of -1 falls back to whether the
                            // channel entry equals "1.1". For two named channels, closeAd == 1
                            // closes ads. Any other channel again uses the channel entry. Example:
                            // closeAd 1 on a channel outside the two, with an entry of "1.0",
                            // leaves ads open.
                            boolean noAd = adConfigModel.getCloseAd() == -1 ? "1.1".equalsIgnoreCase(map.get(getString(R.string.channel))) : ("huawei".equals(manufacture) || "vivo".equals(manufacture)) ? (adConfigModel.getCloseAd() == 1) : "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)));
                            AppConfig.adClosed = noAd;
                        }
                        AppConfig.vacation = adConfigModel.getVacation();
                        // Vacation levels 0, 1 and 2 set the two limits to 10/8, 3/3 and 1/1. Any
                        // other value leaves the previous limits in place.
                        switch (AppConfig.vacation) {
                            case 0:
                                AppConfig.meizuLimit = 10;
                                AppConfig.baiduLimit = 8;
                                break;
                            case 1:
                                AppConfig.meizuLimit = 3;
                                AppConfig.baiduLimit = 3;
                                break;
                            case 2:
                                AppConfig.meizuLimit = 1;
                                AppConfig.baiduLimit = 1;
                                break;
                        }
                        // Numbers supplied by the server override the vacation defaults. An empty
                        // or missing entry keeps the default, and a non-numeric one is logged and
                        // ignored.
                        String rateStr = map.get("meizu");
                        if (!TextUtils.isEmpty(rateStr)) {
                            try {
                                AppConfig.meizuLimit = Integer.parseInt(rateStr);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String rateStr2 = map.get("baidu");
                        if (!TextUtils.isEmpty(rateStr2)) {
                            try {
                                AppConfig.baiduLimit = Integer.parseInt(rateStr2);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Without a map, or on a non-success code below, only closeAd == 1 closes
                        // ads.
                        AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                    }
                } else {
                    AppConfig.adClosed = adConfigModel.getCloseAd() == 1;
                }
                proceedToAd();
            }

            @Override
            public void onError(Throwable throwable) {
                if (retryCount > 2) {
                    proceedToAd();
                } else {
                    retryCount++;
                    fetchConfig();
                }
            }
        });
    }

    private void initUmengSdk() {
        // Completes the analytics setup that App.onCreate pre-initialised, using the same app key
        // and channel, and turns on automatic page collection.
        UMConfigure.init(this,
                AppConfig.umengAppKey,
                getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Runs one second after a config answer. When ads are open it initialises analytics, then
     * loads the splash ad at once if the ad SDK is already initialised, or initialises the SDK
     * first through AdSdkHelper. An init failure marks ads closed and goes to MainActivity.
     */
    private void startAdFlow() {
        if (!AppConfig.adClosed) {
            initUmengSdk();
            Log.i("广告TAG", "开始初始化");
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkHelper.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String message) {
                        Log.i("广告TAG", "初始化失败");
                        AppConfig.adClosed = true;
                        goToMain();
                    }

                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }
                });
            }
        } else {
            goToMain();
        }
    }

    private void loadSplashAd() {
        adNative = AdSdkHelper.getAdManager().createAdNative(this);
        // The slot asks for 1080x1920 images and uses the pop-up download type only at vacation 0.
        // The 3000 ms passed to loadSplashAd is the load timeout that triggers onTimeout.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AppConfig.getSplashCodeId())
                .setImageAcceptedSize(1080, 1920)
                .setDownloadType(AppConfig.vacation == 0 ? TTAdConstant.DOWNLOAD_TYPE_POPUP : TTAdConstant.DOWNLOAD_TYPE_NO_POPUP)
                .build();
        //展示开屏广告
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                goToMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                View view = ad.getSplashView();
                // The ad view is shown only if the container was bound and the activity is not
                // already finishing; otherwise the app moves on to MainActivity.
                if (view != null && null != mSplashContainer && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);

                    if (AppConfig.adClosed) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }

                } else {
                    goToMain();
                }
                // Skipping the ad or letting its countdown end both lead to MainActivity; clicks
                // and shows are only logged.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMain();
                    }
                });

                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean downloadStarted = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!downloadStarted) {
                                downloadStarted = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                goToMain();
            }
        }, 3000);
    }

    /**
     * Used when the config key is "1" or no splash code id is set. It queries a fixed key and
     * passes the app name and per-channel config strings to AppConfig setters. It then applies the
     * same ad-closing, vacation and override rules as fetchConfig, but without the "status"
     * shortcut and with 4/3 as the vacation 1 limits.
     */
    private void fetchFullConfig() {
        RxHttpFormParam form = RxHttp.postForm("api/queryConfigByKey");
        form.add("key", "com.calnodor.aswef.identify");
        form.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(AdConfigModel adConfigModel) {
                if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> map = adConfigModel.getObj();
                    if (null != map) {
                        AppConfig.setAppName(map.get("appName"));
                        AppConfig.setHuaweiConfig(map.get("huawei"));
                        AppConfig.setVivoConfig(map.get("vivo"));
                        AppConfig.setXiaomiConfig(map.get("xiaomi"));
                        AppConfig.setOppoConfig(map.get("oppo"));
                        AppConfig.setThreeConfig(map.get("three"));

                        String manufacture = getString(R.string.channel);
                        boolean noAd = adConfigModel.getCloseAd() == -1 ? "1.1".equalsIgnoreCase(map.get(getString(R.string.channel))) : ("huawei".equals(manufacture) || "vivo".equals(manufacture)) ? (adConfigModel.getCloseAd() == 1) : "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)));
                        AppConfig.adClosed = noAd;

                        AppConfig.vacation = adConfigModel.getVacation();
                        switch (AppConfig.vacation) {
                            case 0:
                                AppConfig.meizuLimit = 10;
                                AppConfig.baiduLimit = 8;
                                break;
                            case 1:
                                AppConfig.meizuLimit = 4;
                                AppConfig.baiduLimit = 3;
                                break;
                            case 2:
                                AppConfig.meizuLimit = 1;
                                AppConfig.baiduLimit = 1;
                                break;
                        }

                        String rateStr = map.get("meizu");
                        if (!TextUtils.isEmpty(rateStr)) {
                            try {
                                AppConfig.meizuLimit = Integer.parseInt(rateStr);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String rateStr2 = map.get("baidu");
                        if (!TextUtils.isEmpty(rateStr2)) {
                            try {
                                AppConfig.baiduLimit = Integer.parseInt(rateStr2);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With no map or a non-success code, closeAd == 1 closes ads and any other
                        // value opens them.
                        if (adConfigModel.getCloseAd() == 1) {
                            AppConfig.adClosed = true;
                        } else {
                            AppConfig.adClosed = false;
                        }
                    }
                } else {
                    if (adConfigModel.getCloseAd() == 1) {
                        AppConfig.adClosed = true;
                    } else {
                        AppConfig.adClosed = false;
                    }
                }
                proceedToAd();
            }

            @Override
            public void onError(Throwable throwable) {
                if (retryCount > 2) {
                    proceedToAd();
                } else {
                    retryCount++;
                    fetchFullConfig();
                }
            }
        });
    }

    /**
     * An empty splash code id forces ads closed, so startAdFlow goes straight to MainActivity. The
     * one-second delay runs on handler, so onDestroy can cancel it.
     */
    private void proceedToAd() {
        if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            AppConfig.adClosed = true;
        }
        handler.postDelayed(() -> startAdFlow(), 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {

        //如果Activity在任务栈已经启动了，则重用
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Both counters restart at zero on each launch that is not just a return to the front,
        // before the new limits are fetched.
        AppConfig.meizuCount = 0;
        AppConfig.baiduCount = 0;

        // The per-key request is used only when the key is not "1" and a splash code id is already
        // known; otherwise fetchFullConfig runs.
        if (!("1".equals(AppConfig.getConfigKey())) && !TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            fetchConfig();
            return;
        }

        fetchFullConfig();
    }

    @Override
    public void finish() {
        super.finish();
        //不显示activity切换动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before any content is set, so both window calls come
        // ahead of super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending callbacks keeps a delayed startAdFlow from running after the activity
        // is gone. The container is emptied to release the ad view.
        handler.removeCallbacksAndMessages(null);
        if (null != mSplashContainer) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}

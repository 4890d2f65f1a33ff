/*
 * Base for the app's screens. onCreate sets the status bar mode and enter animation, then calls
 * initBeforeContent, inflates getLayoutId(), binds ButterKnife views and calls initViews, in that
 * order, so initViews can rely on bound views. The class owns one loading dialog and one tip
 * dialog shared by its show and dismiss helpers, and can load a banner ad into a container. It
 * routes permission-screen returns to onSystemPermissionReturned and, on destroy, unregisters from
 * EventBus and cancels any dialogs still held.
 */
package com.calnodor.aswef.identify.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.common.AdSdkHelper;
import com.calnodor.aswef.identify.common.AppConfig;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    protected Context context;
    protected Activity activity;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    /**
     * True selects the light status bar mode, false the dark one; subclasses override this to
     * switch.
     */
    protected boolean shouldUseImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldUseImmersiveStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Runs before setContentView, so views are not yet inflated or bound here.
        initBeforeContent();
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the annotated views exist only after
        // inflation.
        ButterKnife.bind(this);
        initViews();
    }


    protected void initBeforeContent() {
    }

    protected abstract int getLayoutId();
    protected abstract void initViews();


    protected void showTipDialog(View targetView, String text) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(text);
        tipDialog = builder.create();
        tipDialog.show();
        // Captures this dialog so the delayed dismiss closes it, even if a later tip has replaced
        // tipDialog by then.
        QMUITipDialog shown = tipDialog;
        // The tip closes itself after 1000 ms, posted on the given view's message queue.
        targetView.postDelayed(() -> dismissTipDialog(shown), 1000);
    }

    protected void showLoadingDialog(String text) {
        // Closes any earlier loading dialog first, so only one is ever on screen.
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(text);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public void showNonCancelableLoading(String text) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(text);
        // create(false) is the only difference from showLoadingDialog; it builds the dialog as not
        // cancelable.
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    protected void showErrorTip(View targetView, String text) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(text);
        tipDialog = builder.create();
        tipDialog.show();
        QMUITipDialog shown = tipDialog;
        targetView.postDelayed(() -> dismissTipDialog(shown), 1000);
    }

    private void dismissTipDialog(QMUITipDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        // Dismisses but keeps the reference, so onDestroy can still cancel it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Shows a banner in the container, unless ads are closed.
     */
    protected void loadBannerAd(FrameLayout container) {
        // Nothing is requested while the global adClosed flag is set.
        if (AppConfig.adClosed) {
            return;
        }
        // Asks for a 600 by 90 banner image.
        AdSlot adSlot = new AdSlot.Builder().setImageAcceptedSize(600, 90).build();
        AdSdkHelper.getAdManager().createAdNative(this).loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(View bannerView) {
                // Clears the container first, so a second load replaces the old banner rather than
                // stacking it.
                container.removeAllViews();
                container.addView(bannerView);
            }

            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
            }
        });
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish, so the exit uses the back animations instead of the push ones
        // set in onCreate.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying XXPermissions.REQUEST_CODE triggers the hook; other request codes
        // are left to subclasses.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onSystemPermissionReturned();
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps activities that never registered from calling unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Cancels leftover dialogs so none outlives the activity's window.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}

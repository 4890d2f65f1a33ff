/*
 * Entry screen that shows the privacy dialog when PrivacyDialog.showPrivacy reports one is needed.
 * Accepting opens LauncherActivity and closes this screen, and declining only closes it. When no
 * dialog is shown, it goes to LauncherActivity at once.
 */
package com.calnodor.aswef.identify.activity;

import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        // Without a privacy dialog to show, go straight on
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The start screen is finished after launching so that Back from the launcher
                // screen does not return here.
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegativeClick() {
                // Declining closes only this screen and starts nothing else.
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            this.finish();
        }

    }
}

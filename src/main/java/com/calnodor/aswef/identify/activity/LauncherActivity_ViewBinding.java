/*
 * ButterKnife binding that assigns the splash container to LauncherActivity.mSplashContainer;
 * findRequiredViewAsType throws when the view is missing or of another type.
 */
package com.calnodor.aswef.identify.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnodor.aswef.identify.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity launcherActivity, View view) {
        launcherActivity.mSplashContainer = Utils.findRequiredViewAsType(view, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}

/*
 * Click handler that launches the given result launcher with a fresh
 * PickerMediaParameter().picture() request on every click, so the picker result goes to whatever
 * callback that launcher was registered with.
 */
package com.calnodor.aswef.identify.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.calnodor.aswef.identify.entity.PickerMediaParameter;

final class PickerLaunchClickListener implements View.OnClickListener {
    final ActivityResultLauncher launcher;

    PickerLaunchClickListener(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        this.launcher.launch((new PickerMediaParameter()).picture());
    }
}

/*
 * Binds SettingFragment's layout by finding the feedback, policy and privacy views in the given
 * root view. Clicks on each of them are routed to the fragment's viewClick, which tells the views
 * apart by id.
 */
package com.calnodor.aswef.identify.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnodor.aswef.identify.R;

public class SettingFragment_ViewBinding implements Unbinder {
    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        // findRequiredView throws if the id is missing from the layout, naming the bound method in
        // its message. The debouncing listener drops further clicks until its posted reset runs,
        // so a quick double tap opens only one screen.
        View view = Utils.findRequiredView(source, R.id.feedback, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.policy, "method 'viewClick'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.layoutPrivacy, "method 'viewClick'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
    }

    // No view references are held, so there is nothing to release.
    @Override
    public void unbind() {
    }

}

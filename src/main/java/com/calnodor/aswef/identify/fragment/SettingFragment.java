/*
 * Settings tab whose three clickable rows open the privacy screen with argument 0 or 1, or open
 * the feedback screen. The click wiring lives in SettingFragment_ViewBinding.
 */
package com.calnodor.aswef.identify.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.activity.FeedbackActivity;
import com.calnodor.aswef.identify.activity.PrivacyActivity;
import com.calnodor.aswef.identify.base.BaseFragment;

public class SettingFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void initViews() {

    }

    @OnClick()
    public void viewClick(View view){
        // Dispatches on the clicked view's id, and any id other than the three handled here does
        // nothing.
        switch (view.getId()){
            case R.id.layoutPrivacy:
                PrivacyActivity.launch(getContext(),0);
                break;
            case R.id.policy:
                PrivacyActivity.launch(getContext(),1);
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(),FeedbackActivity.class));
                break;
        }
    }
}

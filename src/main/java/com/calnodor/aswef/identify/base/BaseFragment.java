/*
 * Base for fragments. onCreateView inflates getLayoutId() and binds ButterKnife; onViewCreated
 * then calls initViews on every view creation but lazyLoad only the first time, so a recreated
 * view does not reload data. It also holds a non-cancelable loading dialog, forwards
 * permission-screen returns to onSystemPermissionReturned, and on destroy unregisters from
 * EventBus and cancels its dialogs.
 */
package com.calnodor.aswef.identify.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    protected Context context;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    /**
     * Cleared after the first lazyLoad; it lives with the fragment instance, so it survives view
     * recreation.
     */
    private boolean needLazyLoad = true;

    @Override
    protected View onCreateView() {
        context = getContext();
        // Inflated with no parent, so the root's XML layout params are not resolved against a
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);
        return view;
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void lazyLoad() {
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // Subclasses look their views up through getView(), which is only set once onCreateView() returned.
        initViews();
        if (needLazyLoad) {
            lazyLoad();
            needLazyLoad = false;
        }
    }

    /**
     * Asks for the action the user picked; the subclass carries it out in onActionReady.
     */
    protected void requestAction() {
        // Calls onActionReady directly and synchronously.
        onActionReady();
    }

    protected void onActionReady() {
    }

    protected void showLoadingDialog(String text) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(text);
        // create(false) makes it the non-cancelable form, matching the activity's
        // showNonCancelableLoading.
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only XXPermissions.REQUEST_CODE results reach the hook.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onSystemPermissionReturned();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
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

/*
 * Click listener that only dismisses the bottom sheet dialog it was built with; it serves as a
 * dialog's cancel button.
 */
package com.calnodor.aswef.identify.fragment;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

final class DismissClickListener implements View.OnClickListener {
    final BottomSheetDialog dialog;

    DismissClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

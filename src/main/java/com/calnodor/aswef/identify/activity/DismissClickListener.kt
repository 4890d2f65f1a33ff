/*
 * Dismisses the dialog whose action was tapped, so one shared instance serves any dialog action.
 */
package com.calnodor.aswef.identify.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DismissClickListener : QMUIDialogAction.ActionListener {
    override fun onClick(
        dialog: QMUIDialog,
        index: Int,
    ) {
        dialog.dismiss()
    }
}

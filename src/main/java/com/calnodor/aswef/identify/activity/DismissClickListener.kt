package com.calnodor.aswef.identify.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Shared by every dialog. It dismisses the dialog whichever action index is clicked.
 */
internal object DismissClickListener : c.b {
    override fun a(
        dialog: b,
        index: Int,
    ) {
        dialog.dismiss()
    }
}

/*
 * Turns a list of LanguageModel into QMUI menu items, using each model's title.
 */
package com.calnodor.aswef.identify.view;

import android.content.Context;
import android.content.DialogInterface;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.calnodor.aswef.identify.entity.LanguageModel;

import java.util.List;

/**
 * A menu dialog listing language titles. The listener gets the position of the tapped language
 * and dismisses the dialog itself.
 */
public class LanguageDialog extends QMUIDialog.MenuDialogBuilder {

    public LanguageDialog(Context context) {
        super(context);
    }

    public LanguageDialog addItems(List<LanguageModel> languages, DialogInterface.OnClickListener listener) {
        // The titles keep the list's order, so the which index the listener receives is a position
        // in languages.
        CharSequence[] titles = new CharSequence[languages.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = languages.get(i).getTitle();
        }
        // Resolves to the superclass overload that takes a CharSequence array.
        addItems(titles, listener);
        return this;
    }
}

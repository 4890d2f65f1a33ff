/*
 * Shows a conversation of source text and its translation, each row's layout chosen by its model.
 * getDefItemViewType returns the model's viewType, and onCreateDefViewHolder inflates that value
 * as a layout id, so every TranslateVoiceModel must carry a valid layout resource as its viewType.
 */
package com.calnodor.aswef.identify.adapter;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.entity.TranslateVoiceModel;

import java.util.List;

public class TranslateVoiceAdapter extends BaseQuickAdapter<TranslateVoiceModel, BaseViewHolder> {

    public TranslateVoiceAdapter(@Nullable List<TranslateVoiceModel> data) {
        super(R.layout.item_translate_voice_left, data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // the view type doubles as the item layout id
        return createBaseViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, TranslateVoiceModel item) {
        QMUILinearLayout layout = helper.getView(R.id.qll_item);
        // Corners are rounded to 10 dp, converted to pixels for the screen density, on every bind.
        layout.setRadius(QMUIDisplayHelper.dp2px(getContext(), 10));
        helper.setText(R.id.tv_item1, item.getContent());
        helper.setText(R.id.tv_item2, item.getTranslation());
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItem(position).getViewType();
    }
}

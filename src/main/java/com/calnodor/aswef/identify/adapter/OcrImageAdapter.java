/*
 * Shows a list of drawable resource ids as images, inflating item_ocr for each row.
 */
package com.calnodor.aswef.identify.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnodor.aswef.identify.R;

import java.util.List;

public class OcrImageAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public OcrImageAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_ocr, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Each item is itself a drawable resource id, not an index into another list.
        helper.setImageResource(R.id.iv_item, item);
    }
}

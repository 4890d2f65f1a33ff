/*
 * Renders a grid of media entries and tracks which ones the user has picked, capped at maxCount.
 * The adapter registers itself as its own item click listener, so a tap toggles the item in
 * selectedData and redraws only the rows whose checkbox changed. convert reads selectedData to set
 * each checkbox. At the cap, single-choice mode swaps the old pick for the new one, while
 * multi-choice mode refuses the tap and notifies the OnLimitListener.
 */
package com.calnodor.aswef.identify.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final int maxCount;
    /**
     * Picks in tap order; contains and remove use MediaModel's equals, and getSelectedData hands
     * out this same list, not a copy.
     */
    private final ArrayList<MediaModel> selectedData = new ArrayList<>();
    private OnLimitListener limitListener;

    public PickerMediaAdapter(@Nullable List<MediaModel> data, int maxCount) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
    }

    /**
     * Starts from a copy of the given selection, so later changes to the caller's list do not
     * reach the adapter; a null list throws.
     */
    public PickerMediaAdapter(@Nullable List<MediaModel> data, int maxCount, ArrayList<MediaModel> selectedData) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
        this.selectedData.clear();
        this.selectedData.addAll(selectedData);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 imageView2 = helper.getView(R.id.qiv2_item);
        // Audio rows show a fixed icon; every other type is loaded from its path with Glide and
        // cropped to fill.
        if (item.getFlag() == MediaModel.FLAG_AUDIO) {
            imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView2.setImageResource(R.drawable.icon_audio);
        } else {
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                    .load(item.getPath())
                    .into(imageView2);
        }
        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        // The checkbox is rebuilt from selectedData on every bind, because recycled views still
        // hold the previous row's state.
        checkBox.setChecked(selectedData.contains(item));
        TextView textView = helper.getView(R.id.tv_item);
        // Only images hide the label; other types show their duration text.
        if (item.getFlag() == MediaModel.FLAG_IMAGE) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedData() {
        return selectedData;
    }

    public void setLimitListener(OnLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel itemModel = getItem(position);
        if (selectedData.contains(itemModel)) {
            selectedData.remove(itemModel);
        } else {
            // With maxCount 1 and A picked, tapping B clears A, redraws A's row, then falls
            // through to add B and redraw B.
            if (maxCount == 1 && selectedData.size() == maxCount) {
                // single choice: the new item replaces the previous selection
                int index = getItemPosition(selectedData.get(0));
                selectedData.clear();
                notifyItemChanged(index);
            } else {
                // With maxCount 3 and three picked, a fourth tap leaves the selection unchanged,
                // calls the listener if one is set and returns before any redraw.
                if (selectedData.size() == maxCount) {
                    if (limitListener != null) {
                        limitListener.onLimitReached();
                    }
                    return;
                }
            }
            selectedData.add(itemModel);
        }
        notifyItemChanged(position);
    }

    public interface OnLimitListener {
        void onLimitReached();
    }

}

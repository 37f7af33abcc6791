/*
 * Binds Bluetooth, Wi-Fi and location state rows into one shared row layout. convert picks the
 * icon, hint and title from perType, then uses isPer and isOpen to decide which of three state
 * widgets to show: ivOpen when the feature is on, tvDisableOpen with a to-open prompt when isPer
 * is true but the feature is off, or tvOpen with an open prompt otherwise. The divider under a row
 * is hidden only on the last row.
 */
package com.beltenor.mechrevo.android.adapter;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.beltenor.common.L;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.entity.PermissionEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Every row is inflated from the single layout passed to the base adapter, and the
 * PermissionEntity items live in the base adapter's data list.
 */
public final class PermissionAdapter extends BaseQuickAdapter<PermissionEntity, BaseViewHolder> {
    public PermissionAdapter(@NotNull Context context) {
        super(R.layout.layout_state_view);
    }

    /**
     * Rows are recycled, so each branch sets the visibility of all three state views (tvOpen,
     * tvDisableOpen, ivOpen), not only the one it shows. Skipping one would let the state of a
     * previously bound item leak into this row.
     */
    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull PermissionEntity item) {
        L.e("PermissionAdapter item=" + item);
        // getData().size() - 1 is the index of the final item. With three items, the row at
        // position 2 hides vLine (8 is View.GONE), and positions 0 and 1 show it (0 is
        // View.VISIBLE).
        if (holder.getAdapterPosition() == getData().size() - 1) {
            holder.getView(R.id.vLine).setVisibility(8);
        } else {
            holder.getView(R.id.vLine).setVisibility(0);
        }
        // perType is matched as a string and picks the Bluetooth, Wi-Fi or location icon
        // (svg_main_bt, svg_main_wifi, svg_main_location). Any other value updates only the
        // divider, so the icon, title and state views keep whatever the recycled holder last
        // displayed.
        switch (item.getPerType()) {
            case "1":
                ((AppCompatImageView) holder.getView(R.id.iv_bt)).setImageResource(R.drawable.svg_main_bt);
                ((AppCompatTextView) holder.getView(R.id.tvStateHint)).setText(getContext().getString(R.string.txt_use_search_device));
                // When isPer is true, the title is the Bluetooth permission text whatever isOpen
                // is; isOpen then only chooses between ivOpen and the txt_to_open prompt in
                // tvDisableOpen.
                if (item.isPer()) {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_bt_permission));
                    if (item.isOpen()) {
                        ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                        ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                        ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(0);
                        // The early return and the later break end the method the same way,
                        // because nothing follows the switch.
                        return;
                    }
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(0);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setText(getContext().getString(R.string.txt_to_open));
                } else if (item.isOpen()) {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_bt_open));
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(0);
                } else {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_disable_bt));
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(0);
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setText(getContext().getString(R.string.txt_open));
                }
                break;
            // Wi-Fi ignores isPer: only isOpen chooses between the open title with ivOpen and the
            // disabled title with the txt_open prompt in tvOpen.
            case "2":
                ((AppCompatImageView) holder.getView(R.id.iv_bt)).setImageResource(R.drawable.svg_main_wifi);
                ((AppCompatTextView) holder.getView(R.id.tvStateHint)).setText(getContext().getString(R.string.txt_user_trans));
                if (item.isOpen()) {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_wifi_open));
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(0);
                    return;
                }
                ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_wifi_disable));
                ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(8);
                ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(0);
                ((AppCompatTextView) holder.getView(R.id.tvOpen)).setText(getContext().getString(R.string.txt_open));
                return;
            case "3":
                ((AppCompatImageView) holder.getView(R.id.iv_bt)).setImageResource(R.drawable.svg_main_location);
                ((AppCompatTextView) holder.getView(R.id.tvStateHint)).setText(getContext().getString(R.string.txt_use_search_device));
                // Location mirrors the Bluetooth branch: isPer selects the permission title,
                // isOpen selects ivOpen or a prompt, and txt_use_search_device is the hint shared
                // with Bluetooth.
                if (item.isPer()) {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_location_permission_no));
                    if (item.isOpen()) {
                        ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                        ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                        ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(0);
                        return;
                    }
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(0);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setText(getContext().getString(R.string.txt_to_open));
                } else if (item.isOpen()) {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_gps_open));
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(0);
                } else {
                    ((AppCompatTextView) holder.getView(R.id.tv_title)).setText(getContext().getString(R.string.txt_gps_disable));
                    ((AppCompatImageView) holder.getView(R.id.ivOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvDisableOpen)).setVisibility(8);
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setVisibility(0);
                    ((AppCompatTextView) holder.getView(R.id.tvOpen)).setText(getContext().getString(R.string.txt_open));
                }
                break;
        }
    }
}

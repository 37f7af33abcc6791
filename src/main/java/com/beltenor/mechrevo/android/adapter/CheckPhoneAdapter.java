/*
 * Binds paired-phone entries into rows of the phone list, showing each entry's name and MAC. Only
 * the row whose adapter position equals the stored selection gets the highlighted background, and
 * every other row gets the plain one; setPosition moves the selection and rebinds the rows.
 */
package com.beltenor.mechrevo.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.beltenor.common.L;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.entity.BtPairEntity;

import org.jetbrains.annotations.NotNull;

public final class CheckPhoneAdapter extends BaseQuickAdapter<BtPairEntity, BaseViewHolder> {
    public static final int $stable = 8;
    /**
     * Selected row index; it starts at 0, so the first row is highlighted until setPosition is
     * called, and an index outside the list highlights no row.
     */
    private int position;

    public CheckPhoneAdapter(@NotNull Context context) {
        super(R.layout.item_phone_device_info);
    }

    @Override
    @SuppressLint({"UseCompatLoadingForDrawables"})
    public void convert(@NotNull BaseViewHolder viewHolder, @NotNull BtPairEntity result) {
        L.e("CheckPhoneAdapter   item=" + result);
        LinearLayoutCompat itemOs = (LinearLayoutCompat) viewHolder.getView(R.id.llItem);
        // Highlight the selected row
        if (viewHolder.getAdapterPosition() == this.position) {
            itemOs.setBackground(getContext().getDrawable(R.drawable.bg_round_1aff5b5e_4dp));
        } else {
            itemOs.setBackground(getContext().getDrawable(R.drawable.bg_white));
        }
        ((AppCompatTextView) viewHolder.getView(R.id.tvPhoneName)).setText(result.getDeviceName());
        ((AppCompatTextView) viewHolder.getView(R.id.tvPhoneMac)).setText(result.getDeviceMac());
    }

    public final void setPosition(int position) {
        this.position = position;
        // Rebinds every row, not just the newly selected one, so the previously highlighted row
        // also falls back to the plain background.
        notifyDataSetChanged();
    }
}

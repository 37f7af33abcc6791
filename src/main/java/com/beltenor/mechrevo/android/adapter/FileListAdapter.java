/*
 * Shows files as rows with a level-list icon, the file name and a time formatted as yyyy.MM.dd
 * HH:mm, plus a check mark that is visible only in edit mode. Edit mode is set through setFileType
 * or setIsEdit and takes effect as rows are bound, since neither setter refreshes the list. Taps,
 * long presses and check toggles go to the OnChickCheck listener with the row's adapter position.
 * Without a listener, a tap in edit mode still flips the item's check flag.
 */
package com.beltenor.mechrevo.android.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.beltenor.common.L;
import com.beltenor.engine.entity.FileDataEntity;
import com.beltenor.mechrevo.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileListAdapter extends BaseQuickAdapter<FileDataEntity, BaseViewHolder> {
    public static final int $stable = 8;
    private boolean isEdit;

    @Nullable
    private OnChickCheck onChickCheck;

    @NotNull
    private String fileType = "";

    public FileListAdapter() {
        super(R.layout.item_file_list);
    }

    /**
     * Whether a tap toggles selection depends on the check icon's current visibility (0 is
     * VISIBLE), not on isEdit, so the row follows the mode it was last bound with.
     */
    static final void onItemClick(BaseViewHolder viewHolder, FileDataEntity item, FileListAdapter this$0, View it) {
        // In edit mode a click toggles the selection; otherwise it opens the file
        if (((AppCompatImageView) viewHolder.getView(R.id.ivCheck)).getVisibility() == 0) {
            // Flips the flag on the entity and redraws only this row's icon, then reports the new
            // value and the row's adapter position.
            item.setCheck(!item.isCheck());
            ((AppCompatImageView) viewHolder.getView(R.id.ivCheck)).setImageResource(item.isCheck() ? R.drawable.svg_round_checked : R.drawable.svg_round_default);
            OnChickCheck onChickCheck = this$0.onChickCheck;
            if (onChickCheck != null) {
                if (onChickCheck == null) {
                    return;
                }
                onChickCheck.onCheck(item.isCheck(), viewHolder.getAdapterPosition());
                return;
            }
            return;
        }
        OnChickCheck onChickCheck2 = this$0.onChickCheck;
        if (onChickCheck2 != null) {
            if (onChickCheck2 == null) {
                return;
            }
            onChickCheck2.onClick(item, viewHolder.getAdapterPosition());
        }
    }

    /**
     * Always returns true to consume the long press, even without a listener, so a long press
     * never also runs the tap handling.
     */
    private static final boolean convert$lambda$1(FileListAdapter this$0, BaseViewHolder viewHolder, View it) {
        OnChickCheck onChickCheck = this$0.onChickCheck;
        if (onChickCheck != null) {
            if (onChickCheck == null) {
                return true;
            }
            onChickCheck.onLongClick(viewHolder.getAdapterPosition());
        }
        return true;
    }

    /**
     * Each bind sets the check icon's visibility from isEdit, hides ivRight, picks the file icon
     * by image level from fileIcon and attaches new click and long-click listeners that capture
     * this row's entity.
     */
    public void convert(@NotNull BaseViewHolder viewHolder, @NotNull FileDataEntity result) {
        L.e("FileListAdapter----" + result.filePath + "---fileName=" + result.fileName);
        // dataTime is read as milliseconds since the epoch and formatted in the device's default
        // time zone and locale, with a new formatter built for each bind.
        String formatFileTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(result.dataTime));
        L.e("FileListAdapter----" + formatFileTime);
        ((AppCompatImageView) viewHolder.getView(R.id.ivCheck)).setVisibility(this.isEdit ? 0 : 8);
        ((AppCompatImageView) viewHolder.getView(R.id.ivRight)).setVisibility(8);
        ((AppCompatImageView) viewHolder.getView(R.id.ivImg)).setImageLevel(result.fileIcon);
        ((AppCompatTextView) viewHolder.getView(R.id.tvFileName)).setText(String.valueOf(result.fileName));
        ((AppCompatTextView) viewHolder.getView(R.id.tvTime)).setText(String.valueOf(formatFileTime));
        ((AppCompatImageView) viewHolder.getView(R.id.ivCheck)).setImageResource(result.isCheck() ? R.drawable.svg_round_checked : R.drawable.svg_round_default);
        ((RelativeLayout) viewHolder.getView(R.id.itemRoot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClick(viewHolder, result, FileListAdapter.this, view);
            }
        });
        ((RelativeLayout) viewHolder.getView(R.id.itemRoot)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public final boolean onLongClick(View view) {
                return convert$lambda$1(FileListAdapter.this, viewHolder, view);
            }
        });
    }

    /**
     * Stores the type and the edit flag without refreshing, so visible rows change mode only when
     * they are next bound.
     */
    public final void setFileType(@NotNull String type, boolean isEdit) {
        this.fileType = type;
        this.isEdit = isEdit;
    }

    /**
     * Like setFileType, this changes only the flag; rows pick it up at their next bind.
     */
    public final void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public final void setOnChickCheck(@NotNull OnChickCheck onChickCheck) {
        this.onChickCheck = onChickCheck;
    }

    /**
     * Row events: onCheck after a toggle in edit mode, onClick for a tap outside edit mode and
     * onLongClick for any long press.
     */
    public interface OnChickCheck {
        void onCheck(boolean isCheck, int position);

        void onClick(@NotNull FileDataEntity fileEntity, int position);

        void onLongClick(int position);
    }
}

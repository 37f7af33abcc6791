/*
 * Forwards a click to one of two adapter handlers chosen by type: 0 calls
 * DevicesAdapter.onConnectButtonClick, and anything else calls FileListAdapter.onItemClick. The
 * three Object fields hold that handler's leading arguments in order and are cast only when the
 * view is tapped, so a type that does not match the stored objects shows up as a
 * ClassCastException at click time.
 */
package com.beltenor.mechrevo.android.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.entity.FileDataEntity;

public final class DispatchClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object item;
    public final Object extra;

    public DispatchClickListener(int type, Object target, Object item, Object extra) {
        this.type = type;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    @Override
    public final void onClick(View it) {
        // type 0 belongs to a device row, any other type to a file row
        switch (this.type) {
            case 0:
                DevicesAdapter.onConnectButtonClick((DevicesAdapter) this.target, (AppCompatTextView) this.item, (Device) this.extra, it);
                return;
            default:
                FileListAdapter.onItemClick((BaseViewHolder) this.target, (FileDataEntity) this.item, (FileListAdapter) this.extra, it);
                return;
        }
    }
}

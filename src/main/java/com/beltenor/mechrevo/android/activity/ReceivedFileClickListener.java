/*
 * Sends each ReceivedFileActivity toolbar click to one of its four handlers by action id: 0 back,
 * 1 more, 2 select all, and any other id delete.
 */
package com.beltenor.mechrevo.android.activity;

import android.view.View;

/**
 * ReceivedFile点击事件监听器，作为lambda替代方案
 */
public final class ReceivedFileClickListener implements View.OnClickListener {
    public final ReceivedFileActivity activity;
    public final int actionId;

    public ReceivedFileClickListener(ReceivedFileActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                activity.onBackClick();
                break;
            case 1:
                activity.onMoreClick();
                break;
            case 2:
                activity.onAllCheckClick();
                break;
            // Every id outside 0 to 2 deletes, so an unknown id deletes too.
            default:
                activity.onDeleteClick();
                break;
        }
    }
}

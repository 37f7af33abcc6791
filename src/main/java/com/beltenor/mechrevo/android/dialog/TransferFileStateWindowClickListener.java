package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the TransferFileStateWindow handler selected by index.
public final class TransferFileStateWindowClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each button needs its own instance.
     */
    public final int index;
    public final TransferFileStateWindow window;

    public TransferFileStateWindowClickListener(TransferFileStateWindow transferFileStateWindow, int i) {
        this.index = i;
        this.window = transferFileStateWindow;
    }

    /**
     * Only 0 reaches handleClose. Any other index goes to handleSure.
     */
    @Override
    public final void onClick(View view) {
        int i = this.index;
        TransferFileStateWindow transferFileStateWindow = this.window;
        switch (i) {
            case 0:
                transferFileStateWindow.handleClose(view);
                break;
            default:
                transferFileStateWindow.handleSure(view);
                break;
        }
    }
}

package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the TransferFileWindow handler selected by index.
public final class TransferFileWindowClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each button needs its own instance.
     */
    public final int index;
    public final TransferFileWindow window;

    public TransferFileWindowClickListener(TransferFileWindow transferFileWindow, int i) {
        this.index = i;
        this.window = transferFileWindow;
    }

    /**
     * 0 goes to handleClose and 1 to handleSendPix. Every other value, not just 2, goes to
     * handleSendFiles.
     */
    @Override
    public final void onClick(View view) {
        int i = this.index;
        TransferFileWindow transferFileWindow = this.window;
        switch (i) {
            case 0:
                transferFileWindow.handleClose(view);
                break;
            case 1:
                transferFileWindow.handleSendPix(view);
                break;
            default:
                transferFileWindow.handleSendFiles(view);
                break;
        }
    }
}

/*
 * Forwards a TuningWindow control click to the matching static handler. TuningWindow.initView
 * creates these with 0 for the close icon and 1, 2, 3 for the HD, medium and low rows.
 */
package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the TuningWindow handler selected by index.
public final class TuningWindowClickListener implements View.OnClickListener {
    public final int index;
    public final TuningWindow window;

    public TuningWindowClickListener(TuningWindow tuningWindow, int i) {
        this.index = i;
        this.window = tuningWindow;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        TuningWindow tuningWindow = this.window;
        // Any index other than 0, 1 or 2 goes to onLowTuningClick, so 3 has no explicit case.
        switch (i) {
            case 0:
                TuningWindow.onCloseClick(tuningWindow, view);
                break;
            case 1:
                TuningWindow.onHdTuningClick(tuningWindow, view);
                break;
            case 2:
                TuningWindow.onMediumTuningClick(tuningWindow, view);
                break;
            default:
                TuningWindow.onLowTuningClick(tuningWindow, view);
                break;
        }
    }
}

package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the CheckPhoneWindow handler selected by index.
public final class CheckPhoneWindowClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each button needs its own instance.
     */
    public final int index;
    public final CheckPhoneWindow window;

    public CheckPhoneWindowClickListener(CheckPhoneWindow checkPhoneWindow, int i) {
        this.index = i;
        this.window = checkPhoneWindow;
    }

    /**
     * 0 closes and 1 goes to onBluetoothSettingsClick. Every other value, including
     * negatives, goes to onConfirmClick.
     */
    @Override
    public final void onClick(View view) {
        int i = this.index;
        CheckPhoneWindow checkPhoneWindow = this.window;
        switch (i) {
            case 0:
                checkPhoneWindow.dismiss();
                break;
            case 1:
                checkPhoneWindow.onBluetoothSettingsClick(view);
                break;
            default:
                checkPhoneWindow.onConfirmClick(view);
                break;
        }
    }
}

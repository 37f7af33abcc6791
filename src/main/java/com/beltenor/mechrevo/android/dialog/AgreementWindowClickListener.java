package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the AgreementWindow handler selected by index.
public final class AgreementWindowClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each button needs its own instance.
     */
    public final int index;
    public final AgreementWindow window;

    public AgreementWindowClickListener(AgreementWindow agreementWindow, int i) {
        this.index = i;
        this.window = agreementWindow;
    }

    /**
     * 0 closes and 1 goes to onSendPixClick. Every other value, not just 2, goes to
     * onSendFilesClick.
     */
    @Override
    public final void onClick(View view) {
        int i = this.index;
        AgreementWindow agreementWindow = this.window;
        switch (i) {
            case 0:
                agreementWindow.dismiss();
                break;
            case 1:
                agreementWindow.onSendPixClick(view);
                break;
            default:
                agreementWindow.onSendFilesClick(view);
                break;
        }
    }
}

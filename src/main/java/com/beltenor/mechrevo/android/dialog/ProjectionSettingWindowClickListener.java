/*
 * Dispatches a click to one of five static ProjectionSettingWindow handlers, picked by the index
 * stored at construction, and passes the window and the clicked view. Both fields are final, so a
 * listener's target never changes after it is built.
 */
package com.beltenor.mechrevo.android.dialog;

import android.view.View;

// Routes clicks to the ProjectionSettingWindow handler selected by index.
public final class ProjectionSettingWindowClickListener implements View.OnClickListener {
    public final int index;
    public final ProjectionSettingWindow window;

    public ProjectionSettingWindowClickListener(ProjectionSettingWindow projectionSettingWindow, int i) {
        this.index = i;
        this.window = projectionSettingWindow;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        ProjectionSettingWindow projectionSettingWindow = this.window;
        // Indexes 0 to 3 map to close, rate, HD and medium in that order. Any other value,
        // including negatives, goes to onLowClick.
        switch (i) {
            case 0:
                ProjectionSettingWindow.onCloseClick(projectionSettingWindow, view);
                break;
            case 1:
                ProjectionSettingWindow.onRateClick(projectionSettingWindow, view);
                break;
            case 2:
                ProjectionSettingWindow.onHdClick(projectionSettingWindow, view);
                break;
            case 3:
                ProjectionSettingWindow.onMediumClick(projectionSettingWindow, view);
                break;
            default:
                ProjectionSettingWindow.onLowClick(projectionSettingWindow, view);
                break;
        }
    }
}

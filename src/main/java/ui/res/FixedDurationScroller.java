/*
 * A Scroller subclass that controls how long scrolls take. The four-argument form always uses the
 * duration field, while the five-argument form uses either that field or the caller's value,
 * depending on useFixedDuration.
 */
package ui.res;

import android.content.Context;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {
    /**
     * Measured in milliseconds, like Scroller's duration argument, and defaults to 800.
     */
    public int duration = 800;
    public boolean useFixedDuration = false;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is only honoured once useFixedDuration is set.
        super.startScroll(startX, startY, dx, dy, !this.useFixedDuration ? this.duration : duration);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}

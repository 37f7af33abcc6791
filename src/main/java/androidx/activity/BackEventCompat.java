/*
 * Holds a snapshot of a platform back-gesture event. The constructor copies touch position,
 * progress and swipe edge out of an android.window.BackEvent through the BackEventMapper singleton
 * into final fields, and toString prints all four.
 */
package androidx.activity;

import kotlin.jvm.internal.Intrinsics;

public final class BackEventCompat {
    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    public BackEventCompat(android.window.BackEvent backEvent) {
        // A null event fails here, naming the parameter, before any value is read.
        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
        float touchX = BackEventMapper.INSTANCE.getTouchX(backEvent);
        float touchY = BackEventMapper.INSTANCE.getTouchY(backEvent);
        float progress = BackEventMapper.INSTANCE.getProgress(backEvent);
        int swipeEdge = BackEventMapper.INSTANCE.getSwipeEdge(backEvent);
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BackEventCompat{touchX=");
        sb.append(this.touchX);
        sb.append(", touchY=");
        sb.append(this.touchY);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", swipeEdge=");
        return sb.append(this.swipeEdge).append('}').toString();
    }
}

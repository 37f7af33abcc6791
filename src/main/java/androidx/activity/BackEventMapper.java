/*
 * Singleton for reading each property of a platform BackEvent, or building one from four values;
 * BackEventCompat's constructor uses the getters. Every getter rejects a null event with a
 * named-parameter check before reading it.
 */
package androidx.activity;

import android.window.BackEvent;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class BackEventMapper {

    public static final BackEventMapper INSTANCE = new BackEventMapper();

    @NotNull
    public final BackEvent createBackEvent(float f, float f2, float f3, int i) {
        // The arguments go in the BackEvent constructor's order: touch X, touch Y, progress, swipe
        // edge.
        return new BackEvent(f, f2, f3, i);
    }

    public final float getProgress(@NotNull BackEvent backEvent) {
        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getProgress();
    }

    public final int getSwipeEdge(@NotNull BackEvent backEvent) {
        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getSwipeEdge();
    }

    public final float getTouchX(@NotNull BackEvent backEvent) {
        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getTouchX();
    }

    public final float getTouchY(@NotNull BackEvent backEvent) {
        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getTouchY();
    }
}

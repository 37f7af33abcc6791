/*
 * Called by DoubleTapListener on each confirmed single tap, before the hit test.
 */
package gesture.zoom;

public interface TapCallback {
    void onTap();
}

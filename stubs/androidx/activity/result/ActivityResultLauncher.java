// Stand-in for androidx.activity.result.ActivityResultLauncher (androidx.activity, not served on Maven Central).
package androidx.activity.result;

/** Starts the request of one registration; the result comes back to its callback. */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}

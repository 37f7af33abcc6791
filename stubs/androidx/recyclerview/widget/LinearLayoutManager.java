// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (androidx.recyclerview, not served on Maven Central):
// RecyclerView lays its items out as a vertical list itself; this holds the orientation the app sets.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}

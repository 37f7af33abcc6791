/*
 * Singleton comparator that orders layout nodes by depth, deepest first, with hash codes breaking
 * ties.
 */
package app.render;

import java.util.Comparator;

import intrinsics.KotlinIntrinsics;

public final class NodeOrderComparator implements Comparator {
    public static final NodeOrderComparator INSTANCE = new NodeOrderComparator();

    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        LayoutNode first = (LayoutNode) a;
        LayoutNode second = (LayoutNode) b;
        KotlinIntrinsics.checkParameterNotNull(first, "a");
        KotlinIntrinsics.checkParameterNotNull(second, "b");
        // Deeper nodes first, ties broken by identity hash.
        int i = KotlinIntrinsics.compare(second.depth, first.depth);
        // Depths 3 and 1 give compare(1, 3), which is negative, so the depth-3 node sorts first;
        // equal depths and equal hashes return 0.
        return i != 0 ? i : KotlinIntrinsics.compare(first.hashCode(), second.hashCode());
    }
}

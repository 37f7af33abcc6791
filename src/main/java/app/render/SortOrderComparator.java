/*
 * Comparator whose rule is chosen by sortKind: 0 for layout nodes, 1 for byte arrays, 2 for
 * Doubles, 3 for LocalMedia, and any other value for LocalMediaFolder. Each branch casts both
 * arguments, so the elements must match the kind.
 */
package app.render;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.Comparator;

import intrinsics.KotlinIntrinsics;

public final class SortOrderComparator implements Comparator {
    public final int sortKind;

    public SortOrderComparator(int i) {
        this.sortKind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        int result = 0;
        switch (this.sortKind) {
            case 0:
                LayoutNode a = (LayoutNode) first;
                LayoutNode b = (LayoutNode) second;
                float f = a.zIndex;
                float f2 = b.zIndex;
                // Equal zIndex values fall back to placeOrder; otherwise Float.compare orders by
                // zIndex, so zIndex 1 sorts before 2.
                if (f == f2) {
                    result = 1;
                }
                return result != 0 ? KotlinIntrinsics.compare(a.placeOrder, b.placeOrder) : Float.compare(f, f2);
            case 1:
                byte[] left = (byte[]) first;
                byte[] right = (byte[]) second;
                // Shorter arrays sort first, so lengths 2 and 3 give -1; equal lengths compare
                // signed bytes at the first difference, and identical arrays reach the final
                // return of 0.
                if (left.length == right.length) {
                    for (int i = 0; i < left.length; i++) {
                        byte leftByte = left[i];
                        byte rightByte = right[i];
                        if (leftByte != rightByte) {
                            return leftByte - rightByte;
                        }
                    }
                    break;
                } else {
                    return left.length - right.length;
                }
            case 2:
                return ((Double) first).compareTo((Double) second);
            case 3:
                // Descending order
                return Long.compare(((LocalMedia) second).E, ((LocalMedia) first).E);
            default:
                LocalMediaFolder localMediaFolder = (LocalMediaFolder) first;
                LocalMediaFolder localMediaFolder2 = (LocalMediaFolder) second;
                // When either folder's c() is null the pair compares equal; otherwise the larger e
                // comes first.
                if (localMediaFolder.c() != null && localMediaFolder2.c() != null) {
                    result = Integer.compare(localMediaFolder2.e, localMediaFolder.e);
                }
                break;
        }
        return result;
    }
}

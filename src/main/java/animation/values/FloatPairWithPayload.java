/*
 * An immutable value that holds two floats and an arbitrary payload, with equality and hashing
 * over all three fields.
 */
package animation.values;

import kotlin.jvm.internal.Intrinsics;

public final class FloatPairWithPayload {
    public final Object payload;
    public final float first;
    public final float second;

    public FloatPairWithPayload(float first, float second, Object payload) {
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object o) {
        boolean z = false;
        if (o instanceof FloatPairWithPayload) {
            FloatPairWithPayload pair = (FloatPairWithPayload) o;
            // The floats are compared with ==, and the payload through Intrinsics.areEqual, which
            // treats two nulls as equal.
            if (pair.first == this.first && pair.second == this.second && Intrinsics.areEqual(pair.payload, payload)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        Object obj = this.payload;
        int i = obj != null ? obj.hashCode() : 0;
        // Example: a payload hash of 1 with float hashes a and b gives (31 + a) * 31 + b. A null
        // payload counts as 0.
        return Float.hashCode(this.second) + ((Float.hashCode(this.first) + (i * 31)) * 31);
    }
}

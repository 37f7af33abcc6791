/*
 * Holds two floats as a vector value. Equality compares v1 and v2 with ==, and toString lists
 * both.
 */
package animation.values;

public final class TwoValueVector extends com.bumptech.glide.d_2 {
    public final float v1;
    public final float v2;

    public TwoValueVector(float v1, float v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof TwoValueVector) && ((TwoValueVector) o).v1 == this.v1 && ((TwoValueVector) o).v2 == this.v2;
    }

    @Override
    public final int hashCode() {
        float f = this.v1;
        // Example: v1 hash a and v2 hash b give a * 31 + b, so swapping v1 and v2 usually changes
        // the hash.
        return Float.hashCode(this.v2) + (Float.hashCode(f) * 31);
    }

    @Override
    public final String toString() {
        return "AnimationVector2D: v1 = " + this.v1 + ", v2 = " + this.v2;
    }
}

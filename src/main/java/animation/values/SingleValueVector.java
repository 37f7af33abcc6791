/*
 * Wraps one float as a vector value that equals another only when their floats compare equal with
 * ==.
 */
package animation.values;

public final class SingleValueVector extends com.bumptech.glide.d_2 {
    public final float value;

    public SingleValueVector(float value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof SingleValueVector) && ((SingleValueVector) o).value == this.value;
    }

    @Override
    public final int hashCode() {
        float f = this.value;
        return Float.hashCode(f);
    }

    @Override
    public final String toString() {
        // For 2.5f this prints "AnimationVector1D: value = 2.5".
        return "AnimationVector1D: value = " + this.value;
    }
}

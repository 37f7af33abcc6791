// Stand-in for Glide's com.bumptech.glide.load.Transformation: changes a decoded image.
package com.bumptech.glide.load;

public interface Transformation<T> {
    /** Returns the transformed resource for a target of outWidth x outHeight pixels. */
    T transform(T resource, int outWidth, int outHeight);
}

/*
 * Two GL result values, each carrying a description that toString returns in place of the constant
 * name.
 */
package com.beltenor.opengl.util;

public enum GlError {
    OK("ok"),
    ConfigErr("config not support");
    public final String description;

    @Override
    public final String toString() {
        return description;
    }

    GlError(String description) {
        this.description = description;
    }
}

/*
 * An enum with no constants or members, so no instance can exist.
 */
package com.beltenor.opengl.util;

public enum MatrixUtils {
    ;
}

/*
 * Single-method check that observeReads takes as its target scope.
 */
package app.render;

public interface Validatable {
    boolean isValid();
}

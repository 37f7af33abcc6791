/*
 * Marker subtype of ContentScope, and so of NodeScope, with no members.
 */
package app.render;

public interface GraphicsScope extends ContentScope {
}

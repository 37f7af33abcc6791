/*
 * Marker subtype of NodeScope that declares no members of its own.
 */
package app.render;

public interface LayoutNodeScope extends NodeScope {
}

/*
 * Marker subtype of NodeScope that declares no members of its own.
 */
package app.render;

public interface ContentScope extends NodeScope {
}

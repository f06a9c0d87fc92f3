package app.base;

/**
 * Root of the marker types in app.marker. It declares no members; a type is tagged only by
 * extending it.
 */
public interface BaseMarker {
}

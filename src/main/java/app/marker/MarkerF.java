/*
 * Declares an interface extending BaseMarker that adds no members.
 */
package app.marker;

import app.base.BaseMarker;

public interface MarkerF extends BaseMarker {
}

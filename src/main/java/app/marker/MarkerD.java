package app.marker;

import app.base.BaseMarker;

/**
 * @see BaseMarker
 */
public interface MarkerD extends BaseMarker {
}

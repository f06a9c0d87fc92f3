package hk.taldazo.common.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;
import java.util.Map;

/**
 * Maps the URIs of one path onto a table: its name, the columns a query may return and the rows
 * that the URI itself selects.
 */
public abstract class TableProjection {

    public abstract String getPath();

    public abstract String getTableName(Uri uri);

    /**
     * Column names that a query may ask for, each mapped to its SQL expression. A query without a
     * projection returns these columns; null leaves the projection unchecked.
     */
    protected abstract Map<String, String> getProjectionMap();

    /**
     * The rows that the URI's segments after the path select, as a selection with '?' arguments,
     * or null for the whole table. By default path/N selects the row whose _id is N.
     */
    public String getUriSelection(Uri uri) {
        return uri.getPathSegments().size() > 1 ? BaseColumns._ID + "=?" : null;
    }

    /**
     * The arguments of getUriSelection, in order.
     */
    public String[] getUriSelectionArgs(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? new String[] { segments.get(1) } : null;
    }
}

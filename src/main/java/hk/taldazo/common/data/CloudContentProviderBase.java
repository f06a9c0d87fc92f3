package hk.taldazo.common.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * A ContentProvider over one SQLite database. Its tables plug in through the DatabaseProvider that
 * the subclass creates: a URI content://authority/path/... goes to the table whose projection
 * serves path, and the segments after path narrow the rows (TableProjection.getUriSelection).
 * Queries return the projection map's columns and honour the "limit" query parameter
 * (ContentUriBuilder.limit). Every change notifies the URI it was made on.
 */
public abstract class CloudContentProviderBase extends ContentProvider {

    private DatabaseProvider databaseProvider;

    protected abstract DatabaseProvider createDatabaseProvider();

    @Override
    public boolean onCreate() {
        databaseProvider = createDatabaseProvider();
        return true;
    }

    protected DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    /**
     * @throws IllegalArgumentException when no table serves the URI
     */
    private TableProjection projectionFor(Uri uri) {
        TableProjection projection = databaseProvider.getProjection(uri);
        if (projection == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return projection;
    }

    private static String whereOf(TableProjection projection, Uri uri, String selection) {
        return DatabaseUtils.concatenateWhere(projection.getUriSelection(uri), selection);
    }

    private static String[] argsOf(TableProjection projection, Uri uri, String[] selectionArgs) {
        String[] uriArgs = projection.getUriSelectionArgs(uri);
        if (uriArgs == null) {
            return selectionArgs;
        }
        if (selectionArgs == null) {
            return uriArgs;
        }
        return DatabaseUtils.appendSelectionArgs(uriArgs, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        TableProjection table = projectionFor(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table.getTableName(uri));
        Map<String, String> columns = table.getProjectionMap();
        if (columns != null) {
            builder.setProjectionMap(columns);
        }
        SQLiteDatabase db = databaseProvider.getOpenHelper(uri).getReadableDatabase();
        Cursor cursor = builder.query(db, projection,
                whereOf(table, uri, selection),
                argsOf(table, uri, selectionArgs),
                null, null, sortOrder,
                uri.getQueryParameter(ContentUriBuilder.PARAM_LIMIT));
        if (cursor != null && getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns the new row's URI. A row that meets a table's unique index takes the place of the
     * stored one; null when the database still rejects the row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TableProjection table = projectionFor(uri);
        SQLiteDatabase db = databaseProvider.getOpenHelper(uri).getWritableDatabase();
        long rowId = db.insertWithOnConflict(table.getTableName(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TableProjection table = projectionFor(uri);
        SQLiteDatabase db = databaseProvider.getOpenHelper(uri).getWritableDatabase();
        int count = db.update(table.getTableName(uri), values,
                whereOf(table, uri, selection), argsOf(table, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TableProjection table = projectionFor(uri);
        SQLiteDatabase db = databaseProvider.getOpenHelper(uri).getWritableDatabase();
        String where = whereOf(table, uri, selection);
        // A null where clause deletes every row without counting them; "1" makes delete count.
        int count = db.delete(table.getTableName(uri), TextUtils.isEmpty(where) ? "1" : where,
                argsOf(table, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        TableProjection table = projectionFor(uri);
        String subtype = "vnd." + databaseProvider.getAuthority() + "." + table.getPath();
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/"
                : "vnd.android.cursor.dir/") + subtype;
    }

    /**
     * Observers of the table's path hear of changes made on any of its URIs.
     */
    private void notifyChange(Uri uri) {
        if (getContext() == null) {
            return;
        }
        Uri tableUri = ContentUriBuilder.build(uri.getAuthority(), uri.getPathSegments().get(0));
        getContext().getContentResolver().notifyChange(tableUri, null);
        if (!tableUri.equals(uri)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}

package hk.taldazo.common.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The database behind a CloudContentProviderBase: its authority, its open helper, its version and
 * the tables that answer its URIs.
 */
public interface DatabaseProvider {

    String getAuthority();

    SQLiteOpenHelper getOpenHelper(Uri uri);

    int getDatabaseVersion();

    /**
     * The projection of the table that serves the URI, or null when no table does.
     */
    TableProjection getProjection(Uri uri);

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

package hk.taldazo.common.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of a provider's database: how to create and upgrade it, and the projection that
 * serves the URIs of its path.
 */
public interface TableDefinition {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The projection for the URI path type (the first path segment), or null when the path is not
     * this table's.
     */
    TableProjection getProjection(String type);
}

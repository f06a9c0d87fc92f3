package hk.taldazo.common.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database at the DatabaseProvider's version and hands creating and upgrading it
 * to the provider's tables.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private final DatabaseProvider databaseProvider;

    public DatabaseOpenHelper(Context context, String name, DatabaseProvider databaseProvider) {
        super(context, name, null, databaseProvider.getDatabaseVersion());
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        databaseProvider.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        databaseProvider.onUpgrade(db, oldVersion, newVersion);
    }
}

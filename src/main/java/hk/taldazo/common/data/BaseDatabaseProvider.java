package hk.taldazo.common.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A DatabaseProvider over a list of tables: subclasses add their TableDefinitions to tables and
 * name the authority, the open helper and the version. Creating and upgrading the database goes
 * to every table, in list order.
 */
public abstract class BaseDatabaseProvider implements DatabaseProvider {

    protected final List<TableDefinition> tables = new ArrayList<TableDefinition>();
    private final CloudContentProviderBase provider;

    public BaseDatabaseProvider(CloudContentProviderBase provider) {
        this.provider = provider;
    }

    public CloudContentProviderBase getProvider() {
        return provider;
    }

    /**
     * The first table whose projection serves the URI's first path segment. A URI of another
     * authority, or without a path, has none.
     */
    @Override
    public TableProjection getProjection(Uri uri) {
        if (!getAuthority().equals(uri.getAuthority())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        String type = segments.get(0);
        for (TableDefinition table : tables) {
            TableProjection projection = table.getProjection(type);
            if (projection != null) {
                return projection;
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableDefinition table : tables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (TableDefinition table : tables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
}

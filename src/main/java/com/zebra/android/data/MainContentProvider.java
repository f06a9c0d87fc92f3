/*
 * Content provider with the authority "<package>.provider.data", backed by one SQLite file named
 * zebra.db at version 8. Its nested database provider adds each table definition to the base
 * class's tables list and returns the same open helper for every URI.
 */
package com.zebra.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import hk.taldazo.common.data.CloudContentProviderBase;

public final class MainContentProvider extends CloudContentProviderBase {

    /**
     * Static, so DAOs such as AdvDao can build URIs without a provider instance; for the package
     * com.example.app it gives "com.example.app.provider.data".
     */
    public static String getProviderAuthority(Context context) {
        return context.getPackageName() + ".provider.data";
    }

    @Override
    protected hk.taldazo.common.data.DatabaseProvider createDatabaseProvider() {
        return new ZebraProviderDatabase(this, this.getContext());
    }

    private static class ZebraProviderDatabase extends hk.taldazo.common.data.BaseDatabaseProvider {

        private static final int DB_VERSION = 8;
        private static final String DB_NAME = "zebra.db";
        private final Context context;
        private final hk.taldazo.common.data.DatabaseOpenHelper helper;

        /**
         * Creates the helper before the tables are added; each table object supplies its own
         * create, upgrade and projection logic.
         */
        public ZebraProviderDatabase(CloudContentProviderBase provider, Context context) {
            super(provider);
            this.context = context;
            helper = new hk.taldazo.common.data.DatabaseOpenHelper(this.context, DB_NAME, this);
            tables.add(new UserTable());
            tables.add(new MessageTable());
            tables.add(new ContactTable());
            tables.add(new ActivityTable());
            tables.add(new AlbumTable());
            tables.add(new PhotoTable());
            tables.add(new AdvTable());
            tables.add(new SessionTable());
            tables.add(new FriendTable());
            tables.add(new ChatTable());
        }

        @Override
        public String getAuthority() {
            return getProviderAuthority(context);
        }

        @Override
        public SQLiteOpenHelper getOpenHelper(Uri uri) {
            return helper;
        }

        @Override
        public int getDatabaseVersion() {
            return DB_VERSION;
        }
    }
}

package com.zebra.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zebra.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database (app.db), shared by every account: the international dialling codes,
 * seeded from res/raw/international_codes.csv when the database is made, and the city and
 * province lists that CityRepository keeps.
 */
public final class AppDatabase {

    static final String DB_NAME = "app.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_CODE = "TB_INTERNATIONAL_CODE";
    static final String TABLE_CITY = "TB_CITY";
    static final String TABLE_PROVINCE = "TB_PROVINCE";

    private static final String CREATE_CODE_SQL = "create table if not exists " + TABLE_CODE + " ("
            + "_id integer primary key,"
            + "CODE int,"
            + "INITIAL varchar(1),"
            + "NAME varchar(50),"
            + "TWNAME varchar(50),"
            + "ENNAME varchar(50))";

    private static final String CREATE_CITY_SQL = "create table if not exists " + TABLE_CITY + " ("
            + "_id integer primary key,"
            + "ID int,"
            + "CODE varchar(50),"
            + "PROVINCE varchar(50),"
            + "COUNTRY varchar(50),"
            + "NAME varchar(50),"
            + "TWNAME varchar(50),"
            + "ENNAME varchar(50),"
            + "TYPE varchar(50),"
            + "PINYIN varchar(50),"
            + "PINYINSHORT varchar(50))";

    private static final String CREATE_PROVINCE_SQL = "create table if not exists " + TABLE_PROVINCE + " ("
            + "_id integer primary key,"
            + "PROVINCEID int,"
            + "NAME varchar(50),"
            + "NAMETR varchar(50),"
            + "NAMEEN varchar(50),"
            + "NAMEPY varchar(50))";

    private static Helper helper;

    private AppDatabase() {
    }

    /**
     * One open helper per application.
     */
    static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helper.context != app) {
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Whether the database has been made (and so seeded) on this device.
     */
    public static boolean isInitialized(Context context) {
        return context.getDatabasePath(DB_NAME).exists();
    }

    /**
     * Makes the database and seeds it, when that has not happened yet.
     */
    public static void initialize(Context context) {
        open(context);
    }

    /**
     * Every international code, grouped by the pinyin initial of its Chinese name (A to Z), so
     * rows of one initial are next to each other. The list may be changed by the caller.
     */
    public static List<InternationalCode> getInternationalCodes(Context context) {
        List<InternationalCode> codes = new ArrayList<InternationalCode>();
        Cursor cursor = open(context).query(TABLE_CODE,
                new String[] { "CODE", "INITIAL", "NAME", "TWNAME", "ENNAME" },
                null, null, null, null, "INITIAL, _id");
        try {
            while (cursor.moveToNext()) {
                codes.add(new InternationalCode(cursor.getInt(0), cursor.getString(1).charAt(0),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    /**
     * Reads the CSV seed: a header line, then "code,initial,name,twName,enName" per line.
     */
    private static void seedCodes(Context context, SQLiteDatabase db) {
        InputStream in = context.getResources().openRawResource(R.raw.international_codes);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(",");
                if (fields.length < 5) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("CODE", Integer.parseInt(fields[0]));
                cv.put("INITIAL", fields[1]);
                cv.put("NAME", fields[2]);
                cv.put("TWNAME", fields[3]);
                cv.put("ENNAME", fields[4]);
                db.insert(TABLE_CODE, null, cv);
            }
        } catch (IOException e) {
            throw new IllegalStateException("international_codes unreadable", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CODE_SQL);
            db.execSQL(CREATE_CITY_SQL);
            db.execSQL(CREATE_PROVINCE_SQL);
            seedCodes(context, db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

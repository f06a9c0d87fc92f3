package com.zebra.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zebra.android.bo.City;
import com.zebra.android.bo.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * The city and province lists as last fetched (ActivityApi's city list), kept in AppDatabase. Each
 * save replaces the whole stored list; lists come back in the order they were saved, and may be
 * changed by the caller.
 */
public final class CityRepository {

    private static final String[] CITY_COLUMNS = { "ID", "CODE", "PROVINCE", "COUNTRY", "NAME",
            "TWNAME", "ENNAME", "TYPE", "PINYIN", "PINYINSHORT" };
    private static final String[] PROVINCE_COLUMNS = { "PROVINCEID", "NAME", "NAMETR", "NAMEEN",
            "NAMEPY" };

    private CityRepository() {
    }

    public static boolean hasCities(Context context) {
        Cursor cursor = AppDatabase.open(context).query(AppDatabase.TABLE_CITY,
                new String[] { "_id" }, null, null, null, null, null, "1");
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored cities with these. A null list leaves them as they are.
     */
    public static void saveCities(Context context, List<City> cities) {
        if (cities == null) {
            return;
        }
        SQLiteDatabase db = AppDatabase.open(context);
        db.beginTransaction();
        try {
            db.delete(AppDatabase.TABLE_CITY, null, null);
            for (City city : cities) {
                ContentValues cv = new ContentValues();
                cv.put("ID", city.getId());
                cv.put("CODE", city.getCode());
                cv.put("PROVINCE", city.getProvince());
                cv.put("COUNTRY", city.getCountry());
                cv.put("NAME", city.getName());
                cv.put("TWNAME", city.getTwName());
                cv.put("ENNAME", city.getEnName());
                cv.put("TYPE", city.getType());
                cv.put("PINYIN", city.getPinyin());
                cv.put("PINYINSHORT", city.getPinyinShort());
                db.insert(AppDatabase.TABLE_CITY, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the stored provinces with these. A null list leaves them as they are.
     */
    public static void saveProvinces(Context context, List<Province> provinces) {
        if (provinces == null) {
            return;
        }
        SQLiteDatabase db = AppDatabase.open(context);
        db.beginTransaction();
        try {
            db.delete(AppDatabase.TABLE_PROVINCE, null, null);
            for (Province province : provinces) {
                ContentValues cv = new ContentValues();
                cv.put("PROVINCEID", province.getProvinceId());
                cv.put("NAME", province.getProvinceName());
                cv.put("NAMETR", province.getProvinceNameTr());
                cv.put("NAMEEN", province.getProvinceNameEn());
                cv.put("NAMEPY", province.getProvinceNamePy());
                db.insert(AppDatabase.TABLE_PROVINCE, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<City> loadCities(Context context) {
        return queryCities(context, null, null);
    }

    /**
     * The cities of one province: those whose province field holds the province's id.
     */
    public static List<City> loadCities(Context context, int provinceId) {
        return queryCities(context, "PROVINCE=?", new String[] { String.valueOf(provinceId) });
    }

    public static List<Province> loadProvinces(Context context) {
        List<Province> provinces = new ArrayList<Province>();
        Cursor cursor = AppDatabase.open(context).query(AppDatabase.TABLE_PROVINCE,
                PROVINCE_COLUMNS, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Province province = new Province(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3));
                province.setProvinceNamePy(cursor.getString(4));
                provinces.add(province);
            }
        } finally {
            cursor.close();
        }
        return provinces;
    }

    /**
     * The stored city with exactly this (Chinese) name, or null.
     */
    public static City findByName(Context context, String name) {
        if (name == null) {
            return null;
        }
        List<City> cities = queryCities(context, "NAME=?", new String[] { name });
        return cities.isEmpty() ? null : cities.get(0);
    }

    private static List<City> queryCities(Context context, String selection, String[] args) {
        List<City> cities = new ArrayList<City>();
        Cursor cursor = AppDatabase.open(context).query(AppDatabase.TABLE_CITY, CITY_COLUMNS,
                selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                City city = new City();
                city.setId(cursor.getInt(0));
                city.setCode(cursor.getString(1));
                city.setProvince(cursor.getString(2));
                city.setCountry(cursor.getString(3));
                city.setName(cursor.getString(4));
                city.setTwName(cursor.getString(5));
                city.setEnName(cursor.getString(6));
                city.setType(cursor.getString(7));
                city.setPinyin(cursor.getString(8));
                city.setPinyinShort(cursor.getString(9));
                cities.add(city);
            }
        } finally {
            cursor.close();
        }
        return cities;
    }
}

// Replacement for lite-orm's LiteOrm: written from the app's callers.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.litesuits.orm.db.DataBase;

import java.util.ArrayList;

/**
 * Keeps objects in an SQLite database: one table per class, each object one row holding its instance fields
 * (nested objects included) as JSON text.
 */
public class LiteOrm implements DataBase {
    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /**
     * Opens the database and makes sure the class has its table; returns the table name.
     */
    private String table(SQLiteDatabase db, Class<?> claxx) {
        String name = "\"" + claxx.getName().replace('.', '_').replace('$', '_') + "\"";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        return name;
    }

    @Override
    public synchronized long save(Object entity) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(entity));
        return db.insert(table(db, entity.getClass()), null, values);
    }

    @Override
    public synchronized <T> int deleteAll(Class<T> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(table(db, claxx), null, null);
    }

    @Override
    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery("SELECT json FROM " + table(db, claxx) + " ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), claxx));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

package com.zalvarex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SqliteHelper {

    public static boolean updateOrInsert(SQLiteDatabase db, String tableName, ContentValues values, String where, String[] whereArgs) {
        int count = db.update(tableName, values, where, whereArgs);
        if (count == 0) {

            long rowId;
            try {
                rowId = db.insertOrThrow(tableName, null, values);
            } catch (SQLException e) {
                rowId = -1;
            }

            return rowId != -1;
        } else {
            return true;
        }
    }

    public static String getStringColumn(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    public static int getIntColumn(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    public static long getLongColumn(Cursor cursor, String name) {
        return cursor.getLong(cursor.getColumnIndex(name));
    }
}

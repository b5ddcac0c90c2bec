package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library can't load on this host, so
 * each call hands on to Android's own SQLite database; the file is not encrypted.
 */
public class SQLiteDatabase {

    /** Makes the cursors of a query; the stand-in always uses SQLite's own. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void close() {
        db.close();
    }
}

/*
 * Opens the local TodayReverse.sqlite database, whose single table playTable keeps play records
 * (uuid, nick, count, playTime) under an auto-increment id. It also offers a helper to insert a
 * record.
 */
package com.zenmevik.touchreverse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReverseSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop playTable and create it again empty, discarding every
     * stored record.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "TodayReverse.sqlite";

    public ReverseSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createPlayReverseTableQuery = "CREATE TABLE IF NOT EXISTS playTable (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "uuid TEXT, nick TEXT, count INTEGER, playTime TEXT);";
        sqLiteDatabase.execSQL(createPlayReverseTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String dropQuery = "DROP TABLE IF EXISTS playTable";
        sqLiteDatabase.execSQL(dropQuery);
        onCreate(sqLiteDatabase);
    }

    public void insertData(SQLiteDatabase sqLiteDatabase, String uuid, String nick, int _count, String _playTime) {
        // Positional insert: null lets AUTOINCREMENT assign the id, and the four arguments must
        // follow the table's column order uuid, nick, count, playTime.
        String query = "INSERT INTO playTable VALUES (null, ?, ?, ?, ?);";
        sqLiteDatabase.execSQL(query, new Object[]{uuid, nick, _count, _playTime});
    }
}

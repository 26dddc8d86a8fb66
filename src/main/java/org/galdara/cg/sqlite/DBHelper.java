/*
 * Opens the Cache.db database at version 1 and creates the attachment table the first time it is
 * opened. getInstance keeps one helper per process, built from the first Context passed in.
 * destoryInstance closes it but keeps the reference, so later getInstance calls return the same
 * object.
 */
package org.galdara.cg.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Not final; ClueDBManager builds every query and insert from this name.
     */
    public static String CLUE_TABLE = "ClueAttachMent";
    private static final String DATABASE_NAME = "Cache.db";
    private static final int DATABASE_VERSION = 1;
    private static DBHelper instance;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CLUE_TABLE +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, filePath varchar(100), remessId INTEGER, " +
                "fileName varchar(100), serverId INTEGER, fileType INTEGER, edit INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static synchronized void destoryInstance() {
        if (instance != null) {
            instance.close();
        }
    }
}

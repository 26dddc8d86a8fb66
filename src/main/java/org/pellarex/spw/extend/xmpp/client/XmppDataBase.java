/*
 * Stores the XMPP server's address in a local SQLite database and offers helpers for a message
 * table. Every instance shares the static db, dbHelper and myCursor fields, so opening or closing
 * through one instance affects the others. The constructor opens the database and creates the xmpp
 * and xu tables when tabbleIsExist reports them absent. saveIP and savePort each query for an
 * existing row and then update it or insert a new one. getIP and getPort read it back and close
 * the handle when they finish.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XmppDataBase {

    public XmppDataBase(Context context) {

        dbHelper = new XmppSQLiteOpenHelper(context);
        // The static handle may still be open from an earlier instance, so it is closed before
        // being replaced.
        if (db != null) {
            db.close();
            db = null;
        }
        db = dbHelper.getWritableDatabase();
        // Creation is guarded by the existence check, so stored address rows survive later
        // constructions; the DROP only matters if the check reported a false negative.
        if (tabbleIsExist("xmpp", context) != true) {
            String CREATE_CHAT_TABLE = "CREATE TABLE xmpp (_id INTEGER PRIMARY KEY AUTOINCREMENT, ip VARCHAR, port SMALLINT)";
            db.execSQL("DROP TABLE IF EXISTS xmpp");
            db.execSQL(CREATE_CHAT_TABLE);
        }
        if (tabbleIsExist("xu", context) != true && db.isOpen()) {
            String CREATE_XU_TABLE = "CREATE TABLE xu (_id INTEGER PRIMARY KEY AUTOINCREMENT, u VARCHAR, p VARCHAR)";
            db.execSQL("DROP TABLE IF EXISTS xu");
            db.execSQL(CREATE_XU_TABLE);
        }
    }

    public static final String DATA_MSG = "msg";

    public static final String DATA_ID = "msg_id";

    public static final String DATA_PACKET = "packetId";

    public static final String DATA = "data";

    /**
     * Shared cursor reused by the save and get methods; calls on several threads at once would
     * overwrite it.
     */
    public static Cursor myCursor;

    public static SQLiteDatabase db = null;

    public static SQLiteOpenHelper dbHelper = null;

    public void insertData(String msg_id, String msg, String packetId) {
        ContentValues values = new ContentValues();
        values.put(DATA_ID, msg_id);
        values.put(DATA_MSG, msg);
        values.put(DATA_PACKET, packetId);
        db = dbHelper.getWritableDatabase();
        db.insert(DATA, null, values);
        // Closes the shared handle after each insert, so later callers must reopen it through
        // dbHelper.
        db.close();
    }

    public void deleteData(String msg_id) {
        db = dbHelper.getWritableDatabase();
        // The handle stays open after deleting, unlike insertData.
        db.delete(DATA, DATA_ID + "=?",
                new String[] { msg_id });
    }

    public void saveIP(String ip) {
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        db = dbHelper.getReadableDatabase();
        myCursor = db.rawQuery("SELECT id FROM xmpp", null);
        // Update-or-insert keeps a single address row, with host and port written by separate
        // calls into the same row.
        if (myCursor.getCount() != 0) {
            myCursor.moveToFirst();
            String id = myCursor.getString(myCursor.getColumnIndex("id"));
            db = dbHelper.getWritableDatabase();
            db.update("xmpp", values, "id=?", new String[] { id });
        } else {
            db = dbHelper.getWritableDatabase();
            db.insert("xmpp", null, values);
        }
        myCursor.close();
        db.close();
    }

    public void savePort(String port) {
        ContentValues values = new ContentValues();
        values.put("port", port);
        db = dbHelper.getReadableDatabase();
        myCursor = db.rawQuery("SELECT id FROM xmpp", null);
        if (myCursor.getCount() != 0) {
            myCursor.moveToFirst();
            String id = myCursor.getString(myCursor.getColumnIndex("id"));
            db = dbHelper.getWritableDatabase();
            db.update("xmpp", values, "id=?", new String[] { id });
        } else {
            db = dbHelper.getWritableDatabase();
            db.insert("xmpp", null, values);
        }
        myCursor.close();
        db.close();
    }

    public String getIP() {
        String ip = "";
        db = dbHelper.getReadableDatabase();
        myCursor = db.rawQuery("SELECT ip FROM xmpp", null);
        // Returns the first row's ip, or "" when the table is empty.
        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();
            ip = myCursor.getString(myCursor.getColumnIndex("ip"));
        }
        myCursor.close();
        db.close();
        return ip;
    }

    public String getPort() {
        String port = "";
        db = dbHelper.getReadableDatabase();
        myCursor = db.rawQuery("SELECT port FROM xmpp", null);
        // Loops to the end, so the last row's port wins; an empty table leaves "".
        while (myCursor.moveToNext()) {
            port = myCursor.getString(myCursor.getColumnIndex("port"));
        }
        myCursor.close();
        db.close();
        return port;
    }

    public boolean tabbleIsExist(String tabName, Context context) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Counts matching sqlite_master entries, so the result is true only when count is
            // above zero.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[] { tabName.trim() });
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public void close() {
        // Assumes db is non-null, which holds after construction because the constructor assigns
        // it.
        if (db.isOpen()) {
            db.close();
        }
    }
}

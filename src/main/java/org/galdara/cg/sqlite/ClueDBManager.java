/*
 * Stores and reads attachment rows in the table named by DBHelper.CLUE_TABLE, through the database
 * opened by the shared DBHelper. The constructor puts the writable database into a static field,
 * so every manager shares the handle assigned last, and close() closes it for all of them. Inserts
 * skip any serverId already present. Reads, deletes and edit-flag updates select rows by remessId.
 * Ids are passed to SQLite as string arguments.
 */
package org.galdara.cg.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.db.entity.Attachment;

public class ClueDBManager {
    private DBHelper helper;
    private static SQLiteDatabase db;

    public ClueDBManager(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insertAttachment(Attachment attachment) {
        // Deduplicates by serverId, turned into a string for the query: an attachment with
        // serverId 42 is inserted only if no row already has serverId 42.
        if (!queryAttachment(attachment.serverId + "")) {
            ContentValues cv = new ContentValues();
            cv.put("filePath", attachment.filePath);
            cv.put("remessId", attachment.remessId);
            cv.put("fileName", attachment.fileName);
            cv.put("serverId", attachment.serverId);
            cv.put("fileType", attachment.fileType);
            cv.put("edit", attachment.edit);
            db.insert(DBHelper.CLUE_TABLE, null, cv);
        }
    }

    public boolean queryAttachment(String serverId) {
        Cursor c = db.rawQuery("select * from " + DBHelper.CLUE_TABLE + " where serverId=?", new String[]{serverId});
        // moveToFirst is true only when at least one row matched; the cursor is closed before the
        // result is returned.
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public void clearCache() {
        db.delete(DBHelper.CLUE_TABLE, null, null);
    }


    public synchronized void clearRemess(String remessId) {
        db.beginTransaction();
        try {
            // Removes every row with this remessId. On an exception the transaction is not marked
            // successful, so endTransaction rolls the delete back and the error is only printed.
            db.delete(DBHelper.CLUE_TABLE, "remessId =?", new String[]{remessId});
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns a new list on each call, empty when no row matches. If reading throws, the rows read
     * so far are still returned.
     */
    public synchronized List<Attachment> queryRemessIdCache(String remessId) {
        db.beginTransaction();
        List<Attachment> attachs = new ArrayList<Attachment>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.CLUE_TABLE + " where remessId =?", new String[]{remessId});
            while (c.moveToNext()) {
                String filePath = c.getString(c.getColumnIndex("filePath"));
                long remessId_ = c.getInt(c.getColumnIndex("remessId"));
                String fileName = c.getString(c.getColumnIndex("fileName"));
                long serverId = c.getInt(c.getColumnIndex("serverId"));
                int fileType = c.getInt(c.getColumnIndex("fileType"));
                int edited = c.getInt(c.getColumnIndex("edit"));
                attachs.add(new Attachment(fileType, filePath, remessId_, fileName, serverId, edited));
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return attachs;
    }

    public void updateStatus(boolean edited, String remessId) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // The boolean is stored as 1 or 0 and written to all rows sharing the remessId.
            cv.put("edit", edited ? 1 : 0);
            db.update(DBHelper.CLUE_TABLE, cv, "remessId=?", new String[]{remessId});
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    public List<String> queryCache() {
        List<String> locs = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.CLUE_TABLE + " where type =?", new String[]{"1"});
        while (c.moveToNext()) {
            locs.add(c.getString(c.getColumnIndex("stationName")));
        }
        c.close();
        return locs;
    }

    public void close() {
        // Closes the shared static handle, which ends database access for every ClueDBManager
        // instance, not only this one.
        if (db != null)
            db.close();
    }
}

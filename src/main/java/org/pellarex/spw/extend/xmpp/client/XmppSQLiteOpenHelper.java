package org.pellarex.spw.extend.xmpp.client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push client's own database (xmpp.db): the server address (table xmpp, one row keyed by id)
 * and received messages (table data); XmppDataBase works on it.
 */
public class XmppSQLiteOpenHelper extends SQLiteOpenHelper {

	public XmppSQLiteOpenHelper(Context context) {
		super(context, "xmpp.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE xmpp (id INTEGER PRIMARY KEY AUTOINCREMENT, ip VARCHAR, port SMALLINT)");
		db.execSQL("CREATE TABLE " + XmppDataBase.DATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ XmppDataBase.DATA_ID + " VARCHAR, " + XmppDataBase.DATA_MSG + " TEXT, "
				+ XmppDataBase.DATA_PACKET + " VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

package com.lorriza.apph.SQLite;

import android.content.Context;

/**
 * Declares no queries of its own. It only opens imas_doc_db.sqlite as a lazily created singleton.
 */
public class DocSQLiteDB extends SQLiteDB
{
	public static final String DB_NAME = "imas_doc_db.sqlite";
	private static final int DB_VERSION = 1;
	
	
	////////////////////////////// Singleton /////////////////////////
	protected static SQLiteDB m_objInstance = null;
	protected static final Object lock = new Object();
	/**
	 * Creates and opens on first call under the lock. Later calls ignore ctx.
	 */
	public static final DocSQLiteDB Instance(Context ctx)
	{
		synchronized (lock)
		{
			if (m_objInstance == null)
				m_objInstance = new DocSQLiteDB(ctx);
			return (DocSQLiteDB) m_objInstance;
		}
	}
	protected DocSQLiteDB(Context ctx)
	{
		// save the context
		mContext = ctx;
		// create a new db handler instance with the parameters
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
		// open the database connection
		open();
	}
	////////////////////////////// Singleton /////////////////////////
	
}

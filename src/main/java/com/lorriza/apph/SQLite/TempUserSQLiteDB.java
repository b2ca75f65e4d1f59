package com.lorriza.apph.SQLite;

import android.content.Context;

/**
 * Opens its own file, _tmp_imas_user_data_db.sqlite, with the same helper setup as the other
 * database classes.
 */
public class TempUserSQLiteDB extends SQLiteDB
{
	public static final String DB_NAME = "_tmp_imas_user_data_db.sqlite";
	private static final int DB_VERSION = 1;
	
	
	////////////////////////////// Singleton /////////////////////////
	protected static SQLiteDB m_objInstance = null;
	protected static final Object lock = new Object();
	public static final TempUserSQLiteDB Instance(Context ctx)
	{
		synchronized (lock)
		{
			if (m_objInstance == null)
				m_objInstance = new TempUserSQLiteDB(ctx);
			return (TempUserSQLiteDB) m_objInstance;
		}
	}
	/**
	 * Stores the context and opens the connection at construction.
	 */
	protected TempUserSQLiteDB(Context ctx)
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

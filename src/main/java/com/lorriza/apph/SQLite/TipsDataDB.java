/*
 * Records in imas_data_tips_db.sqlite which tips have been read, with one READ_TIPS row per tip id
 * and READ set to 0 or 1. A tip is added as unread with InsertIDTips and marked read with
 * UpdateIDTips, which only changes a row that already exists. The count queries return a one-row
 * Cursor whose column 0 holds the result.
 */
package com.lorriza.apph.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TipsDataDB extends SQLiteDB
{
	public static final String DB_NAME = "imas_data_tips_db.sqlite";
	private static final int DB_VERSION = 1;
	
	
	////////////////////////////// Table keys ////////////////////////
	public static class Read_TIPS
	{
		public static final String TABLE = "READ_TIPS";
		public static final String ID_TIPS = "ID_TIPS";
		
		public static final String READ = "READ";	
	}
	////////////////////////////// End table keys ////////////////////
	
	
	
	
	////////////////////////////// Singleton /////////////////////////
	protected static SQLiteDB m_objInstance = null;
	protected static final Object lock = new Object();
	public static final TipsDataDB Instance(Context ctx)
	{
		synchronized (lock)
		{
			if (m_objInstance == null)
				m_objInstance = new TipsDataDB(ctx);
			return (TipsDataDB) m_objInstance;
		}
	}
	protected TipsDataDB(Context ctx)
	{
		// save the context
		mContext = ctx;
		// create a new db handler instance with the parameters
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
		// open the database connection
		open();
	}
	////////////////////////////// Singleton /////////////////////////
	
	public Cursor IDExists(int idTips){
		String[] cols = new String[1];
		cols[0] = "COUNT (*)";
		// For idTips 7 the clause is ID_TIPS=7, and a count above 0 means a row exists;
		// InsertIDTips does not run this check itself.
		return mDb.query(Read_TIPS.TABLE, cols , Read_TIPS.ID_TIPS +"="+ String.valueOf(idTips), null, null, null, null);
	}
	
	
	public void InsertIDTips(int idTips){
		ContentValues v = new ContentValues();
		v.put(Read_TIPS.ID_TIPS, idTips);
		v.put(Read_TIPS.READ, 0);
		
		mDb.insert(Read_TIPS.TABLE, null, v);	
	}
	
	public Cursor TipsNotRead(){
		String[] cols = new String[1];
		cols[0] = "COUNT (*)";
		// Counts every unread row, whatever its id.
		return mDb.query(Read_TIPS.TABLE, cols, Read_TIPS.READ + "= 0", null, null, null, null);
	}
	
	public Cursor TipsIfRead(int idTips){
		String[] cols = new String[1];
		cols[0] = "COUNT (*)";
		// For idTips 7 this builds ID_TIPS=7 AND READ_TIPS.READ = 1, so the count is 0 both for an
		// unread tip and for an unknown one.
		String query = Read_TIPS.ID_TIPS + "=" + String.valueOf(idTips) +" AND " + Read_TIPS.TABLE+"."+Read_TIPS.READ + " = 1";
		return mDb.query(Read_TIPS.TABLE, cols , query, null,  null, null,null);
	}
	
	public void UpdateIDTips(int idTips){
		ContentValues v = new ContentValues();
		v.put(Read_TIPS.READ, "1");
		mDb.update(Read_TIPS.TABLE, v, Read_TIPS.ID_TIPS +"="+ String.valueOf(idTips), null);	
		
	}
	
	public Cursor fetchTIPS()
	{
		return mDb.query(Read_TIPS.TABLE, null, null, null, null, null, null);
	}	
	
}

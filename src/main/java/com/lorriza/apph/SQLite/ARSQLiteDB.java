/*
 * Opens one shared connection to the imas_ardb.sqlite file and reads three tables from it: points
 * of interest, the topics attached to a point by its id, and cat_topic rows matched on both a
 * topic id and a category id. Instance creates the object once under a lock, and the constructor
 * builds the helper and opens the connection. Each query returns a live Cursor that the caller has
 * to close.
 */
package com.lorriza.apph.SQLite;

import android.content.Context;
import android.database.Cursor;

public class ARSQLiteDB extends SQLiteDB
{
	public static final String DB_NAME = "imas_ardb.sqlite";
	private static final int DB_VERSION = 1;

	////////////////////////////// Table keys ////////////////////////
	public static class POIMetaData
	{
		public static final String TABLE = "poi";
		public static final String POI_ID = "poi_id";

		public static final String DESC = "poi_desc";
	}

	public static class TopicMetaData
	{
		public static final String TABLE = "topic";

		public static final String ID = "t_id";
		public static final String POI_ID = "t_poi";

		public static final String DESC = "t_desc";
	}

	public static class CatTopicMetaData
	{
		public static final String TABLE = "cat_topic";

		public static final String KEY = "ct_key";

		public static final String CAT_ID = "ct_cat_id";
		public static final String TOPIC_ID = "ct_topic_id";

		public static final String MK = "ct_mk";

		public static final String ASS_FROM = "ct_my_from";
		public static final String ASS_TO = "ct_my_to";
	}
	////////////////////////////// End table keys ////////////////////


	////////////////////////////// Singleton /////////////////////////
	////////////////////////////// Singleton /////////////////////////
	protected static SQLiteDB m_objInstance = null;
	protected static final Object lock = new Object();
	/**
	 * The whole test-and-create runs inside lock, so no second check is needed; the first Context
	 * passed is kept and later ones are ignored.
	 */
	public static final ARSQLiteDB Instance(Context ctx)
	{
		synchronized (lock)
		{
			if (m_objInstance == null)
				m_objInstance = new ARSQLiteDB(ctx);
			return (ARSQLiteDB) m_objInstance;
		}
	}
	protected ARSQLiteDB(Context ctx)
	{
		// save the context
		mContext = ctx;
		// create a new db handler instance with the parameters
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
		// open the database connection
		open();
	}
	////////////////////////////// Singleton /////////////////////////
	////////////////////////////// Singleton /////////////////////////

	////////////////////////////// Methods ///////////////////////////
	public Cursor GetPOI(int idPOI)
	{
		// The integer is concatenated into the clause with no bound arguments, so idPOI 5 gives
		// poi_id=5.
		String where = POIMetaData.POI_ID + "=" + idPOI;
		return mDb.query(POIMetaData.TABLE, null, where, null, null, null, null);
	}

	public Cursor GetTopicByPOIID(int idPOI)
	{
		String where = TopicMetaData.POI_ID + "=" + idPOI;
		return mDb.query(TopicMetaData.TABLE, null, where, null, null, null, null);
	}

	public Cursor GetCatTopicByIdTopicIdCat(int idTopic, int catID)
	{
		// Both ids are written as quoted literals, so topic 3 and category 9 give ct_topic_id='3'
		// AND ct_cat_id='9'.
		String where = CatTopicMetaData.TOPIC_ID + "='" + idTopic + "' AND " +
				CatTopicMetaData.CAT_ID + "='" + catID + "'";
		return mDb.query(CatTopicMetaData.TABLE, null, where, null, null, null, null);
	}

}
////////////////////////////// Methods ///////////////////////////

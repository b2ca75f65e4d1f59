/*
 * Keeps one open connection per publication id, each to its own imas_<pubID>.sqlite file, and
 * reads a paragraph tree, a term index and a single document-info row from it. Instance looks the
 * id up in a shared Hashtable under lock and creates and stores a new object only on a miss, so
 * repeated calls with one id share a connection. Paragraph queries walk the tree through the
 * parent column, where the root row is its own parent.
 */
package com.lorriza.apph.SQLite;

import android.content.Context;
import android.database.Cursor;

import java.util.Hashtable;

public class CustomPubSQLiteDB extends SQLiteDB
{
	/**
	 * Not final and shared by all instances: each constructor overwrites it, so after building pub
	 * A and then pub B it holds B's file name even while A's object is in use.
	 */
	public static String DB_NAME;
	private static final int DB_VERSION = 1;
	
	////////////////////////////// Table keys ////////////////////////
	public static class ParagraphMetaData
	{
		public static final String TABLE = "par";
		public static final String ID = "par_id"; 
		public static final String PUBBLICATION_ID = "par_pub_id";
		public static final String CONTENT_ID = "par_content_id";
		public static final String CONTENT_TYPE = "par_content_type";
		public static final String PARENT = "par_parent";
		public static final String LABEL = "par_label";
		public static final String LEVEL = "par_livello";
		public static final String TYPE = "par_type";
		public static final String ICON = "par_icon";
		public static final String ORDER = "par_ord";
		public static final String LANGUAGE = "par_lingua";
		
	}
	public static class IndexMetaData
	{
		public static final String TABLE = "par_term";
		public static final String ID = "par_id"; 
		public static final String CONTENT_ID = "par_content_id";
		public static final String CONTENT_TYPE = "par_content_type";
		public static final String PARENT = "par_parent";
		public static final String LABEL = "par_label";
		public static final String ORDER = "par_ord";
	}	
	public static class DocMetaData
	{
		public static final String TABLE = "doc_info";
		public static final String ID = "doc_id"; 
		public static final String DASHBOARD = "doc_dash_link";
		public static final String DRIVE = "doc_drive_link";
		public static final String TECH_SPECS = "doc_tech_link";
		public static final String INSTRUMENTS = "doc_inst_link";
		public static final String REVISION = "doc_rev";
		public static final String TITLE = "doc_title";
		public static final String OBSOLETE = "doc_obsolete";
	}
	//////////////////////////////End table keys //////////////////////
	
	
	////////////////////////////// Singleton /////////////////////////
	protected static SQLiteDB m_objInstance = null;
	protected static final Object lock = new Object();
	/**
	 * Cache of objects keyed by publication id; Instance only adds to it, so an id gets the same
	 * object on every later call.
	 */
	protected static final Hashtable<String, CustomPubSQLiteDB> m_colItems = new Hashtable<String, CustomPubSQLiteDB>();
	public static final CustomPubSQLiteDB Instance(Context ctx, String pubID)
	{
		synchronized (lock)
		{
			// m_objInstance only holds the last result handed out and is overwritten on every
			// call, hit or miss.
			if (m_colItems.containsKey(pubID))
				m_objInstance = (CustomPubSQLiteDB)  m_colItems.get(pubID);
			else
			{
				m_objInstance = new CustomPubSQLiteDB(ctx, pubID);
				m_colItems.put(pubID, (CustomPubSQLiteDB) m_objInstance);
																		
			}
				
			return (CustomPubSQLiteDB) m_objInstance;
		}
	}
	protected CustomPubSQLiteDB(Context ctx, String pubID)
	{
		// save the context
		mContext = ctx;
		// create a new db handler instance with the parameters
		CustomPubSQLiteDB.DB_NAME = 	"imas_"  + pubID + ".sqlite";
		// DB_NAME was set from pubID just above, so pubID abc gives the helper imas_abc.sqlite;
		// swapping these two steps would pass the previous publication's file name.
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
		// open the database connection
		open();
	}
	////////////////////////////// Singleton /////////////////////////
	
	
	////////////////////////////// Methods ///////////////////////////
	public Cursor GetParagraphByParent(String parent, String pubID)
	{
		String where = "";
		String[] whereArgs = null;
		// An empty parent selects the top level, meaning rows whose parent column equals their own
		// publication id column, compared column to column with nothing bound. Any other value is
		// bound, and rows whose id equals their parent are excluded, so the self-parented root is
		// never listed as its own child. A null parent throws before any query runs.
		if (parent.equals(""))
			where = ParagraphMetaData.PARENT + "=" + ParagraphMetaData.PUBBLICATION_ID;
		else
		{
			where = ParagraphMetaData.PARENT + "=? and " + ParagraphMetaData.ID + " <> " + ParagraphMetaData.PARENT;
			whereArgs = new String[] { parent };
		}
		return mDb.query(ParagraphMetaData.TABLE, null, where, whereArgs, null, null, ParagraphMetaData.ORDER);
	}
	
	public String GetRootParagraph(String pubID)
	{
		// The root is the row whose parent equals its own id; if several match, the first by
		// par_ord wins, and if none match the result is an empty string.
		String where = ParagraphMetaData.PARENT + "=" + ParagraphMetaData.ID;
		String retValue = "";
		Cursor cur = mDb.query(ParagraphMetaData.TABLE, null, where, null, null, null, ParagraphMetaData.ORDER);
		if (cur.moveToFirst())
					retValue =  cur.getString(cur.getColumnIndex(ParagraphMetaData.ID));
		cur.close();
				
		return retValue;
		
	}

	public Cursor GetParagraphByID(String parID, String pubID)
	{
		String where = ParagraphMetaData.ID + " = ?";
		return mDb.query(ParagraphMetaData.TABLE, null, where, new String[] { parID }, null, null, ParagraphMetaData.ORDER);
	}
	
	public Cursor GetSearchedParagraphByIndex(String parID)
	{
		String where = IndexMetaData.PARENT + " = ?";
		// Lists term rows whose parent is parID in par_ord order; passing a returned row's par_id
		// back in lists the level below it.
		return mDb.query(IndexMetaData.TABLE, null, where, new String[] { parID }, null, null, IndexMetaData.ORDER);
	}
	
	public String GetDashboardParagraph(String pubID)
	{
		// doc_info is read as the single row with id 1, giving an empty string if that row is
		// absent; the four getters differ only in which link column they return.
		String where = DocMetaData.ID +"='1'";
		String retValue = "";
		Cursor cur = mDb.query(DocMetaData.TABLE, null, where, null, null, null, null);
		if (cur.moveToFirst())
			retValue =  cur.getString(cur.getColumnIndex(DocMetaData.DASHBOARD));
		cur.close();
				
		return retValue;
	}

	public String GetInstrumentsParagraph(String pubID)
	{
		String where = DocMetaData.ID +"='1'";
		String retValue = "";
		Cursor cur = mDb.query(DocMetaData.TABLE, null, where, null, null, null, null);
		if (cur.moveToFirst())
			retValue =  cur.getString(cur.getColumnIndex(DocMetaData.INSTRUMENTS));
		cur.close();
				
		return retValue;
	}
	
	public String GetTechSpecsParagraph(String pubID)
	{
		String where = DocMetaData.ID +"='1'";
		String retValue = "";
		Cursor cur = mDb.query(DocMetaData.TABLE, null, where, null, null, null, null);
		if (cur.moveToFirst())
			retValue =  cur.getString(cur.getColumnIndex(DocMetaData.TECH_SPECS));
		cur.close();
				
		return retValue;
	}

	public String GetDriveParagraph(String pubID)
	{
		String where = DocMetaData.ID +"='1'";
		String retValue = "";
		Cursor cur = mDb.query(DocMetaData.TABLE, null, where, null, null, null, null);
		if (cur.moveToFirst())
			retValue =  cur.getString(cur.getColumnIndex(DocMetaData.DRIVE));
		cur.close();
				
		return retValue;
	}
	
	public Cursor GetSearchResult(String topic)
	{
		// the searched text is bound as an argument so quotes in it are safe
		String where = IndexMetaData.LABEL +" like ? and "+ IndexMetaData.PARENT + " ='INDXROOT'";
		// The bound value is wrapped in %, so topic oil matches any label containing oil, and a %
		// or _ inside topic still acts as a wildcard; only rows directly under the INDXROOT parent
		// are searched.
		return mDb.query(IndexMetaData.TABLE, null, where, new String[] { "%" + topic + "%" }, null, null, IndexMetaData.ORDER);
	}


	////////////////////////////// Methods ///////////////////////////
}

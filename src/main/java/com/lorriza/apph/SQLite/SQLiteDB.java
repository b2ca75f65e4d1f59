/*
 * Gives each database class one shared way to open its file for writing and to run SQL on it. The
 * helper always puts Code._APP_FOLDERDB in front of the file name it is given.
 */
package com.lorriza.apph.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorriza.apph.entities.Code;

/**
 * Base of the database classes. Each subclass sets mContext and mDbHelper in its constructor and
 * calls open(), which opens its file read-write in Code._APP_FOLDERDB, where SplashActivity copies
 * the bundled databases and DownloadActivity the publication ones. The schemas come with the
 * files, so the helper creates and upgrades nothing.
 */
public abstract class SQLiteDB
{
	protected Context mContext;
	protected DbHelper mDbHelper;
	protected SQLiteDatabase mDb;

	public SQLiteDB open()
	{
		// mDb is null until open runs, so calling Execute before open fails.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void Execute(String sql)
	{
		mDb.execSQL(sql);
	}

	protected static class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(ctx, Code._APP_FOLDERDB + name, factory, version);
			// the files are replaced in place while open (bundled and downloaded copies)
			setWriteAheadLoggingEnabled(false);
		}

		@Override
		public void onCreate(SQLiteDatabase db) { }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

		/**
		 * Left empty because SQLiteOpenHelper's default throws when a file has a higher version;
		 * here such a file opens as it is.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	}
}

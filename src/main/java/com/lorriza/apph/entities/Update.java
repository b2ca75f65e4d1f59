/*
 * Reads the last update check time and the global database version from the first row of
 * fetchUpdate. New version values are forwarded to RefreshUpdates.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.UserSQLiteDB;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Update implements Serializable
{
	private static final long serialVersionUID = -6780367295837693495L;

	public Date LastUpdate()
	{
		return m_dLastUpdate;
	}
	
	public String GetCurrentVersion()
	{
		return m_sCurrVersion;			
	}
	
	public Update(Context ctx)
	{		
		Cursor c = UserSQLiteDB.Instance(ctx).fetchUpdate();
		
		if(c.moveToFirst())
		{		
			// The value is parsed by fixed positions, so it must follow the year-month-day
			// hour-minute-second layout with one separator at indexes 4, 7, 10, 13 and 16.
			String sLastUpdate = c.getString(c.getColumnIndex("update_check_data"));

			
			Calendar cal = Calendar.getInstance();			
			cal.set(Calendar.YEAR, Integer.valueOf(sLastUpdate.substring(0,4)).intValue());
			// Calendar months start at 0, so a stored 01 becomes 0. Milliseconds keep the current
			// time's value from getInstance.
			cal.set(Calendar.MONTH, Integer.valueOf(sLastUpdate.substring(5,7)).intValue() - 1);
			cal.set(Calendar.DATE, Integer.valueOf(sLastUpdate.substring(8,10)).intValue());
			cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sLastUpdate.substring(11,13)).intValue());
			cal.set(Calendar.MINUTE, Integer.valueOf(sLastUpdate.substring(14,16)).intValue());
			cal.set(Calendar.SECOND, Integer.valueOf(sLastUpdate.substring(17,19)).intValue());
			
			m_dLastUpdate = cal.getTime();
			m_sCurrVersion = c.getString(c.getColumnIndex("global_db_curr_version"));
		}
		// With no row, both fields stay null.
		c.close();
	}
	
	/**
	 * Only the database changes. LastUpdate and GetCurrentVersion keep the values read at
	 * construction.
	 */
	public void SetVersion(Context ctx, String newVersion, String lastVersion)
	{
		UserSQLiteDB.Instance(ctx).RefreshUpdates(false, newVersion, lastVersion);		
	}

	private Date m_dLastUpdate;
	private String m_sCurrVersion;
	
}

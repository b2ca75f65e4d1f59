/*
 * Loads every country row from GlobalSQLiteDB into one shared static list and answers lookups
 * against it. Each public method creates and fills the instance on its first use, with the context
 * given then. Later calls reuse the cached list, so their context argument is not used and rows
 * changed after that load are not seen. GetCountryId matches by localized name; the other lookups
 * match by id.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;

import java.util.ArrayList;
import java.util.List;

public class Countries
{
	protected Context				m_objContext;
	protected List<Country> 		m_objList;
	
	protected static Countries		m_objInstance	= null;

	protected Countries()
	{
	}
	
	protected void Init(Context p_objContext)
	{
		m_objContext = p_objContext;
		m_objList = new ArrayList<Country>();
	     Cursor cCountries = GlobalSQLiteDB.Instance(m_objContext).fetchCountries();
	     if (cCountries.moveToFirst()) 
	     {
	         do 
	         {		        	 
	        	 Country oCountry = new Country();
	        	 oCountry.Load(cCountries);
	        	 m_objList.add(oCountry);
	         } 
	     	while (cCountries.moveToNext());
	     }
	     cCountries.close();
	}
	
	public static List<Country> GetCountries(Context p_objContext)
	{
		if (m_objInstance == null)
		{
			m_objInstance = new Countries();
			m_objInstance.Init(p_objContext);
		}
		
		return m_objInstance.m_objList;
	}
	
	public static String GetCountryId(String p_sCountry, String p_sLang, Context p_objContext)
	{
		if (m_objInstance == null)
		{
			m_objInstance = new Countries();
			m_objInstance.Init(p_objContext);
		}
		
		// "0" is returned when no name matches.
		String sID = "0";
		try
		{
			// The loop does not stop at a match, so the last country with that name wins.
			// GetCountry also stores the asked language's name on each country it checks. A
			// language with no entry gives null, and the equals call then throws; the catch
			// absorbs this and keeps the id found so far.
			for (Country oCountry : m_objInstance.m_objList)
			{
				if (oCountry.GetCountry(p_sLang).equals(p_sCountry))
				{
					sID = oCountry.m_sID;
				}
			}
		}
		catch (Exception ex)
		{
			
		}
		
		return sID;
	}
	
	public static String GetCountryDescById(String p_sCountry, String p_sLang, String p_sDefault, Context p_objContext)
	{
		if (m_objInstance == null)
		{
			m_objInstance = new Countries();
			m_objInstance.Init(p_objContext);
		}
		
		// The first id match wins; with no match, the caller's default comes back unchanged.
		for (Country oCountry : m_objInstance.m_objList)
		{
			if (oCountry.ID().equals(p_sCountry))
			{
				p_sDefault = oCountry.GetCountry(p_sLang);
				break;
			}
		}
		return p_sDefault;
	}
	
	public static Country GetCountryById(String p_sCountryID, Context p_objContext)
	{
		if (m_objInstance == null)
		{
			m_objInstance = new Countries();
			m_objInstance.Init(p_objContext);
		}

		for (Country oCountry : m_objInstance.m_objList)
		{
			if (oCountry.ID().equals(p_sCountryID))
			{
				return oCountry;
			}
		}

		// Returns null when no country has that id.
		return null;
	}
}

/*
 * One country row: its id, its market code and its names in eight languages, keyed by two-letter
 * codes. GetCountry returns a name and also remembers it as the current description.
 * GetDescription and compareTo read that description, so sorting follows the last language asked
 * for on each country.
 */
package com.lorriza.apph.entities;

import android.database.Cursor;

import java.util.Hashtable;

public class Country  implements Comparable<Country>
{
	protected String						m_sDescription;
	
	protected String						m_sID;
	
	protected String						m_sMarket;
	
	protected Hashtable<String, String>		m_colDescriptions;
	
	public String ID()
	{
		return m_sID;
	}
	
	public String Market()
	{
		return m_sMarket;
	}
		
	public String GetCountry(String p_sLang)
	{
		// An unknown language code makes Hashtable.get return null, and that null is stored as the
		// description.
		m_sDescription = m_colDescriptions.get(p_sLang);
		return m_colDescriptions.get(p_sLang);
	}
	
	public String GetDescription()
	{
		// Falls back to the English name when the description is empty, as it is right after Load.
		return (m_sDescription.length() > 0 ? m_sDescription : m_colDescriptions.get("en"));
	}
	
    public void Load(Cursor p_objCursor)
    {
    	m_sDescription	= "";
    	m_sID			= p_objCursor.getString(p_objCursor.getColumnIndex("country_id"));
    	m_sMarket		= p_objCursor.getString(p_objCursor.getColumnIndex("country_mk"));
    	
    	// Hashtable does not accept null values, so a NULL name column makes the matching put
    	// throw.
    	m_colDescriptions = new Hashtable<String, String>();
    	m_colDescriptions.put("it", p_objCursor.getString(p_objCursor.getColumnIndex("country_it")));
    	m_colDescriptions.put("en", p_objCursor.getString(p_objCursor.getColumnIndex("country_en")));
    	m_colDescriptions.put("fr", p_objCursor.getString(p_objCursor.getColumnIndex("country_fr")));
    	m_colDescriptions.put("de", p_objCursor.getString(p_objCursor.getColumnIndex("country_de")));
    	m_colDescriptions.put("es", p_objCursor.getString(p_objCursor.getColumnIndex("country_es")));
    	m_colDescriptions.put("zh", p_objCursor.getString(p_objCursor.getColumnIndex("country_zh")));
    	m_colDescriptions.put("ja", p_objCursor.getString(p_objCursor.getColumnIndex("country_ja")));
    	m_colDescriptions.put("ko", p_objCursor.getString(p_objCursor.getColumnIndex("country_ko")));
    }
    
    @Override
    public int compareTo(Country ctry) 
    {
    	// Compares the other country's description with this one, reversing natural order, so a
    	// sort puts descriptions in descending order.
    	return (ctry.m_sDescription).compareTo(m_sDescription);
    }
}

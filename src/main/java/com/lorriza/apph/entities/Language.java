package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;

import java.util.Collection;
import java.util.Hashtable;

/**
 * The Class Language.
 */
public class Language {

	/** The m_col list. */
	protected Hashtable<String, String> 	m_colList;
	
	/** The m_obj context. */
	protected Context	m_objContext;
	
	/** The m_obj instance. */
	protected static Language 	m_objInstance = null;
	
	/**
	 * Instantiates a new language.
	 */
	protected Language(){
		
	}
	
	/**
	 * Inits the.
	 *
	 * @param ctx the ctx
	 */
	protected void Init(final Context ctx){
		
		m_objContext	= ctx;
		m_colList			= new Hashtable<String, String>();
		
		Cursor c 				= GlobalSQLiteDB.Instance(m_objContext).fetchLanguages();
		if(c.moveToFirst())
			do{
				// Hashtable throws on a null key or label. A repeated lang_short keeps the last
				// label read.
				m_colList.put(c.getString(c.getColumnIndex("lang_short")), 
						c.getString(c.getColumnIndex("lang_label")));
			}while(c.moveToNext());
		
		c.close();
	}
	
	/**
	 * Gets the countries.
	 *
	 * @param ctx the ctx
	 * @return the countries
	 */
	public static Collection<String> GetCountries(final Context ctx){
		if(m_objInstance == null){
			m_objInstance = new Language();
			m_objInstance.Init(ctx);
		}
		return m_objInstance.m_colList.values();
		
	}
	
	/**
	 * Gets the language.
	 *
	 * @param lang the lang
	 * @param ctx the ctx
	 * @return the language
	 */
	public static String GetLanguage(final String lang, final Context ctx){
		if(m_objInstance == null){
			m_objInstance = new Language();
			m_objInstance.Init(ctx);
		}
		// The key is upper-cased, so stored lang_short values must be upper case to match. An
		// unknown code returns null and a null lang throws.
		return m_objInstance.m_colList.get(lang.toUpperCase());
		
	}
}

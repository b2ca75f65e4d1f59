/*
 * Loads paragraph rows from a publication's own database into an ordered map keyed by the par_ord
 * column. Load fills it from a search by topic and Result from the search index for a parent
 * paragraph. Both map each row to one Paragraph in the same way.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.CustomPubSQLiteDB;

import java.util.Collection;
import java.util.LinkedHashMap;

public class Search {
	
	/**
	 * LinkedHashMap keeps insertion order. A repeated par_ord replaces the earlier Paragraph but
	 * keeps its original position.
	 */
	protected LinkedHashMap<Integer, Paragraph> m_colResults;
	
	protected Search()
	{
		m_colResults = new LinkedHashMap<Integer, Paragraph>();
	}
	
	public static Search Load(Context ctx, String pubID, String topic)
	{
		Search result = new Search();
		
		Cursor c = CustomPubSQLiteDB.Instance(ctx, pubID).GetSearchResult(topic);
		
		if(c.moveToFirst())
		{
			do
			{
				Paragraph par = new Paragraph();
				
				par.ID = c.getString(c.getColumnIndex("par_id"));
				par.Parent = c.getString(c.getColumnIndex("par_parent"));
				par.Label = c.getString(c.getColumnIndex("par_label"));
				String ctype = c.getString(c.getColumnIndex("par_content_type"));
				
				// Only "LIST" and "GRID" set Contenttype; any other value leaves the Paragraph's
				// default. A null column throws a NullPointerException at equals.
				if(ctype.equals("LIST"))
					par.Contenttype = Paragraph.ContentType.LIST;
				if(ctype.equals("GRID"))
					par.Contenttype = Paragraph.ContentType.GRID;
				
				par.ContentID = (c.getString(c.getColumnIndex("par_content_id")));
				par.Order = (c.getInt(c.getColumnIndex("par_ord")));
				
				result.m_colResults.put(par.Order, par);
			}
			while(c.moveToNext());
		}
		
		c.close();
		return result;
		
	}
	
	/**
	 * Returns the map's live values view, so it reflects later puts.
	 */
	public Collection<Paragraph> GetParagraphs()
	{
		return m_colResults.values();
	}
	
	/**
	 * Scans every result and keeps the last match, so with duplicate IDs the latest one in order
	 * wins. With no match it returns a new empty Paragraph.
	 */
	public Paragraph getParagraphById(String parID)
	{
		Paragraph result = new Paragraph();
		for(Paragraph par : m_colResults.values())
		{
			if(par.ID == null ? parID == null : par.ID.equals(parID))
				result = par;
		}
		
		return result;
	}
	public static Search Result(Context ctx, String pubID, String parParent)
	{
		Search result = new Search();
				
		Cursor c = CustomPubSQLiteDB.Instance(ctx, pubID).GetSearchedParagraphByIndex(parParent);
		
		if(c.moveToFirst())
		{
			do
			{
				Paragraph par = new Paragraph();
				
				par.ID = c.getString(c.getColumnIndex("par_id"));
				par.Parent = c.getString(c.getColumnIndex("par_parent"));
				par.Label = c.getString(c.getColumnIndex("par_label"));
				String ctype = c.getString(c.getColumnIndex("par_content_type"));
				
				if(ctype.equals("LIST"))
					par.Contenttype = Paragraph.ContentType.LIST;
				if(ctype.equals("GRID"))
					par.Contenttype = Paragraph.ContentType.GRID;
				
				par.ContentID = (c.getString(c.getColumnIndex("par_content_id")));
				par.Order = (c.getInt(c.getColumnIndex("par_ord")));
				
				result.m_colResults.put(par.Order, par);
			}
			while(c.moveToNext());
		}
		
		c.close();
		return result;		
	}

}

/*
 * Builds the paragraphs under one parent from a publication's CustomPubSQLiteDB, keyed by
 * paragraph ID in cursor order. For each paragraph it also records how many child paragraphs it
 * has. getContentParagraph loads a single paragraph by ID without building a chapter.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.CustomPubSQLiteDB;

import java.util.Collection;
import java.util.LinkedHashMap;

public class Chapter
{
	protected LinkedHashMap<String, Paragraph>	m_colPars		= new LinkedHashMap<String, Paragraph>();

	protected Chapter()
	{
	}
	
	public static Chapter Load(Context p_objContext, String p_sParentID, String p_sPubID)
	{
		Chapter oChapter = new Chapter();
		
		Cursor c = CustomPubSQLiteDB.Instance(p_objContext, p_sPubID).GetParagraphByParent(p_sParentID, p_sPubID);
		if (c.moveToFirst())
		{
			do
			{
				Paragraph oPar = Paragraph.Load(c);
				
				// Children are counted by walking a second query that uses this paragraph's ID as
				// the parent, one step per row.
				int iParCount = 0;
		    	Cursor cd = CustomPubSQLiteDB.Instance(p_objContext, p_sPubID).GetParagraphByParent(oPar.ID, null);
		        if (cd.moveToFirst()) 
		        {
		            do
		            {
		            	iParCount++;
		            }
		            while (cd.moveToNext());
		        }
		        cd.close();
				oPar.ChildrenCount = iParCount;
				
				// A duplicate ID replaces the earlier paragraph but keeps its first position,
				// because a LinkedHashMap keeps the original insertion order on re-insert.
				oChapter.m_colPars.put(oPar.ID,  oPar);
			}
			while (c.moveToNext());
		}
		c.close();
		
		return oChapter;
	}
	
	public Collection<Paragraph> GetParagraphs()
	{
		return m_colPars.values();
	}
	
	public Paragraph	getParagraphById(String p_sID)
	{
		return m_colPars.get(p_sID);
	}
	
	public static Paragraph	getContentParagraph(Context p_objContext, String p_sPubID, String p_sParID)
	{
		// When no row matches, the result is this fresh default paragraph, not null.
		Paragraph oPar = new Paragraph();
		
		Cursor c = CustomPubSQLiteDB.Instance(p_objContext, p_sPubID).GetParagraphByID(p_sParID, p_sPubID);
		if (c.moveToFirst())
		{
			oPar = Paragraph.Load(c);
		}
		c.close();

		return oPar;
	}
}

package com.lorriza.apph.entities;

import android.database.Cursor;

import java.io.Serializable;

/**
 * The Class Paragraph.
 */
public class Paragraph implements Serializable {
	
	/** The serial version uid. */
	private static final long serialVersionUID = 2096818140032880005L;
	
	/** The Children count. */
	public int                 		ChildrenCount;
	
	/** The ID. */
	public String              		ID;
	
	/** The Icon. */
	public String              		Icon;
	
	/** The Language. */
	public String              		Language;
	
	/** The Parent. */
	public String              		Parent;
	
	/** The Label. */
	public String              		Label;
	
	/** The Content id. */
	public String              		ContentID;
	
	/** The Order. */
	public int                 		Order;
	
	/** The Level. */
	public int					Level;
	
	/** The Contenttype. */
	public ContentType         	Contenttype;
	
	/** The Type. */
	public ParagraphType       	Type;
	
	/**
	 * The Enum ParagraphType.
	 */
	public enum ParagraphType{
		
		/** The Concept. */
		CONCEPT,
		
		/** The Map. */
		MAP};
		
	/**
	 * The Enum ContentType.
	 */
	public enum ContentType{
		
		/** The List. */
		LIST,
		
		/** The Grid. */
		GRID};
	
	/**
	 * Load.
	 *
	 * @param c the c
	 * @return the paragraph
	 */
	public static Paragraph Load(final Cursor c){
		// Loads a full row. ChildrenCount is never set here, so it stays 0.
		Paragraph  	par   		= new Paragraph();
		
		// A column missing from the cursor makes getColumnIndex return -1, and reading index -1
		// throws.
		par.ID    = c.getString(c.getColumnIndex("par_id"));
		par.Parent = c.getString(c.getColumnIndex("par_parent"));
		par.Label  = c.getString(c.getColumnIndex("par_label"));
		par.Icon  = c.getString(c.getColumnIndex("par_icon"));
		String ctype  = c.getString(c.getColumnIndex("par_content_type"));
		// Any value other than LIST or GRID leaves Contenttype null, and a null column value
		// throws.
		if(ctype.equals("LIST"))
			par.Contenttype = ContentType.LIST;
		if(ctype.equals("GRID"))
			par.Contenttype = ContentType.GRID;
		par.ContentID  = c.getString(c.getColumnIndex("par_content_id"));
		par.Language  = c.getString(c.getColumnIndex("par_lingua"));
		par.Order = c.getInt(c.getColumnIndex("par_ord"));
		String ptype  = c.getString(c.getColumnIndex("par_type"));
		// Likewise Type stays null unless par_type is MAP or CONCEPT.
		if(ptype.equals("MAP"))
			par.Type = ParagraphType.MAP;
		if(ptype.equals("CONCEPT"))
			par.Type = ParagraphType.CONCEPT;
		par.Level = c.getInt(c.getColumnIndex("par_livello"));
		
		return par;
	}
	
	/**
	 * Search result load.
	 *
	 * @param c the c
	 * @return the paragraph
	 */
	public static Paragraph SearchResultLoad(final Cursor c){
		// Reads only a subset of columns. Icon, Language and Type stay null and Level 0 on search
		// results.
		Paragraph  	par   		= new Paragraph();
		
		par.ID    = c.getString(c.getColumnIndex("par_id"));
		par.Parent = c.getString(c.getColumnIndex("par_parent"));
		par.Label  = c.getString(c.getColumnIndex("par_label"));
		String ctype  = c.getString(c.getColumnIndex("par_content_type"));
		if(ctype.equals("LIST"))
			par.Contenttype = ContentType.LIST;
		if(ctype.equals("GRID"))
			par.Contenttype = ContentType.GRID;
		par.ContentID  = c.getString(c.getColumnIndex("par_content_id"));
		par.Order = c.getInt(c.getColumnIndex("par_ord"));
		
		return par;
		
	}
	
}

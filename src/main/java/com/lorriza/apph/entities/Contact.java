/*
 * One contact entry from a country's customer-care row. Load reads the ISO code and then, into the
 * value, the one column that matches the chosen type.
 */
package com.lorriza.apph.entities;

import android.database.Cursor;

public class Contact
{
	/**
	 * The type picks the column: ContactPhone reads cc_phone, ContactMail cc_mail, AssistanceFree
	 * cc_ra_green, and AssistanceToll cc_ra_payment.
	 */
	public enum ContactType
	{
		ContactPhone,
		ContactMail,
		AssistanceFree,
		AssistanceToll
	}

	protected ContactType		m_eType;
	
	protected String	m_sValue;
	
	protected String	m_sLabel;
	
	protected String	m_sISO;
	
	public String Value()
	{
		return m_sValue;
	}

	public String Label()
	{
		return m_sLabel;
	}
	
	public String ISO()
	{
		return m_sISO;
	}
	
	public ContactType Type()
	{
		return m_eType;
	}
	
    public void Load(Cursor p_objCursor, ContactType p_eType)
    {
    	m_eType	= p_eType;
		m_sISO	= p_objCursor.getString(p_objCursor.getColumnIndex("cc_country_iso"));
    	
    	// Only the phone case sets the label, to empty text; the other types leave it unchanged,
    	// which is null for a new Contact.
    	switch (p_eType)
    	{
    		case ContactPhone:
        		m_sValue	= p_objCursor.getString(p_objCursor.getColumnIndex("cc_phone"));
        		m_sLabel	= "";
    			break;
    			
    		case ContactMail:
        		m_sValue	= p_objCursor.getString(p_objCursor.getColumnIndex("cc_mail"));
    			break;
    			
    		case AssistanceFree:
        		m_sValue	= p_objCursor.getString(p_objCursor.getColumnIndex("cc_ra_green"));
    			break;

    		case AssistanceToll:
        		m_sValue	= p_objCursor.getString(p_objCursor.getColumnIndex("cc_ra_payment"));
    			break;

    		default:
    			break;
    	}
    }
}

/*
 * Builds a list of Contact entries from GlobalSQLiteDB customer-care rows, four per row, in the
 * order phone, mail, free assistance, toll assistance. FetchType picks the query and the filter.
 * ID looks rows up by key with fetchCustomerCare, and both code modes use fetchCustomerCareByISO.
 * If an exception occurs, the list keeps whatever was added before it. GetContactsByType then
 * picks the entries of one type.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;

import java.util.ArrayList;
import java.util.List;

public final class Contacts 
{
	/**
	 * Go by the code, not the names: CodeSkipNo adds every entry, including those whose value is
	 * "NO", while Code and ID drop them.
	 */
	public enum FetchType
	{
		ID,
		Code,
		CodeSkipNo
	}
	
	/**
	 * The context is used only by the queries run in the constructor.
	 */
	protected Context				m_objContext;
	protected List<Contact> 		m_objList;

	public Contacts(Context p_objContext, String p_sKey, Contacts.FetchType p_eType)
	{
		m_objContext = p_objContext;
		m_objList = new ArrayList<Contact>();
		// Any exception ends the build silently, and the list keeps the contacts added up to that
		// point.
		try
		{
			switch (p_eType)
			{
				case CodeSkipNo:
			        Cursor cc2 = GlobalSQLiteDB.Instance(m_objContext).fetchCustomerCareByISO(p_sKey);
			        if (cc2.moveToFirst()) 
			        {
			            do 
			            {
		            		// Four separate Contact objects are read from the same row, one per
		            		// type, so each row adds up to four entries.
		            		Contact oContact = new Contact();
			            	oContact.Load(cc2, Contact.ContactType.ContactPhone);
			                m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc2, Contact.ContactType.ContactMail);
			                m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc2, Contact.ContactType.AssistanceFree);
			                m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc2, Contact.ContactType.AssistanceToll);
			                m_objList.add(oContact);
			            } 
			        	while (cc2.moveToNext());
			        }
			        cc2.close();
					break;
	
				case Code:
			        Cursor cc2P = GlobalSQLiteDB.Instance(m_objContext).fetchCustomerCareByISO(p_sKey);
			        if (cc2P.moveToFirst()) 
			        {
			            do 
			            {
		            		Contact oContact = new Contact();
			            	oContact.Load(cc2P, Contact.ContactType.ContactPhone);
			                // Only an exact, case-sensitive value of "NO" is dropped.
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc2P, Contact.ContactType.ContactMail);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc2P, Contact.ContactType.AssistanceFree);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc2P, Contact.ContactType.AssistanceToll);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			            } 
			        	while (cc2P.moveToNext());
			        }
			        cc2P.close();
					break;
	
				case ID:
			        // In ID mode the key is passed as a customer-care id instead of an ISO code.
			        Cursor cc = GlobalSQLiteDB.Instance(m_objContext).fetchCustomerCare(p_sKey);
			        if (cc.moveToFirst()) 
			        {
			            do 
			            {
		            		Contact oContact = new Contact();
			            	oContact.Load(cc, Contact.ContactType.ContactPhone);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc, Contact.ContactType.ContactMail);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc, Contact.ContactType.AssistanceFree);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			                
		            		oContact = new Contact();
			            	oContact.Load(cc, Contact.ContactType.AssistanceToll);
			                if (!oContact.Value().equals("NO")) m_objList.add(oContact);
			            } 
			        	while (cc.moveToNext());
			        }
			        cc.close();
					break;
			}			
		}
		catch(Exception objEx)
		{
			
		}
    }

    /**
     * Returns a new list in stored order, which is empty when nothing matches the type.
     */
    public List<Contact> GetContactsByType(Context p_objContext, Contact.ContactType p_eType)
    {
        ArrayList<Contact> aList = new ArrayList<Contact>();

        for (Contact objEl : m_objList)
        {
        	if (objEl.Type().equals(p_eType))
        	{
        		aList.add(objEl);
        	}
        }

        return aList;
    }
}

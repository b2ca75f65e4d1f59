package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Dealers.
 */
public class Dealers {

	/** The m_col dealers. */
	protected List<Dealer>	m_objList, m_colService, m_colDealers;
	
	/** The m_obj context. */
	protected Context	m_objContext;
	
	/** The m_obj instance. */
	protected static Dealers 	m_objInstance = null;
	
	/**
	 * Instantiates a new dealers.
	 */
	protected Dealers(){
		
	}
	
	/**
	 * Inits the.
	 *
	 * @param ctx the ctx
	 */
	protected void Init(final Context ctx){
		
		m_objContext	= ctx;
		m_objList	= new ArrayList<Dealer>();
		m_colService	= new ArrayList<Dealer>();
		m_colDealers	= new ArrayList<Dealer>();
		
		Cursor c 			= GlobalSQLiteDB.Instance(m_objContext).fetchDealers();
		Dealer 	item;
		
		if(c.moveToFirst())
			do{
				item = Dealer.Load(c);
				m_objList.add(item);
				// A dealer with both flags lands in both lists as the same object.
				if(item.Service)
					m_colService.add(item);
				if(item.Dealership)
					m_colDealers.add(item);
			}while(c.moveToNext());
		
		c.close();
	}
	
	/**
	 * Gets the dealers.
	 *
	 * @param selection the selection
	 * @param ctx the ctx
	 * @return the dealers
	 */
	public static List<Dealer> GetDealers(final User.Selection selection, final Context ctx){
		// The instance is built once from the first context passed in. Later calls ignore ctx and
		// never reload from the database.
		if(m_objInstance == null){
			m_objInstance = new Dealers();
			m_objInstance.Init(ctx);
		}
		List<Dealer> out;
		switch(selection){
		case Service:
			out = m_objInstance.m_colService;
			break;
		case Dealer:
			out = m_objInstance.m_colDealers;
			break;
		default:
			out = m_objInstance.m_objList;
			break;
		}
		// The internal lists are returned, so caller changes show in later calls. Any selection
		// other than Service or Dealer gets all dealers.
		return out;
	}
	
}

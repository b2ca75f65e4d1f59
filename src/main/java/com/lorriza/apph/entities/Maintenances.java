package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.SQLite.UserSQLiteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Maintenances.
 */
public class Maintenances {

	public static void StoreRow(final Context ctx, final int carID, final String[] row){
		// row needs at least 13 entries. The last field is always stored empty.
		UserSQLiteDB.Instance(ctx).AddMaintenanceItem(carID, row[0], row[1], row[2],
						row[3], row[4], row[5],
						row[6], row[7], row[8],
						row[9], row[10], row[11],
						row[12], "");
	}
	
	/**
	 * Gets the maintenances list.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 * @param all the all
	 * @return the maintenances list
	 */
	public static List<Maintenance> GetMaintenancesList(final Context ctx, final int carID, final boolean all){
		List<Maintenance> colItems = new ArrayList<Maintenance>();
		
		Cursor c;
		// when not listing all, the last executed maintenance comes first
		if(!all)
			try{
				c = UserSQLiteDB.Instance(ctx).GetExecutedMaintenances(carID);
				int oldSigla = 0;
				Maintenance main = new Maintenance();
				if(c.moveToLast()){
					// If a row precedes the last, it is read and the cursor steps back to the last
					// row. Both branches end on the last row, and only that row feeds the added
					// item.
					if(c.moveToPrevious()){
						main = new Maintenance();
						main.Years 				= 	GetMaintenanceYears(c.getInt(c.getColumnIndex("m_mesi")),
								c.getString(c.getColumnIndex("m_main_pub_id")));
		
						main.Sigla		 		= c.getInt(c.getColumnIndex("m_sigla"));
						if(c.getString(c.getColumnIndex("m_done")).equals("Y"))
							main.Executed = true;
						else
							main.Executed = false;
		
						if(main.Sigla != oldSigla){
							if (main.Years != 0)
								oldSigla = main.Sigla;
						}
						c.moveToNext();
						oldSigla = main.Sigla;
					}
					else
						c.moveToLast();
		
					main = new Maintenance();
		
					int diz_id = c.getInt(c.getColumnIndex("m_sigla_diz_id"));
					Cursor d = GlobalSQLiteDB.Instance(ctx).GetMaintenanceDiz(String.valueOf(diz_id));
					String descr;
					if(d.moveToFirst())
						descr 	= d.getString(2);
					else
						descr = "";
		
					d.close();
		
					// An empty local description falls back to the English one. A missing English
					// row keeps it empty.
					if(descr.equals("")){
						d = GlobalSQLiteDB.Instance(ctx).GetEngMaintenanceDiz(String.valueOf(diz_id));
						if(d.moveToFirst())
							descr 	= d.getString(2);
						d.close();
					}
		
					main.Title 		= descr;
					main.UM			= User.Instance(ctx).DistanceUM();
					main.Km 		= c.getInt(c.getColumnIndex("m_km"));
					main.Sigla		= c.getInt(c.getColumnIndex("m_sigla"));
					main.Years 		= 	GetMaintenanceYears(c.getInt(c.getColumnIndex("m_mesi")),
							c.getString(c.getColumnIndex("m_main_pub_id")));
		
					if(main.Years != 0)
						oldSigla = main.Sigla;
		
					if(c.getString(c.getColumnIndex("m_done")).equals("Y"))
						main.Executed = true;
					else
						main.Executed = false;
		
					colItems.add(main);
				}
					
				c.close();
			}
			catch(Exception e){
				
			}
		// Failures in the block above are swallowed, and the full list below is still read.
		try{
			c = UserSQLiteDB.Instance(ctx).GetMaintenancesList(carID, all);
			
			if(c.moveToFirst())
				do{
					
					int diz_id = c.getInt(c.getColumnIndex("m_sigla_diz_id"));
	
					Cursor d = GlobalSQLiteDB.Instance(ctx).GetMaintenanceDiz(String.valueOf(diz_id));
					String descr;
					if(d.moveToFirst())
						descr 	= d.getString(2);
					else
						descr = "";
	
					Maintenance main = new Maintenance();
					main.Title 		= descr;
					main.UM			= User.Instance(ctx).DistanceUM();
					main.Km 		= c.getInt(c.getColumnIndex("m_km"));
					int mesi 		= GetMaintenanceYears(c.getInt(c.getColumnIndex("m_mesi")),
							c.getString(c.getColumnIndex("m_main_pub_id")));
					main.Years 		= mesi;
					main.Sigla		= c.getInt(c.getColumnIndex("m_sigla"));
	
					if(c.getString(c.getColumnIndex("m_done")).equals("Y"))
						main.Executed = true;
					else
						main.Executed = false;
	
					colItems.add(main);
					d.close();
	
				}while(c.moveToNext());
			
			c.close();
		}
		catch(Exception ex){
			// Any failure ends the loop early, and items collected so far are still returned.
			Log.d(ex.toString(), "");
		}
		return colItems;
	}

	/**
	 * Count maintenances.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 * @return the int
	 */
	public static int CountMaintenances(final Context ctx, final int carID){
		int result = 0;
		Cursor c = UserSQLiteDB.Instance(ctx).GetMaintenancesCount(carID);
		
		if(c.moveToFirst())
			result = c.getInt(0);
		c.close();
		return result;
	}
	
	/**
	 * Count diz maintenances.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 * @return the int
	 */
	public static int CountDizMaintenances(final Context ctx, final int carID){
		int result = 0;
		Cursor c = GlobalSQLiteDB.Instance(ctx).GetMaintenancesDizCount(carID);
		if(c.moveToFirst())
			result = c.getInt(0);
		c.close();
		return result;
	}
	
	/**
	 * Clear.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 */
	public static void Clear(final Context ctx, final int carID){
		UserSQLiteDB.Instance(ctx).DeleteMaintenances(carID);
	}
	
	/**
	 * Gets the operations by type.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 * @param siglaId the sigla id
	 * @param type the type
	 * @return the operations by type
	 */
	public static List<Operation> GetOperationsByType(final Context ctx, final int carID, final int siglaId, final String type){
		List<Operation> colItems = new ArrayList<Operation>();
		Cursor c = UserSQLiteDB.Instance(ctx).GetOperationsByType(carID, siglaId, type);
		if(c.moveToFirst())
		do{
			Operation oper = Operation.Load(ctx, c);
			colItems.add(oper);
		}while(c.moveToNext());
		
		c.close();
		
		return colItems;
	}
	
	public static void StoreDiz(final Context ctx, final String[] row){
		String[] rowout = new String[9];
		String item;
		int index = 0;
		// An empty piece, or more than nine quoted pieces, throws and is swallowed, so nothing is
		// stored. Fewer than nine pieces leave the rest null.
		try{
		// Parentheses are stripped and the text is split on "',". Only trimmed pieces opening with
		// a quote are kept, minus that quote, so "('x','y'," yields x and y.
		String[] items = row[2].replace("(", "").replace(")", "").split("',");
		for(String s : items){
			item = s.trim();
			if(item.charAt(0) == '\''){
				item = item.substring(1);
				// A piece that was just '' leaves a single quote here and is stored as empty text.
				if(item.length() == 1 && item.charAt(0) == '\'')
					item = "";
				rowout[index] = item;
				index++;
			}
		}
		
		GlobalSQLiteDB.Instance(ctx).AddMaintenanceDizItem(ctx, rowout);
		}
		catch(Exception e){
			
		}
	}
	
	//----------------- Internal functions ---------
	
	/**
	 * Gets the maintenance years.
	 *
	 * @param mesi the mesi
	 * @param GUID the gUID
	 * @return the maintenance years
	 */
	protected static int GetMaintenanceYears(int mesi, String GUID){
		// Only these two ids override the m_mesi value, with 2 and 1. Every other id returns it
		// unchanged, and a null id throws.
		if(GUID.equals("GUID-F756EDB7-7FD5-4F3D-A40D-1489814DB56F:1"))
			mesi = 2;
		else if(GUID.equals("GUID-3A2C8FFF-2FD1-41DE-87A8-C877321216AB:3"))
			mesi = 1;
		return mesi;
	}
	
}

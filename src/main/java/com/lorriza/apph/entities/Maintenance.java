package com.lorriza.apph.entities;

import android.content.Context;

import com.lorriza.apph.R;
import com.lorriza.apph.SQLite.UserSQLiteDB;

/**
 * The Class Maintenance.
 */
public class Maintenance {

	/** The Title. */
	public String 	Title;
	
	/** The UM. */
	public String 	UM;
	
	/** The Km. */
	public int 		Km;
	
	/** The Years. */
	public int 		Years;
	
	/** The Sigla. */
	public int 		Sigla;
	
	/** The Executed. */
	public boolean 	Executed;
	
	/**
	 * Subtitle.
	 *
	 * @param ctx the ctx
	 * @return the string
	 */
	public String Subtitle(final Context ctx){
		// 20000 Km are 12500 Mi; multiplying first keeps integer division exact enough, so
		// 15000 Km gives 9375 Mi.
		String result = (UM.equals("Mi")) ? String.valueOf(Km*12500/20000) : String.valueOf(Km); 
		// Every "2" in the two-year text is replaced by Years, so Years = 3 shows the same text
		// with 3.
		return result + " " + UM + " / "  + ((Years == 1) ? ctx.getString(R.string.EVERY_1_YEARS) : ctx.getString(R.string.EVERY_2_YEARS).replace("2", String.valueOf(Years)));
	}
	
	/**
	 * Execute.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 */
	public void Execute(final Context ctx, final int carID){
		UserSQLiteDB.Instance(ctx).SetMaintenanceDone(carID, Sigla, true);
		Executed = true;
	}
	
	/**
	 * Abort.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 */
	public void Abort(final Context ctx, final int carID){
		UserSQLiteDB.Instance(ctx).SetMaintenanceDone(carID, Sigla, false);
		Executed = false;
	}

}

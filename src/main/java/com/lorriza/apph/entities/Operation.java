package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.SQLite.UserSQLiteDB;

/**
 * The Class Operation.
 */
public class Operation {

	/** The Title. */
	public String Title;
	
	/** The Note. */
	public String Note;

	/** The Type. */
	public String Type;
	
	/** The Optional. */
	public boolean Optional;

	/** The Order. */
	public int Order;

	/** The Executed. */
	public boolean Executed;

	/** The Title_id. */
	protected int Title_id;

	/** The Note_id. */
	protected int Note_id;

	/** The Main_id. */
	protected int Main_id;
	
	/**
	 * Load.
	 *
	 * @param ctx the ctx
	 * @param c the c
	 * @return the operation
	 */
	public static Operation Load(final Context ctx, final Cursor c){

		Operation oper =new Operation();

		oper.Title_id = c.getInt(c.getColumnIndex("m_operation_diz_id"));
		oper.Note_id = c.getInt(c.getColumnIndex("m_note_diz_id"));
		oper.Main_id = c.getInt(c.getColumnIndex("m_sigla"));
		oper.Order =c.getInt(c.getColumnIndex("m_ord"));
		// Only an exact "Y" counts as true, and a null value throws.
		if(c.getString(c.getColumnIndex("m_optional")).equals("Y"))
			oper.Optional = true;
		else
			oper.Optional = false;
		oper.Type = c.getString(c.getColumnIndex("m_tipo"));

		if(c.getString(c.getColumnIndex("m_done")).equals("Y"))
			oper.Executed = true;
		else
			oper.Executed = false;

		// Title and note text both come from the third column of the description table. A missing
		// row gives empty text.
		Cursor d = GlobalSQLiteDB.Instance(ctx).GetMaintenanceDiz(String.valueOf(oper.Title_id));
		if(d.moveToFirst())
			oper.Title = d.getString(2);
		else
			oper.Title = "";

		d.close();

		d = GlobalSQLiteDB.Instance(ctx).GetMaintenanceDiz(String.valueOf(oper.Note_id));
		if(d.moveToFirst())
			oper.Note = d.getString(2);
		else
			oper.Note = "";

		d.close();

		return oper;
	}

	/**
	 * Execute.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 */
	public void Execute(final Context ctx, final int carID){
		// The database write comes first, so if it throws, Executed keeps its old value. The row
		// is chosen by car, Main_id (m_sigla) and Order (m_ord).
		UserSQLiteDB.Instance(ctx).SetOperationDone(carID, Main_id, Order, true);
		Executed = true;
	}

	/**
	 * Abort.
	 *
	 * @param ctx the ctx
	 * @param carID the car id
	 */
	public void Abort(final Context ctx, final int carID){
		UserSQLiteDB.Instance(ctx).SetOperationDone(carID, Main_id, Order, false);
		Executed = false;
	}
}

package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorriza.apph.R;
import com.lorriza.apph.SQLite.GlobalSQLiteDB;

/**
 * The Class Dealer.
 */
public class Dealer {

	/** The Dealership. */
	public Boolean 	Dealership = false;
	
	/** The Service. */
	public Boolean 	Service = false;;
	
	/** The Code. */
	public String 	Code;
	
	/** The Master code. */
	public String 	MasterCode;
	
	/** The Name. */
	public String 	Name;
	
	/** The Trading name. */
	public String 	TradingName;
	
	/** The Address. */
	protected String 	Address;
	
	/** The Country. */
	public String 	Country;
	
	/** The Cap. */
	public String 	CAP;
	
	/** The City. */
	public String 	City;
	
	/** The Phone. */
	public String 	Phone;
	
	/** The Email. */
	public String 	Email;
	
	/** The Fax. */
	public String 	Fax;
	
	/** The Longitude. */
	public Double 	Longitude;
	
	/** The Latitude. */
	public Double 	Latitude;
	
	/**
	 * The Enum DealerType.
	 */
	public enum DealerType{
		Dealer, SubDealer, Service, All
	}
	
	/**
	 * The Enum BitmapTarget.
	 */
	public enum BitmapTarget{
		List, Map, Details
	}

	/**
	 * Instantiates a new dealer.
	 */
	protected Dealer(){
		
	}
	
	/**
	 * Gets the address.
	 *
	 * @return the address
	 */
	public String GetAddress(){
		// Null parts are concatenated as the text "null".
		return Address + " - " + CAP + " - " + City;
	}
	
	/**
	 * Gets the dealer.
	 *
	 * @param code the code
	 * @return the dealer
	 */
	public static Dealer Get(String code){
		return GlobalSQLiteDB.Instance(null).GetDealer(code);
	}
	
	/**
	 * Distance.
	 *
	 * @param currentLong the current long
	 * @param currentLat the current lat
	 * @return the double
	 */
	public Double Distance(double currentLong, double currentLat){
		// Longitude is passed before latitude. A null Longitude or Latitude throws when unboxed.
		return Utils.GetDistance(currentLong, currentLat, Longitude, Latitude);
	}
	
	/**
	 * Load.
	 *
	 * @param c the c
	 * @return the dealer
	 */
	public static Dealer Load(Cursor c){
		Dealer dealer	= new Dealer();
		
		// On a closed cursor the dealer comes back with null fields and both flags false.
		if(!c.isClosed()){
			dealer.Code			= c.getString(c.getColumnIndex("d_dealership_code"));
			dealer.MasterCode	= c.getString(c.getColumnIndex("d_master_code"));
			dealer.Name			= c.getString(c.getColumnIndex("d_name"));
			dealer.TradingName	= c.getString(c.getColumnIndex("d_trading_name"));
			dealer.Address		= c.getString(c.getColumnIndex("d_address"));
			dealer.Country		= c.getString(c.getColumnIndex("d_country"));
			dealer.CAP			= c.getString(c.getColumnIndex("d_cap"));
			dealer.City			= c.getString(c.getColumnIndex("d_city"));
			dealer.Phone		= c.getString(c.getColumnIndex("d_phone"));
			dealer.Email		= c.getString(c.getColumnIndex("d_mail"));
			dealer.Fax			= c.getString(c.getColumnIndex("d_fax"));
			dealer.Longitude	= c.getDouble(c.getColumnIndex("d_longitude"));
			dealer.Latitude		= c.getDouble(c.getColumnIndex("d_latitude"));
			
			// Only an exact "Y" sets a flag, and any other value leaves it false. A null column
			// value throws NullPointerException on equals.
			if(c.getString(c.getColumnIndex("d_dealership")).equals("Y"))
				dealer.Dealership = true;
			if(c.getString(c.getColumnIndex("d_service")).equals("Y"))
				dealer.Service = true;
		}
		
		return dealer;
	}
	
	/**
	 * Gets the bitmap.
	 *
	 * @param target the target
	 * @param ctx the ctx
	 * @return the bitmap
	 */
	public Bitmap getBitmap(final BitmapTarget target, final Context ctx) {
		Bitmap 	out; 
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, with no downscaling.
        opt.inSampleSize = 1;
        
		// Both flags give the All icon and Dealership alone gives the Dealer icon. Every other
		// case falls to the Service icon, including neither flag being set.
		if(Dealership)
			if(Service)
				out = BitmapFactory.decodeResource(ctx.getResources(), getScaledDrawable(target, DealerType.All) , opt);
			else
				out = BitmapFactory.decodeResource(ctx.getResources(), getScaledDrawable(target, DealerType.Dealer) , opt);
		else
			out = BitmapFactory.decodeResource(ctx.getResources(), getScaledDrawable(target, DealerType.Service) , opt);
				
		return out;
	}
	
	/**
	 * Gets the drawable.
	 *
	 * @param target the target
	 * @return the drawable
	 */
	public int getDrawable(final BitmapTarget target){
		// Same flag-to-type rule as getBitmap, returning the resource id instead of a decoded
		// bitmap.
		return (Dealership) ? ((Service) ? getScaledDrawable(target, DealerType.All) : getScaledDrawable(target, DealerType.Dealer)) : getScaledDrawable(target, DealerType.Service);
	}
	
	/**
	 * Gets the scaled drawable.
	 *
	 * @param target the target
	 * @param type the type
	 * @return the scaled drawable
	 */
	protected int getScaledDrawable(final BitmapTarget target, final DealerType type){
		// d_all is the result for any type without a case, such as SubDealer. Map picks the small
		// icon, while List and Details share the _big one.
		int out = R.drawable.d_all;
		
		switch(type){
		case Dealer:
			switch(target){
			case Map:
				out = R.drawable.d_dealer;
				break;
			case List:
			case Details:
				out = R.drawable.d_dealer_big;
				break;
			default:
				break;
			}
			break;
		case Service:
			switch(target){
			case Map:
				out = R.drawable.d_key;
				break;
			case List:
			case Details:
				out = R.drawable.d_key_big;
				break;
			default:
				break;
			}
			break;
		case All:
			switch(target){
			case Map:
				out = R.drawable.d_all;
				break;
			case List:
			case Details:
				out = R.drawable.d_all_big;
				break;
			default:
				break;
			}
			break;
		
		}
		
		return out;
	}

}

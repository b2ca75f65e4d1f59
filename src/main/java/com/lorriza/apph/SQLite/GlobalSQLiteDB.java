/*
 * Keeps one shared connection to imas_global_db.sqlite and reads reference data from it:
 * languages, country names per language, dealers, customer-care contacts, and two label
 * dictionaries whose rows are picked by an upper-case language code. The nested classes hold table
 * and column names, and several of them turn the device's default Locale language into a
 * country-name column, a position number or a dictionary code, falling back to English for
 * anything unlisted. Instance creates the connection lazily under lock, and Close releases it so
 * that the next Instance reopens it. AddMaintenanceDizItem is the only method here that writes.
 */
package com.lorriza.apph.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.entities.Dealer;
import com.lorriza.apph.entities.User;

import java.util.Locale;

public class GlobalSQLiteDB extends SQLiteDB
{
	public static final String DB_NAME = "imas_global_db.sqlite";
	private static final int DB_VERSION = 1;
	
	////////////////////////////// Table keys ////////////////////////
	public static class LanguageMetaData
	{
		public static final String TABLE = "lang";
		public static final String LANG_LABEL = "lang_label";
		public static final String LANG_SHORT = "lang_short";
	}
	public static class CountryMetaData
	{
		public static final String TABLE = "country";
		public static final String ID = "country_id";
		public static final String MARKET = "country_mk";
		public static final String COUNTRY_IT = "country_it";
		public static final String COUNTRY_EN = "country_en";
		public static final String COUNTRY_FR = "country_fr";
		public static final String COUNTRY_DE = "country_de";
		public static final String COUNTRY_ES = "country_es";
		public static final String COUNTRY_ZH = "country_zh";
		public static final String COUNTRY_JA = "country_ja";
		public static final String COUNTRY_KO = "country_ko";
		
		
		/**
		 * Reads the default Locale at call time, so a change of default language changes the
		 * result on the next call.
		 */
		public static String GetColumnByCurrentLang()
		{
			String lang = Locale.getDefault().getLanguage();
			return GetColumnByLang(lang);
		}
		
		/**
		 * Matches lower-case language codes exactly: it gives country_it, while en, pt or an
		 * upper-case IT all fall through to country_en.
		 */
		public static String GetColumnByLang(String lang)
		{
			if(lang.equals("it"))
			{
				return COUNTRY_IT;
			}
			else if(lang.equals("fr"))
			{
				return COUNTRY_FR;
			}
			else if(lang.equals("de"))
			{
				return COUNTRY_DE;
			}
			else if(lang.equals("es"))
			{
				return COUNTRY_ES;
			}
			else if(lang.equals("zh"))
			{
				return COUNTRY_ZH;
			}
			else if(lang.equals("ja"))
			{
				return COUNTRY_JA;
			}
			else if(lang.equals("ko"))
			{
				return COUNTRY_KO;
			}
			else // english and default 
			{
				return COUNTRY_EN;
			}
		}
		
		public static int GetColumnIndexByCurrentLang()
		{
			String lang = Locale.getDefault().getLanguage();
			return GetColumnIndexByLang(lang);
		}
		
		/**
		 * The numbers follow the declaration order of the COUNTRY_ language constants from IT to
		 * KO, counting from 1, so English is 2. This chain and GetColumnByLang are separate, and
		 * adding a language means updating both.
		 */
		public static int GetColumnIndexByLang(String lang)
		{
			if(lang.equals("it"))
			{
				return 1;
			}
			else if(lang.equals("fr"))
			{
				return 3;
			}
			else if(lang.equals("de"))
			{
				return 4;
			}
			else if(lang.equals("es"))
			{
				return 5;
			}
			else if(lang.equals("zh"))
			{
				return 6;
			}
			else if(lang.equals("ja"))
			{
				return 7;
			}
			else if(lang.equals("ko"))
			{
				return 8;
			}
			else // english and default
			{
				return 2;
			}
		}
	}	
	public static class DealerMetaData
	{
		public static final String TABLE = "dealer";
		public static final String MASTER = "d_master_code";
		public static final String CODE = "d_dealership_code";
		
		public static final String SERVICE = "d_service";
		public static final String DEALERSHIP = "d_dealership";
		
		public static final String NAME = "d_name";
		public static final String ADDRESS = "d_address";
		public static final String CAP = "d_cap";
		public static final String CITY = "d_city";
		public static final String COUNTRY = "d_country";
		public static final String PHONE = "d_phone";
		public static final String FAX = "d_fax";
		public static final String EMAIL = "d_mail";
		public static final String LATITUDE = "d_latitude";
		public static final String LONGITUDE = "d_longitude";
		
		public static final String TRADING_NAME = "d_trading_name";
	}
	public static class PubblicationDescMetaData
	{
		public static final String TABLE = "diz_pub_label";
		public static final String ID = "diz_id";
		public static final String LANG = "diz_lang";
		public static final String LABEL = "diz_label";
		
		/**
		 * Listed languages become their upper-case code, so de gives DE; everything else, English
		 * included, gives EN.
		 */
		public static String GetColumnByLang()
		{
			String lang = Locale.getDefault().getLanguage();
			// check if the lang is a supported language or not(english)
			if(lang.equals("it") || lang.equals("fr") || lang.equals("de") || lang.equals("es")
					|| lang.equals("zh") || lang.equals("ja") || lang.equals("ko"))
			{
				return lang.toUpperCase();
			}
			else // english and default 
			{
				return "EN";
			}
		}
	}
	public static class MaintenanceDizMetaData
	{
		public static final String TABLE = "diz_mnt_label";
		public static final String ID = "diz_id";
		public static final String LANG = "diz_lang";
		public static final String LABEL = "diz_label";
		
		/**
		 * Works like PubblicationDescMetaData.GetColumnByLang except that ko is not listed, so a
		 * Korean default locale gets EN here.
		 */
		public static String GetColumnByLang()
		{
			String lang = Locale.getDefault().getLanguage();
			// check if the lang is a supported language or not(english)
			if(lang.equals("it") || lang.equals("fr") || lang.equals("de") || lang.equals("es")
					|| lang.equals("zh") || lang.equals("ja"))
			{
				return lang.toUpperCase();
			}
			else // english and default 
			{
				return "EN";
			}
		}
	}
	public static class CountryHeaderMetaData
	{
		public static final String TABLE = "country_header";
		public static final String HEADER = "ch_header";		
	}
	public static class CustomerCareMetaData
	{
		public static final String TABLE = "customer_care";
		public static final String COUNTRY = "cc_country";
		public static final String LABEL = "cc_lang_label";
		public static final String COUNTRY_ISO = "cc_country_iso";
		public static final String ROAD_PHONE_FREE = "cc_ra_green";
		public static final String ROAD_PHONE_TOLL = "cc_ra_payment";
		public static final String CONTACT_PHONE = "cc_phone";
		public static final String CONTACT_MAIL = "cc_mail";
				
		
	}
	
	////////////////////////////// End table keys ////////////////////
	
	
	////////////////////////////// Singleton /////////////////////////
	protected static SQLiteDB m_objInstance = null;
	/**
	 * Guards only this class's instance; each database class declares its own lock and
	 * m_objInstance, so they do not block one another.
	 */
	protected static final Object lock = new Object();
	public static final GlobalSQLiteDB Instance(Context ctx)
	{
		synchronized (lock)
		{
			if (m_objInstance == null)
				m_objInstance = new GlobalSQLiteDB(ctx);
			return (GlobalSQLiteDB) m_objInstance;
		}
	}
	/**
	 * Closes the shared connection, so that the file can be replaced; the next Instance opens it
	 * again.
	 */
	public static final void Close()
	{
		synchronized (lock)
		{
			// The null check lets Close be called twice, and the reference is cleared either way,
			// so the next Instance builds a fresh object with a new helper.
			if (m_objInstance != null)
				m_objInstance.mDbHelper.close();
			m_objInstance = null;
		}
	}
	protected GlobalSQLiteDB(Context ctx)
	{
		// save the context
		mContext = ctx;
		// create a new db handler instance with the parameters
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
		// open the database connection
		open();
	}
	////////////////////////////// Singleton /////////////////////////
	
	
	////////////////////////////// Methods ///////////////////////////
	public Cursor fetchCountries()
	{
		// Rows are sorted by the country-name column of the current language, for example
		// country_fr on a French device.
		return mDb.query(CountryMetaData.TABLE, null, null, null, null, null, CountryMetaData.GetColumnByCurrentLang());
	}
	
	public Cursor fetchLanguages()
	{
		return mDb.query(LanguageMetaData.TABLE, null, null, null, null, null, null);
	}
	
	public Cursor fetchDealers()
	{
		return mDb.query(DealerMetaData.TABLE, null, null, null, null, null, null);
	}
	
	public Cursor GetLanguage(String lang)
	{
		// The argument is upper-cased before binding, so it and IT both match IT.
		return mDb.query(LanguageMetaData.TABLE, null, LanguageMetaData.LANG_SHORT + "=?", new String[] { lang.toUpperCase() }, null, null, null);
	}
	
	public Cursor GetCountryId(String descr, String lang)
	{
		// get the right column by the passed lang
		String field = CountryMetaData.GetColumnByLang(lang);
		// the description is bound as an argument so quotes in it are safe
		return mDb.query(CountryMetaData.TABLE, null, field + "=?", new String[] { String.valueOf(descr) }, null, null, null);
	}
	
	public Cursor GetDealers(User.Selection type)
	{
		String where = null;
		// All and any unlisted selection leave where null, which returns every dealer, while
		// Service and Dealer keep only rows whose flag column is Y. A null type throws at the
		// switch.
		switch (type)
		{
		case All: // Get all dealers
			where = null;
			break;
		case Service: // Get service dealers
			where = DealerMetaData.SERVICE + "='Y'";
			break;
		case Dealer: // Get sales dealers
			where = DealerMetaData.DEALERSHIP + "='Y'";
			break;
		default:
			break;
		}
		
		
		return mDb.query(DealerMetaData.TABLE, null, where, null, null, null, null);
	}
	
	public Dealer GetDealer(String code)
	{
		String where = DealerMetaData.CODE + "=?";
		Cursor c = mDb.query(DealerMetaData.TABLE, null, where, new String[] { String.valueOf(code) }, null, null, null);
		// The cursor is moved to its first row so that Dealer.Load reads the matching dealer.
		c.moveToFirst();
		return Dealer.Load(c);
	}
	
	public Cursor GetPubblicationDesc(String diz_id)
	{
		// The second bound value is the current language code, so on an Italian device the row
		// with diz_lang IT is selected; GetEngPubblicationDesc below fixes EN instead.
		return mDb.query(PubblicationDescMetaData.TABLE, null, PubblicationDescMetaData.ID + "=? and " + PubblicationDescMetaData.LANG + "=?", new String[] { String.valueOf(diz_id), PubblicationDescMetaData.GetColumnByLang() }, null, null, null);
	}
	
	public Cursor GetEngPubblicationDesc(String diz_id)
	{
		return mDb.query(PubblicationDescMetaData.TABLE, null, PubblicationDescMetaData.ID + "=? and " + PubblicationDescMetaData.LANG + "='EN'", new String[] { String.valueOf(diz_id) }, null, null, null);
	}
	
	public Cursor GetMaintenanceDiz(String diz_id)
	{
		return mDb.query(MaintenanceDizMetaData.TABLE, null, MaintenanceDizMetaData.ID + "=? and " + MaintenanceDizMetaData.LANG + "=?", new String[] { String.valueOf(diz_id), MaintenanceDizMetaData.GetColumnByLang() }, null, null, null);
	}
	
	public Cursor GetEngMaintenanceDiz(String diz_id)
	{
		return mDb.query(MaintenanceDizMetaData.TABLE, null, MaintenanceDizMetaData.ID + "=? and " + MaintenanceDizMetaData.LANG + "='EN'", new String[] { String.valueOf(diz_id) }, null, null, null);
	}
	
	public Cursor GetMaintenancesDizCount(int carID)
	{
		String[] cols = new String[1];
		// The single column is a count over the whole table, read from column 0 of the one
		// returned row.
		cols[0] = "COUNT (*)";
		return mDb.query(MaintenanceDizMetaData.TABLE, cols, null, null, null, null, null);
	}
	
	public Cursor GetExistsLang(String lang)
	{
		return mDb.query(CountryHeaderMetaData.TABLE, null, CountryHeaderMetaData.HEADER + "=?", new String[] { String.valueOf(lang) }, null, null, null);
	}
	
	public void AddMaintenanceDizItem(Context ctx, String[] row)
	{
		ContentValues v = new ContentValues();
		// row must hold at least three entries, taken in the order id, language, label; any
		// further entries are ignored.
		v.put(MaintenanceDizMetaData.ID, row[0]);
		v.put(MaintenanceDizMetaData.LANG, row[1]);
		v.put(MaintenanceDizMetaData.LABEL, row[2]);
		mDb.insert(MaintenanceDizMetaData.TABLE, null, v);
	}
	
	public Cursor fetchCustomerCare(String countryID)
	{
		
		return mDb.query(CustomerCareMetaData.TABLE, null, CustomerCareMetaData.COUNTRY + "=?", new String[] { String.valueOf(countryID) }, null, null, null);
	}
	
	
	public Cursor fetchCustomerCareByISO(String countryISO)
	{
		
		// Matches on cc_country_iso, where fetchCustomerCare above matches on cc_country.
		return mDb.query(CustomerCareMetaData.TABLE, null, CustomerCareMetaData.COUNTRY_ISO + "=?", new String[] { String.valueOf(countryISO) }, null, null, null);
	}
	
	////////////////////////////// Methods ///////////////////////////
}

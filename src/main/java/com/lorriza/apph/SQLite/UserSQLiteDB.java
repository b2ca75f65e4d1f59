/*
 * Keeps the app's local data in one SQLite database: a user profile, saved cars, the publications
 * attached to each car, each car's maintenance operations, an update-check record and a table
 * describing field layouts. The nested metadata classes hold the table and column names that every
 * query and update below builds on. Callers get the single shared object from Instance, which
 * creates it under a lock and opens the connection; all other methods then read or write through
 * the inherited mDb. Cars carry a selection flag that UpdateCar and SelectCar clear on every row
 * before setting it on one car. Publications are addressed by car id plus sigla or by code, and
 * maintenance rows by car id, sigla and order; text values placed inside where clauses pass
 * through escape first.
 */
package com.lorriza.apph.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorriza.apph.entities.Car;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclass of SQLiteDB that supplies the file name and version and adds query and update methods
 * for this schema; mContext, mDbHelper and mDb come from the parent.
 */
public class UserSQLiteDB extends SQLiteDB 
 {
     /**
      * File name given to DbHelper in the constructor.
      */
     public static final String DB_NAME = "imas_user_data_db.sqlite";
	/**
	 * Schema version given to DbHelper together with DB_NAME.
	 */
	private static final int DB_VERSION = 1;
	
	/**
	 * Columns of the profile table; UpdateUser inserts a row when the table is empty and otherwise
	 * rewrites every row, so in practice it holds one profile.
	 */
	public static class UsersMetaData
	{	
     	public static final String TABLE = "utente";
     	public static final String NOME = "u_nome";
     	public static final String COGNOME = "u_cognome";
     	public static final String CITTA = "u_citta";
     	public static final String EMAIL = "u_mail";
     	public static final String LANG_ID = "u_lang";
     	public static final String LANGUAGE = "u_lang_label";
     	public static final String COUNTRY_ID = "u_country_id";
     	public static final String COUNTRY = "u_country_label";
     	public static final String RANGE = "u_dealer_range";
     	public static final String DISTANCE_UM = "u_distance_um";
	}
	
	/**
	 * Columns of the table that lists each table's fields; GetTableStructure reads the rows of one
	 * table sorted by ORDINAL.
	 */
	public static class DBInfoMetaData
	{
     	public static final String TABLE = "db_info";
     	public static final String TABLE_NAME = "fld_table";
     	public static final String FIELD = "fld_name";
     	public static final String ORDINAL = "fld_ord";
     	public static final String TYPE = "fld_type";
     	public static final String DEFAULT = "fld_default";
	}
	
	/**
	 * Columns of the update-check table; RefreshUpdates only updates rows that already exist and
	 * never inserts one.
	 */
	public static class UpdatesCheckMetaData
	{
		public static final String TABLE = "update_check";
		public static final String CURR_VERSION = "global_db_curr_version";
		public static final String LAST_VERSION = "global_db_last_version";
		public static final String OBSOLETE = "global_db_obsolete";
		public static final String CHECK_DATE = "update_check_data";
	}
	
	/**
	 * Car columns; SELECTED holds "1" for the chosen car and "" for the others, and GetSelectedCar
	 * filters on '1'.
	 */
	public static class CarMetaData
	{	
     	public static final String TABLE = "car";
     	public static final String ID = "car_id";
     	public static final String MODEL = "car_model_label";
     	public static final String MODEL_YEAR = "car_my";
     	public static final String TARGA = "car_targa";
     	public static final String VIN = "car_vin";
     	public static final String IMMATRICOLAZIONE = "car_immatr";
     	public static final String VETTURA = "car_vettura";
     	public static final String ENGINE = "car_eng_label";
     	public static final String ENGINE_ID = "car_eng";
     	public static final String OPT = "car_opt_label";
     	public static final String OPT_ID = "car_opt";
     	public static final String GEAR_ID = "car_gear";
     	public static final String CAT_ID = "car_cat_id";
     	public static final String MERCATO = "car_mercato";
     	public static final String COUNTRY = "car_ctry";
     	public static final String COUNTRY_ID = "car_ctry_id";
     	public static final String UPDATE_DOCS = "car_update_docs";
     	public static final String SELECTED = "car_selected";
	}
	
	/**
	 * Publication columns; a row is addressed by CAR_ID plus SIGLA, while version updates match on
	 * CODICE alone, and DOWNLOADING and OBSOLETE are written as 1 or 0 flags.
	 */
	public static class PubblicationMetaData
	{	
     	public static final String TABLE = "car_pub";
     	public static final String CAR_ID = "cp_car_id";
     	public static final String SIGLA = "cp_pub_sigla";
     	public static final String CODICE = "cp_pub_code";
     	public static final String LAST_VERSION = "cp_pub_last_version";
     	public static final String CURR_VERSION = "cp_pub_curr_version";
     	public static final String LABEL_IT = "cp_label_it";
     	public static final String LABEL_EN = "cp_label_en";
     	public static final String LABEL_DE = "cp_label_de";
     	public static final String LABEL_FR = "cp_label_fr";
     	public static final String LABEL_ES = "cp_label_es";
     	public static final String LABEL_ZH = "cp_label_zh";
     	public static final String LABEL_JA = "cp_label_ja";
     	public static final String OBSOLETE = "cp_pub_obsolete";
     	public static final String DOWNLOADING = "cp_pub_downloading";
	}
	
	/**
	 * Maintenance columns, one row per operation; operations sharing a SIGLA form one interval,
	 * ORDINE sorts operations inside it, and OPZIONALE is compared against 'N' to keep
	 * non-optional ones.
	 */
	public static class MaintenanceMetaData
	{	
     	public static final String TABLE = "maintenance";
     	public static final String CAR_ID = "m_car_id";
     	public static final String ID = "m_id";
     	public static final String PUBBLICATION_ID = "m_main_pub_id";
     	public static final String CAT_ID = "m_cat_id";
     	public static final String COUNTRY_ID = "m_country_id";
     	public static final String ORDINE = "m_ord";
     	public static final String SIGLA = "m_sigla";
     	public static final String KM = "m_km";
     	public static final String MESI = "m_mesi";
     	public static final String SIGLA_DIZ_ID = "m_sigla_diz_id";
     	public static final String OPERAZIONE_DIZ_ID = "m_operation_diz_id";
     	public static final String NOTE_DIZ_ID = "m_note_diz_id";
     	public static final String OPZIONALE = "m_optional";
     	public static final String TIPO = "m_tipo";
     	//"Y" se effettuata, vuoto altrimenti
     	public static final String EFFETTUATA = "m_done";
	}
	
	/**
	 * Monitor that guards creation of the shared instance in Instance.
	 */
	protected static final Object lock = new Object();

	   /**
	    * Declared with the parent type and cast back to UserSQLiteDB in Instance.
	    */
	   protected static SQLiteDB m_objInstance = null;
	   
	   /**
	    * Only the first call builds the object, using the context it receives; later calls return
	    * that same object and ignore their context argument. Because the null check and the
	    * creation both run under the lock, two threads calling at once cannot each run the
	    * constructor.
	    */
	   public static final UserSQLiteDB Instance(Context context)
	   {		   
	       synchronized (lock)
	       {
	           if (m_objInstance == null)
	           {
	        	   m_objInstance = new UserSQLiteDB(context);
	           }
	           return (UserSQLiteDB)m_objInstance;
	       }
	   }

	   /**
	    * Protected so that construction goes through Instance; mContext is stored before the
	    * helper is built because the helper receives it, and open() runs last, after mDbHelper is
	    * set.
	    */
	   protected UserSQLiteDB(Context context)
	    {
		   mContext = context;
	        mDbHelper = new DbHelper(mContext, DB_NAME, null, DB_VERSION);
	        open();

	    }


	   /**
	    * Returns every column of every profile row, unordered; UpdateUser uses it only to see
	    * whether any row exists.
	    */
	   public Cursor fetchUser() 
	    {
	        return mDb.query(UsersMetaData.TABLE, null, null, null, null, null, null);
	    }

	   /**
	    * All cars, every column, sorted by id ascending.
	    */
	   public Cursor fetchCar() 
	    {
	        return mDb.query(CarMetaData.TABLE, null, null, null, null, null, CarMetaData.ID);
	    }

	   /**
	    * Cars whose flag is '1'; the cursor can be empty, for example after UpdateCar refuses a
	    * duplicate plate, because the flags were already cleared.
	    */
	   public Cursor GetSelectedCar() 
	   {
	       return mDb.query(CarMetaData.TABLE, null, CarMetaData.SELECTED + "='1'", null, null, null, CarMetaData.ID);
	   }
	   
	   /**
	    * The id is compared as quoted text and the rows are sorted by id; the caller owns and
	    * closes the cursor.
	    */
	   public Cursor GetCarById(int id)
	   {
		   return mDb.query(CarMetaData.TABLE, null, CarMetaData.ID + "='" + String.valueOf( id ) + "'"
				   , null, null, null, CarMetaData.ID);
	   }

	   /**
	    * Returns the id of the first car with the given plate, or 0 when none matches; quotes in
	    * the plate are doubled. Any exception, including the one a null plate raises in replace,
	    * is swallowed and also yields 0, which UpdateCar reads as "plate not stored yet".
	    */
	   public int GetCarByPlate(String targa)
	   {
		   int id = 0;
		   
			try
			{
			   Cursor crs = mDb.query(CarMetaData.TABLE, new String[] { CarMetaData.ID }, 
								CarMetaData.TARGA + "='" + targa.replace("'", "''") + "'", null, null, null, null);
			   // Only the first matching row is read; further cars with the same plate are
			   // ignored.
			   if( crs.moveToFirst() )
			   {
				   id = crs.getInt(crs.getColumnIndex(CarMetaData.ID));
			   }
			   crs.close();
			}
		   catch( Exception e )
		   {
		   }
			
			return id;
	   }
	   
	   /**
	    * Saves a car and makes it the selected one: an id of 0 means insert under a newly computed
	    * id, any other id means update of that row. Returns the id used, or -1 when a new car's
	    * plate already exists; exceptions are logged and not rethrown.
	    */
	   public int UpdateCar(Car car)
	    {
	    	int car_id = car.getID();
	    	boolean insert = false;
	    	
	    	try
			{
	    		// The flag reset and the insert or update run in one transaction so they are
	    		// committed together.
	    		mDb.beginTransaction();
		    	
	    		ContentValues values = new ContentValues();
	    		// Clears the selection on every car first, so the row written below with SELECTED
	    		// "1" becomes the selected one.
	    		values.put(CarMetaData.SELECTED, "");
	    		mDb.update(CarMetaData.TABLE, values, null, null);
		    	
	    		//si tratta di un nuovo insert
		    	if( car_id == 0 )
		    	{
		    		// Remembers the insert case, because car_id stops being 0 in the next steps.
		    		insert = true;
		    		
		    		//trovo l'id più alto
		    		Cursor cursor = mDb.query(CarMetaData.TABLE, new String[] { CarMetaData.ID }, 
							null, null, null, null, CarMetaData.ID + " desc");
					
					// Rows are sorted by id descending, so the first row holds the highest id;
					// with an empty table car_id stays 0.
					if( cursor.moveToFirst() )
					{
						car_id = cursor.getInt( 0 );
					}
					
					// car_id now holds the new id: highest 7 gives 8, an empty table gives 1.
					cursor.close();
					
					//car_id contiene l'id più alto ora, incremento
					car_id++;
		    	}
		    	
		    	ContentValues valuesCar = new ContentValues();
				valuesCar.put(CarMetaData.CAT_ID, car.getCatID());
				valuesCar.put(CarMetaData.COUNTRY, car.getCountry());
				valuesCar.put(CarMetaData.COUNTRY_ID, car.getCountryID());
				valuesCar.put(CarMetaData.ENGINE, car.getEngine());
				valuesCar.put(CarMetaData.ENGINE_ID, car.getEngineID());
				valuesCar.put(CarMetaData.GEAR_ID, car.getGearID());
				// The id is written explicitly, so the insert uses the value computed above.
				valuesCar.put(CarMetaData.ID, car_id );				
				valuesCar.put(CarMetaData.IMMATRICOLAZIONE, car.getImmatricolazione());
				valuesCar.put(CarMetaData.MERCATO, car.getMercato());
				valuesCar.put(CarMetaData.MODEL, car.getModel());
				valuesCar.put(CarMetaData.MODEL_YEAR, car.getModelYear());
				valuesCar.put(CarMetaData.OPT, car.getOpt());
				valuesCar.put(CarMetaData.OPT_ID, car.getOptID());
				valuesCar.put(CarMetaData.SELECTED, "1");
				valuesCar.put(CarMetaData.TARGA, car.getTarga());
				valuesCar.put(CarMetaData.UPDATE_DOCS, car.getUpdate());
				valuesCar.put(CarMetaData.VETTURA, car.getVettura());
				valuesCar.put(CarMetaData.VIN, car.getVIN());
				
				if( insert )
				{
			    	// Rejects a new car whose plate is already stored: car_id becomes -1 and
			    	// nothing is inserted, yet the transaction still commits the cleared flags,
			    	// leaving no car selected.
			    	if( GetCarByPlate( car.getTarga() ) == 0 )
					{
						mDb.insert(CarMetaData.TABLE, null, valuesCar);
					}
			    	else
			    	{
			    		car_id = -1;
			    	}
				}
				else
				{				
					// Update path: car.getID() is nonzero here and equals car_id, so the returned
					// id is the one passed in.
					mDb.update(CarMetaData.TABLE, valuesCar, CarMetaData.ID + "='" + car.getID() + "'", null);
				}
				
				// Marks the transaction successful; when an exception jumps to the catch block
				// this line is skipped and the changes are not committed.
				mDb.setTransactionSuccessful();
			}
			catch( Exception e )
			{
				String stringa = e.toString();
		        Log.e("Error", stringa);
			}
			finally
			{
				// Runs on both paths, so the transaction opened above is always closed.
				mDb.endTransaction();
			}
	    	
	    	return car_id;
	    }
	    
	    /**
	     * Two separate updates without a transaction: every flag is cleared, then the matching car
	     * gets "1"; an id that matches no car leaves no car selected.
	     */
	    public void SelectCar(int id)
	    {
	    	ContentValues values = new ContentValues();
	    	values.put(CarMetaData.SELECTED, "");
    		mDb.update(CarMetaData.TABLE, values, null, null);
	    	
    		ContentValues valuesCar = new ContentValues();
    		valuesCar.put(CarMetaData.SELECTED, "1");
    		mDb.update(CarMetaData.TABLE, valuesCar, CarMetaData.ID + "='" + String.valueOf( id ) + "'", null);
 	    }
	   
	   /**
	    * Removes the car row and then its publication and maintenance rows, each matched by car
	    * id; the three deletes are not wrapped in a transaction.
	    */
	   public void DeleteCar(int id)
	    {
	    	mDb.delete(CarMetaData.TABLE, CarMetaData.ID + "='" + String.valueOf( id ) + "'", null);
	    	mDb.delete(PubblicationMetaData.TABLE, PubblicationMetaData.CAR_ID + "='" + String.valueOf( id ) + "'", null);
	    	mDb.delete(MaintenanceMetaData.TABLE, MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id ) + "'", null);
	    }

	   /**
	    * Saves the profile: inserts a row when the table is empty, otherwise updates all existing
	    * rows with these values. Errors are logged and swallowed.
	    */
	   public void UpdateUser( String nome, String cognome, String citta, String email, String country, String country_id
							   , String lang, String lang_desc, int range, String distance )
	    {
	    	ContentValues values = new ContentValues();
	    	values.put(UsersMetaData.COGNOME, cognome);
	    	values.put(UsersMetaData.NOME, nome);
	    	values.put(UsersMetaData.EMAIL, email);
	    	values.put(UsersMetaData.CITTA, citta);
	    	values.put(UsersMetaData.COUNTRY_ID, country_id);
	    	values.put(UsersMetaData.COUNTRY, country);
	    	values.put(UsersMetaData.LANG_ID, lang);
	    	values.put(UsersMetaData.LANGUAGE, lang_desc);
	    	values.put(UsersMetaData.RANGE, range);
	    	values.put(UsersMetaData.DISTANCE_UM, distance);
	    	
	    	//controllo se l'utente esiste già
			boolean insert = true;

			try
			{
				// The cursor is only used to see whether any profile row exists and is closed
				// before writing.
				Cursor cursor = fetchUser();
				
				if( cursor.moveToFirst() )
				{
					insert = false;
				}

				cursor.close();
				
		    	if( insert )
		    	{
		    		mDb.insert(UsersMetaData.TABLE, null, values);
		    	}
		    	else
		    	{
		    		mDb.update(UsersMetaData.TABLE, values, null, null);
		    	}
			}
			catch( Exception e )
			{
				String stringa = e.toString();
		        Log.e("error", stringa);
			}
	    	
	    }

	   /**
	    * Adds or refreshes a publication for a car, keyed by car id plus sigla, and always marks
	    * it as downloading. An existing row gets only the columns set here, so its version and
	    * obsolete values stay as they were; otherwise a new row is inserted.
	    */
	   public void AddPubblicationToCar(int id_car, String sigla, String codice
			   							, String label_it, String label_en, String label_de, String label_fr, String label_es
			   							, String label_zh, String label_ja)
	   {
	    	ContentValues values = new ContentValues();
	    	values.put(PubblicationMetaData.CAR_ID, id_car);
	    	values.put(PubblicationMetaData.CODICE, codice);
	    	values.put(PubblicationMetaData.SIGLA, sigla);
	    	values.put(PubblicationMetaData.LABEL_IT, label_it);
	    	values.put(PubblicationMetaData.LABEL_EN, label_en);
	    	values.put(PubblicationMetaData.LABEL_DE, label_de);
	    	values.put(PubblicationMetaData.LABEL_FR, label_fr);
	    	values.put(PubblicationMetaData.LABEL_ES, label_es);
	    	values.put(PubblicationMetaData.LABEL_ZH, label_zh);
	    	values.put(PubblicationMetaData.LABEL_JA, label_ja);
	    	//segno la pubblicazione come in download
	    	values.put(PubblicationMetaData.DOWNLOADING, 1);
	    	
	    	//controllo se esiste già
	    	Cursor cur = GetCarPubblicationByType(id_car, sigla);
	    	
			// A match means this sigla is already linked to the car, so the row is updated instead
			// of inserted, which keeps one row per car and sigla through this path.
			if( cur.moveToFirst() )
			{
		    	mDb.update(PubblicationMetaData.TABLE, values
		    				, PubblicationMetaData.CAR_ID + "=" + String.valueOf( id_car ) 
		    					+ " AND " + PubblicationMetaData.SIGLA +"='" + escape( sigla ) + "'"
		    				, null);
			}
			else
			{
				mDb.insert(PubblicationMetaData.TABLE, null, values);
			}
			cur.close();
	    	
	   }
	   
	   /**
	    * Changes only the code of the publication matching car id and sigla; labels and flags stay
	    * untouched, and no row is added when none matches.
	    */
	   public void UpdatePubblicationInCar(int id_car, String sigla, String codice )
	   {
	    	ContentValues values = new ContentValues();
	    	values.put(PubblicationMetaData.CODICE, codice);
	    	
	    	mDb.update(PubblicationMetaData.TABLE, values
		    				, PubblicationMetaData.CAR_ID +"=" + String.valueOf( id_car ) 
		    					+ " AND " + PubblicationMetaData.SIGLA +"='" + escape( sigla ) + "'"
		    				, null);
	   }

	   /**
	    * Rewrites only the seven labels of the publication matching car id and sigla.
	    */
	   public void RefreshPubblicationInCar(int id_car, String sigla, String label_it, String label_en, String label_de, String label_fr, String label_es
									   , String label_zh, String label_ja )
	   {
	    	ContentValues values = new ContentValues();
	    	values.put(PubblicationMetaData.LABEL_IT, label_it);
	    	values.put(PubblicationMetaData.LABEL_EN, label_en);
	    	values.put(PubblicationMetaData.LABEL_DE, label_de);
	    	values.put(PubblicationMetaData.LABEL_FR, label_fr);
	    	values.put(PubblicationMetaData.LABEL_ES, label_es);
	    	values.put(PubblicationMetaData.LABEL_ZH, label_zh);
	    	values.put(PubblicationMetaData.LABEL_JA, label_ja);
	    	
	    	mDb.update(PubblicationMetaData.TABLE, values
		    				, PubblicationMetaData.CAR_ID + "=" + String.valueOf( id_car ) 
		    					+ " AND " + PubblicationMetaData.SIGLA + "='" + escape( sigla ) + "'"
		    				, null);
	   }
	   
	   //metto o rimuovo il flag che mi dice se sto effettuando il download di una pubblicazione
	   public void PubblicationDownloading(int id_car, String sigla, int downloading )
	   {
	    	// Passing 0 also clears OBSOLETE, so a finished download counts as up to date; passing
	    	// 1 changes only the downloading flag.
	    	ContentValues values = new ContentValues();
	    	values.put(PubblicationMetaData.DOWNLOADING, downloading);
	    	
	    	if( downloading == 0 )
	    	{
	    		values.put(PubblicationMetaData.OBSOLETE, 0);
	    	}
	    	
	    	mDb.update(PubblicationMetaData.TABLE, values
		    				, PubblicationMetaData.CAR_ID + "=" + String.valueOf( id_car ) 
		    					+ " AND " + PubblicationMetaData.SIGLA + "='" + escape( sigla ) + "'"
		    				, null);
	   }

	   /**
	    * The type argument is matched against the SIGLA column for the given car;
	    * AddPubblicationToCar uses this to tell insert from update.
	    */
	   public Cursor GetCarPubblicationByType(int id_car, String type)
	   {
	       return mDb.query(PubblicationMetaData.TABLE, null
	    		   , PubblicationMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'"
		    		+ " AND " + PubblicationMetaData.SIGLA + "='" + escape( type ) + "'" 
		    		, null, null, null, null);
       	}

	   /**
	    * Every publication of one car, unordered.
	    */
	   public Cursor GetCarPubblications(int id_car)
	   {
	       return mDb.query(PubblicationMetaData.TABLE, null
	    		   , PubblicationMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'"
		    		, null, null, null, null);
       	}
	   
	   /**
	    * Publications of one car whose code matches.
	    */
	   public Cursor GetCarPubblicationByCode(int id_car, String cod)
	   {
	       return mDb.query(PubblicationMetaData.TABLE, null
	    		   , PubblicationMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'"
		    		+ " and " + PubblicationMetaData.CODICE + "='" + escape( cod ) + "'" 
		    		, null, null, null, null);
       	}

	   /**
	    * Publications with this code across all cars.
	    */
	   public Cursor GetPubblicationsByCode( String cod)
	   {
	       return mDb.query(PubblicationMetaData.TABLE, null
	    		   				, PubblicationMetaData.CODICE + "='" + escape( cod ) + "'" 
	    		   				, null, null, null, null);
       	}
	   
	   /**
	    * Every publication row of every car, unordered.
	    */
	   public Cursor GetAllPubblications()
	   {
	       return mDb.query(PubblicationMetaData.TABLE
	    		   				, null
	    		   				, null 
	    		   				, null, null, null, null);
      	}
	   
	   /**
	    * Matches on code only, so every car's row with this code gets the new current version.
	    */
	   public void SetPubblicationVersion( String version, String codice )
	   {
	       String where = PubblicationMetaData.CODICE + "='" + escape( codice ) + "'";
	    	
		   ContentValues values = new ContentValues();
		   values.put(PubblicationMetaData.CURR_VERSION, version);
		    	
		   mDb.update(PubblicationMetaData.TABLE, values, where, null);
	   }

	   /**
	    * Records the newer version for every row with this code and flags them obsolete;
	    * PubblicationDownloading with 0 clears that flag again.
	    */
	   public void SetPubblicationIncomingVersion( String version, String codice )
	   {
		   String where = PubblicationMetaData.CODICE + "='" + escape( codice ) + "'";
	    	
		   ContentValues values = new ContentValues();
		   values.put(PubblicationMetaData.LAST_VERSION, version);
		   values.put(PubblicationMetaData.OBSOLETE, true);
		    	
		   mDb.update(PubblicationMetaData.TABLE, values, where, null);
	   }

	   /**
	    * Keeps the row but blanks its code and clears both flags, so the sigla and labels remain
	    * and a later AddPubblicationToCar for the same sigla updates this row instead of
	    * inserting.
	    */
	   public void DeletePubblication(int id_car, String sigla)
	   {
		   String where = PubblicationMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'" 
		   					+ " AND " + PubblicationMetaData.SIGLA + "='" + escape( sigla ) + "'";
	    	
		   ContentValues values = new ContentValues();
		   values.put(PubblicationMetaData.CODICE, "");
		   values.put(PubblicationMetaData.DOWNLOADING, 0);
		   values.put(PubblicationMetaData.OBSOLETE, 0);
		    	
		   mDb.update(PubblicationMetaData.TABLE, values, where, null);
	   }
	   
	   /**
	    * Always inserts a new row with no duplicate check, so repeated calls add repeated rows.
	    * The numeric fields arrive as strings and are parsed first; a null or non-numeric value
	    * throws NumberFormatException before anything is written.
	    */
	   public void AddMaintenanceItem(int id_car, String n_id, String id_pub, String id_cat, String id_country
			   						, String ord, String sigla, String km, String mesi
			   						, String sigla_id, String op_desc_id, String nota_desc_id, String opt, String tipo
			   						, String fatta)
	   {
	    	ContentValues values = new ContentValues();
	    	values.put(MaintenanceMetaData.CAR_ID, id_car);
	    	values.put(MaintenanceMetaData.ID, n_id);
	    	values.put(MaintenanceMetaData.PUBBLICATION_ID, id_pub);
	    	values.put(MaintenanceMetaData.CAT_ID, Integer.parseInt( id_cat ));
	    	values.put(MaintenanceMetaData.COUNTRY_ID, Integer.parseInt( id_country ));
	    	values.put(MaintenanceMetaData.ORDINE, Integer.parseInt( ord ));
	    	values.put(MaintenanceMetaData.SIGLA, Integer.parseInt( sigla ));
	    	values.put(MaintenanceMetaData.KM, Integer.parseInt( km ));
	    	values.put(MaintenanceMetaData.MESI, Integer.parseInt( mesi ));
	    	values.put(MaintenanceMetaData.SIGLA_DIZ_ID, Integer.parseInt( sigla_id ));
	    	values.put(MaintenanceMetaData.OPERAZIONE_DIZ_ID, Integer.parseInt( op_desc_id ));
	    	values.put(MaintenanceMetaData.NOTE_DIZ_ID, Integer.parseInt( nota_desc_id ));
	    	values.put(MaintenanceMetaData.OPZIONALE, opt );
	    	values.put(MaintenanceMetaData.TIPO, tipo );
	    	values.put(MaintenanceMetaData.EFFETTUATA, fatta );

	    	mDb.insert(MaintenanceMetaData.TABLE, null, values);
	   }
	   
	   /**
	    * Removes every maintenance row of the car, optional ones included.
	    */
	   public void DeleteMaintenances(int id_car)
	   {
		   String where = MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'";
	    	
		   mDb.delete(MaintenanceMetaData.TABLE, where, null);
	   }
	   
	   /**
	    * Returns one row per distinct combination of the six columns for the car's non-optional
	    * operations, sorted by sigla. When all is false only rows whose done flag is empty are
	    * kept; rows of the same interval that share these values collapse into one.
	    */
	   public Cursor GetMaintenancesList(int id_car, boolean all)
	   {
		   String[] columns = new String[] 
					{ 
						MaintenanceMetaData.SIGLA, MaintenanceMetaData.SIGLA_DIZ_ID, MaintenanceMetaData.KM
						, MaintenanceMetaData.MESI, MaintenanceMetaData.EFFETTUATA, MaintenanceMetaData.PUBBLICATION_ID
					};
			   
		   String where = MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'";
		   //escludo gli opzionali
		   where += " AND " + MaintenanceMetaData.OPZIONALE  + "='N'";
		   //se non voglio quelle fatte
		   if( !all )
		   {
			   where += " AND " + MaintenanceMetaData.EFFETTUATA + "=''";
		   }
		   
		   return mDb.query(true, MaintenanceMetaData.TABLE, columns, where, null, null, null
					, MaintenanceMetaData.SIGLA, null);
	   }
	   
	   public Cursor GetMaintenancesCount(int id_car)
	   {
		   // Returns a single row with a single column holding the number of maintenance rows for
		   // the car, optional ones included.
		   String[] columns = new String[] { "COUNT (*)" };
			   
		   return mDb.query(MaintenanceMetaData.TABLE, columns, MaintenanceMetaData.CAR_ID + "=" + String.valueOf( id_car )
					, null, null, null, null);
	   }
	   
	   /**
	    * Like GetMaintenancesList, but keeps only rows whose done flag is "Y".
	    */
	   public Cursor GetExecutedMaintenances(int id_car)
	   {
		   String[] columns = new String[] 
				   { 
				   		MaintenanceMetaData.SIGLA, MaintenanceMetaData.SIGLA_DIZ_ID, MaintenanceMetaData.KM
				   		, MaintenanceMetaData.MESI, MaintenanceMetaData.EFFETTUATA, MaintenanceMetaData.PUBBLICATION_ID
				   };
			   
		   String where = MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'";
		   //escludo gli opzionali
		   where += " AND " + MaintenanceMetaData.OPZIONALE  + "='N'";
		   where += " AND " + MaintenanceMetaData.EFFETTUATA + "='Y'";
		   
		   return mDb.query(true, MaintenanceMetaData.TABLE, columns, where, null, null, null
					, MaintenanceMetaData.SIGLA, null);
	   }
	   
	   /**
	    * Sets or clears the done flag on every non-optional operation of one interval of the car;
	    * optional rows keep their flag.
	    */
	   public void SetMaintenanceDone(int id_car, int sigla, boolean done)
	   {
	    	ContentValues values = new ContentValues();
	    	if( done )
	    		values.put(MaintenanceMetaData.EFFETTUATA, "Y");
	    	else
	    		values.put(MaintenanceMetaData.EFFETTUATA, "");
	    		
	    	String where = MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id_car ) 
			   					+ "' AND " + MaintenanceMetaData.SIGLA + "='" + String.valueOf( sigla ) + "' "
			   					+ "AND " + MaintenanceMetaData.OPZIONALE + "='N' ";
			   
	    	mDb.update(MaintenanceMetaData.TABLE, values, where, null);
	   }
	   
	   /**
	    * Operations of one interval of the car whose optional flag equals the given value, sorted
	    * by their order column.
	    */
	   public Cursor GetOperationsByType(int id_car, int sigla, String optional)
	   {
	       return mDb.query(MaintenanceMetaData.TABLE, null
	    		   , MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id_car ) + "'"
		    		+ " AND " + MaintenanceMetaData.SIGLA + "='" + String.valueOf( sigla ) + "'" 
		    		+ " AND " + MaintenanceMetaData.OPZIONALE + " ='" + escape( optional ) + "'" 
		    		, null, null, null, MaintenanceMetaData.ORDINE);
		}

	   /**
	    * Sets or clears the done flag for the operations matching car, sigla and order; there is
	    * no filter on the optional flag here.
	    */
	   public void SetOperationDone(int id_car, int sigla, int order, boolean done)
	   {
	    	ContentValues values = new ContentValues();
	    	if( done )
	    		values.put(MaintenanceMetaData.EFFETTUATA, "Y");
	    	else
	    		values.put(MaintenanceMetaData.EFFETTUATA, "");
	    		
	    	String where = MaintenanceMetaData.CAR_ID + "='" + String.valueOf( id_car ) 
			   					+ "' AND " + MaintenanceMetaData.SIGLA + "='" + String.valueOf( sigla ) + "' "
			   					+ "AND " + MaintenanceMetaData.ORDINE + "='" + String.valueOf( order ) + "' ";
			   
	    	mDb.update(MaintenanceMetaData.TABLE, values, where, null);
	   }

	   /**
	    * All rows of the update-check table, every column, unordered.
	    */
	   public Cursor fetchUpdate() 
	    {
	        return mDb.query(UpdatesCheckMetaData.TABLE, null, null, null, null, null, null);
	    }

	   /**
	    * Field rows of the named table, sorted by their ordinal, as stored in the field-layout
	    * table.
	    */
	   public Cursor GetTableStructure(String table)
	    {
	        return mDb.query(DBInfoMetaData.TABLE, null, DBInfoMetaData.TABLE_NAME + "='" + escape( table ) + "'", null, null, null, DBInfoMetaData.ORDINAL);
	    }
	   
	   /**
	    * Stores the check time in the colon-separated year-to-seconds pattern below, in the
	    * default time zone, together with the flag and both versions. The update has no where
	    * clause and there is no insert, so it rewrites every existing row and does nothing on an
	    * empty table.
	    */
	   public void RefreshUpdates( boolean obsolete, String current, String incoming )
	   {
		   ContentValues values = new ContentValues();

		   Date dc = new Date();
		   SimpleDateFormat ds = new SimpleDateFormat();
		   ds.applyPattern("yyyy:MM:dd:HH:mm:ss");
		   values.put(UpdatesCheckMetaData.CHECK_DATE, ds.format(dc));
		   values.put(UpdatesCheckMetaData.OBSOLETE, obsolete);
		   values.put(UpdatesCheckMetaData.CURR_VERSION, current);
		   values.put(UpdatesCheckMetaData.LAST_VERSION, incoming);
		    	
		   mDb.update( UpdatesCheckMetaData.TABLE, values, null, null);
	   }
	   
	   /**
	    * Passes the statement text to the shared TempUserSQLiteDB instance through its Execute
	    * method.
	    */
	   public void DataMigration()
	   {
		   String sql = "insert";
		   
		   TempUserSQLiteDB.Instance(mContext).Execute(sql);
	   }
	   
	   //raddoppio gli apici per usare il valore in una clausola SQL
	   private static String escape( String value )
	   {
		   // String.valueOf turns a null into the text "null", and each single quote is doubled,
		   // so "d'uso" becomes "d''uso" inside the quoted literal.
		   return String.valueOf( value ).replace("'", "''");
	   }
	   
	 }

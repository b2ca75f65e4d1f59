/*
 * Holds one vehicle row of the user database. Load fills every field from a cursor row, and Init
 * fills them for a car that has not been saved yet. Store writes the car through UserSQLiteDB and
 * takes back the row id. A car id of zero marks a car that has never been stored, and on that
 * first Store the car image and logo files are copied to names built from the new id. Delete
 * removes each of the car's publications before the car row, and the pattern methods join
 * category, engine, gear, option, model year, market and country values into dot-separated keys.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.UserSQLiteDB;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Car 
{
	/**
	 * Stays zero until the car is loaded or stored; Store treats zero as the first insert.
	 */
	private int		m_iCarID 			= 0;
	
	private String	m_sModel;	
	
	private String	m_sVettura;
	
	private String	m_sMercato;
	
	private int		m_iCountryID;
	
	private String	m_sCountry;
	
	private int		m_iCatID;
	
	private int		m_iModelYear;
	
	private int		m_iEngID;
	
	private int		m_iGearID;
	
	/**
	 * The option value is kept as text, read with getString from car_opt, and goes into every
	 * pattern unchanged.
	 */
	private String	m_iOptID;
	
	private String	m_sEngine;

	private String	m_sOpt;
	
	private String	m_sTarga;
	
	private String	m_sImmatricolazione;

	/**
	 * The selection flag is kept as text; isSelected treats only the exact text "1" as selected,
	 * and Init sets it to "1".
	 */
	private String	m_sSelected;

	private String	m_sUpdateDocs;

	private String	m_sVIN;

	/**
	 * Image file name: Load derives it from the car id, setImage replaces it, and Store builds the
	 * source file names of its image copies from it.
	 */
	private String	m_sImage;
	
	public Car()
	{
	}

    public int getID() 
    {
    	return m_iCarID;
    }
	    
    public String getModel() 
    {
    	return m_sModel;
    }
	    
    public String getVettura() 
    {
    	return m_sVettura;
    }
	    
    public String getMercato() 
    {
    	return m_sMercato;
    }
	    
    public int getCountryID()
    {
    	return m_iCountryID;
    }
	
    public String getCountry()
    {
    	return m_sCountry;
    }
	
    public int getCatID()
    {
    	return m_iCatID;
    }
    
    public int getModelYear()
    {
    	return m_iModelYear;
    }

    public int getEngineID()
    {
    	return m_iEngID;
    }
    
    public int getGearID()
    {
    	return m_iGearID;
    }
    
    public String getOptID()
    {
    	return m_iOptID;
    }
    
    public String getEngine() 
    {
    	return m_sEngine;
    }
	    
    public String getOpt() 
    {
    	return m_sOpt;
    }
	    
    public String getTarga()
    {
    	return m_sTarga;
    }

    public String getImmatricolazione() 
    {
    	return m_sImmatricolazione;
    }
	    
    public void setTarga(String p_sTarga) 
    {
    	m_sTarga = p_sTarga; 
    }
	    
    public void setImmatricolazione(String p_sImmatricolazione) 
    {
    	m_sImmatricolazione = p_sImmatricolazione; 
    }
	    
    public boolean isSelected()
    {
    	return m_sSelected.equals("1");
    }

    public String getUpdate()
    {
    	return m_sUpdateDocs;
    }

    public String getVIN()
    {
    	return m_sVIN;
    }

    public String getImage()
    {
    	return m_sImage;
    }

    public void setImage(String p_sFile)
    {
    	m_sImage = p_sFile;
    }

    public void setUpdateDocs(String p_sVal)
    {
    	m_sUpdateDocs = p_sVal;
    }

    /**
     * Reads the row the cursor is already positioned on, looking each column up by name, so the
     * caller must move the cursor first.
     */
    public void Load(Cursor p_objCursor)
    {
    	m_iCarID				= p_objCursor.getInt(p_objCursor.getColumnIndex("car_id"));
    	m_sModel				= p_objCursor.getString(p_objCursor.getColumnIndex("car_model_label"));
    	m_sVettura				= p_objCursor.getString(p_objCursor.getColumnIndex("car_vettura"));
    	m_sMercato				= p_objCursor.getString(p_objCursor.getColumnIndex("car_mercato"));
    	m_iCountryID			= p_objCursor.getInt(p_objCursor.getColumnIndex("car_ctry_id"));
    	m_sCountry				= p_objCursor.getString(p_objCursor.getColumnIndex("car_ctry"));
    	m_iCatID				= p_objCursor.getInt(p_objCursor.getColumnIndex("car_cat_id"));
    	m_iModelYear			= p_objCursor.getInt(p_objCursor.getColumnIndex("car_my"));
    	m_iEngID				= p_objCursor.getInt(p_objCursor.getColumnIndex("car_eng"));
    	m_iGearID				= p_objCursor.getInt(p_objCursor.getColumnIndex("car_gear"));
    	m_iOptID				= p_objCursor.getString(p_objCursor.getColumnIndex("car_opt"));
    	m_sEngine				= p_objCursor.getString(p_objCursor.getColumnIndex("car_eng_label"));
    	m_sOpt					= p_objCursor.getString(p_objCursor.getColumnIndex("car_opt_label"));
    	m_sTarga				= p_objCursor.getString(p_objCursor.getColumnIndex("car_targa"));
    	m_sImmatricolazione		= p_objCursor.getString(p_objCursor.getColumnIndex("car_immatr"));
    	m_sSelected				= p_objCursor.getString(p_objCursor.getColumnIndex("car_selected"));
    	m_sUpdateDocs			= p_objCursor.getString(p_objCursor.getColumnIndex("car_update_docs"));
    	m_sVIN					= p_objCursor.getString(p_objCursor.getColumnIndex("car_vin"));
    	// The image name comes from the id, not from a column; for example, car_id 12 gives
    	// "12.png".
    	m_sImage				= String.valueOf(m_iCarID) + ".png";
    }
    
    /**
     * The id is reset to 0 so that the next Store inserts a new row; the car is marked selected
     * and the update-docs text is cleared.
     */
    public void Init(String p_sModel, String p_sVettura, String p_sMercato, int p_iCountryID, String p_sCountry, int p_iCatID, int p_iModelYear, 
    				 int p_iEngID, int p_iGearID, String p_iOptID, String p_sEngine,
    				 String p_sOpt, String p_sTarga, String p_sImmatricolazione, String p_sImage, String p_sVIN)
    {
    	m_iCarID				= 0;
    	m_sModel				= p_sModel;
    	m_sVettura				= p_sVettura;
    	m_sMercato				= p_sMercato;
    	m_iCountryID			= p_iCountryID;
    	m_sCountry				= p_sCountry;
    	m_iCatID				= p_iCatID;
    	m_iModelYear			= p_iModelYear;
    	m_iEngID				= p_iEngID;
    	m_iGearID				= p_iGearID;
    	m_iOptID				= p_iOptID;
    	m_sEngine				= p_sEngine;
    	m_sOpt					= p_sOpt;
    	m_sTarga				= p_sTarga;
    	m_sImmatricolazione		= p_sImmatricolazione;
    	m_sSelected				= "1";
    	m_sUpdateDocs			= "";
    	m_sVIN					= p_sVIN;
    }
	
	public int Store(Context p_Context)
	{
		// This must be decided before UpdateCar runs, because its result overwrites the id.
		boolean bFirstInsert = false;
		if (m_iCarID == 0)
		{
			bFirstInsert = true;
		}

        // The id returned by UpdateCar replaces m_iCarID, so a second Store call sees a non-zero
        // id and skips the file copies.
        m_iCarID = UserSQLiteDB.Instance(p_Context).UpdateCar(this);
        if (bFirstInsert)
        {
            // Copy the car image and logo to files named after the new car id
            try
            {
                // The source name is m_sImage plus ".png" and the target is named after the new
                // id; for example, id 12 writes "12.png" in the images folder.
                FileInputStream inFile = new FileInputStream(Code._APP_FOLDERIMAGES + m_sImage + ".png");
                FileOutputStream outFile = new FileOutputStream(Code._APP_FOLDERIMAGES + String.valueOf(m_iCarID) + ".png");
                // Transfer bytes from in to out
                Utils.copyFile(inFile, outFile);
                inFile.close();
                outFile.close();

                // The logo copy adds the "_logo_" prefix to both names; if the first copy throws,
                // this step is never reached.
                inFile = new FileInputStream(Code._APP_FOLDERIMAGES + "_logo_" + m_sImage + ".png");
                outFile = new FileOutputStream(Code._APP_FOLDERIMAGES + "_logo_" + String.valueOf(m_iCarID) + ".png");
                // Transfer bytes from in to out
                Utils.copyFile(inFile, outFile);
                inFile.close();
                outFile.close();
            }
            catch (Exception ex)
            {
                // Do Nothing
            }
        }
		// Returns the id from UpdateCar, which is also kept in the car.
		return m_iCarID;
	}
	
	/**
	 * Loads each publication listed for this car by its code and deletes it, and only then deletes
	 * the car row itself.
	 */
	public void Delete()
	{
		// Delete Every Pub
		Cursor cPubs = UserSQLiteDB.Instance(null).GetCarPubblications(m_iCarID);
		if (cPubs.moveToFirst())
		{
			do
			{
				// The cp_pub_sigla column gives the publication code passed to
				// GetCarPubblicationByType.
				String sPub = cPubs.getString(cPubs.getColumnIndex("cp_pub_sigla"));
				Pubblication oPub = Pubblication.GetCarPubblicationByType(null, sPub, m_iCarID);
				oPub.Delete(null, m_iCarID);
			}
			while (cPubs.moveToNext());
		}
		
		UserSQLiteDB.Instance(null).DeleteCar(m_iCarID);
	}
	
	// Return The Pattern <CAT>.<ENGID>.<GEARID>.<OPTID>.<ENGINE>.<MERCATO>
	public String Pattern()
	{
		// Unlike the other patterns, this one holds the engine label and no model year; for
		// example, cat 3, engine 5, gear 2, option "A", label "X" and market "M" give
		// "3.5.2.A.X.M".
		String sPattern = "";
		
		sPattern += String.valueOf(m_iCatID);
		sPattern += "." + String.valueOf(m_iEngID);
		sPattern += "." + String.valueOf(m_iGearID);
		sPattern += "." + m_iOptID;
		sPattern += "." + m_sEngine;
		sPattern += "." + m_sMercato;
		
		return sPattern;
	}
	
	// Return the Pub Pattern <CAT>.<ENGID>.<GEARID>.<OPTID>.<MY>.<MER>.<CTRY>
	public String PubPattern()
	{
		// Joins category, engine id, gear id, option, model year, market and country id; for
		// example, 3, 5, 2, "A", model year 9, "M" and 4 give "3.5.2.A.9.M.4".
		String sPattern = "";
		
		sPattern += String.valueOf(m_iCatID);
		sPattern += "." + String.valueOf(m_iEngID);
		sPattern += "." + String.valueOf(m_iGearID);
		if (m_iOptID != "")
		{
			sPattern += "." + m_iOptID;
		}
		else
		{
			sPattern += ".";
		}
		sPattern += "." + String.valueOf(m_iModelYear);
		sPattern += "." + m_sMercato;
		sPattern += "." + String.valueOf(m_iCountryID);
		return sPattern;
	}
	
	// Return the Maint Pattern <CAT>.<ENGID>.<GEARID>.<OPTID>.<MY>.<MER>
	public String MaintPattern()
	{
		// Matches PubPattern except that the trailing country id is left off.
		String sPattern = "";
		
		sPattern += String.valueOf(m_iCatID);
		sPattern += "." + String.valueOf(m_iEngID);
		sPattern += "." + String.valueOf(m_iGearID);
		if (m_iOptID != "")
		{
			sPattern += "." + m_iOptID;
		}
		else
		{
			sPattern += ".";
		}
		sPattern += "." + String.valueOf(m_iModelYear);
		sPattern += "." + m_sMercato;
		return sPattern;
	}
	
	// Return The Country Pattern <MK>.<CountryID>
	public String Country()
	{
		String sPattern = "";
		
		// For example, market "M" and country id 4 give "M.4".
		sPattern = m_sMercato + "." + String.valueOf(m_iCountryID);
		
		return sPattern;
	}

	// Return the Pub Pattern <CAT>.<ENGID>.<GEARID>.<OPTID>.<MY>.<MER>.<CTRY>.<PUB>.<VIN>
	public String PubLangPattern(String p_sPubType)
	{
		// Extends the PubPattern layout with the publication type and the VIN; string
		// concatenation writes a null VIN as the text "null".
		String sPattern = "";
		
		sPattern += String.valueOf(m_iCatID);
		sPattern += "." + String.valueOf(m_iEngID);
		sPattern += "." + String.valueOf(m_iGearID);
		if (m_iOptID != "")
		{
			sPattern += "." + m_iOptID;
		}
		else
		{
			sPattern += ".";
		}
		sPattern += "." + String.valueOf(m_iModelYear);
		sPattern += "." + m_sMercato;
		sPattern += "." + String.valueOf(m_iCountryID);
		sPattern += "." + p_sPubType;
		sPattern += "." + m_sVIN;
		return sPattern;
	}
}

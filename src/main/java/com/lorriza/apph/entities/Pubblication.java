/*
 * Maps a publication row from the user database onto a Serializable object and writes its install
 * and version state for a car. Each static loader reads the first row of a cursor and fills Code,
 * Type, InstallStatus, Version and Obsolete. It then takes the description from the global
 * database and asks the publication's own database, keyed by Code, for four link paragraph IDs.
 * When no row matches, a loader returns a blank object whose Code is still "", which callers test.
 * The instance methods act through Type or Code, so a loader must set those first.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.CustomPubSQLiteDB;
import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.SQLite.UserSQLiteDB;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pubblication implements Serializable {	
	private static final long serialVersionUID = 376310079842441018L;
	public String Description;
	public String Type;
	public String Code="";
	public int InstallStatus;
	public String Version;
	public String Filename;
	public boolean Obsolete=false;
	public String Language;
	public String LangCode;
	
	/**
	 * Each Link_ field holds a paragraph ID in this publication's own database and is later passed
	 * as parID to GetParagraphById. It stays null when the lookup never ran or failed.
	 */
	public String Link_DashBoard;
	public String Link_TechSpecs;
	public String Link_Instruments;
	public String Link_Drive;
	
	public void AddToCar(Context ctx, int carID, String pubName_it, String pubName_en, String pubName_fr, String pubName_de, String pubName_es, String pubName_zh, String pubName_ja)
	{
		UserSQLiteDB.Instance(ctx).AddPubblicationToCar(carID, Type, Code, pubName_it, pubName_en, pubName_de, pubName_fr, pubName_es, pubName_zh, pubName_ja);
	}
	
	/**
	 * Only Type and Code reach the database here. The status is then set to 1, the same value
	 * InstallStarted passes.
	 */
	public void UpdateInCar(Context ctx, int carID, String pubCode)
	{
		UserSQLiteDB.Instance(ctx).UpdatePubblicationInCar(carID, Type, Code);
		UserSQLiteDB.Instance(ctx).PubblicationDownloading(carID, Type, 1);
	}
	
	public void RefreshInCar(Context ctx, int carID, String pubName_it, String pubName_en, String pubName_fr, String pubName_de, String pubName_es, String pubName_zh, String pubName_ja)
	{
		UserSQLiteDB.Instance(ctx).RefreshPubblicationInCar(carID, Type, pubName_it, pubName_en, pubName_de, pubName_fr, pubName_es, pubName_zh, pubName_ja);
	}
	
	/**
	 * Besides passing status 0, this clears the in-memory Obsolete flag.
	 */
	public void InstallCompleted(Context ctx, int carID)
	{
		UserSQLiteDB.Instance(ctx).PubblicationDownloading(carID, Type, 0);
		Obsolete = false;
	}
	
	/**
	 * Passes status 2, then deletes this car's row for Type through DeletePubblication.
	 */
	public void InstallDownloaded(Context ctx, int carID)
	{
		UserSQLiteDB.Instance(ctx).PubblicationDownloading(carID, Type, 2);
		UserSQLiteDB.Instance(ctx).DeletePubblication(carID, Type);
	}
	
	public void InstallStarted(Context ctx, int carID)
	{
		UserSQLiteDB.Instance(ctx).PubblicationDownloading(carID, Type, 1);
	}
	
	public void InstallUnzipping(Context ctx, int carID)
	{
		UserSQLiteDB.Instance(ctx).PubblicationDownloading(carID, Type, 3);
	}
	
	/**
	 * Looks up by car and Type. The description uses the Type argument. The four link lookups sit
	 * in a try block, so a failure in the publication database does not propagate.
	 */
	public static Pubblication GetCarPubblicationByType(Context ctx, String Type, int carID)
	{
		Cursor c = UserSQLiteDB.Instance(ctx).GetCarPubblicationByType(carID, Type);
		Pubblication result = new Pubblication();
		
		if(c.moveToFirst())
		{	
			result.Code = c.getString(c.getColumnIndex("cp_pub_code"));
			result.Type = c.getString(c.getColumnIndex("cp_pub_sigla"));
			result.Description = GetPubblicationDescr(ctx, Type);
			result.InstallStatus = c.getInt(c.getColumnIndex("cp_pub_downloading"));
			result.Version = c.getString(c.getColumnIndex("cp_pub_curr_version"));
			
			if(c.getInt(c.getColumnIndex("cp_pub_obsolete")) == 0)
				result.Obsolete = false;
			else
				result.Obsolete = true;
			
			// Links are filled in order. If one call throws, the links already set keep their
			// values, the rest stay null, and the object is still returned.
			try
			{
				result.Link_DashBoard = CustomPubSQLiteDB.Instance(ctx,result.Code).GetDashboardParagraph(result.Code);
				result.Link_Drive = CustomPubSQLiteDB.Instance(ctx, result.Code).GetDriveParagraph(result.Code);
				result.Link_Instruments = CustomPubSQLiteDB.Instance(ctx, result.Code).GetInstrumentsParagraph(result.Code);
				result.Link_TechSpecs= CustomPubSQLiteDB.Instance(ctx, result.Code).GetTechSpecsParagraph(result.Code);
			}
			catch(Exception ex)
			{
				
			}
		}		
		c.close();
		return result;
	}
	
	
	public static Pubblication GetCarPubblicationByCode(Context ctx, String pubID, int carID)
	{	
		Cursor c = UserSQLiteDB.Instance(ctx).GetCarPubblicationByCode(carID, pubID);
		Pubblication result = new Pubblication();
		
		if(c.moveToFirst())
		{	
			result.Code = c.getString(c.getColumnIndex("cp_pub_code"));
			result.Type = c.getString(c.getColumnIndex("cp_pub_sigla"));
			result.Description = GetPubblicationDescr(ctx, result.Type);
			result.InstallStatus = c.getInt(c.getColumnIndex("cp_pub_downloading"));
			result.Version = c.getString(c.getColumnIndex("cp_pub_curr_version"));
			
			if(c.getInt(c.getColumnIndex("cp_pub_obsolete")) == 0)
				result.Obsolete = false;
			else
				result.Obsolete = true;

			result.Link_DashBoard=CustomPubSQLiteDB.Instance(ctx,result.Code).GetDashboardParagraph(result.Code);
			result.Link_Drive=CustomPubSQLiteDB.Instance(ctx, result.Code).GetDriveParagraph(result.Code);
			result.Link_Instruments=CustomPubSQLiteDB.Instance(ctx, result.Code).GetInstrumentsParagraph(result.Code);
			result.Link_TechSpecs=CustomPubSQLiteDB.Instance(ctx, result.Code).GetTechSpecsParagraph(result.Code);
		}
		
		c.close();
		return result;
	}
	
	/**
	 * Collects the cp_pub_sigla value of every row for the car in cursor order, without a
	 * duplicate check. An empty cursor gives an empty list.
	 */
	public static List<String> GetCarStoredPubblications(Context ctx, int carID)
	{
		List<String> result = new ArrayList<String>();
		
		Cursor c = UserSQLiteDB.Instance(ctx).GetCarPubblications(carID);
		
		if(c.moveToFirst())
		{
			do
			{
				result.add(c.getString(c.getColumnIndex("cp_pub_sigla")));				
			}
			while(c.moveToNext());
		}
		c.close();
		
		return result;
	}
	
	/**
	 * Rows can repeat a code, so the list keeps only its first occurrence. List.contains preserves
	 * first-seen order at the cost of a linear scan per row.
	 */
	public static List<String> GetAllStoredPubblications(Context ctx)
	{
		List<String> result = new ArrayList<String>();
		
		Cursor c = UserSQLiteDB.Instance(ctx).GetAllPubblications();
		
		if(c.moveToFirst())
		{
			do
			{
				String code = c.getString(c.getColumnIndex("cp_pub_code"));
				
				if(!result.contains(code))
					result.add(code);				
			}
			while(c.moveToNext());
		}
		c.close();		
		return result;
	}
	
	public static Pubblication GetPubblicationByCode(Context ctx, String pubCode)
	{	
		Cursor c = UserSQLiteDB.Instance(ctx).GetPubblicationsByCode(pubCode);
		Pubblication result = new Pubblication();
		
		if(c.moveToFirst())
		{	
			result.Code = c.getString(c.getColumnIndex("cp_pub_code"));
			result.Type = c.getString(c.getColumnIndex("cp_pub_sigla"));
			result.Description = GetPubblicationDescr(ctx, result.Type);
			result.InstallStatus = c.getInt(c.getColumnIndex("cp_pub_downloading"));
			result.Version = c.getString(c.getColumnIndex("cp_pub_curr_version"));			
			
			if(c.getInt(c.getColumnIndex("cp_pub_obsolete")) == 0)
				result.Obsolete = false;
			else
				result.Obsolete = true;

			result.Link_DashBoard=CustomPubSQLiteDB.Instance(ctx,result.Code).GetDashboardParagraph(result.Code);
			result.Link_Drive=CustomPubSQLiteDB.Instance(ctx, result.Code).GetDriveParagraph(result.Code);
			result.Link_Instruments=CustomPubSQLiteDB.Instance(ctx, result.Code).GetInstrumentsParagraph(result.Code);
			result.Link_TechSpecs=CustomPubSQLiteDB.Instance(ctx, result.Code).GetTechSpecsParagraph(result.Code);
		}		
		c.close();
		return result;
	}
	
	/**
	 * Returns a new empty Paragraph when no row matches. ShortCuts tests its ID for null to detect
	 * that case.
	 */
	public static Paragraph GetParagraphById(Context ctx, String pubID, String parID)
	{
		Cursor c = CustomPubSQLiteDB.Instance(ctx, pubID).GetParagraphByID(parID, pubID);
		Paragraph result = new Paragraph();
		
		if(c.moveToFirst())
			result = Paragraph.Load(c);		
		c.close();
		return result;
	}
	/**
	 * Follows the same pattern as GetParagraphById, but the lookup goes through the search index
	 * and the row is mapped with SearchResultLoad.
	 */
	public static Paragraph GetSearchedParagraphById(Context ctx, String pubID, String parID) {
		Cursor c = CustomPubSQLiteDB.Instance(ctx, pubID) .GetSearchedParagraphByIndex(parID);
		Paragraph result = new Paragraph();
		if (c.moveToFirst())
			result = Paragraph.SearchResultLoad(c);
		c.close();

		return result;
		
	}
	
	/**
	 * Sets the field first, then the database row selected by Code, so Code must already be
	 * loaded.
	 */
	public void SetVersion(Context ctx, String version)
	{
		Version = version;
		UserSQLiteDB.Instance(ctx).SetPubblicationVersion(version, Code);
	}
	/**
	 * Only the database changes; the Version field keeps its current value.
	 */
	public void SetIncomingVersion(Context ctx, String version)
	{
		UserSQLiteDB.Instance(ctx).SetPubblicationIncomingVersion(version, Code);
	}

	/**
	 * The version is the last "_" part before the extension: "PUB_A1_3.zip" gives "3".
	 */
	public static String GetVersionByFilename(String filename)
	{
		// Turning dots into underscores makes the extension its own last part, so the
		// second-to-last part is taken. "PUB_A1_3.1.zip" splits into PUB, A1, 3, 1, zip and gives
		// "1". "PUB_A1_3", with no extension, gives "A1". A name with no "_" or "." throws
		// ArrayIndexOutOfBoundsException.
		String[] fileparts = filename.replace(".", "_").split("_");
		return fileparts[fileparts.length - 2];
	}
	
	/**
	 * Removes this car's row for Type. The folder is deleted only when no row for Code is left, so
	 * files stay while another row still uses the code. The folder path is built from Code and
	 * Version, so both must be loaded first.
	 */
	public void Delete(Context ctx, int carID)
	{
		//elimino la pubblicazione dal DB in uso
		UserSQLiteDB.Instance(ctx).DeletePubblication(carID, Type);
		
		//controllo che esista il folder della pubblicazione
		File pubDir = new File("/data/data/com.lorriza.apph/pubs/PUB_" + Code + "_" + Version);
		
		Cursor c = UserSQLiteDB.Instance(ctx).GetPubblicationsByCode(Code);
		
		//se è stata eliminata l'ultima versione dal DB
		if(!c.moveToFirst())
		{
			if(pubDir.exists())
			{
				// Entries are deleted before the folder because File.delete fails on a directory
				// that still has contents. Only the folder's direct entries are handled.
				for(String file: pubDir.list())
		        {
		            File fileDel = new File(pubDir.getPath()+"/"+file);
		            fileDel.delete();
		        }
				
				
				pubDir.delete();
			}
		}
		c.close();
	}
	
	/**
	 * Returns column index 2 of the first description row for diz_ID. When that query is empty it
	 * falls back to GetEngPubblicationDesc, and it returns "" when neither has a row.
	 */
	public static String GetPubblicationDescr(Context ctx, String diz_ID)
	{
		String descr= "";
		
		Cursor d = GlobalSQLiteDB.Instance(ctx).GetPubblicationDesc(diz_ID);
			
		if(d.moveToFirst())
		{
			descr = d.getString(2);
			d.close();
		}
		else
		{
			d.close();
			Cursor c = GlobalSQLiteDB.Instance(ctx).GetEngPubblicationDesc(diz_ID);
			
			if(c.moveToFirst())
				descr = c.getString(2);				
			c.close();
		}			
		d.close();
		return descr;
	}
}

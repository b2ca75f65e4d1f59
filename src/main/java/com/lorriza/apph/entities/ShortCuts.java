/*
 * Static navigation helpers behind the shortcut buttons of the publication screens. Each GoTo
 * method loads the selected car's publication by type or code and resolves a target paragraph. It
 * then starts an activity for result with extras such as CODE, PARENT, TITLE and VERSION.
 * GoToIndex instead hands RESULT_INDEX back to its caller. CheckShortcuts reads those same extras
 * from the current activity's intent and dims the buttons whose target is missing or already on
 * screen.
 */
package com.lorriza.apph.entities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.lorriza.apph.ParagraphActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.SQLite.CustomPubSQLiteDB;
import com.lorriza.apph.SearchPageActivity;
import com.lorriza.apph.WebPageActivity;

public class ShortCuts 
{
	/**
	 * The publication types the shortcuts look up with GetCarPubblicationByType.
	 */
	public static final String OM ="LUM";
	public static final String MTC ="MTC";
	
	/**
	 * Opens the paragraph named by Link_Instruments in WebPageActivity. Nothing happens when that
	 * link is null or empty, which includes an absent publication whose links stay null.
	 */
	public static void GoToDashboard(Context ctx, Activity caller)
	{

		Pubblication myPub = Pubblication.GetCarPubblicationByType(ctx, OM, Cars.GetSelectedCar(ctx).getID());

		if (myPub.Link_Instruments != null
				&& myPub.Link_Instruments.length() > 0) {

			Paragraph par = Pubblication.GetParagraphById(ctx, myPub.Code,
					myPub.Link_Instruments);

			Intent content = new Intent();
			content.setClass(ctx, WebPageActivity.class);
			content.putExtra("CODE", myPub.Code);
			content.putExtra("PARENT", par.Parent);
			content.putExtra("CONTENT", par.ContentID);
			content.putExtra("TITLE", par.Label);
			content.putExtra("LEVEL", par.Level);
			content.putExtra("VERSION", myPub.Version);

			caller.startActivityForResult(content, Code.WEBPAGE);

		}

	}

	public static void GoToTechspecs(Context ctx, Activity caller) 
	{
		Pubblication myPub = Pubblication.GetCarPubblicationByType(ctx, OM, Cars.GetSelectedCar(ctx).getID());

		if (myPub.Link_TechSpecs != null
				&& myPub.Link_TechSpecs.length() > 0) {
			Paragraph par = Pubblication.GetParagraphById(ctx, myPub.Code,
					myPub.Link_TechSpecs);

			Intent content = new Intent();
			content.setClass(ctx,ParagraphActivity.class);
			content.putExtra("CODE", myPub.Code);
			// ParagraphActivity receives the paragraph's own ID as PARENT, whereas the web page
			// shortcuts pass par.Parent.
			content.putExtra("PARENT", par.ID);
			content.putExtra("CONTENT", par.ContentID);
			content.putExtra("TITLE", par.Label);
			content.putExtra("LEVEL", par.Level);
			content.putExtra("VERSION", myPub.Version);

			caller.startActivityForResult(content, Code.PARAGRAPH);
		}
	}

	/**
	 * Returns -1 when the publication has no Drive link and 0 otherwise. The 0 is returned even
	 * when the paragraph has no ContentID and no activity is started.
	 */
	public static int GoToDrive(Context ctx, Activity caller) 
	{
		Pubblication myPub = Pubblication.GetCarPubblicationByType(ctx, OM, Cars.GetSelectedCar(ctx).getID());

		if (myPub.Link_Drive != null
				&& myPub.Link_Drive.length() > 0)
		{

			Paragraph par = Pubblication.GetParagraphById(ctx, myPub.Code,
					myPub.Link_Drive);

			Intent content = new Intent();
				
			if (par.ContentID != null) {
				content.setClass(ctx, WebPageActivity.class);
				content.putExtra("CODE", myPub.Code);
				content.putExtra("PARENT", par.Parent);
				content.putExtra("CONTENT", par.ContentID);
				content.putExtra("TITLE", par.Label);
				content.putExtra("LEVEL", par.Level);
				content.putExtra("VERSION", myPub.Version);

				caller.startActivityForResult(content, Code.WEBPAGE);
			}
			
			return 0;

		}
		else
			return -1;
	}

	public static void GoToIndex(Context ctx, Activity caller) 
	{
		// Ends the current activity and hands RESULT_INDEX to the activity that started it for
		// result.
		caller.setResult(Code.RESULT_INDEX);
		caller.finish();			
		
	}

	public static void GoToSearch(Context ctx, Activity caller, String pubCode) 
	{
		Intent content = new Intent();
		
		Pubblication myPub = Pubblication.GetCarPubblicationByCode(ctx, pubCode, Cars.GetSelectedCar(ctx).getID());

		// Code keeps its initial "" literal when no row matched, so this reference comparison is
		// false and no search page opens.
		if (myPub.Code != "") {
			content.setClass(ctx, SearchPageActivity.class);
			content.putExtra("CODE", myPub.Code);
			content.putExtra("PARENT", CustomPubSQLiteDB.Instance(ctx, myPub.Code).GetRootParagraph(null));
			content.putExtra("VERSION", myPub.Version);

			caller.startActivityForResult(content, Code.SEARCH);
		}		
	}

	public static void GoToMTC(Context ctx, Activity caller)
	{
		Pubblication myPub = Pubblication.GetCarPubblicationByType(ctx, MTC, Cars.GetSelectedCar(ctx).getID());

		if (myPub.Code != "") {
			Intent content = new Intent();
			content.setClass(ctx, ParagraphActivity.class);
			// PARENT is the root paragraph of the publication's database, so navigation starts
			// from the root rather than from a link paragraph.
			content.putExtra("PARENT", CustomPubSQLiteDB.Instance(ctx, myPub.Code).GetRootParagraph(null));
			content.putExtra("CODE", myPub.Code);
			content.putExtra("TITLE", myPub.Description);
			content.putExtra("VERSION", myPub.Version);

			caller.startActivityForResult(content, Code.PARAGRAPH);
		}		
	}
	
	/**
	 * Every check below only disables a button and nothing re-enables one, so the layout must
	 * start with all buttons enabled. setAlpha(50) dims the image on the 0 to 255 alpha scale.
	 */
	public static void CheckShortcuts(Activity ctx)
	{
		int parLevel = 0;
		String pubContent = "";
		String pubCode = "";
		
		Bundle extras = ctx.getIntent().getExtras();

		// Without extras, the level stays 0 and CODE and CONTENT stay "". Bundle.getString returns
		// null for a missing key, which is why CONTENT is null-checked below.
		if (extras != null) {
			parLevel = extras.getInt("LEVEL");
			pubContent = extras.getString("CONTENT");
			pubCode = extras.getString("CODE");
			
		}

		ImageButton btnMTC=(ImageButton)ctx.findViewById(R.id.btnMTC);
		ImageButton btnIndex=(ImageButton)ctx.findViewById(R.id.btnIndex);
		ImageButton btnDrive=(ImageButton)ctx.findViewById(R.id.btnDrive);
		ImageButton btnDashboard=(ImageButton)ctx.findViewById(R.id.btnDashboard);			
		ImageButton btnTechspecs = (ImageButton) ctx.findViewById(R.id.btnTechspecs);
		ImageButton btnSearch = (ImageButton) ctx.findViewById(R.id.btnSearch);
		
		//pubblicazione LUM
		
		Pubblication pubLUM = Pubblication.GetCarPubblicationByType(ctx.getApplicationContext(), "LUM", Cars.GetSelectedCar(ctx.getApplicationContext()).getID());
		Pubblication pubMTC = Pubblication.GetCarPubblicationByType(ctx.getApplicationContext(), "MTC", Cars.GetSelectedCar(ctx.getApplicationContext()).getID());
		
		//CONTROLLO SE MOSTRARE O MENO I BOTTONI 
					
		//disabilito il bottone se non ho il LUM scaricato sul veicolo
		if(pubLUM.Code.equals(""))
		{
			btnIndex.setClickable(false);
			btnIndex.setAlpha(50);
		}
			
		//disabilito il bottone se mi trovo sul livello 1 della LUM
		if(parLevel == 0 && pubLUM.Code.equals(pubCode))
		{
			btnIndex.setClickable(false);
			btnIndex.setAlpha(50);
		}
		
		//disabilito i bottoni MTC se non ho la pubblicazione scaricata
		if(pubMTC.Code.equals(""))
		{
			btnMTC.setClickable(false);
			btnMTC.setAlpha(50);
		}
			
		//disabilito i bottoni MTC se mi trovo sul livello 1 oppure se sono sull'MTC
		if(parLevel == 0 && pubMTC.Code.equals(pubCode) || pubMTC.Code.equals(""))
		{
			btnMTC.setClickable(false);
			btnMTC.setAlpha(50);
		}
		
		// disabilito il dashboard se sono nella pagina LUM di quello stesso link
		if(pubContent != null && !pubLUM.Code.equals("") && pubContent.equals(Pubblication.GetParagraphById(ctx, pubLUM.Code, pubLUM.Link_Instruments).ContentID) 
		   || !pubLUM.Code.equals("") && Pubblication.GetParagraphById(ctx, pubLUM.Code, pubLUM.Link_Instruments).ID==null)
		{
			btnDashboard.setClickable(false);
			btnDashboard.setAlpha(50);
		}				

		// disabilito il techspecs se sono nella pagina LUM di quello stesso link
		if(pubContent != null && !pubLUM.Code.equals("") && pubContent.equals(Pubblication.GetParagraphById(ctx, pubLUM.Code, pubLUM.Link_TechSpecs).ContentID) 
		   || !pubLUM.Code.equals("") && Pubblication.GetParagraphById(ctx, pubLUM.Code, pubLUM.Link_TechSpecs).ID==null)
		{
			btnTechspecs.setClickable(false);			
			btnTechspecs.setAlpha(50);
		}	
				
		// disabilito il drive se sono nella pagina LUM di quello stesso link
				if(pubContent != null && !pubLUM.Code.equals("") && pubContent.equals(Pubblication.GetParagraphById(ctx, pubLUM.Code, pubLUM.Link_Drive).ContentID) 
				   || !pubLUM.Code.equals("") && Pubblication.GetParagraphById(ctx, pubLUM.Code, pubLUM.Link_Drive).ID==null)
				{
					btnDrive.setClickable(false);
					btnDrive.setAlpha(50);
				}			
					
		// Covers the no-LUM case for all four LUM-based buttons, since the link checks above skip
		// it.
		if(pubLUM.Code.equals(""))
		{
			btnIndex.setClickable(false);
			btnIndex.setAlpha(50);
			btnDashboard.setClickable(false);
			btnDashboard.setAlpha(50);
			btnDrive.setClickable(false);
			btnDrive.setAlpha(50);
			btnTechspecs.setClickable(false);			
			btnTechspecs.setAlpha(50);
		}
		
	}

}

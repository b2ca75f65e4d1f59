/*
 * Lets the user edit the stored profile: name, surname, email, city, country and distance unit.
 * onCreate fills the fields from the User singleton. The country is then picked in one of two
 * ways: through a separate picker activity when the layout has btnCountry, or from an inline
 * checked list otherwise. Choosing a country sets strCountry and userCountry and resets the unit
 * via DefaultODO. Key presses and country changes call CheckDoneButton to enable or disable Done.
 * Done writes everything back through User.Update and returns RESULT_OK.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriza.apph.SQLite.GlobalSQLiteDB;
import com.lorriza.apph.adapters.CheckAdapter;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Countries;
import com.lorriza.apph.entities.Country;
import com.lorriza.apph.entities.Language;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalDataActivity extends Activity {
	
	
	/**
	 * The activity kept as a Context so the anonymous listeners below can pass it to Utils and
	 * read resources.
	 */
	private Context 		mobj_THIS;
	
	private EditText 		ctrlName;
	private EditText 		ctrlSurname;
	private EditText 		ctrlEmail;
	private EditText 		ctrlCity;
	private ListView		lsvCountry;
	private Button			btnDone;
	private Button			btnCancel;
	private Button			btnCountry;
	private Button			btnKm;
	private Button			btnMi;
	/**
	 * Localized country name; the empty string set in onCreate means no country has been chosen
	 * yet.
	 */
	private String 			strCountry;
	/**
	 * Country ID as text, matched against Country.ID() in LoadCountries to tick the user's
	 * country.
	 */
	private String 			userCountry; 
	/**
	 * Distance unit, "Km" or "Mi"; SwitchDistance treats anything other than exactly "Km" as
	 * miles.
	 */
	private String 			strDistance;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		
		setContentView(R.layout.activity_personal_data);
		
	    
		mobj_THIS = this;
		
		strCountry = "";
		
		btnDone = (Button) findViewById(R.id.btnDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCountry = (Button) findViewById(R.id.btnCountry); 
		btnKm = (Button) findViewById(R.id.btnKm);
		btnMi = (Button) findViewById(R.id.btnMi);
		
		
		ctrlName = (EditText)findViewById(R.id.txtName);
		ctrlSurname = (EditText)findViewById(R.id.txtSurname);
		ctrlEmail = (EditText)findViewById(R.id.txtEmail);
		ctrlCity = (EditText)findViewById(R.id.txtCity);
		

		lsvCountry = (ListView) findViewById(R.id.ac_listview);
		
		ctrlName.setOnKeyListener(myTextListener);
		ctrlSurname.setOnKeyListener(myTextListener);
		ctrlEmail.setOnKeyListener(myTextListener);
		ctrlCity.setOnKeyListener(myTextListener);
		
		btnDone.setOnClickListener(myDoneListener);
		btnCancel.setOnClickListener(myCancelListener);
		btnMi.setOnClickListener(myMilesListener);
		btnKm.setOnClickListener(myKmListener);
		
		ctrlName.setText(User.Instance(getApplicationContext()).Nome());
		ctrlSurname.setText(User.Instance(getApplicationContext()).Cognome());
		ctrlEmail.setText(User.Instance(getApplicationContext()).Email());
		ctrlCity.setText(User.Instance(getApplicationContext()).Citta());
		
		userCountry = String.valueOf(User.Instance(getApplicationContext()).CountryID());
		
		// The layout decides the country UI: with btnCountry a separate picker activity is used,
		// and without it the countries are listed inline in lsvCountry.
		if (btnCountry != null)
		{
			btnCountry.setOnClickListener(myCountryListener);
			
			if (User.Instance(getApplicationContext()).Country().length() > 0)
			{
				strCountry = User.Instance(getApplicationContext()).Country();
				
				
				
				btnCountry.setText(strCountry);
			}
			else
			{
				btnCountry.setText(R.string.COUNTRY_SELECT);
			}
		}
		else
		{
			if (User.Instance(getApplicationContext()).Country().length() > 0)
			{
				strCountry = User.Instance(getApplicationContext()).Country();
				
				
				
				
			}

			//Set on click on front page
			lsvCountry.setOnItemClickListener(mySelectListener);
			LoadCountries();
			
			
		}
		
		strDistance = User.Instance(getApplicationContext()).DistanceUM();
		SwitchDistance();
		
		// When Utils.IsAppStarted() is false the activity exits at once with RESULT_FIRST_USER,
		// even though its views were already filled.
		if (Utils.IsAppStarted())
		{
			CheckDoneButton();
		}
		else
		{
			setResult(RESULT_FIRST_USER);
			finish();
		}
		
	}
	/**
	 * Builds parallel lists of localized names and tick flags, one entry per country, so
	 * CheckAdapter can mark the one whose ID matches userCountry. Example: if the user's country
	 * is third, selections reads false, false, true, and so on, and the list scrolls to position
	 * 2. A match at position 0 needs no scroll because it is already at the top.
	 */
	private void LoadCountries()
	{
		List<String> 	items = new ArrayList<String>();
		int				pos = 0;
		
		List<Country>	lst_Countries = Countries.GetCountries(getApplicationContext());
		List<Boolean> 	selections = new ArrayList<Boolean>();
		String 			strLanguage = Locale.getDefault().getLanguage();
		int				intSelected = 0;

		for (Country 	objCou : lst_Countries) 
		{
			items.add(objCou.GetCountry(strLanguage));
			
			if (objCou.ID().equals(userCountry))
			{
				intSelected = pos;
				selections.add(true);
			}
			else
			{
				selections.add(false);
			}
			
			pos++;
		}
		
		CheckAdapter adapter = new CheckAdapter(this, R.layout.list_check_item, items, selections);
		
		lsvCountry.setAdapter(adapter);
		if (intSelected > 0)
		{
			lsvCountry.setSelection(intSelected);
		}
	}
	/**
	 * Done starts clickable, in its clickable colour, and is turned off if no country is chosen or
	 * the name is empty.
	 */
	private void	CheckDoneButton()
	{
		btnDone.setClickable(true);
		btnDone.setTextColor(getResources().getColor(R.color.black));
		
		if (strCountry == "")
		{
			btnDone.setClickable(false);
			btnDone.setTextColor(getResources().getColor(R.color.grey));
		}
		
		if (ctrlName.getText().length() == 0)
		{
			btnDone.setClickable(false);
			btnDone.setTextColor(getResources().getColor(R.color.grey));
		}
		
	}
	

	
	/**
	 * Opens SelectCountryActivity; its answer arrives in onActivityResult under Code.COUNTRY.
	 */
	private View.OnClickListener	myCountryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent selCountry = new Intent();
			
			selCountry.setClass(getApplicationContext(), SelectCountryActivity.class);
			
			startActivityForResult(selCountry,Code.COUNTRY);
		}
	};
	/**
	 * The tapped row's KEY_TAG holds the country name. The handler looks up the ID from that name,
	 * resets the unit, and rebuilds the list.
	 */
	protected AdapterView.OnItemClickListener mySelectListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long arg)
		{
			TextView 	txtCtrl = null;

			//SELECT ITEM
			txtCtrl = (TextView) view.findViewById(R.id.list_text);			
			txtCtrl.setBackgroundColor(mobj_THIS.getResources()
					.getColor(R.color.light_grey));

			
			//CHECK THE ITEM
			String 	strItem = (String) view.getTag(R.id.KEY_TAG);

			strCountry = strItem;
			
			
			
			String 	strLanguage = Locale.getDefault().getLanguage();
			
			
			userCountry = Countries.GetCountryId(strCountry, strLanguage, getApplicationContext());
			
			Utils.ItemSelected(view,mobj_THIS);
			
			DefaultODO();

			// Rebuilding after userCountry changes is what moves the tick mark to the new row.
			LoadCountries();
			
			CheckDoneButton();
			
		}
	};
	
	/**
	 * The country ID is looked up again from the displayed name in the current locale language.
	 * Integer.parseInt throws NumberFormatException if that lookup does not yield a decimal
	 * number. The language code and its description come from the device locale, not from this
	 * screen.
	 */
	private View.OnClickListener	myDoneListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			Utils.ButtonClicked(view, mobj_THIS);
			
			String 		strLanguage 	= Locale.getDefault().getLanguage();
			String 		strLang_Desc 	= Language.GetLanguage(strLanguage, getApplicationContext());
			String 		countryID 		= Countries.GetCountryId(strCountry, strLanguage, getApplicationContext());
			String 		Nome			= "";
			String 		Cognome			= "";
			String 		Citta			= "";
			String 		Email			= "";
			
			
			Nome		= ctrlName.getText().toString();
			Cognome		= ctrlSurname.getText().toString();			
			Citta		= ctrlCity.getText().toString();
			Email		= ctrlEmail.getText().toString();
			
			
			User.Instance(getApplicationContext()).Update(   Nome, 
															 Cognome,
															 Email,
															 Citta,
															 strLanguage, 
															 strLang_Desc,
															 Integer.parseInt(countryID),
															 strCountry,
															 strDistance);
	
			Intent resultIntent = new Intent();
			
			
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	};
	
	/**
	 * Finishes without setting a result, so the caller gets RESULT_CANCELED unless a result was
	 * set earlier.
	 */
	private View.OnClickListener	myCancelListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			Utils.ButtonClicked(view, mobj_THIS);
			
			finish();
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Java requires distinct case constants, so Code.COUNTRY is a compile-time constant other
		// than 1. Request code 1 passes a RESULT_FIRST_USER from a child activity on to this
		// activity's caller.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_FIRST_USER)
			{
				Intent resultIntent = new Intent();
				
				
				setResult(RESULT_FIRST_USER, resultIntent);
				finish();	
			}
			
			
			break;
		case Code.COUNTRY:
			
			switch (resultCode)
			{
			case RESULT_OK:
				// The picker returns the name under the column key for the current language; any
				// result other than RESULT_OK leaves the country unchanged.
				String 	strCountry_Tmp 		= data.getExtras().getString(GlobalSQLiteDB.CountryMetaData.GetColumnByCurrentLang());
				
				btnCountry.setText(strCountry_Tmp);
				
				strCountry = strCountry_Tmp;

				DefaultODO();
				
				CheckDoneButton();

				break;
				
				
				
			}	
			
			
			
			break;
		default:
			break;
		}
		
		

	}
	
	/**
	 * Returning false lets the key still reach the EditText. The Done check runs on every key
	 * event this listener receives, both down and up.
	 */
	private View.OnKeyListener myTextListener = new View.OnKeyListener() {
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			
			if( keyCode == KeyEvent.KEYCODE_ENTER ){
                  InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			CheckDoneButton();
				
			return false;
		}
	};

	/**
	 * Picks the default unit from the country ID: "1", "155" and "81" give "Mi", and every other
	 * ID gives "Km". Example: choosing a country whose ID is "81" highlights the Mi button. A null
	 * ID would make the string switch throw NullPointerException.
	 */
	private void DefaultODO()
	{
		String 		strLanguage = Locale.getDefault().getLanguage();
		String 		countryID 		= Countries.GetCountryId(strCountry, strLanguage, getApplicationContext());
		
		switch (countryID)
		{
		case "1":
			strDistance = "Mi";
			SwitchDistance();
			break;
		case "155":
			strDistance = "Mi";
			SwitchDistance();			
			break;
		case "81":
			strDistance = "Mi";
			SwitchDistance();
			break;
		default:	//Default
			strDistance = "Km";
			SwitchDistance();
			break;
		}
	
	}
	/**
	 * Highlights exactly one of the two unit buttons: the chosen one gets the dark background with
	 * white text, and the other goes transparent with dark text.
	 */
	private void SwitchDistance()
	{
		if (strDistance.equals("Km"))
		{
			btnMi.setBackgroundColor(getResources().getColor(R.color.transparent));
			btnMi.setTextColor(getResources().getColor(R.color.text_dark));
				
			btnKm.setBackgroundColor(getResources().getColor(R.color.text_dark));
			btnKm.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			btnKm.setBackgroundColor(getResources().getColor(R.color.transparent));
			btnKm.setTextColor(getResources().getColor(R.color.text_dark));
				
			btnMi.setBackgroundColor(getResources().getColor(R.color.text_dark));
			btnMi.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * A manual unit choice holds only until the next country change, where DefaultODO overrides
	 * it.
	 */
	private View.OnClickListener	myKmListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			strDistance = "Km";

			SwitchDistance();
		}
	};
	
	private View.OnClickListener	myMilesListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			strDistance = "Mi";
			
			SwitchDistance();
		}
	};
	
}

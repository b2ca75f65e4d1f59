/*
 * Shows a three-row checked list for choosing which kind of dealer entry to show (dealers, service
 * or all) and hands the choice back to the caller as an activity result. If Utils reports the app
 * not started, onCreate finishes at once with RESULT_FIRST_USER. Otherwise LoadData checks the row
 * that matches the user's stored MapSelection. Back returns the current selection's enum name
 * under "SELECTION", a row tap returns that row's view tag, and Home returns RESULT_FIRST_USER
 * with no data.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorriza.apph.adapters.CheckAdapter;
import com.lorriza.apph.entities.User;
import com.lorriza.apph.entities.User.Selection;
import com.lorriza.apph.entities.Utils;

import java.util.ArrayList;
import java.util.List;

public class DealerSelectionActivity extends Activity
{   	
	private ImageButton btnBack;
	private ImageButton btnHome;
	private ListView lstView;
	private Selection selection;
	
  	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_list);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnHome = (ImageButton)findViewById(R.id.btnHome);
		lstView = (ListView)findViewById(R.id.ac_listview);
		
		btnBack.setOnClickListener(myBackListener);
		btnHome.setOnClickListener(myHomeListener);
		
        // Read once here, and the back button returns this value as it is.
        selection = User.Instance(getApplicationContext()).MapSelection;

        if(Utils.IsAppStarted()) 
		{
	        LoadData();
		}
        else 
        {
        	setResult(Activity.RESULT_FIRST_USER);
        	finish();
        }
	}
  	


	private void LoadData()
	{
		List<String> values = new ArrayList<String>();
		values.add(getResources().getString(R.string.DEALERS));
		values.add(getResources().getString(R.string.SERVICE));
		values.add(getResources().getString(R.string.ALL));
		
		String current;
		List<Boolean> selections = new ArrayList<Boolean>();
		// Each label is decoded to an enum name and compared with the stored selection's name.
		// With MapSelection Service, for example, only the second row, the SERVICE label, is
		// checked.
		for(int i=0; i<values.size(); i++)
		{
			current = values.get(i);
			if(selection.toString().equals(DecodeItem(current)))
				selections.add(true);
			else selections.add(false);
		}
		
		CheckAdapter adapter = new CheckAdapter(this, R.layout.list_check_item, values, selections);
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(mySelectListener);
	}

	protected View.OnClickListener myBackListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Intent resultIntent = new Intent();
			// This sends the enum's name, such as "Dealer", not the visible label that a row tap
			// sends.
			resultIntent.putExtra("SELECTION", selection.toString());
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	};
	protected View.OnClickListener myHomeListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// RESULT_FIRST_USER asks the caller to close too; DealersActivity reacts to it by
			// finishing with RESULT_CANCELED.
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
	};
	protected OnItemClickListener mySelectListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> list, View view, 
    			int position, long arg)
    	{
			String item = (String) (view.getTag(R.id.KEY_TAG));
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("SELECTION", item);
			setResult(Activity.RESULT_OK, resultIntent);
	        finish();
    	}		
	};

	/**
	 * Maps a visible label back to a Selection enum name by comparing it with the three string
	 * resources. A later match overrides an earlier one, and a label that matches none gives the
	 * empty string.
	 */
	private String DecodeItem(String item)
	{
		String result = "";

		if(item.equals(getResources().getString(R.string.DEALERS))) 
			result = Selection.Dealer.toString();
		if(item.equals(getResources().getString(R.string.SERVICE))) 
			result = Selection.Service.toString();
		if(item.equals(getResources().getString(R.string.ALL))) 
			result = Selection.All.toString();		
		
		return result;
	}
}
